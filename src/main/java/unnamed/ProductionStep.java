/*
 * Declares the production procedure's steps as plain enum constants that carry no data or
 * behavior.
 */
package unnamed;

/**
 * Steps of the production procedure.
 */
public enum
ProductionStep {
    SIGNATURE, MACHINE_SELECTION, OPTIONAL_END_TIME_SELECTION, PRODUCE_QUANTITY, STOP_CAUSAL_SELECTION,
    PAUSE_STOP, LABEL_PRINT, COMPLETE,
    QUALITY_CONTROLS, BASEL_DATAMATRIX_CHECK, QUALITY_CONTROL_GROUPS_VALIDITY_CHECK_FAIL,
}
