package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import it.mimedex.iriday.ScaricaPezziDialogFragment;

import java.math.BigDecimal;

/**
 * Validates the text of one quantity cell, recomputes the total of its row
 * and shows that total, or the placeholder view when the row is not valid.
 */
public final class ValidationWatcher
implements TextWatcher
{
    public final EditText editText;
    public final FormState adapterHolder;
    public final ScaricaPezziDialogFragment listener;
    public final TextView errorLabel;
    public final View contentView;
    
    public Integer rowIndex = null;
    public Integer columnIndex = null;
    
    /**
     * @param editText the {@link EditText} widget of the cell.
     * @param errorLabel the view showing the total of the row.
     * @param adapterHolder the form state holding the rows.
     * @param listener the {@link ScaricaPezziDialogFragment}
     * @param contentView the view shown instead of the total while the row is not valid.
     */
    public ValidationWatcher(EditText editText, TextView errorLabel, View contentView, FormState adapterHolder, ScaricaPezziDialogFragment listener)
    {
        this.editText = editText;
        this.adapterHolder = adapterHolder;
        this.listener = listener;
        this.errorLabel = errorLabel;
        this.contentView = contentView;
    }
    
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    
    @Override
    public final void onTextChanged(CharSequence s, int start, int before,
            int count) {}
    
    @Override
    public final void afterTextChanged(Editable s)
    {
        // The refresh and notifyChanged run on every edit, even before the indices are set.
        listener.refresh();
        
        FormState fs = adapterHolder;
        fs.notifyChanged();
        final SparseArray rows = (SparseArray) fs.rows;

        // The old error is cleared first so that a valid value removes the indicator.
        editText.setError(null);
        
        // Until both indices are set, nothing is stored and no total is shown.
        if (rowIndex == null || columnIndex == null)
            return;

        final int rIndex = rowIndex;
        final int cIndex = columnIndex;

        // -- cell value
        final QuantityItem itemCount = new QuantityItem(s.toString());
        // A missing row is created and stored, so later cells of the same row share it.
        GroupSummary rowObject = (GroupSummary) rows.get(rIndex);
        if (rowObject == null)
        {
            rowObject = new GroupSummary(fs);
            rows.put(rIndex, rowObject);
        }
        
        SparseArray rowMap = rowObject.cells;
        rowMap.put(cIndex, itemCount);
        
        // map sorted by column index
        BigDecimal sum = BigDecimal.ZERO;
        
        boolean foundError = false;
        ParseResult errorCode = ParseResult.VALID;
        
        // The first unusable cell in column order decides the error status. Cells with a null
        // value add nothing, so 2.5 and 1.25 total 3.75.
        for (int i = 0, len = rowMap.size(); i < len; ++i)
		{
            final QuantityItem item = (QuantityItem) rowMap.valueAt(i);
            if (!item.isUsable())
            {
                foundError = true;
                errorCode = item.status;
                break;
            }
            BigDecimal bd = item.value;
            if (bd != null)
            	sum = sum.add(bd);
		}

        // A total exists only when every cell is usable. Otherwise the row gets an empty item
        // carrying the error status.
        if (!foundError)
            rowObject.total = new QuantityItem(sum);
        else
        {
        	rowObject.total = new QuantityItem();
            rowObject.total.status = errorCode;
        }
        
        // passes the new state of the form to the dialog
        FormState form = rowObject.form;
        ((ScaricaPezziDialogFragment) form.dialog).updateState(form.getState());
        
        // --- cell validation error indicator
        if (!itemCount.isUsable())
        {
            // The dialog has already been updated when the cell error appears.
            String errorMessage = ErrorFormatter.getValidationError(itemCount.status);
            editText.setError(errorMessage);
        }
        
        // --- row total
        QuantityValue totalFlupData = ((GroupSummary) rows.get(rowIndex.intValue())).total;
        
        // INVISIBLE keeps the total's space in the layout, while contentView is GONE whenever the
        // total shows.
        if (totalFlupData.isUsable())
        {
            errorLabel.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            errorLabel.setText(BigDecimalUtils.formatDecimal(totalFlupData.value, null));
        }
        else
        {
            errorLabel.setVisibility(View.INVISIBLE);
            errorLabel.setText(null);
            contentView.setVisibility(View.VISIBLE);
        }
    }
}
