/*
 * Creates the helper object matching a mode's ordinal: 0 gets a PrimaryModeHelper, 1 a
 * ComponentInfo, and any other ordinal leaves both state fields null.
 */
package unnamed;

public final class ModeState {
    public final ModeType mode;
    public PrimaryModeHelper primaryState;
    public ComponentInfo secondaryState;

    public ModeState(ModeType modeType) {
        this.mode = modeType;
        int ordinal = modeType.ordinal();
        if (ordinal != 0) {
            if (ordinal == 1) {
                this.secondaryState = new ComponentInfo();
            }
        } else {
            this.primaryState = new PrimaryModeHelper();
        }
    }
}
