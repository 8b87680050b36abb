package unnamed;

/** Filter of the maintenance list: text on code/article, states shown, only the user's roles. */
public final class MaintenanceFilter {
    public String text;
    public boolean showExpired = true;
    public boolean showAlert = true;
    public boolean showOk = true;
    public boolean filterByRole;
}
