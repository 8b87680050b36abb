package unnamed;




/**
 * Form state with untyped fields. Its constructors stand verbatim in FormStateSecondCopy, out of the
 * build: the quantity controller of the second copy ScaricaPezziDialogFragment (= CoverageState) and
 * a library constructor nothing calls.
 */
public final class FormState {
    public Object host;
    public String unitCode;
    public Object source;
    public Object selection;
    public Object extra;
    public boolean numbered;
    public Object state;
    public Object pickedItems;
    public Object pickedEquipment;
    public boolean editable;
    public boolean initialized;
    public Object listener;
}
