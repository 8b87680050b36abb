package unnamed;

import android.app.Fragment;

/**
 * A fragment shown in the store movements screen's container. The activity and its dialogs and
 * tasks tell it when the data changed (refresh) and when the form must be checked again, for
 * example after a failed save re-enables the save button (onFormChanged).
 */
public abstract class ContainerFragment extends Fragment {

    public ContainerFragment() {
    }

    // The argument tells subclasses' constructors apart and is not used.
    public ContainerFragment(int unused) {
    }

    public void refresh() {
    }

    public void onFormChanged() {
    }
}
