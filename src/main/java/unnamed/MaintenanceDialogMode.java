package unnamed;

/**
 * Modes of the maintenance dialog.
 */
public enum MaintenanceDialogMode{
        TITLE_INSERT,
        TITLE_EDIT,
        MAINTENANCE_DISABLED,
        MAINTENANCE_ENABLED,
        NO_MAINTENANCES;
        }
