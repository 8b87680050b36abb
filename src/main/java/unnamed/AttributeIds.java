/*
 * Holds constant int arrays, one per group name, each listing its values in ascending order. Some
 * values appear in more than one array, such as the first value of frameAttrs and iconAttrs. Any
 * caller can reassign the array elements, so they must be treated as read-only.
 */
package unnamed;

public abstract class AttributeIds {
	public static final int[] frameAttrs = new int[]{
			16843173,
			16843551,
			16844359,
			2130968628,
			2130969299};

	public static final int[] controlAttrs = new int[]{
			2130969165,
			2130969166,
			2130969167,
			2130969168,
			2130969169,
			2130969170,
			2130969171,
			2130969172};

	public static final int[] buttonAttrs = new int[]{
			16844082,
			16844083,
			16844095,
			16844143,
			16844144,
			2130969163,
			2130969173,
			2130969174,
			2130969175,
			2130970005};

	public static final int[] headerAttrs = new int[]{
			2130969171,
			2130969172,
			2130969174};

	public static final int[] rowAttrs = new int[]{
			16843165,
			16843166,
			16843169,
			16843170,
			16843171,
			16843172,
			16843265,
			16843275,
			16844048,
			16844049,
			16844050,
			16844051};

	public static final int[] iconAttrs = new int[]{
			16843173,
			16844052};
}
