/*
 * Contract for objects that supply three text labels, ranked primary, secondary and tertiary.
 */
package unnamed;

public interface LabelProvider {
    String getPrimaryLabel();
    String getSecondaryLabel();
    String getTertiaryLabel();
}
