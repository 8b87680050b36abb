package it.mimedex.iriday;

import unnamed.ApiHelper;

/**
 * General-purpose enumeration of possible machine-related activity ending actions
 */
public enum MachineAction {
    PAUSE, STOP, COMPLETE;

    /**
     * Converts to a {@link SelectMachineDialog.MachineSelectionReason} instance on a best-effort basis
     * @return the requested {@link SelectMachineDialog.MachineSelectionReason} instance, or null if there is no match
     */
    public SelectMachineDialog.MachineSelectionReason getSelezionaMacchinaInUsoMotivo() {
        switch (this) {
            case PAUSE:
                return SelectMachineDialog.MachineSelectionReason.PAUSA;
            case STOP:
                return SelectMachineDialog.MachineSelectionReason.STOP;
        }
        ApiHelper.reportUnhandled(this, "Type: ");
        return null;
    }
}
