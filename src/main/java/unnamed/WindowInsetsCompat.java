/*
 * Wraps platform WindowInsets in a version-independent object, with all state held by an
 * InsetsStore impl that is chosen by SDK level at construction. forView builds one from raw insets
 * and, for an attached view, also gives the impl that view's registered compat and its root view.
 * The side getters read the impl's current insets. inset builds a smaller copy through a
 * level-specific builder that receives the clamped result of subtractInsets. Equality and hashing
 * depend only on the impl, and toWindowInsets returns the platform object only when the impl is a
 * WindowInsetsImplApi20.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import java.util.Objects;

public final class WindowInsetsCompat {
    /**
     * Shared instance for consumed insets, assigned by the static block at class load according to
     * SDK level.
     */
    public static WindowInsetsCompat CONSUMED;
    public final InsetsStore impl;
    
    /**
     * Without platform insets, the impl is a bare InsetsStore.
     */
    public WindowInsetsCompat() {
        super();
        this.impl = new InsetsStore(this);
    }
    
    /**
     * The checks run from the highest level down, so a device takes the newest branch it reaches.
     * For example, SDK 29 gets WindowInsetsImplApi29 and SDK 25 gets WindowInsetsBaseImpl. Below
     * 20, the windowInsets argument is not passed on at all.
     */
    public WindowInsetsCompat(final WindowInsets windowInsets) {
        super();
        if (Build.VERSION.SDK_INT >= 30) {
            this.impl = new Impl30(this, windowInsets);
        }
        else if (Build.VERSION.SDK_INT >= 29) {
            this.impl = new WindowInsetsImplApi29(this, windowInsets);
        }
        else if (Build.VERSION.SDK_INT >= 28) {
            this.impl = new DisplayCutoutInsets(this, windowInsets);
        }
        else if (Build.VERSION.SDK_INT >= 21) {
            this.impl = new WindowInsetsBaseImpl(this, windowInsets);
        }
        else if (Build.VERSION.SDK_INT >= 20) {
            this.impl = new WindowInsetsImplApi20(this, windowInsets);
        }
        else {
            this.impl = new InsetsStore(this);
        }
    }
    
    // Shrinks each side by the given amount, clamped at zero; returns the same instance when nothing changes.
    public static Insets subtractInsets(final Insets insets, final int n, final int n2, final int n3, final int n4) {
        // Example: insets (10, 20, 0, 5) less (4, 30, 2, 5) give a new Insets (6, 0, 0, 0).
        // Negative amounts grow a side, and all-zero amounts return the argument itself.
        final int max = Math.max(0, insets.left - n);
        final int max2 = Math.max(0, insets.top - n2);
        final int max3 = Math.max(0, insets.right - n3);
        final int max4 = Math.max(0, insets.bottom - n4);
        if (max == insets.left && max2 == insets.top && max3 == insets.right && max4 == insets.bottom) {
            return insets;
        }
        return Insets.of(max, max2, max3, max4);
    }
    
    public static WindowInsetsCompat forView(final View view, final WindowInsets windowInsets) {
        // A null windowInsets throws NullPointerException here, while a null or detached view only
        // skips the root setup.
        final WindowInsetsCompat consumed = new WindowInsetsCompat(Objects.requireNonNull(windowInsets));
        if (view != null) {
            if (view.isAttachedToWindow()) {
                final WindowInsetsCompat compat = ViewCompatRegistry.getCompat(view);
                final InsetsStore impl = consumed.impl;
                impl.setRootCompat(compat);
                impl.setRootView(view.getRootView());
            }
        }
        return consumed;
    }
    
    public final int getBottom() {
        return this.impl.getInsets().bottom;
    }
    
    public final int getLeft() {
        return this.impl.getInsets().left;
    }
    
    public final int getRight() {
        return this.impl.getInsets().right;
    }
    
    public final int getTop() {
        return this.impl.getInsets().top;
    }
    
    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WindowInsetsCompat)) {
            return false;
        }
        final WindowInsetsCompat compat = (WindowInsetsCompat)o;
        // Only the impl objects are compared, using their own equals.
        return Objects.equals(this.impl, compat.impl);
    }
    
    @Override
    public final int hashCode() {
        final InsetsStore impl = this.impl;
        int hashCode;
        if (impl == null) {
            hashCode = 0;
        }
        else {
            // Hashes the impl alone so that the hash agrees with equals.
            hashCode = impl.hashCode();
        }
        return hashCode;
    }
    
    /**
     * Returns a new instance whose insets are this one's reduced by the given amounts (clamped at
     * zero). This instance is left unchanged.
     */
    public final WindowInsetsCompat inset(final int left, final int top, final int right, final int bottom) {
        InsetsImplBase impl;
        // Unlike the constructor, this method uses one builder for all levels from 20 to 28.
        if (Build.VERSION.SDK_INT >= 30) {
            impl = new WindowInsetsApplier(this);
        }
        else if (Build.VERSION.SDK_INT >= 29) {
            impl = new InsetsImplApi29(this);
        }
        else if (Build.VERSION.SDK_INT >= 20) {
            impl = new InsetsImplApi20(this);
        }
        else {
            impl = new InsetsImplBase(this);
        }
        impl.setInsets(subtractInsets(this.impl.getInsets(), left, top, right, bottom));
        return impl.build();
    }
    
    public final WindowInsets toWindowInsets() {
        final InsetsStore impl = this.impl;
        WindowInsets windowInsets;
        // Any other impl yields null, including the bare InsetsStore used below SDK 20.
        if (impl instanceof WindowInsetsImplApi20) {
            windowInsets = ((WindowInsetsImplApi20)impl).windowInsets;
        }
        else {
            windowInsets = null;
        }
        return windowInsets;
    }
    
    static {
        if (Build.VERSION.SDK_INT >= 30) {
            WindowInsetsCompat.CONSUMED = Impl30.CONSUMED_INSETS;
        }
        else {
            WindowInsetsCompat.CONSUMED = InsetsStore.EMPTY;
        }
    }
}
