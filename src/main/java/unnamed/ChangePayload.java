package unnamed;

/** Partial-bind payloads of HistEditAdapter. */
public enum ChangePayload {
    MULTIPLIED_QUANTITY
}
