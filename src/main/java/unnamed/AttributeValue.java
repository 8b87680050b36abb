package unnamed;

/**
 * A value given to a dynamic attribute, as written to tAttributeValuesSk.
 */
public final class AttributeValue {
    public final int attributeId;
    public final String value;

    public AttributeValue(int attributeId, String value) {
        this.attributeId = attributeId;
        this.value = value;
    }
}
