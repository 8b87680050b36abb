/*
 * Builds a table that maps each AnchorType constant's ordinal to a fixed case number from 1 to 9,
 * so code can switch on a stable int instead of on the enum. The table is sized to the enum when
 * the class loads, and any slot left unfilled stays 0.
 */
package unnamed;

public abstract class ConstraintAnchorSwitch {
	public static final int[] $SwitchMap$unnamed$AnchorType = new int[AnchorType.values().length];

	static {
		// Each assignment has its own try so that a constant missing at run time, which throws
		// NoSuchFieldError, skips only its own slot.
		try {
			$SwitchMap$unnamed$AnchorType[AnchorType.CENTER.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$unnamed$AnchorType[AnchorType.LEFT.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$unnamed$AnchorType[AnchorType.RIGHT.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$unnamed$AnchorType[AnchorType.TOP.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$unnamed$AnchorType[AnchorType.BOTTOM.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$unnamed$AnchorType[AnchorType.BASELINE.ordinal()] = 6;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$unnamed$AnchorType[AnchorType.CENTER_X.ordinal()] = 7;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$unnamed$AnchorType[AnchorType.CENTER_Y.ordinal()] = 8;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$unnamed$AnchorType[AnchorType.NONE.ordinal()] = 9;
		} catch (NoSuchFieldError e) {}
	}
}
