package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.mes.R;

/**
 * Associa gli elementi grafici del blocco di un'opzione di stampa.
 *
 */
public final class CheckableBlockHolder
{
  public final View view;
  public final CheckBox checkBox;

  /**
   * Cerca ed assegna gli elementi grafici necessari.
   *
   * @param view Vista che contiene il blocco
   * @param printOption Opzione
   */
  public CheckableBlockHolder(View view, PrintOption printOption)
  {
    // Label and checkbox are searched inside this option's block only, so several blocks can reuse
    // the same ids.
    this.view = view.findViewById(printOption.getBlockResId());
      TextView labelTV= this.view.findViewById(R.id.labelTV);
      // The label string is parsed as HTML.
      labelTV.setText(UiUtils.fromHtml(MyApplication.appContext.getString(printOption.getLabelStringResId())));
    this.checkBox=this.view.findViewById(R.id.checkBox);
  }
}
