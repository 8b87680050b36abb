/*
 * The two places a panel can be shown: notification or bottom.
 */
package unnamed;

public enum PanelLocation {
	NOTIFICATION,
	BOTTOM
}
