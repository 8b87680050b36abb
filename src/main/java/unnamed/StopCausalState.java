package unnamed;

/** State of the stop causal dialog: the loaded causals, the chosen causal and the note typed. */
public final class StopCausalState {
    public StopCausalList causalList = new StopCausalList();
    public StopCausal selectedCausal;
    public String note;
}
