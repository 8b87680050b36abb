/*
 * Forwards a button's check change to the listener kept in the chip's j field, and does nothing
 * while that field is null.
 */
package unnamed;

import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

public final class ChipCheckedListener implements CompoundButton.OnCheckedChangeListener
{
	public final Chip chip;

	public ChipCheckedListener(Chip chip)
	{
		this.chip = chip;
    }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		CompoundButton.OnCheckedChangeListener listener = chip.j;
		if (listener != null)
		{
			listener.onCheckedChanged(buttonView, isChecked);
		}
	}
}
