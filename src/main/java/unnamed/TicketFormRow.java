/*
 * Lists the rows a ticket form can show, mostly as read and edit pairs. Each row is tied to a
 * default FormRowType that sets how it is drawn: read rows use READ, and edit rows use an input
 * such as a spinner, a text area or a dialog opener.
 */
package unnamed;

public enum TicketFormRow {
	HEADER(FormRowType.HEADER),
	TITLE_READ(FormRowType.READ),
	TITLE_EDIT(FormRowType.TEXT_AREA_EDIT_SINGLE_LINE),
	DESCRIPTION_READ(FormRowType.READ),
	DESCRIPTION_EDIT(FormRowType.TEXT_AREA_EDIT_MULTI_LINE),
	OPENING_USER_READ(FormRowType.READ),
	PRIORITY_READ(FormRowType.READ),
	PRIORITY_EDIT(FormRowType.SPINNER),
	TICKET_MANAGER_READ(FormRowType.READ),
	TICKET_MANAGER_EDIT(FormRowType.OPEN_DIALOG),
	CONTACT_READ(FormRowType.READ),
	CONTACT_EDIT(FormRowType.OPEN_DIALOG),
	STEP_READ(FormRowType.READ),
	STEP_EDIT(FormRowType.SPINNER),
	OPENING_DATE_READ(FormRowType.READ),
	OPENING_DATE_EDIT(FormRowType.OPEN_DIALOG),
	CLOSING_DATE_READ(FormRowType.READ),
	CLOSING_DATE_EDIT(FormRowType.OPEN_DIALOG),
	COMPLETION_NOTES_READ(FormRowType.READ),
	COMPLETION_NOTES_EDIT(FormRowType.TEXT_AREA_EDIT_MULTI_LINE),
	DOCUMENT_READ(FormRowType.DOCUMENT),
	DOCUMENT_EDIT(FormRowType.DOCUMENT),
	DOCUMENTS_TITLE(FormRowType.DOCUMENTS_TITLE),
	/**
	 * ATTRIBUTE_VALUE, ATTRIBUTE_CHECK_BOX and ATTRIBUTE_DATE carry a null default, so code
	 * reading defaultRowType must handle null for them.
	 */
	ATTRIBUTE_VALUE(null),
	ATTRIBUTE_CHOICE(FormRowType.ATTRIBUTE_CHOICE),
	ATTRIBUTE_CHECK_BOX(null),
	ATTRIBUTE_DATE(null),
	LABEL(FormRowType.LABEL),
	SPACE(FormRowType.SPACE);
	
	TicketFormRow(FormRowType defaultRowType) {
		this.defaultRowType = defaultRowType;
	}
	
	final FormRowType defaultRowType;
}
