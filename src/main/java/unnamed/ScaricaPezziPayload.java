package unnamed;

/** Partial rebinds of the pieces dialog rows. */
public enum ScaricaPezziPayload {
    MULTIPLIED_QUANTITY
}
