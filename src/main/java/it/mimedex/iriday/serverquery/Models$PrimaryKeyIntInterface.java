/*
 * Contract for models that expose an int key through getPrimaryKey.
 */
package it.mimedex.iriday.serverquery;

public interface Models$PrimaryKeyIntInterface {
    int getPrimaryKey();
}
