/*
 * Builds two lookup tables from enum ordinals to small case numbers, so a switch over
 * ProgressRowType or SaveOutcome can index a table by ordinal() and branch on the stored number.
 * Cases are numbered from 1 in the order listed, and any slot left unassigned keeps the default 0,
 * which matches no case.
 */
package unnamed;

/**
 * Tabelle degli switch: associano l'ordinale di ogni costante al suo caso.
 */
public abstract class EnumSwitchMaps 
{
	/**
	 * Sized from values().length as the field initializes, so it already exists when the static
	 * block fills it; the index is the constant's ordinal, e.g. NOTE's slot gets 6.
	 */
	public static final int[] $SwitchMap$unnamed$ProgressRowType = new int[ProgressRowType.values().length];
	public static final int[] $SwitchMap$unnamed$SaveOutcome;

	static
	{
		// Each assignment has its own try, so a constant missing at run time raises
		// NoSuchFieldError only for its own slot, which stays 0, while the other constants are
		// still mapped and class initialization completes.
		try {
			$SwitchMap$unnamed$ProgressRowType[ProgressRowType.UNEXPECTED_ARTICLE.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$unnamed$ProgressRowType[ProgressRowType.INPUT.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$unnamed$ProgressRowType[ProgressRowType.PROGRESS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$unnamed$ProgressRowType[ProgressRowType.VALID_PROGRESS.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$unnamed$ProgressRowType[ProgressRowType.REJECTED_PROGRESS.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$unnamed$ProgressRowType[ProgressRowType.NOTE.ordinal()] = 6;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$unnamed$ProgressRowType[ProgressRowType.DISTRIBUTION_TITLE.ordinal()] = 7;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$unnamed$ProgressRowType[ProgressRowType.DOCUMENT_ROW.ordinal()] = 8;
		} catch (NoSuchFieldError e) {}
		// The SaveOutcome table is created here rather than at its declaration, so it must come
		// before the assignments below that write into it.
		$SwitchMap$unnamed$SaveOutcome = new int[SaveOutcome.values().length];
		try {
			$SwitchMap$unnamed$SaveOutcome[SaveOutcome.SAVED.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$unnamed$SaveOutcome[SaveOutcome.NOTHING_TO_SAVE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$unnamed$SaveOutcome[SaveOutcome.CONVERSION_ERROR.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$unnamed$SaveOutcome[SaveOutcome.CHECK_COMPLETED.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$unnamed$SaveOutcome[SaveOutcome.RECORD_NOT_FOUND.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$unnamed$SaveOutcome[SaveOutcome.DOCUMENT_NOT_FOUND.ordinal()] = 6;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$unnamed$SaveOutcome[SaveOutcome.ERROR.ordinal()] = 7;
		} catch (NoSuchFieldError e) {}
	}
}
