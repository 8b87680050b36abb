/*
 * Print options, each tying a layout block id to its label string. Double copies is the only
 * option.
 */
package unnamed;

import it.mimedex.iriday.mes.R;

public enum PrintOption
{
	DOUBLE_COPIES(R.id.doubleCopiesLL, R.string.print_fragment_double_copy);
	private int blockResId;
	private int labelStringResId;

	PrintOption(int blockResId, int labelStringResId)
	{
		this.blockResId = blockResId;
		this.labelStringResId = labelStringResId;
	}

	public int getBlockResId()
	{
		return blockResId;
	}

	public int getLabelStringResId()
	{
		return labelStringResId;
	}
}
