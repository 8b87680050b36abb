/*
 * Holds one typed attribute value read from XML. parseAttributes reads the styled attributes of
 * the parser's current element, picks a name and a single typed value, and stores a new instance
 * in the caller's map under that name. The constructors fix the value type, and setValue then
 * writes the value into the one field that type uses.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.TypedValue;
import android.util.Xml;

import java.util.HashMap;

public final class ConstraintAttribute {
    public int colorValue;
    public boolean booleanValue;
    /**
     * True only when parseAttributes took the name from index 10; the copy constructor always sets
     * it false.
     */
    public final boolean custom;
    public float floatValue;
    public String stringValue;
    public final ResourceValueType type;
    public int integerValue;

    public ConstraintAttribute(String attributeName, ResourceValueType attributeType, Object value, boolean custom) {
        this.type = attributeType;
        this.custom = custom;
        this.setValue(value);
    }

    /**
     * Makes an attribute with the same type as source and a new value; custom is not copied.
     */
    public ConstraintAttribute(ConstraintAttribute source, Object value) {
        this.custom = false;
        this.type = source.type;
        this.setValue(value);
    }

    public static void parseAttributes(Context context, XmlResourceParser parser, HashMap<String, ConstraintAttribute> attributes) {
        String attName = null;
        ResourceValueType attType = null;
        Object value = null;
        boolean custom = false;

        // Ottieni l'array di attributi da XML
        TypedArray a = context.obtainStyledAttributes(Xml.asAttributeSet(parser), StyleableIds.ConstraintAttribute);
        int n = a.getIndexCount();

        // Indices are handled in the order TypedArray reports them. When several value indices are
        // present, the last one processed sets both value and attType.
        for (int i = 0; i < n; ++i) {
            int index = a.getIndex(i);
            if (index == 0) {
                attName = a.getString(index);
                if(attName!=null && attName.length()>0) {
                    // The first letter is upper-cased, so a name read as alpha is stored as Alpha.
                    attName = Character.toUpperCase(attName.charAt(0)) + attName.substring((1));
                }
            } else if (index == 10) {
                // This name is kept exactly as written and marks the attribute as custom.
                attName = a.getString(index);
                custom = true;
            } else if (index == 1) {
                value = a.getBoolean(index, false);
                attType = ResourceValueType.BOOLEAN_TYPE;
            } else if (index == 3) {
                attType = ResourceValueType.COLOR_TYPE;
                value = a.getColor(index, 0);
            } else if (index == 2) {
                attType = ResourceValueType.COLOR_DRAWABLE_TYPE;
                value = a.getColor(index, 0);
            } else if (index == 7) {
                attType = ResourceValueType.DIMENSION_TYPE;
                // Index 7 passes the dimension it reads through TypedValue.applyDimension with
                // unit 1 and the display metrics, while index 4 keeps the raw dimension; both
                // become DIMENSION_TYPE.
                value = TypedValue.applyDimension(1, a.getDimension(index, 0.0F), context.getResources().getDisplayMetrics());
            } else if (index == 4) {
                attType = ResourceValueType.DIMENSION_TYPE;
                value = a.getDimension(index, 0.0F);
            } else if (index == 5) {
                attType = ResourceValueType.FLOAT_TYPE;
                value = a.getFloat(index, Float.NaN);
            } else if (index == 6) {
                attType = ResourceValueType.INT_TYPE;
                value = a.getInteger(index, -1);
            } else if (index == 9) {
                attType = ResourceValueType.STRING_TYPE;
                value = a.getString(index);
            } else if (index == 8) {
                attType = ResourceValueType.REFERENCE_TYPE;
                // A value that is not a resource reference falls back to its integer form, and -1
                // remains when neither is present.
                int resourceId = a.getResourceId(index, -1);
                if (resourceId == -1) {
                    resourceId = a.getInt(index, -1);
                }
                value = resourceId;
            }
        }

        // value and attType are always set together, so a stored entry never has a null type. An
        // existing entry with the same name is replaced.
        if (attName != null && value != null)
            attributes.put(attName, new ConstraintAttribute(attName, attType, value, custom));

        // Recycling returns the TypedArray, so it must not be read after this call.
        a.recycle();
    }

    /**
     * value must be the boxed type matching type (Integer, Boolean, String or Float), or the cast
     * throws. A null value throws for every type except STRING_TYPE.
     */
    public final void setValue(Object value) {
        switch (this.type) {
            case REFERENCE_TYPE:
            case INT_TYPE:
                this.integerValue = (int) value;
                break;
            case BOOLEAN_TYPE:
                this.booleanValue = (boolean) value;
                break;
            case STRING_TYPE:
                this.stringValue = (String) value;
                break;
            case COLOR_TYPE:
            case COLOR_DRAWABLE_TYPE:
                this.colorValue = (int) value;
                break;
            case FLOAT_TYPE:
                this.floatValue = (float) value;
                break;
            case DIMENSION_TYPE:
                this.floatValue = (float) value;
        }
    }
}
