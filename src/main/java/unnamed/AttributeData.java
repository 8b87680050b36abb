package unnamed;

import java.util.ArrayList;

/**
 * A dynamic attribute of one table row: its definition, its value and, for list attributes, its
 * choices.
 */
public class AttributeData {
    public int id;
    public String code;
    public Integer referenceTableRowId;
    public String alwaysEditableAttrCodes;
    public FieldType displayType;
    public AttributeType type;
    public String description;
    public boolean isRequired;
    public boolean isEditable;
    public String value;
    public ArrayList<AttributeChoice> choices = new ArrayList<>();
    public Integer selectedChoiceIndex;
    public String referenceLabel;
}
