/*
 * Runnable that delivers a null printer selection to the PrintActivity hosting the headless print
 * fragment, if the fragment is still attached.
 */
package it.mimedex.iriday;

import android.app.Fragment;

public final class PrintFragmentRunnable implements Runnable
{
	public final PrintActivity.PrintHeadlessFragment printFragment;
	
	
	public PrintFragmentRunnable(PrintActivity.PrintHeadlessFragment printFragment)
	{
		this.printFragment = printFragment;
	}
	
	
	@Override
	public void run()
	{
		Fragment f = printFragment;
		// getActivity() is null once the fragment is detached, and the delivery is then skipped.
		if (f.getActivity() != null)
		{
			PrintActivity activity = (PrintActivity)f.getActivity();
			activity.deliverPrinterSelection(null);
		}
	}
}
