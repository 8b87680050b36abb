package unnamed;

import androidx.core.content.ContextCompat;

import java.util.Arrays;
import java.util.HashSet;

import it.mimedex.iriday.ImageViewDynamicShadow;
import it.mimedex.iriday.mes.R;

/**
 * The menu button of a stage: only the reasons that keep the user from acting on the stage at all
 * (its roles, its user target, its expertise area) block the menu; the other reasons block just the
 * start, which the menu may still offer in another form.
 */
public final class MenuButtonState extends ActionButtonState {
    public static final HashSet<ActionBlockReason> menuBlockers = new HashSet<ActionBlockReason>(Arrays.asList(
            ActionBlockReason.USER_ROLES, ActionBlockReason.TARGET_USER,
            ActionBlockReason.USER_EXPERTISE_AREA_INCOMPATIBLE_WITH_STAGE));

    public MenuButtonState(ImageViewDynamicShadow icon, int backgroundId) {
        super(icon, backgroundId);
    }

    @Override
    public void applyTint(boolean disabled) {
        icon.setColorFilter(ContextCompat.getColor(icon.getContext(),
                disabled ? R.color.machine_detail_button_icon_disabled : R.color.machine_detail_button_icon));
    }

    @Override
    public boolean hasEntries() {
        for (ActionBlockReason reason : entries)
            if (menuBlockers.contains(reason))
                return true;
        return false;
    }
}
