/*
 * Holds one release's version, date and change lines, ordered so that sorting puts the newest
 * release first.
 */
package it.mimedex.iriday;

import java.util.ArrayList;
import java.util.Date;

public class ChangeLogModels$JsonModel implements Comparable<ChangeLogModels$JsonModel> {
    
    String version;
    Date releaseDate;
    
    ArrayList<String> changes = new ArrayList<>();
    
    public ChangeLogModels$JsonModel() { }
    
    // public methods ---------------------------------------------------------
    
    @Override
    public int compareTo (ChangeLogModels$JsonModel that) {
        // The operands are swapped, so a later release compares as smaller and sorts ahead. Both
        // dates must be set before sorting.
        return that.releaseDate.compareTo(this.releaseDate);
    }
}
