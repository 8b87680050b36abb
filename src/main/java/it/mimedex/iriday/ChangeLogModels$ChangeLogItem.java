/*
 * One changelog entry. Its kind is fixed by the constructor, and its version, date and text are
 * set later.
 */
package it.mimedex.iriday;

public class ChangeLogModels$ChangeLogItem {
    
    ChangeLogModels$ChangeLogItemType type;
    
    String version;
    String releaseDate;
    
    String change;
    
    public ChangeLogModels$ChangeLogItem(ChangeLogModels$ChangeLogItemType type) {
        this.type = type;
    }
}
