/*
 * Mutable state of one panel, keyed by a fixed feature id: layout values, status flags, views,
 * saved Bundle and menu presenters. A new panel starts not expanded.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

public final class PanelState {
	public int gravity , theme, windowAnimations;
	public boolean isPrepared, isHandled, isOpen, isVisible, isExpanded;
	public final int featureId;
	public View panelView, decorView;
	public Bundle savedState;
	public PanelContent contentHolder;
	public ListMenuPresenter listPresenter;
	public MenuView menuView;
	public MenuPresenter menuPresenter;

	public PanelState(int i) {
		this.featureId = i;
		this.isExpanded = false;
	}

}
