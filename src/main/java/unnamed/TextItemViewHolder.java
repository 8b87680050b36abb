package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

/**
 * ViewHolder di una riga semplice di testo.
 */
public final class TextItemViewHolder extends RecyclerView.ViewHolder
{
  public final TextView text;

  /**
   * Asssocia il ViewHolder alla vista cercando gli elementi grafici necessari.
   *
   * @param view Vista associata
   */
  public TextItemViewHolder(View view)
  {
    super(view);

    // The text view is looked up by R.id.testoTV. It is null if the layout lacks that id.
    this.text = view.findViewById(R.id.testoTV);
  }
}
