/*
 * Sets up the printer row once per holder. With no printers loaded it hides the spinner and shows
 * a text instead; otherwise it fills the spinner from the shared state and keeps the state's
 * printerPosition in step with the user's choice.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.mes.R;

/**
 * The printer row of the print children screen: a spinner of the loaded printers (the printer of
 * the print just done is preselected) whose choice goes to data.printerPosition, or a no-printer
 * text when there are none.
 */
public final class PrintersRowHolder extends RecyclerView.ViewHolder {
    public final Spinner spinner;

    public PrintersRowHolder(View view, final PrintChildrenState data) {
        super(view);
        spinner = (Spinner) view.findViewById(R.id.printerSpinner);
        View noPrinterTV = view.findViewById(R.id.noPrinterTV);
        // With no printers the constructor returns early, so no adapter or listener is attached.
        if (data.data.printers.isEmpty()) {
            spinner.setVisibility(View.GONE);
            noPrinterTV.setVisibility(View.VISIBLE);
            return;
        }
        ArrayAdapter<PrinterItem> adapter = new ArrayAdapter<>(view.getContext(), R.layout.fragment_print_spinner_item, data.data.printers);
        adapter.setDropDownViewResource(R.layout.fragment_print_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // A position is derived from printerId only when none is stored yet, so a choice already
        // made is kept. An id that is not in the list leaves the position null.
        if (data.printerPosition == null && data.printerId != null) {
            for (int i = 0; i < data.data.printers.size(); i++) {
                if (data.data.printers.get(i).id == data.printerId) {
                    data.printerPosition = i;
                    break;
                }
            }
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Writes straight into the shared state object, so the choice outlives this
                // holder.
                data.printerPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                data.printerPosition = null;
            }
        });
        spinner.setVisibility(View.VISIBLE);
        noPrinterTV.setVisibility(View.GONE);
    }
}
