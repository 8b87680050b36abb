/*
 * Wraps an OnBackPressedDispatcher as a zero-argument callable. invoke() casts the stored
 * receiver, calls updateEnabledCallbacks() on it, and returns UnitValue.INSTANCE.
 */
package unnamed;

import androidx.activity.OnBackPressedDispatcher;

// Kotlin function reference adapter
public final class EnabledCallbacksUpdater extends ReceiverCallable implements PropertyAccessor {
    public final int kind;

    public EnabledCallbacksUpdater(OnBackPressedDispatcher value) {
        // The superclass arguments are arity 0, the receiver, the owning class, the method name,
        // and its JVM descriptor "()V" (no parameters, void return).
        super(0, value, OnBackPressedDispatcher.class, "updateEnabledCallbacks", "updateEnabledCallbacks()V", 0, 0);
        this.kind = 0;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        UnitValue unit = UnitValue.INSTANCE;
        Object receiver = this.receiver;
        // Both branches make the same call, so kind 0 and kind 1 behave identically here.
        switch (kind) {
            case 0:
                ((OnBackPressedDispatcher) receiver).updateEnabledCallbacks();
                return unit;
            default:
                ((OnBackPressedDispatcher) receiver).updateEnabledCallbacks();
                return unit;
        }
    }

    /**
     * Because the receiver is typed Object, a value that is not an OnBackPressedDispatcher is only
     * caught at invoke(), which throws a ClassCastException.
     */
    public EnabledCallbacksUpdater(Object value) {
        super(0, value, OnBackPressedDispatcher.class, "updateEnabledCallbacks", "updateEnabledCallbacks()V", 0, 0);
        this.kind = 1;
    }
}
