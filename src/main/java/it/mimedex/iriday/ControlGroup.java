package it.mimedex.iriday;

/**
 * A control group inside a quality record; it stays passed until one of its values is invalid.
 */
public class ControlGroup {
    public String name;
    public boolean passed = true;
}
