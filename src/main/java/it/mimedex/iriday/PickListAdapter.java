/*
 * Binds the picking or return list of components to a RecyclerView. Every row is a ComponentHolder
 * taken from model.builder.items, and its RowType ordinal serves as the view type.
 * onCreateViewHolder inflates a layout for each type, and onBindViewHolder fills it from the row's
 * article or stock. Quantities entered by the user are read from model.quantities, keyed by
 * article id, store id and lot id. getItemCount and getItemViewType read the same list, so that
 * list must stay in step with the adapter's notifications.
 */
package it.mimedex.iriday;

import unnamed.ViewInflater;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.math.BigDecimal;
import java.util.ArrayList;

import unnamed.UiUtils;
import unnamed.WorkRequestBuilder;
import unnamed.QuantityValue;
import unnamed.LotViewHolder;
import unnamed.MessageViewHolder;
import unnamed.BigDecimalUtils;
import unnamed.StockKey;
import unnamed.SerialNumberRowHolder;
import unnamed.ArticleImage;
import unnamed.ArticleItem;
import unnamed.BitmapUtil;
import unnamed.MultiActionViewHolder;
import unnamed.EntityType;
import unnamed.HttpResponse;
import unnamed.PickedQuantities;
import unnamed.ComponentBuilder;
import unnamed.ComponentHolder;
import unnamed.RowType;
import unnamed.EntityReference;
import unnamed.DebugLog;

public final class PickListAdapter extends RecyclerView.Adapter {
	static {
		DebugLog.makeLogTag("PickListAdap");
	}

	public final PickingScreen.QuantityEditMode mode;
	public final WorkRequestBuilder model;
	public final UserSession config;
	public final BigDecimal quantityFactor;
	public final PickingScreen pickingData;
	/**
	 * The five colors are resolved once in the constructor, so binding a row does not look them up
	 * again.
	 */
	public final int leftQuantityTextColor;
	public final int zeroLeftQuantityTextColor;
	public final int componentCompletedCheckColor;
	public final int componentNotCompletedCheckColor;
	public final int componentUndefCompletedCheckColor;
	
	public PickListAdapter(PickingScreen.QuantityEditMode mode, WorkRequestBuilder model, LavoriActivity.LavoriState activityState, PickingScreen pickingData) {
		super();
		this.leftQuantityTextColor = ContextCompat.getColor(MyApplication.appContext, R.color.picking_list_dialog_left_quantity_textcolor);
		this.zeroLeftQuantityTextColor = ContextCompat.getColor(MyApplication.appContext, R.color.picking_list_dialog_zero_left_quantity_textcolor);
		this.componentCompletedCheckColor = ContextCompat.getColor(MyApplication.appContext, R.color.picking_list_dialog_component_completed_check);
		this.componentNotCompletedCheckColor = ContextCompat.getColor(MyApplication.appContext, R.color.picking_list_dialog_component_not_completed_check);
		this.componentUndefCompletedCheckColor = ContextCompat.getColor(MyApplication.appContext, R.color.picking_list_dialog_component_undef_completed_check);
		this.mode = mode;
		this.model = model;
		this.config = activityState.userSession;
		this.pickingData = pickingData;
		BigDecimal f = pickingData.lavori.multiplier;
		// A null multiplier counts as 1, so the "(x...)" label then shows the plain per-unit
		// quantity.
		this.quantityFactor = (f != null) ? f : BigDecimal.ONE;
	}
	
	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final ComponentBuilder componentBuilder = (ComponentBuilder) model.builder;
		final PickedQuantities modelData = (PickedQuantities) model.quantities;
		// position indexes the builder's items list directly; it is the same list that
		// getItemCount sizes.
		final ComponentHolder rowHolder = (ComponentHolder) ((ArrayList) componentBuilder.items).get(position);
		// view types are RowType ordinals, matching onCreateViewHolder
		switch (rowHolder.type.ordinal()) {
			// Article stage row: names, picking status, image and the picked and remaining
			// quantities.
			case 0: {
				final ArticleStageRowHolder v = (ArticleStageRowHolder)holder;
				final ArticleItem componentData = rowHolder.article;
				final TableLayout ql = v.quantitiesTable;
				final TextView remainingDecimalView = v.remainingDecimalView;
				final TextView remainingIntegerView = v.remainingIntegerView;
				final View remainingRow = v.remainingRow;
				final EntityReference er = config.settings.forEntity(EntityType.ARTICLES);
				final TextView secondaryFieldView = v.secondaryFieldView;
				final View alreadyPickedRow = v.alreadyPickedRow;
				final ImageView iv = v.imageView;
				final ImageView ivCode = v.imageStateView;
				// The secondary field is shown only when it is enabled, non-empty and different
				// from the main field. For example, code "A1" with description "A1" leaves it
				// hidden.
				secondaryFieldView.setVisibility(er.showSecondary ? View.VISIBLE : View.GONE);
				String mainFieldContent = er.codeAsMain ? componentData.code : componentData.description;
				v.mainFieldView.setText(mainFieldContent);
				if (er.showSecondary) {
					String secondaryFieldContent = er.codeAsMain ? componentData.description : componentData.code;
					if (!TextUtils.isEmpty(secondaryFieldContent) && !secondaryFieldContent.equals(mainFieldContent)) {
						secondaryFieldView.setText(secondaryFieldContent);
						secondaryFieldView.setVisibility(View.VISIBLE);
					}
					else
						secondaryFieldView.setVisibility(View.GONE);
				}
				// Example: a factor of 2, 0.5 per unit and 3 required in "pz" gives "(x1.0) 3 pz"
				// or similar, whatever BigDecimalUtils renders.
				if (mode == PickingScreen.QuantityEditMode.PICKING) {
					String s =
						"(x" + BigDecimalUtils.formatDecimal(quantityFactor.multiply(componentData.quantityPerUnit), null) + ")" +
						" " + BigDecimalUtils.formatDecimal(componentData.requiredQuantity, null) + " " +
						componentData.unit.code;
					v.quantityView.setText(s);
					int completionIndicatorColor;
					// A pickable article that is not excluded gets the completed or not-completed
					// color. An excluded or non-pickable article gets the undefined color.
					if (componentData.type.isPickable()) {
						if (!componentData.excluded) {
							if (componentData.completed)
								completionIndicatorColor = componentCompletedCheckColor;
							else
								completionIndicatorColor = componentNotCompletedCheckColor;
						}
						else
							completionIndicatorColor = componentUndefCompletedCheckColor;
					}
					else
						completionIndicatorColor = componentUndefCompletedCheckColor;
					v.completedPickingIcon.setColorFilter(completionIndicatorColor, PorterDuff.Mode.SRC_ATOP);
				}
				if (er.showImage) {
					final ArticleImage ai = componentData.image;
					final int is = ai.status;
					final Bitmap ib = ai.bitmap;
					// A loaded bitmap is sized to the image dimension. Without one, the
					// placeholder gets wrap-content params, which replace any params that a
					// recycled holder kept from an earlier row.
					if (ib != null) {
						iv.setImageBitmap(ib);
						iv.setLayoutParams(BitmapUtil.fitLayoutParams(componentData.image.bitmap, R.dimen.components_use_dialog_fragment_component_image_side, R.dimen.components_use_dialog_fragment_component_image_side));
					}
					else {
						iv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						iv.setImageResource(R.drawable.ic_lavori_article_no_image);
					}
					// Image status 5 or 6 shows the to-be-uploaded overlay, 2 or 3 the
					// to-be-downloaded overlay and 4 the broken overlay. Any other value clears
					// and hides the overlay.
					switch (is) {
						default:
							ivCode.setImageDrawable(null);
							ivCode.setVisibility(View.GONE);
							break;
						case 5:
						case 6:
							ivCode.setImageResource(R.drawable.ic_lavori_cardview_article_image_to_be_uploaded);
							ivCode.setVisibility(View.VISIBLE);
							break;
						case 2:
						case 3:
							ivCode.setImageResource(R.drawable.ic_lavori_cardview_article_image_to_be_downloaded);
							ivCode.setVisibility(View.VISIBLE);
							break;
						case 4:
							ivCode.setImageResource(R.drawable.ic_lavori_cardview_article_image_broken);
							ivCode.setVisibility(View.VISIBLE);
							break;
					}
				}
				v.unitCodeView.setText(componentData.unit.code);
				{
					if (mode == PickingScreen.QuantityEditMode.PICKING) {
						// required holds the picked quantity, with null counting as zero. A zero
						// is replaced by BigDecimal.ZERO so that it prints as "0" whatever its
						// scale; any other value has its trailing zeros stripped.
						BigDecimal required = componentData.pickedQuantity != null ? componentData.pickedQuantity : BigDecimal.ZERO;
						switch (required.signum()) {
							case 0:
								required = BigDecimal.ZERO;
								break;
							default:
								required = required.stripTrailingZeros();
								break;
						}
						// toPlainString avoids exponent forms: 100 stripped becomes 1E+2 but still
						// prints "100". Splitting at the first dot, 2.500 gives "2" and "5", and
						// 3.00 gives only "3", so its decimal part defaults to "0".
						final String[] u = required.toPlainString().split("\\.", 2);
						final String requiredIntegerPart = u[0];
						final String requiredDecimalPart;
						// Integer-only units get an empty decimal part for both figures, and the
						// decimal columns are collapsed below.
						final boolean hideDecimals = componentData.unit.integerOnly;
						if (hideDecimals)
							requiredDecimalPart = "";
						else if (u.length < 2)
							requiredDecimalPart = "0";
						else
							requiredDecimalPart = u[1];
						// Remaining is required minus picked, clamped at zero. For example,
						// required 5 and picked 1.25 give "3" and "75", and picked 6 gives -1,
						// shown as "0" and "0".
						BigDecimal remaining = componentData.requiredQuantity.subtract(componentData.pickedQuantity != null ? componentData.pickedQuantity : BigDecimal.ZERO);
						if (remaining.signum() == -1)
							remaining = BigDecimal.ZERO;
						if (remaining == null)
							remaining = BigDecimal.ZERO;
						switch (remaining.signum()) {
							case 0:
								remaining = BigDecimal.ZERO;
								break;
							default:
								remaining = remaining.stripTrailingZeros();
								break;
						}
						final String[] us = remaining.toPlainString().split("\\.", 2);
						final String remainingIntegerPart = us[0];
						final String remainingDecimalPart;
						if (hideDecimals)
							remainingDecimalPart = "";
						else if (us.length < 2)
							remainingDecimalPart = "0";
						else
							remainingDecimalPart = us[1];
						final boolean nonTrivial = componentData.type.isPickable() || (mode == PickingScreen.QuantityEditMode.RETURN);
						if (nonTrivial) {
							v.alreadyPickedIntegerView.setText(requiredIntegerPart);
							alreadyPickedRow.setVisibility(View.VISIBLE);
						}
						else
							alreadyPickedRow.setVisibility(View.GONE);
						// The remaining row is shown only for pickable articles that are not
						// excluded. A positive remaining quantity uses the left color, and zero
						// uses the zero color on the label, colon, digits and separator.
						final boolean remainingRowVisible = !componentData.excluded && componentData.type.isPickable();
						final int remainingQuantityColor = (remaining.signum() == 1) ? leftQuantityTextColor : zeroLeftQuantityTextColor;
						if (remainingRowVisible) {
							remainingIntegerView.setText(remainingIntegerPart);
							remainingIntegerView.setTextColor(remainingQuantityColor);
							v.remainingLabelView.setTextColor(remainingQuantityColor);
							v.remainingColonView.setTextColor(remainingQuantityColor);
							remainingRow.setVisibility(View.VISIBLE);
						}
						else
							remainingRow.setVisibility(View.GONE);
						{
							boolean hideDecimalColumns = hideDecimals;
							if (!hideDecimalColumns) {
								if (nonTrivial)
									v.alreadyPickedDecimalView.setText(requiredDecimalPart);
								if (remainingRowVisible) {
									remainingDecimalView.setText(remainingDecimalPart);
									remainingDecimalView.setTextColor(remainingQuantityColor);
									v.remainingSeparatorView.setTextColor(remainingQuantityColor);
								}
								hideDecimalColumns = false;
							}
							// Table columns 3 and 4 are collapsed exactly when the unit is
							// integer-only, so the decimal text set above is visible only
							// otherwise.
							ql.setColumnCollapsed(3, hideDecimalColumns);
							ql.setColumnCollapsed(4, hideDecimalColumns);
						}
					}
				}
			}
			break;
			// Serial number row: shows the lookup text, or the null-field string when there is no
			// lookup.
			case 3:
				final SerialNumberRowHolder v = (SerialNumberRowHolder)holder;
				final HttpResponse lookup = rowHolder.lookup;
				final TextView serialNumberView = v.serialNumberView;
				if (lookup != null)
					serialNumberView.setText(lookup.text);
				else
					serialNumberView.setText(R.string.null_field);
				final TextView storeView = v.storeView;
				final CheckBox allocatedCheckBox = v.allocatedCheckBox;
				storeView.setText(UiUtils.fromHtml(rowHolder.stock.store.name));
				// The holder's StockKey is rewritten on every bind, so a recycled holder always
				// identifies the article, store and lot of the row now bound.
				final StockKey selection = v.stockKey;
				selection.rowId = rowHolder.stock.article.id;
				selection.storeId = rowHolder.stock.store.id;
				selection.lotId = rowHolder.stock.getLotId();
				final BigDecimal leftQuantity = rowHolder.stock.quantity;
				if (true) {
					if (rowHolder.stock.article.type.isPickable()) {
						final ArticleItem row = rowHolder.stock.article;
						final Integer lotId = rowHolder.stock.getLotId();
						// The box is checked when the model holds a positive quantity for this
						// article, store and lot; a missing entry counts as zero.
						final QuantityValue currentValue = modelData.getQuantity(row.id, rowHolder.stock.store.id, lotId);
						final BigDecimal currentQuantity = (currentValue != null) ? currentValue.value : BigDecimal.ZERO;
						allocatedCheckBox.setChecked(currentQuantity.compareTo(BigDecimal.ZERO) > 0);
						allocatedCheckBox.setVisibility(View.VISIBLE);
					}
					else
						allocatedCheckBox.setVisibility(View.GONE);
				}
				break;
			// Lot row: shows the lookup text, or the null-field string when there is no lookup.
			case 1:
				final LotViewHolder vl = (LotViewHolder)holder;
				final HttpResponse lookup2 = rowHolder.lookup;
				final TextView lotView = vl.lotView;
				if (lookup2 != null)
					lotView.setText(lookup2.text);
				else
					lotView.setText(R.string.null_field);
				break;
			// Stock rows for both ordinals share ComponentRowHolder. For AUTOMATIC_MOVEMENTS, the
			// holder's fields, watcher and quantity text are left untouched, matching the input
			// layout that onCreateViewHolder hides.
			case 2:
			case 4:
				final ComponentRowHolder v1 = (ComponentRowHolder)holder;
				final TextView storeView1 = v1.storeLabel;
				final ImageView checkButton = v1.fillButton;
				final EditText quantityInputView = v1.requestedQuantityField;
				storeView1.setText(UiUtils.fromHtml(rowHolder.stock.store.name));
				if (rowHolder.type != RowType.AUTOMATIC_MOVEMENTS)
				{
					UiUtils.setEditTextInputType(quantityInputView, rowHolder.stock.article.unit.integerOnly, false);
					if (true) {
						// Holder fields are used as they stand: requestedQuantity receives the
						// article id, pickedQuantity the store id, rowIndex the lot id,
						// requestedAmount the stock quantity and stockAmount the article's stock
						// quantity.
						v1.requestedQuantity = rowHolder.stock.article.id;
						v1.pickedQuantity = rowHolder.stock.store.id;
						v1.rowIndex = rowHolder.stock.getLotId();
						v1.requestedAmount = rowHolder.stock.quantity;
						v1.stockAmount = rowHolder.stock.article.stockQuantity;
					}
					// The watcher is retargeted before the field's text is replaced. Any reaction
					// to that text change is therefore tied to this row's article, store and lot,
					// capped at this stock quantity, and not to the row the holder showed before.
					final QuantityTextWatcher watcher = v1.quantityWatcher;
					watcher.rowIndex = rowHolder.stock.article.id;
					watcher.columnIndex = rowHolder.stock.store.id;
					watcher.lotId = rowHolder.stock.getLotId();
					watcher.maxQuantity = rowHolder.stock.quantity;
					if (true) {
						final ArticleItem row = rowHolder.stock.article;
						final Integer lotId = rowHolder.stock.getLotId();
						final QuantityValue currentValue = modelData.getQuantity(row.id, rowHolder.stock.store.id, lotId);
						// Restores the user's raw input text rather than the parsed value; with no
						// stored entry the field is cleared.
						quantityInputView.setText((currentValue != null) ? currentValue.input : null);
					}
				}
				v1.stockQuantityView.setText(BigDecimalUtils.formatDecimal(rowHolder.stock.quantity, null));
				// Excluded articles hide the fill button, and completed articles keep it visible
				// but disabled.
				if (!rowHolder.stock.article.excluded) {
					checkButton.setEnabled(!rowHolder.stock.article.completed);
					checkButton.setVisibility(View.VISIBLE);
				}
				else
					checkButton.setVisibility(View.GONE);
				break;
			case 5:
			case 6:
				final MessageViewHolder mv = (MessageViewHolder)holder;
				// NO_STOCKS shows the no-stock message, and the other of the two message types
				// shows the not-stockable message.
				final int id = (rowHolder.type == RowType.NO_STOCKS) ? R.string.picking_list_dialog_no_stock_row_message : R.string.picking_list_dialog_not_stockable_row_message;
				mv.messageText.setText(id);
				break;
			// Divider, add and no-items rows need no per-position data, so binding leaves them as
			// created.
			default:
				break;
		}
	}
	
	@Override
	public final int getItemCount() {
		return ((ArrayList) ((ComponentBuilder) model.builder).items).size();
	}
	
	@Override
	public final int getItemViewType(int position) {
		return ((ComponentHolder) ((ArrayList) ((ComponentBuilder) model.builder).items).get(position)).type.ordinal();
	}
	
	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Maps the view type back to its RowType; this matches getItemViewType, which returns the
		// ordinal.
		final RowType type = RowType.values()[viewType];
		switch (type.ordinal()) {
			case 0: {
				final View view = ViewInflater.inflate(parent, R.layout.dialog_fragment_picking_list_component_row, parent, false);
				return new ArticleStageRowHolder(view, mode);
			}
			case 3: {
				final View view = ViewInflater.inflate(parent, R.layout.dialog_fragment_picking_list_serial_number_row, parent, false);
				return new SerialNumberRowHolder(view, model, pickingData);
			}
			case 1: {
				final View view = ViewInflater.inflate(parent, R.layout.dialog_fragment_picking_list_lot_row, parent, false);
				return new LotViewHolder(view);
			}
			case 2:
			case 4: {
				final View view = ViewInflater.inflate(parent, R.layout.dialog_fragment_picking_list_stock_row, parent, false);
				final RecyclerView.ViewHolder vh = new ComponentRowHolder(view, mode, model, pickingData);
				// Automatic-movement rows hide quantity input from creation, and their bind skips
				// the input setup.
				if (type == RowType.AUTOMATIC_MOVEMENTS)
					((ComponentRowHolder)vh).inputLayout.setVisibility(View.GONE);
				return vh;
			}
			case 5:
			case 6: {
				final View view = ViewInflater.inflate(parent, R.layout.dialog_fragment_picking_list_no_stock_row, parent, false);
				return new MessageViewHolder(view);
			}
			// Ordinals 7 to 9 inflate the divider, add and no-items layouts, each held by a
			// MultiActionViewHolder; the add row alone receives pickingData.
			case 7: {
				final View view = ViewInflater.inflate(parent, R.layout.dialog_fragment_picking_list_component_divider_row, parent, false);
				return new MultiActionViewHolder(view, false);
			}
			case 8: {
				final View view = ViewInflater.inflate(parent, R.layout.dialog_fragment_picking_list_add_raw, parent, false);
				return new MultiActionViewHolder(view, pickingData);
			}
			case 9: {
				final View view = ViewInflater.inflate(parent, R.layout.dialog_fragment_picking_list_no_items, parent, false);
				return new MultiActionViewHolder(view, false);
			}
		}
		// Reached only for an ordinal with no case above.
		return null;
	}
}
