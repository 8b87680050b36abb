package unnamed;

import java.util.HashSet;

import it.mimedex.iriday.ImageViewDynamicShadow;

/**
 * An action button of the machine detail and of the stage cards, with the reasons (entries) that
 * block its action. A blocked button stays clickable (it then explains why) but looks disabled.
 */
public abstract class ActionButtonState {
    public final ImageViewDynamicShadow icon;
    /** Background drawable shown behind the icon. */
    public int backgroundId;
    public HashSet<ActionBlockReason> entries = new HashSet<ActionBlockReason>();

    public ActionButtonState(ImageViewDynamicShadow icon, int backgroundId) {
        this.icon = icon;
        this.backgroundId = backgroundId;
    }

    /** Tints the icon as enabled or disabled. */
    public abstract void applyTint(boolean disabled);

    /** Whether the entries block this button's action. */
    public abstract boolean hasEntries();

    /** Applies background, elevation look and tint after the enabled state or entries changed. */
    public void refresh() {
        boolean blocked = hasEntries();
        icon.setBackgroundResource(backgroundId);
        icon.setDisabledElevationLook(blocked);
        applyTint(blocked || !icon.isEnabled());
    }
}
