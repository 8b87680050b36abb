/*
 * Maps RecyclerView StateRestorationPolicy ordinals to case numbers 1 and 2 for switch statements.
 * ALLOW is not listed, so its slot stays 0 and matches no case.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView.Adapter.StateRestorationPolicy;
public abstract class ErrorPolicySwitchMap {
    public static final int[] $SwitchMap$unnamed$ErrorPolicy = new int[StateRestorationPolicy.values().length];

    static {
        try {
            $SwitchMap$unnamed$ErrorPolicy[StateRestorationPolicy.PREVENT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$ErrorPolicy[StateRestorationPolicy.PREVENT_WHEN_EMPTY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
