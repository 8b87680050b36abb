package unnamed;

/** The stage operation a sequence of dialogs belongs to: the start sequence or an end sequence. */
public enum SequenceType {
    START, PAUSE, STOP, COMPLETE
}
