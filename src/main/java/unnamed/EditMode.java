package unnamed;

/**
 * La modalità di una form o di un dialogo di edit
 */
public enum EditMode {
    /**
     * Modalità inserimento di un nuovo record.
     */
    NEW,
    /**
     * Modalità modifica di un record esistente.
     */
    EDIT,
    /**
     * Modalità di visualizzazione in sola lettura di un record esistente.
     */
    READ;

    /**
     * @return true if EDIT or is NEW
     */
    public boolean isEditable() {
        // Every mode except READ counts as editable, so both NEW and EDIT return true.
        return this != READ;
    }

    /**
     * @return true if is NEW or FALSE if is EDIT or is READ
     */
    public boolean isNew() {
        return this == NEW;
    }
}
