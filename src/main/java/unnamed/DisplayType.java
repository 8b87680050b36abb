/*
 * Lists attribute display types, each tied to a numeric id and an editable flag. A lookup table
 * built once when the enum class loads maps ids back to constants.
 */
package unnamed;

import android.util.SparseArray;

public enum DisplayType {

    DROPDOWNLIST(1, false),
    CHECKBOXLIST(2, false),
    TEXTAREA(3, true),
    TEXTBOX(4, true),
    DEADLINE(5, false),
    ADDRESSAUTOCOMPLETE(6, false),
    RECURRENCE(1005, false),
    CHECKBOX(1006, true),
    AUTOCOMPLETE(1007, false),
    DATETIME(1008, true);

    /**
     * Keyed by id; the ids jump from 6 to 1005, which a SparseArray stores without a large backing
     * array.
     */
    private static SparseArray<DisplayType> matcher = new SparseArray<>();
    private int attributeDisplayTypeId;
    private boolean _isEditable;

    static {
        for (DisplayType d : values())
            matcher.put(d.getAttributeDisplayTypeId(), d);
    }

    private DisplayType(int attributeDisplayTypeId, boolean isEditable) {
        this.attributeDisplayTypeId = attributeDisplayTypeId;
        this._isEditable = isEditable;
    }

    /**
     * Returns null for any id with no constant, such as 7 or 1004, so callers must handle null.
     */
    public static DisplayType getEnum(int displayTypeId) {
        if(matcher.indexOfKey(displayTypeId) >= 0)
            return matcher.get(displayTypeId);
        return null;
    }

    public int getAttributeDisplayTypeId() {
        return attributeDisplayTypeId;
    }

    public boolean isEditable(){
        return _isEditable;
    }
}
