/*
 * Holds two lookup tables that turn an enum constant's ordinal into a small case number, so code
 * can switch on NotificationType and StatusLevel by index. Both tables are filled once, when the
 * class initializes.
 */
package unnamed;

public abstract class EnumSwitchMaps5 {
	/**
	 * Sized to the constant count. DEADLINE maps to 1 and so on up to STOP at 12; any slot not
	 * assigned stays 0.
	 */
	public static final int[] $SwitchMap$unnamed$NotificationType = new int[NotificationType.values().length];
	public static final int[] $SwitchMap$unnamed$StatusLevel;

	static {
		// Each assignment is guarded on its own. If a constant's field is missing at run time, the
		// NoSuchFieldError is swallowed, that slot stays 0, and the remaining constants are still
		// mapped.
		try {
			$SwitchMap$unnamed$NotificationType[NotificationType.DEADLINE.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$unnamed$NotificationType[NotificationType.REMINDER.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$unnamed$NotificationType[NotificationType.RECURRENCE.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$unnamed$NotificationType[NotificationType.TICKET.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$unnamed$NotificationType[NotificationType.MAILLOG.ordinal()] = 5;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$unnamed$NotificationType[NotificationType.ORDER.ordinal()] = 6;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$unnamed$NotificationType[NotificationType.SYSTEMNOTIFICATION.ordinal()] = 7;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$unnamed$NotificationType[NotificationType.INFO.ordinal()] = 8;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$unnamed$NotificationType[NotificationType.UNDERSTOCK.ordinal()] = 9;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$unnamed$NotificationType[NotificationType.UNDERSTOCK_NOMATERIAL.ordinal()] = 10;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$unnamed$NotificationType[NotificationType.COMPLETE.ordinal()] = 11;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$unnamed$NotificationType[NotificationType.STOP.ordinal()] = 12;
		} catch (NoSuchFieldError e) {
		}
		// Built the same way: SUCCESS is 1, WARNING 2 and DANGER 3.
		$SwitchMap$unnamed$StatusLevel = new int[StatusLevel.values().length];
		try {
			$SwitchMap$unnamed$StatusLevel[StatusLevel.SUCCESS.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$unnamed$StatusLevel[StatusLevel.WARNING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$unnamed$StatusLevel[StatusLevel.DANGER.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
	}
}
