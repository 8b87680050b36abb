package it.mimedex.iriday;

/**
 * One control value of a quality record: the control's description, its outcome and note.
 */
public class ControlValue {
    public String label;
    public boolean passed;
    public String note;
}
