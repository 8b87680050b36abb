/*
 * Applies insets by converting the type mask and the inset values to platform forms and setting
 * them on the inherited target.
 */
package unnamed;

public class InsetsListener extends InsetsBase {

    public InsetsListener() {
        super();
    }

    @Override
    public void applyInsets(int types, InsetsValue newInsets) {
        target.setInsets(InsetTypes.toPlatformType(types), newInsets.toPlatformInsets());
    }

    public InsetsListener(InsetsWrapper insets) {
        super(insets);
    }
}
