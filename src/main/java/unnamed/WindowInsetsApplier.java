/*
 * Insets builder subclass whose setWindowInsets converts the compat type and Insets to platform
 * forms before storing them.
 */
package unnamed;

public final class WindowInsetsApplier extends InsetsImplApi29 {

   public WindowInsetsApplier() {
    }

    public WindowInsetsApplier(WindowInsetsCompat insets) {
        super(insets);
    }

    @Override
    public void setWindowInsets(int type, Insets insets) {
        this.builder.setInsets(WindowInsetsTypes.toPlatformType(type), insets.toPlatform());
    }
}
