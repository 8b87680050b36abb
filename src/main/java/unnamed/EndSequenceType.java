package unnamed;

import it.mimedex.iriday.SelectMachineDialogFragment;

/** The operation an end sequence (StepDispatcher) carries out on a stage. */
public enum EndSequenceType {
    PAUSE, STOP, COMPLETE;

    /** Why the machine-in-use choice is asked in this sequence. */
    public SelectMachineDialogFragment.Reason getSelezionaMacchinaInUsoMotivo() {
        switch (this) {
            case PAUSE: return SelectMachineDialogFragment.Reason.PAUSA;
            case STOP: return SelectMachineDialogFragment.Reason.STOP;
            default: return SelectMachineDialogFragment.Reason.SCARICO_PEZZI;
        }
    }
}
