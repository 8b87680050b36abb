/*
 * Extends the API 21 insets wrapper with display cutout support on API 28. consumeDisplayCutout
 * wraps the platform's result in a new WindowInsetsCompat, and getDisplayCutout returns null when
 * the platform reports no cutout. equals compares both the platform insets and
 * rootViewVisibleInsets, while hashCode relies on the platform insets alone.
 */
package unnamed;

import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.util.Objects;

/**
 * Subclass of {@link WindowInsetsImplApi21} which implements getDisplayCutout()
 */
public class WindowInsetsImplApi28 extends WindowInsetsImplApi21 {

    public WindowInsetsImplApi28(WindowInsetsCompat host, WindowInsets insets) {
        super(host, insets);
    }

    @Override
    public WindowInsetsCompat consumeDisplayCutout() {
        // The platform call returns new insets; they are wrapped with no view attached.
        return WindowInsetsCompat.forView(null, platformInsets.consumeDisplayCutout());
    }

    @Override
    public DisplayCutoutCompat getDisplayCutout() {
        DisplayCutout displayCutout = platformInsets.getDisplayCutout();

        return displayCutout == null ? null : new DisplayCutoutCompat(displayCutout);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Only WindowInsetsImplApi28 instances and their subclasses can be equal.
        if (!(o instanceof WindowInsetsImplApi28)) {
            return false;
        }
        WindowInsetsImplApi20 other = (WindowInsetsImplApi28) o;
        return Objects.equals(platformInsets, other.platformInsets)
                && Objects.equals(rootViewVisibleInsets, other.rootViewVisibleInsets);
    }

    @Override
    public int hashCode() {
        // Consistent with equals, since equal objects must already have equal platformInsets.
        return platformInsets.hashCode();
    }

}
