/*
 * A multi-purpose holder whose three Object slots and flag mean different things depending on the
 * constructor. The int constructor sets up per-slot change tracking for computeChanges. The
 * FirebaseMessaging constructor backs the auto-init methods. The (mode, boolean) constructor
 * prepares either a selection mode and set for getTargetTopics (mode 3) or two lists for
 * toggleInsertion. Every method casts the slots to its own types, so it only works on an instance
 * built by the matching constructor.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.HashSet;

public final class FormState2 {
    public Object primary;
    public Object secondary;
    public Object tertiary;
    public boolean flag;
    
    /**
     * Returns the change state of each slot since the last call
     * (0 unchanged, 1 became active, 2 became inactive), or null if nothing was flagged.
     * @return a copy of the change states
     */
    public int[] computeChanges() {
        // Holding the lock on this makes the read, compare and update of all three arrays one
        // atomic step.
        synchronized (this) {
            // Until flag is set there is nothing to report, so null is returned and the arrays are
            // left untouched.
            if(!flag) {
                return null;
            }

            // Update changed information since the last time we were called.
            int changedVariableItems = 0;
            long[] updateCounts = (long[]) primary;

            for (long updateCount : updateCounts) {
                // A slot counts as active when its count is positive. Example: counts {3, 0} with
                // previous states {false, true} produce changes {1, 2}.
                boolean isVariable = (updateCount > 0);
                boolean wasVariable = ((boolean[]) secondary)[changedVariableItems];
                if (isVariable != wasVariable) {
                    ((int[]) tertiary)[changedVariableItems] = (isVariable ? 1 : 2);
                }
                else {
                    ((int[]) tertiary)[changedVariableItems] = 0;
                }
                ((boolean[]) secondary)[changedVariableItems] = isVariable;
                // One index walks the counts, previous states and change arrays together, relying
                // on all three having the same length, as the int constructor creates them.
                changedVariableItems++;
            }

            flag = false;
            // Returns a clone so the caller cannot alter the stored change array that later calls
            // overwrite.
            return ((int[]) tertiary).clone();
        }
    }

    /**
     * Returns the entries selected for the current mode, or null when none apply.
     */
    public HashSet getTargetTopics() {
        final HashSet oldBuild = (HashSet) this.secondary;
        final SelectionMode oldTarget = (SelectionMode) this.primary;
        final HashSet newBuild;

        // NONE always yields null, even when an entry is stored in tertiary.
        if (oldTarget == SelectionMode.NONE) {
            newBuild = null;
        } else if (((SelectionEntry) tertiary) != null && oldBuild.size() != 1) {
            newBuild = new HashSet();
            newBuild.add(((SelectionEntry) tertiary).value);
        }  else if (oldTarget == SelectionMode.USER) {
            // Returns a copy, so changing the result leaves the stored set unchanged.
            newBuild = new HashSet(oldBuild);
        }
        else {
            newBuild = null;
        }
        return newBuild;
    }

    /**
     *  This function is thread-safe.
     */
    public synchronized void initAutoInit() {
        // flag marks that initialisation already ran, so repeated calls do no further work.
        if (flag) {
            return;
        }

        this.secondary = readAutoInitSetting();

        // A null result means neither the preferences nor the manifest hold a setting. In that
        // case a listener is registered on primary so later changes can be received.
        if (this.secondary == null) {
            // Without a stored setting, listen for later changes
            ErrorReporter listener = new ErrorReporter(this);
            ListenerRegistry tree = (ListenerRegistry) primary;
            tree.addListener(listener);
        }

        // Set only after the read and the optional listener registration have finished.
        flag = true;
    }

    /**
     *  This function is thread-safe.
     */
    public synchronized boolean isAutoInitEnabled() {
        // Called while already holding this monitor. Java locks are reentrant, so the nested
        // synchronized call does not block.
        initAutoInit();

        Boolean localSetting = (Boolean) this.secondary;
        // A stored setting takes priority; otherwise the app's default data-collection setting
        // decides.
        return localSetting != null ? localSetting : ((FirebaseMessaging) this.tertiary).firebaseApp.isDataCollectionDefaultEnabled();
    }

    /**
     * Returns the stored auto-init setting, or {@code null} if the value has not been set.
     */
    public Boolean readAutoInitSetting() {
        ((FirebaseMessaging) this.tertiary).firebaseApp.checkNotDeleted();
        // The FirebaseApp is checked with checkNotDeleted before its context is used.
        Context context = ((FirebaseMessaging) this.tertiary).firebaseApp.applicationContext;
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
        // A value saved in SharedPreferences takes priority over the manifest meta-data.
        if (sharedPreferences.contains("auto_init")) {
            return sharedPreferences.getBoolean("auto_init", false);
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null
                        && applicationInfo.metaData != null
                        && applicationInfo.metaData.containsKey(
                        "firebase_messaging_auto_init_enabled")) {
                    // Checked only when no preference is saved. The key must exist in the
                    // meta-data, so a missing key leads to null rather than false.
                    return applicationInfo.metaData.getBoolean("firebase_messaging_auto_init_enabled");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Fall through and report no setting.
        }

        // Reached when the package lookup fails or no setting is found anywhere.
        return null;
    }

    public FormState2(int numVariables) {
        super();
        primary = new long[numVariables];
        secondary = new boolean[numVariables];
        tertiary = new int[numVariables];
    }

    public FormState2(FirebaseMessaging firebaseMessaging, ListenerHolder2 listener) {
        super();
        tertiary = firebaseMessaging;
        primary = listener;
    }

    public FormState2(EditMode editMode) {
        super();
        secondary = new TicketData(6);
        primary = editMode;
    }

    /**
     * Inserts or removes the secondary items at the stored position.
     * @return true if the list was changed
     */
    public boolean toggleInsertion(boolean nestedMode) {
        final ArrayList<Object> SEQUENCE_VIEWS = ((ArrayList<Object>) secondary);

        // Nothing changes when the list is already in the requested state, no position is stored,
        // or there are no items to insert.
        if(nestedMode == flag || ((Integer) tertiary == null || SEQUENCE_VIEWS.size() == 0)) {
            return false;
        }

        final ArrayList<Object> MODELS = ((ArrayList<Object>) primary);
        final Integer POSITION = (Integer) tertiary;

        if(nestedMode) {
            // Inserts the secondary items starting at POSITION. Example: with POSITION 2 and 3
            // items, they take indexes 2 to 4.
            MODELS.addAll(POSITION, SEQUENCE_VIEWS);
        } else {
            // Removes as many items as secondary holds, starting at POSITION. With the example
            // above, subList(2, 5) is cleared, undoing the insertion.
            MODELS.subList(POSITION, POSITION + SEQUENCE_VIEWS.size()).clear();
        }

        // flag records whether the items are currently inserted, which is what the guard above
        // compares against.
        flag = nestedMode;
        return true;
    }

    public FormState2(int mode, boolean unusedFlag) {
        super();
        switch (mode) {
            // Mode 3 prepares the selection state used by getTargetTopics; every other mode
            // prepares the two lists used by toggleInsertion.
            case 3:
                primary = SelectionMode.NONE;
                secondary = new HashSet();
                break;
            default:
                primary = new ArrayList();
                secondary = new ArrayList();
                // tertiary, the position, stays null here, so toggleInsertion returns false until
                // a position is stored.
                flag = false;
                break;
        }
    }
}
