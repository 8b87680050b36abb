/*
 * The constructor looks up the count view and the buttons once and routes every button tap to the
 * single listener it is given, so that listener must tell the buttons apart by the clicked view.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.mes.R;

/** The buttons row of the print children screen: selected count, print, cancel and (after a print) skip. */
public final class ButtonsRowHolder extends RecyclerView.ViewHolder {
    public final TextView countView;
    public final View printButton;

    public ButtonsRowHolder(View view, boolean hasPrinter, View.OnClickListener listener) {
        super(view);
        countView = (TextView) view.findViewById(R.id.selectedTV);
        printButton = view.findViewById(R.id.printButton);
        printButton.setOnClickListener(listener);
        view.findViewById(R.id.cancelButton).setOnClickListener(listener);
        View skipButton = view.findViewById(R.id.skipButton);
        // Without a printer the skip button is hidden and gets no listener, so only print and
        // cancel can reach the listener.
        if (hasPrinter) {
            skipButton.setOnClickListener(listener);
        } else {
            skipButton.setVisibility(View.GONE);
        }
    }
}
