/*
 * Enumerates the outcomes of parsing a value: one valid case, plus null, empty and erroneous
 * cases.
 */
package unnamed;

public enum
ParseResult {
    VALID,
    NULL, EMPTY, ERRONEUS_EXCEEDING_DECIMALS, ERRONEUS_LONG, ERRONEUS_PARSE_FAILED,
    ERRONEUS_INTEGER_REQUESTED, ERRONEUS_BIGGER_THAN_MAX
}
