/*
 * Twelve field definitions, each with a position and a default flag exposed through
 * FieldDefinition. Positions run 0 to 11 in declaration order, so each equals its constant's
 * ordinal; defaults are true only for the first five and IMAGE.
 */
package unnamed;

public enum ItemField implements FieldDefinition {
    IS_CODE_MAIN_FIELD(0, true), SECONDARY_FIELD(1, true), CREATED_BY_CODE(2, true), PRODUCTION_ORDER(3, true), PRODUCTION_ORDER_IS_CODE_MAIN_FIELD(4, true), PRODUCTION_ORDER_SECONDARY_FIELD(5, false), PRODUCTION_ORDER_CREATED_BY_CODE(6, false), ORDER_CODE(7, false), CONTACT_NAME(8, false), IMAGE(9, true), PRODUCTION_ORDER_PLANNED_START(10, false), PRODUCTION_ORDER_MIN_PLANNED_END(11, false);
    
    private int pos;
    private boolean defaultValue;
    
    private ItemField(int pos, boolean defaultValue) {
        this.pos = pos;
        this.defaultValue = defaultValue;
    }

	@Override
	public boolean getDefaultValue() {
		return defaultValue;
	}

	@Override
	public int getPos() {
		return pos;
	}

}
