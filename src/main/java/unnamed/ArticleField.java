package unnamed;

/**
 * The fields of a deferred report, in the order LavoriActivity asks for them (findNextAction
 * relies on this order): after START each field still missing opens its editor.
 */
public enum ArticleField {
    START,
    CUSTOM_ID,
    MACHINE,
    SUPERVISION,
    DURATION,
    QUANTITY,
    COMPLETION_REQUEST,
    NOTES
}
