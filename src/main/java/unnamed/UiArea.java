package unnamed;

/** Row kinds of the print children screen, in PrintChildrenAdapter's view-type order. */
public enum UiArea {
    HEADER,
    ARTICLE,
    NO_ARTICLES,
    PRINTERS,
    BUTTONS
}
