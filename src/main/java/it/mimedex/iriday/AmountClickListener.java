package it.mimedex.iriday;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.BigDecimalUtils;
import unnamed.StockKey;
import unnamed.StockPick;
import unnamed.ValueHolder;
import unnamed.WorkRequestBuilder;

/**
 * Pre-fills the quantity field when the amount is tapped: for picking, the amount still pickable
 * from this stock row; for loading, the full requested amount.
 */
public final class AmountClickListener implements View.OnClickListener
{
    public final ComponentRowHolder panel;
    public final PickingScreen.OperationType mode;
    public final WorkRequestBuilder allocations;
    
    public AmountClickListener(ComponentRowHolder panel, PickingScreen.OperationType mode,
                        WorkRequestBuilder allocations)
    {
        this.mode = mode;
        this.allocations = allocations;
        this.panel = panel;
    }
    
    @Override
    public final void onClick(View view)
    {
        TextView amountTextView = panel.requestedQuantityField;
        
        if (mode == PickingScreen.OperationType.PICKING)
        {
            //picking
            if (panel.requestedAmount.compareTo(BigDecimal.ZERO) > 0 && panel.stockAmount.compareTo(BigDecimal.ZERO) > 0)
            {
                //se c'è giacenza disponibile
                BigDecimal giacenzaSpuntabile = panel.stockAmount;
                
                BigDecimal spuntato = BigDecimal.ZERO;
                final int key1 = panel.requestedQuantity;
                final int key2 = panel.pickedQuantity;
                Integer key3 = panel.rowIndex;
                final SparseArray<HashMap<StockKey, StockPick>> products =
                        (SparseArray<HashMap<StockKey, StockPick>>) ((ValueHolder) allocations.pickings).value;
                // Picks for the component are keyed by requestedQuantity, then by a StockKey of
                // (pickedQuantity, rowIndex); this row's own key is skipped so that its current
                // pick does not reduce its own availability.
                final HashMap<StockKey, StockPick> items = products.get(key1);
                
                if (items != null)
                {
                    // ho già degli spuntamenti del componente: sottraggo quelli effettuati sulle altre chiavi
                    // creo una chiave da controllare
                    final StockKey wantedKey = new StockKey(key2, key3);
            
                    // scorro i componenti della collezione
                    for (Map.Entry<StockKey, StockPick> item : items.entrySet())
                    {
                        // se la chiave è diversa da quella che cerco
                        if (!wantedKey.equals(item.getKey()))
                        {
                            // se la riga è ancora considerata spuntabile
                            StockPick cl = item.getValue();
                            // Only picks that are still valid count against the stock.
                            if (cl.isValid())
                            {
                                // la sommo allo spuntato
                                spuntato = spuntato.add(cl.quantity);
                            }
                        }
                    }
                }
                
                // calcolo della giacenza spuntabile
                giacenzaSpuntabile = giacenzaSpuntabile.subtract(spuntato);
                
                // se la giacenza non è stata completamente spuntata
                if (giacenzaSpuntabile.compareTo(BigDecimal.ZERO) > 0)
                {
                    // spunto un tanto pari alla giacenza spuntabile o al residuo, se inferiore
                    if (panel.requestedAmount.compareTo(giacenzaSpuntabile) < 0)
                    {
                        //il residuo da spuntare è inferiore alla giacenza. Lo uso come valore di default
                        giacenzaSpuntabile = panel.requestedAmount;
                    }
                    
                    // Always formatted with English locale, so the decimal separator is '.',
                    // whatever the device locale.
                    amountTextView.setText(BigDecimalUtils.formatDecimal(giacenzaSpuntabile, Locale.ENGLISH));
                }
            }
        }
        else
        {
            //carico
            amountTextView.setText(BigDecimalUtils.formatDecimal(panel.requestedAmount, Locale.ENGLISH));
        }
    }
}
