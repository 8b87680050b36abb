/*
 * Builds lookup tables that turn enum constants into small case numbers for switch statements over
 * AttributeInputType, TicketChoiceField, TicketReadField, TicketRowType, TicketDialogField,
 * TicketTextField, TicketMode and TicketAction. Each array is indexed by a constant's ordinal()
 * and holds 1, 2, 3 and so on in the order the constants are listed below. Any slot left at 0
 * matches no numbered case, so a switch using the table falls to its default branch. All tables
 * are filled once, when the class is first initialized.
 */
package unnamed;

import it.mimedex.iriday.TicketAction;

public abstract class SwitchMapHolder2
{
	/**
	 * Sized by values().length, so every ordinal of the enum as loaded at run time has a slot,
	 * even constants the static block never lists, which keep 0.
	 */
	public static final int[] $SwitchMap$unnamed$AttributeInputType = new int[AttributeInputType.values().length];
	/**
	 * The remaining tables are blank finals; the static block assigns each one exactly once before
	 * its entries are written.
	 */
	public static final int[] $SwitchMap$unnamed$TicketChoiceField;
	public static final int[] $SwitchMap$unnamed$TicketReadField;
	public static final int[] $SwitchMap$unnamed$TicketRowType;
	public static final int[] $SwitchMap$unnamed$TicketDialogField;
	public static final int[] $SwitchMap$unnamed$TicketTextField;
	public static final int[] $SwitchMap$unnamed$TicketMode;
	public static final int[] $SwitchMap$it$mimedex$iriday$TicketAction;

	/**
	 * Each assignment sits in its own try block, so a constant missing from the loaded enum throws
	 * NoSuchFieldError only for that line. The catch drops the error, that slot stays 0, and the
	 * remaining entries are still written.
	 */
	static
	{
		try
		{
			// CHECKBOXLIST becomes case 1; its ordinal can be any index, since only the stored
			// number matters to the switch.
			$SwitchMap$unnamed$AttributeInputType[AttributeInputType.CHECKBOXLIST.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			// Numbers follow listing order only; CHECKBOX is 2 whether its ordinal is below or
			// above that of CHECKBOXLIST.
			$SwitchMap$unnamed$AttributeInputType[AttributeInputType.CHECKBOX.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$unnamed$AttributeInputType[AttributeInputType.DATETIME.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$unnamed$AttributeInputType[AttributeInputType.TEXTBOX.ordinal()] = 4;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$unnamed$AttributeInputType[AttributeInputType.TEXTAREA.ordinal()] = 5;
		}
		catch (NoSuchFieldError ex)
		{
		}
		// Two entries: PRIORITY maps to 1 and STEP to 2, and every other TicketChoiceField
		// constant stays 0.
		$SwitchMap$unnamed$TicketChoiceField = new int[TicketChoiceField.values().length];
		try
		{
			$SwitchMap$unnamed$TicketChoiceField[TicketChoiceField.PRIORITY.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$unnamed$TicketChoiceField[TicketChoiceField.STEP.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex)
		{
		}
		// Twelve read fields, numbered 1 to 12 in the order listed, from TITLE_READ to
		// ATTRIBUTE_DATE.
		$SwitchMap$unnamed$TicketReadField = new int[TicketReadField.values().length];
		try
		{
			$SwitchMap$unnamed$TicketReadField[TicketReadField.TITLE_READ.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$unnamed$TicketReadField[TicketReadField.DESCRIPTION_READ.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$unnamed$TicketReadField[TicketReadField.OPENING_USER_READ.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$unnamed$TicketReadField[TicketReadField.PRIORITY_READ.ordinal()] = 4;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$unnamed$TicketReadField[TicketReadField.TICKET_MANAGER_READ.ordinal()] = 5;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$unnamed$TicketReadField[TicketReadField.CONTACT_READ.ordinal()] = 6;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$unnamed$TicketReadField[TicketReadField.STEP_READ.ordinal()] = 7;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$unnamed$TicketReadField[TicketReadField.OPENING_DATE_READ.ordinal()] = 8;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$unnamed$TicketReadField[TicketReadField.CLOSING_DATE_READ.ordinal()] = 9;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$unnamed$TicketReadField[TicketReadField.COMPLETION_NOTES_READ.ordinal()] = 10;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$unnamed$TicketReadField[TicketReadField.ATTRIBUTE_VALUE.ordinal()] = 11;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$unnamed$TicketReadField[TicketReadField.ATTRIBUTE_DATE.ordinal()] = 12;
		}
		catch (NoSuchFieldError ex)
		{
		}
		// Thirteen row types numbered 1 to 13, with HEADER first and CHECK_BOX_EDIT last; a switch
		// on a row type picks its case through this table.
		$SwitchMap$unnamed$TicketRowType = new int[TicketRowType.values().length];
		try
		{
			$SwitchMap$unnamed$TicketRowType[TicketRowType.HEADER.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$unnamed$TicketRowType[TicketRowType.READ.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$unnamed$TicketRowType[TicketRowType.TEXT_AREA_EDIT_SINGLE_LINE.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$unnamed$TicketRowType[TicketRowType.TEXT_AREA_EDIT_MULTI_LINE.ordinal()] = 4;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$unnamed$TicketRowType[TicketRowType.SPINNER.ordinal()] = 5;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$unnamed$TicketRowType[TicketRowType.OPEN_DIALOG.ordinal()] = 6;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$unnamed$TicketRowType[TicketRowType.DOCUMENTS_TITLE.ordinal()] = 7;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$unnamed$TicketRowType[TicketRowType.DOCUMENT.ordinal()] = 8;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$unnamed$TicketRowType[TicketRowType.LABEL.ordinal()] = 9;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$unnamed$TicketRowType[TicketRowType.ATTRIBUTE_CHOICE.ordinal()] = 10;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$unnamed$TicketRowType[TicketRowType.SPACE.ordinal()] = 11;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$unnamed$TicketRowType[TicketRowType.CHECK_BOX_READ.ordinal()] = 12;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$unnamed$TicketRowType[TicketRowType.CHECK_BOX_EDIT.ordinal()] = 13;
		}
		catch (NoSuchFieldError ex)
		{
		}
		// Five dialog fields, CONTACT through OPENING_DATE, as 1 to 5; ATTRIBUTE_DATE here is the
		// TicketDialogField constant, separate from the TicketReadField one above.
		$SwitchMap$unnamed$TicketDialogField = new int[TicketDialogField.values().length];
		try
		{
			$SwitchMap$unnamed$TicketDialogField[TicketDialogField.CONTACT.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$unnamed$TicketDialogField[TicketDialogField.TICKET_MANAGER.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$unnamed$TicketDialogField[TicketDialogField.CLOSING_DATE.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$unnamed$TicketDialogField[TicketDialogField.ATTRIBUTE_DATE.ordinal()] = 4;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$unnamed$TicketDialogField[TicketDialogField.OPENING_DATE.ordinal()] = 5;
		}
		catch (NoSuchFieldError ex)
		{
		}
		// Four text fields numbered 1 to 4, TITLE through ATTRIBUTE_TEXT.
		$SwitchMap$unnamed$TicketTextField = new int[TicketTextField.values().length];
		try
		{
			$SwitchMap$unnamed$TicketTextField[TicketTextField.TITLE.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$unnamed$TicketTextField[TicketTextField.DESCRIPTION.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$unnamed$TicketTextField[TicketTextField.COMPLETION_NOTES.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$unnamed$TicketTextField[TicketTextField.ATTRIBUTE_TEXT.ordinal()] = 4;
		}
		catch (NoSuchFieldError ex)
		{
		}
		// Example: with NEW, EDIT and READ set to 1, 2 and 3, a switch on TicketMode.EDIT reads
		// the slot at EDIT.ordinal(), finds 2 and runs the code written as the second case. A
		// constant absent here reads 0 and runs default.
		$SwitchMap$unnamed$TicketMode = new int[TicketMode.values().length];
		try
		{
			$SwitchMap$unnamed$TicketMode[TicketMode.NEW.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$unnamed$TicketMode[TicketMode.EDIT.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$unnamed$TicketMode[TicketMode.READ.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex)
		{
		}
		// TicketAction comes from another package but is handled the same way: BACK, EDIT, SAVE
		// and ATTACHMENT get 1 to 4.
		$SwitchMap$it$mimedex$iriday$TicketAction = new int[TicketAction.values().length];
		try
		{
			$SwitchMap$it$mimedex$iriday$TicketAction[TicketAction.BACK.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$it$mimedex$iriday$TicketAction[TicketAction.EDIT.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$it$mimedex$iriday$TicketAction[TicketAction.SAVE.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$it$mimedex$iriday$TicketAction[TicketAction.ATTACHMENT.ordinal()] = 4;
		}
		catch (NoSuchFieldError ex)
		{
		}
	}
}
