package unnamed;

/** Mode (EnterMode or SkipMode) and enabled state of a dialog button; defaultMode is the mode it returns to. */
public final class ButtonState {
    public Object mode;
    public boolean enabled;
    public Object defaultMode;
}
