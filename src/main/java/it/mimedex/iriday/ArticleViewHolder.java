/*
 * Holds the widgets of one article row with an input field, plus that row's quantity, unit price,
 * input watcher, optional quantity cap and two int indices; the constructor only hands the view to
 * the RecyclerView base class.
 */
package it.mimedex.iriday;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public final class ArticleViewHolder extends ViewHolder {

	public TextView label;
	public ImageView icon;
	public TextView valueText;
	public EditText input;

	public BigDecimal quantity;
	public BigDecimal unitPrice;
	
	public DecimalInputWatcher editor;
	
	public Integer maxQuantity;

	public int startIndex, endIndex;

	public ArticleViewHolder(View itemView) {

		super(itemView);
	}
}
