/*
 * Lists the three account kinds NONE, COMPANY and USER as enum constants.
 */
package unnamed;

public enum AccountType {
    NONE, COMPANY, USER
}
