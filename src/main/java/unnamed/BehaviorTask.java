/*
 * Multi-purpose holder whose kind, fixed at construction, picks its behaviour: kinds 0 and 3 wrap
 * a bottom or side sheet behaviour and collapse offset updates into a single posted animation
 * callback, kind 1 formats two strings for display, and kind 2 starts with an empty ArrayList as
 * target. The scheduled flag is shared across these roles: for sheet kinds it marks that a
 * callback is already posted, for kind 1 it forces the placeholder text.
 */
package unnamed;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.sidesheet.SideSheetBehavior;

import java.util.ArrayList;
import java.util.WeakHashMap;

public final class BehaviorTask {
    public final int kind;
    public Object target;
    public Object callback;
    public int position;
    public boolean scheduled;

    public BehaviorTask(SideSheetBehavior behavior) {
        kind = 3;
        target = behavior;
        SideSheetRunnable runnable = new SideSheetRunnable(this, 17);
        callback = runnable;
    }

    public BehaviorTask(BottomSheetBehavior task) {
        kind = 0;
        target = task;
        ActionRunner runner = new ActionRunner(this, 2);
        callback = runner;
    }

    /**
     * Stores the newest offset and posts the callback only while scheduled is false, so calls made
     * before it runs just overwrite position instead of queuing more posts. Returns without
     * storing anything when U (or p) or the object it yields is null.
     */
    public void updateOffset(int offset) {
        switch (this.kind) {
            case 0:
                BottomSheetBehavior bottomSheet = (BottomSheetBehavior) this.target;
                if (bottomSheet.U == null || bottomSheet.U.get() == null) {
                    return;
                }

                position = offset;
                if (!scheduled) {
                    View view = (View) bottomSheet.U.get();
                    ActionRunner runnable = (ActionRunner) callback;
                    WeakHashMap tags = ViewCompatRegistry.tags;
                    view.postOnAnimation(runnable);
                    scheduled = true;
                }
                return;
            // Precondition: only kinds 0 and 3 belong here; every kind other than 0 takes this
            // branch and casts target to SideSheetBehavior.
            default:
                SideSheetBehavior sideSheet = (SideSheetBehavior) this.target;
                if (sideSheet.p == null || sideSheet.p.get() == null) {
                    return;
                }

                position = offset;
                // scheduled stays true until something outside this method clears it, so until
                // then no further post is made.
                if (!scheduled) {
                    View view = (View) sideSheet.p.get();
                    SideSheetRunnable runnable = (SideSheetRunnable) callback;
                    WeakHashMap tags = ViewCompatRegistry.tags;
                    view.postOnAnimation(runnable);
                    scheduled = true;
                }
                break;
        }
    }

    /**
     * Kinds other than 2 leave target and callback null; kind 1 casts both to String in toString,
     * where null is allowed.
     */
    public BehaviorTask(int i) {
        kind = i;
        switch (i) {
            case 2:
                target = new ArrayList<>();
                return;
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 1:
                // A set scheduled flag overrides both strings with the placeholder.
                if (scheduled) {
                    return " - ";
                }
                String input = (String)callback;
                String contextKey = (String)target;

                StringBuilder sb = new StringBuilder();

                // append separator only if both places have some information
                String separator = "";
                if (!StringUtils.isBlank(input) && !StringUtils.isBlank(contextKey))
                    separator = " ";

                if (input != null)
                    sb.append(input.trim());
                sb.append(separator);

                if (contextKey != null)
                    sb.append(contextKey.trim());

                String displayText = sb.toString();

                // Example: input " A " and key null give "A"; " A " and "B " give "A B"; both null
                // or blank give "" and so " - ".
                if (displayText.isEmpty())
                    displayText = " - ";

                return displayText;
            default:
                return super.toString();
        }
    }
}
