package it.mimedex.iriday;


/**
 * General-purpose enumeration of possible machine-related activity ending actions
 */
public enum MachineAction {
    PAUSE, STOP, COMPLETE;

    /**
     * Converts to a {@link SelectMachineDialogFragment.Reason} instance on a best-effort basis
     * @return the requested {@link SelectMachineDialogFragment.Reason} instance, or null if there is no match
     */
    public SelectMachineDialogFragment.Reason getSelezionaMacchinaInUsoMotivo() {
        switch (this) {
            case PAUSE:
                return SelectMachineDialogFragment.Reason.PAUSA;
            case STOP:
                return SelectMachineDialogFragment.Reason.STOP;
        }
        ErrorLogger.reportUnsupported(this, "", "Type: ");
        return null;
    }
}
