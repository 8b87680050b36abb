/*
 * Forwards local broadcasts to the screen object it was built for, choosing the calls by kind,
 * then by the target's runtime type, then by the action string. Kind 2 drives the battery
 * indicator; kind 0 drives sync icons, file updates, data refreshes and badges on one of two
 * activity base types. Any other kind, and any target of another type, is ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import it.mimedex.iriday.AppCompatBase;
import it.mimedex.iriday.BaseActivity;

/**
 * Receiver of the app's local broadcasts, dispatching on kind: 0 = the sync, file and notification
 * broadcasts that a base activity listens to between onPostResume and onPause; 2 = the battery
 * broadcasts of a screen's battery indicator.
 */
public final class TaggedReceiver extends BroadcastReceiver {

    /**
     * The object whose refresh methods are called; its runtime class picks the branch below.
     */
    public final Object target;
    /**
     * Only 0 and 2 do anything; every other value returns at once.
     */
    public final int kind;

    public TaggedReceiver(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Battery broadcasts are handled before the action is read, so they need no action string.
        if (kind == 2) {
            // battery broadcasts of a screen's battery indicator
            if (target instanceof BatteryChecker) {
                ((BatteryChecker) target).updateBatteryIndicator();
            } else if (target instanceof BatteryMonitor) {
                ((BatteryMonitor) target).updateBatteryIcon();
            }
            return;
        }
        if (kind != 0) {
            return;
        }
        String action = intent.getAction();
        // A switch on a null String would throw NullPointerException, so broadcasts without an
        // action are dropped.
        if (action == null) {
            return;
        }
        // AppCompatBase and BaseActivity screens expose different methods, so each type has its
        // own action table.
        if (target instanceof AppCompatBase) {
            AppCompatBase activity = (AppCompatBase) target;
            switch (action) {
                case "it.mimedex.iriday.action.syncStart":
                    activity.updateSyncIcons();
                    activity.setSyncing(false);
                    break;
                case "it.mimedex.iriday.action.syncEnd":
                    // true refreshes what the sync may have changed (as on resume)
                    activity.updateSyncIcons();
                    activity.setSyncing(true);
                    break;
                case "it.mimedex.iriday.action.fileUpdated":
                    // Missing int extras become -1; a missing TABLE_NAME arrives as null.
                    activity.onFileUpdated(intent.getStringExtra("TABLE_NAME"), intent.getIntExtra("IMAGE_REF_ID", -1), intent.getIntExtra("TYPE", -1));
                    break;
                case "it.mimedex.iriday.action.refreshData":
                    activity.onRefresh();
                    break;
                case "it.mimedex.iriday.action.refreshSyncTime":
                    activity.updateSyncIcons();
                    break;
                // Any other action, such as a notification broadcast, only refreshes the badge.
                default:
                    activity.updateBadge();
                    break;
            }
        } else if (target instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) target;
            switch (action) {
                case "it.mimedex.iriday.action.syncEnd":
                    activity.updateSyncIcon();
                    activity.onSyncFinished();
                    break;
                case "it.mimedex.iriday.action.fileUpdated":
                    // BaseActivity screens receive the document sync key and path instead of the
                    // type code.
                    activity.onFileUpdated(intent.getStringExtra("TABLE_NAME"), intent.getIntExtra("IMAGE_REF_ID", -1), intent.getStringExtra("DOCUMENT_SYNK_KEY"), intent.getStringExtra("PATH"));
                    break;
                case "it.mimedex.iriday.action.refreshData":
                    activity.onDataChanged(false);
                    break;
                case "it.mimedex.iriday.action.syncStart":
                // On these screens a sync start only refreshes the icon, the same as a new sync
                // time.
                case "it.mimedex.iriday.action.refreshSyncTime":
                    activity.updateSyncIcon();
                    break;
                default:
                    activity.updateBadge();
                    break;
            }
        }
    }
}
