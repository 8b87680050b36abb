/*
 * Holds fixed integer id arrays, one per preference or style element kind named by each field; the
 * class has no behaviour beyond these constants.
 */
package unnamed;

public abstract class AttrIds {
    /**
     * Every array here lists its values in ascending numeric order, and nothing in this class
     * sorts them, so keep that order when editing an entry.
     */
    public static final int[] backgroundStyle = {16843534, 2130969674};
    public static final int[] checkBoxPreference = {16843247, 16843248, 16843249, 2130969004, 2130969789, 2130969790};
    public static final int[] dialogPreference = {16843250, 16843251, 16843252, 16843253, 16843254, 16843255, 2130968997, 2130968998, 2130968999, 2130969003, 2130969557, 2130969612};
    public static final int[] editTextPreference = {2130970011};
    public static final int[] listPreference = {16842930, 16843256, 2130969062, 2130969063, 2130970011};
    /**
     * These are listPreference's first four values; listPreference adds one more, which is also
     * editTextPreference's only entry.
     */
    public static final int[] multiSelectListPreference = {16842930, 16843256, 2130969062, 2130969063};
    public static final int[] preference = {16842754, 16842765, 16842766, 16842994, 16843233, 16843238, 16843240, 16843241, 16843242, 16843243, 16843244, 16843245, 16843246, 16843491, 16844124, 16844129, 2130968624, 2130968626, 2130968991, 2130968994, 2130969047, 2130969049, 2130969179, 2130969223, 2130969229, 2130969262, 2130969295, 2130969309, 2130969572, 2130969600, 2130969673, 2130969702, 2130969723, 2130969788, 2130969943, 2130970034};
    public static final int[] preferenceFragment = {16842994, 16843049, 16843050, 2130968625};
    public static final int[] preferenceGroup = {16843239, 2130969255, 2130969573};
    public static final int[] preferenceImageView = {16843039, 16843040, 2130969474, 2130969479};
    public static final int[] seekBarPreference = {16842994, 16843062, 2130968619, 2130969486, 2130969670, 2130969711, 2130970007};
    /**
     * switchPreference and switchPreferenceCompat hold identical values, and all six values of
     * checkBoxPreference appear in both.
     */
    public static final int[] switchPreference = {16843247, 16843248, 16843249, 16843627, 16843628, 2130969004, 2130969789, 2130969790, 2130969797, 2130969798};
    public static final int[] switchPreferenceCompat = {16843247, 16843248, 16843249, 16843627, 16843628, 2130969004, 2130969789, 2130969790, 2130969797, 2130969798};
}
