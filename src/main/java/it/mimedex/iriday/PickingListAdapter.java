/*
 * Binds the rows of the picking list dialog's group state into RecyclerView holders, with one
 * layout per PickingRowType. Component rows show the article's fields, its image state and, in
 * PICKING mode, the required, already picked and remaining quantities. Stock and serial number
 * rows let the user enter a quantity for each store and lot. Those inputs reach the shared
 * PickingState through a DecimalInputWatcher or a checkbox listener, created once per holder. Each
 * reads the component, store and lot keys that every bind writes into its holder, because a holder
 * is reused for other rows of the same type.
 */
package it.mimedex.iriday;

import unnamed.BitmapUtil;
import androidx.recyclerview.widget.RecyclerView;
import unnamed.UiUtils;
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
import android.widget.TableRow;
import android.widget.TextView;

import it.mimedex.iriday.PickingListDialog.PickingListType;
import it.mimedex.iriday.mes.R;

import java.math.BigDecimal;

import unnamed.ArticleImage;
import unnamed.EntityType;
import unnamed.BigDecimalUtils;
import unnamed.ComponentItem;
import unnamed.DividerViewHolder;
import unnamed.GroupState;
import unnamed.DebugLog;
import unnamed.PickingRow;
import unnamed.LotViewHolder;
import unnamed.PickingState;
import unnamed.MoneyAmount;
import unnamed.StockLot;
import unnamed.PickingRowType;
import unnamed.ViewInflater;
import unnamed.ViewParams;
import unnamed.MultiActionViewHolder;

/**
 * Adapter for the picking list dialog. Rows come from state.groupState, and each view type is the
 * ordinal of the row's PickingRowType. The case numbers here and in onCreateViewHolder must
 * therefore follow that enum's order. mode switches between picking and return layouts and texts.
 */
public final class PickingListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	static {
		DebugLog.makeLogTag("PickListAdap");
	}
	
	public final Session config;
	public final PickingState state;
	public final PickingListDialog pickingList;
	public final PickingListType mode;

	/**
	 * The stage quantity that scales the component's consumption multiplier in the subtitle; it is
	 * ONE when the stage has no quantity.
	 */
	public final BigDecimal multiplier;

	/**
	 * Resolved once per adapter from the application context. The first two color the remaining
	 * quantity and the other three tint the completed check.
	 */
	public final int leftQuantityColor = ContextCompat.getColor(MyApplication.appContext, R.color.picking_list_dialog_left_quantity_textcolor);
	public final int zeroLeftQuantityColor = ContextCompat.getColor(MyApplication.appContext, R.color.picking_list_dialog_zero_left_quantity_textcolor);
	public final int completedCheckColor = ContextCompat.getColor(MyApplication.appContext, R.color.picking_list_dialog_component_completed_check);
	public final int notCompletedCheckColor = ContextCompat.getColor(MyApplication.appContext, R.color.picking_list_dialog_component_not_completed_check);
	public final int undefinedCheckColor = ContextCompat.getColor(MyApplication.appContext, R.color.picking_list_dialog_component_undef_completed_check);
	
	public PickingListAdapter(PickingListType mode, PickingState state, LavoriActivity.LavoriState lavoroState, PickingListDialog pickingList) { 
		super();
		this.mode = mode;
		this.state = state;
		this.config = lavoroState.session;
		this.pickingList = pickingList;
		BigDecimal originalQuantity = pickingList.stageItem.stageInfo.quantity;
		multiplier = originalQuantity != null ? originalQuantity : BigDecimal.ONE;
	}

	@Override
	public final int getItemViewType(int position) {
		GroupState abstractGroupAdapter = state.groupState;
		return abstractGroupAdapter.rows.get(position).type.ordinal();
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		PickingState machineModel = state;
		GroupState abstractGroupAdapter = state.groupState;

		PickingRow currentRow = abstractGroupAdapter.rows.get(position);
		
		PickingRowType rowType = currentRow.type;
		switch (rowType.ordinal()) {
			case 0: {
				ComponentItem item = currentRow.component;
				LavoroViewHolder componentViewHolder = (LavoroViewHolder) holder;

				TableLayout quantities = componentViewHolder.detailsTable;
				TextView remainingDecimalsTV = componentViewHolder.noteTV;
				TextView remainingIntegerTV = componentViewHolder.statusTV;
				View timesTR = componentViewHolder.timesRow;
				ViewParams articlesViewParams = config.settings.getViewParams(EntityType.ARTICLES);
				TextView secondaryFieldTV = componentViewHolder.secondaryLabelTV;
				View alreadyPickedQuantity = componentViewHolder.detailsRow;
				ImageView articleImage = componentViewHolder.articleImage;
				ImageView statusIV = componentViewHolder.stateImage;

				// Visibility is set from the settings first and refined below, so a recycled
				// holder does not keep its last row's state. With the secondary field on, it is
				// hidden again when empty or equal to the main field, e.g. when code and
				// description are the same text.
				secondaryFieldTV.setVisibility(articlesViewParams.hasSecondaryField ? View.VISIBLE : View.GONE);

				String mainField;
				// The settings decide which of code and description is the main field; the other
				// one becomes the secondary field.
				if (articlesViewParams.hasIsCodeMainField) {
					mainField = item.modelArticleCode;
				} else {
					mainField = item.modelArticleDescription;
				}
				componentViewHolder.firstLabelTV.setText(mainField);
				if (articlesViewParams.hasSecondaryField) {
					String secondaryField;
					if (articlesViewParams.hasIsCodeMainField) {
						secondaryField = item.modelArticleDescription;
					} else {
						secondaryField = item.modelArticleCode;
					}
					if (TextUtils.isEmpty(secondaryField) || secondaryField.equals(mainField)) {
						secondaryFieldTV.setVisibility(View.GONE);
					} else {
						secondaryFieldTV.setText(secondaryField);
						secondaryFieldTV.setVisibility(View.VISIBLE);
					}
				}

				if (mode == PickingListType.PICKING) {
					// Example: a stage quantity of 2 and a consumption multiplier of 1.5 give a
					// factor of 3. The subtitle then reads "(x", then 3 as formatDecimal prints
					// it, then ") ", the required quantity, a space and the unit text.
					String subtitle = "(x" +
							BigDecimalUtils.formatDecimal(
									multiplier.multiply(item.consumptionMultiplier),
									null) +
							") " +
							BigDecimalUtils.formatDecimal(item.requiredQuantity, null) + " " + item.unit.textValue;
					componentViewHolder.subtitleTV.setText(subtitle);

					// The check is tinted with the undefined color unless the component is
					// pickable and was not added by the app. Only in that case does completed
					// choose between the completed and not-completed colors.
					int completedCheckColor = this.undefinedCheckColor;
					if (item.mode.isPickable() && !item.bomAddedByApp) {
						completedCheckColor = item.completed ? this.completedCheckColor : this.notCompletedCheckColor;
					}
					componentViewHolder.warningImage.setColorFilter(completedCheckColor, PorterDuff.Mode.SRC_ATOP);
				}

				// article image
				if (articlesViewParams.hasImageField) {
					ArticleImage articleImageData = item.image;
					int imageState = articleImageData.stateId;
					Bitmap articleImageBitmap = articleImageData.bitmap;
					// When there is no bitmap, a wrap-content placeholder is used, which also
					// drops the fitted size a recycled holder may still carry from an earlier row.
					if (articleImageBitmap != null) {
						articleImage.setImageBitmap(articleImageBitmap);
						articleImage.setLayoutParams(BitmapUtil.fitLayoutParams(item.image.bitmap, R.dimen.components_use_dialog_fragment_component_image_side, R.dimen.components_use_dialog_fragment_component_image_side));
					} else {
						articleImage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
						articleImage.setImageResource(R.drawable.ic_lavori_article_no_image);
					}
					// Image states 2 and 3 show the to-be-downloaded badge, 4 shows the broken
					// one, and 5 and 6 show the to-be-uploaded one. Any other state clears and
					// hides the badge, so a recycled holder does not keep an old one.
					switch (imageState) {
						case 2:
						case 3:
							statusIV.setImageResource(R.drawable.ic_lavori_cardview_article_image_to_be_downloaded);
							statusIV.setVisibility(View.VISIBLE);
							break;
						case 4:
							statusIV.setImageResource(R.drawable.ic_lavori_cardview_article_image_broken);
							statusIV.setVisibility(View.VISIBLE);
							break;
						case 5:
						case 6:
							statusIV.setImageResource(R.drawable.ic_lavori_cardview_article_image_to_be_uploaded);
							statusIV.setVisibility(View.VISIBLE);
							break;
						default:
							statusIV.setImageDrawable(null);
							statusIV.setVisibility(View.GONE);
					}
				}

				componentViewHolder.unitCodeTV.setText(item.unit.textValue);
				
				if (mode == PickingListType.PICKING) {
					BigDecimal alreadyPickedQuantityValue = item.pickedQuantity;
					String alreadyPickedQuantityString;
					String alreadyPickedQuantityIntegerString;
					{
						// A null picked quantity counts as zero, and any zero prints as "0" rather
						// than with a scale such as "0.00". Other values lose trailing zeros
						// before toPlainString, so 100 still prints "100".
						// alreadyPickedQuantityString ends up with the integer part and
						// alreadyPickedQuantityIntegerString with the decimal digits. Example:
						// 2.500 becomes "2.5", which gives "2" and "5"; 3 has no dot and gives "3"
						// and "0".
						if (alreadyPickedQuantityValue == null) {
							alreadyPickedQuantityValue = BigDecimal.ZERO;
						}
						if (alreadyPickedQuantityValue.signum() == 0) {
							alreadyPickedQuantityValue = BigDecimal.ZERO.setScale(0);
						} else {
							alreadyPickedQuantityValue = alreadyPickedQuantityValue.stripTrailingZeros();
						}
						alreadyPickedQuantityIntegerString = alreadyPickedQuantityValue.toPlainString();
						String alreadyPickedQuantityDecimalString;
						int index = alreadyPickedQuantityIntegerString.indexOf(".");
						if (index < 0) {
							alreadyPickedQuantityString = alreadyPickedQuantityIntegerString;
							alreadyPickedQuantityIntegerString = "0";
							alreadyPickedQuantityDecimalString = "0";
						} else {
							alreadyPickedQuantityString = alreadyPickedQuantityIntegerString.substring(0, index);
							alreadyPickedQuantityDecimalString = alreadyPickedQuantityIntegerString.substring(index + 1);
							alreadyPickedQuantityIntegerString = alreadyPickedQuantityDecimalString;
						}
					}
					String actualLeftQuantityIntegerString;
					String actualLeftQuantityString;
					BigDecimal actualLeftQuantityValue;
					{
						// Remaining is required minus picked, with nothing picked counting as
						// zero, and is floored at zero. Required 2 with 3 picked gives -1, which
						// becomes 0. Required 5 with 2.5 picked gives 2.5, which goes through the
						// same split as above and shows "2" and "5".
						actualLeftQuantityValue = item.requiredQuantity.subtract(item.pickedQuantity != null ? item.pickedQuantity : BigDecimal.ZERO);
						if (actualLeftQuantityValue.signum() == -1) {
							actualLeftQuantityValue = BigDecimal.ZERO;
						}

						if (actualLeftQuantityValue == null) {
							actualLeftQuantityValue = BigDecimal.ZERO;
						}
						if (actualLeftQuantityValue.signum() == 0) {
							actualLeftQuantityValue = BigDecimal.ZERO.setScale(0);
						} else {
							actualLeftQuantityValue = actualLeftQuantityValue.stripTrailingZeros();
						}
						actualLeftQuantityIntegerString = actualLeftQuantityValue.toPlainString();
						String actualLeftQuantityDecimalString;
						int index = actualLeftQuantityIntegerString.indexOf(".");
						if (index < 0) {
							actualLeftQuantityString = actualLeftQuantityIntegerString;
							actualLeftQuantityIntegerString = "0";
							actualLeftQuantityDecimalString = "0";
						} else {
							actualLeftQuantityString = actualLeftQuantityIntegerString.substring(0, index);
							actualLeftQuantityDecimalString = actualLeftQuantityIntegerString.substring(index + 1);
							actualLeftQuantityIntegerString = actualLeftQuantityDecimalString;
						}
					}
					
					boolean displayAlreadyPickedQuantity = item.mode.isPickable() || mode == PickingListType.RETURN;
					if (displayAlreadyPickedQuantity) {
						componentViewHolder.quantityTV.setText(alreadyPickedQuantityString);
						alreadyPickedQuantity.setVisibility(View.VISIBLE);
					} else {
						alreadyPickedQuantity.setVisibility(View.GONE);
					}
					
					boolean displayLeftQuantity = !item.bomAddedByApp && item.mode.isPickable();
					// The color follows the floored remaining value: a positive value uses
					// leftQuantityColor and zero uses zeroLeftQuantityColor. The same color tints
					// the number, its label, its colon and its decimal separator.
					int leftQuantityColorId = actualLeftQuantityValue.signum() == 1 ? leftQuantityColor : zeroLeftQuantityColor;
					if (displayLeftQuantity) {
						remainingIntegerTV.setText(actualLeftQuantityString);
						remainingIntegerTV.setTextColor(leftQuantityColorId);
						componentViewHolder.remainingQuantityLabelTV.setTextColor(leftQuantityColorId);
						componentViewHolder.remainingQuantityColonTV.setTextColor(leftQuantityColorId);
						timesTR.setVisibility(View.VISIBLE);
					} else {
						timesTR.setVisibility(View.GONE);
					}
					
					// decimal columns are collapsed for units without decimals
					boolean collapse = item.unit.flag;
					if (collapse) {
						
					} else {
						if (displayAlreadyPickedQuantity) {
							componentViewHolder.unitTV.setText(alreadyPickedQuantityIntegerString);
						}
						if (displayLeftQuantity) {
							remainingDecimalsTV.setText(actualLeftQuantityIntegerString);
							remainingDecimalsTV.setTextColor(leftQuantityColorId);
							componentViewHolder.remainingQuantityDecimalSeparatorTV.setTextColor(leftQuantityColorId);
						}
					}
					// Columns 3 and 4 are collapsed or restored on every bind, whichever branch
					// ran above, so a recycled holder follows the current row's unit flag.
					quantities.setColumnCollapsed(3, collapse);
					quantities.setColumnCollapsed(4, collapse);

				}
				
				break;
			}
			
			case 5:
			case 6:
				// Both message row types share one holder class. NO_STOCKS gets the no-stock text
				// and the other type in this case gets the not-stockable text.
				NoStockViewHolder noStockHolder = (NoStockViewHolder) holder;
				int messageId;
				if (rowType == PickingRowType.NO_STOCKS) {
					messageId = R.string.picking_list_dialog_no_stock_row_message;
				} else {
					messageId = R.string.picking_list_dialog_not_stockable_row_message;
				}
				noStockHolder.messageText.setText(messageId);
				break;
			case 2:
			case 4: {
				ArticleViewHolder stockViewHolder = (ArticleViewHolder) holder;
				ComponentItem component = null;
				
				TextView storeTV = stockViewHolder.label;
					
					ImageView fillRequestedQuantityIV = stockViewHolder.icon;
					EditText requestedQuantityET = stockViewHolder.input;
					storeTV.setText(UiUtils.fromHtml(currentRow.stock.store.displayPath));
					// AUTOMATIC_MOVEMENTS rows skip all input binding. Their holders were created
					// with the input area hidden, and because each row type is its own view type,
					// those holders are never reused for input rows.
					if (rowType != PickingRowType.AUTOMATIC_MOVEMENTS) {
						UiUtils.setEditTextInputType(requestedQuantityET, currentRow.stock.component.unit.flag, false);

						int componentId = currentRow.stock.component.articleId;
						int storeId = currentRow.stock.store.storeId;
						Integer lotId = currentRow.stock.getLotId();
						BigDecimal initialStockQuantity = currentRow.stock.quantity;
						component = currentRow.stock.component;
						BigDecimal quantityValue = component.missingQuantity;

						// The row's component id, store id, lot id, stock quantity and missing
						// quantity go into the holder's startIndex, endIndex, maxQuantity,
						// quantity and unitPrice. The first four also go into the watcher's
						// precision, scale, fieldIndex and maxValue. This must happen before
						// setText below, because an EditText's TextWatcher runs on setText and
						// would otherwise see the previous row's keys.
						stockViewHolder.startIndex = (componentId);
						stockViewHolder.endIndex = (storeId);
						stockViewHolder.maxQuantity = (lotId);
						stockViewHolder.quantity = (initialStockQuantity);
						stockViewHolder.unitPrice = (quantityValue);
						
						DecimalInputWatcher editor = stockViewHolder.editor;
						editor.precision = componentId;
						editor.scale = storeId;
						editor.fieldIndex = lotId;
						editor.maxValue = initialStockQuantity;

						// The field shows the amount already stored in the state for this
						// component, store and lot. When nothing is stored, setText(null) empties
						// any text left from the previous row.
						MoneyAmount moneyAmount = machineModel.findAmount(component.articleId, currentRow.stock.store.storeId, currentRow.stock.getLotId());
						
						String text;
						if (moneyAmount != null) {
							text = moneyAmount.text;
						} else {
							text = null;
						}
						requestedQuantityET.setText(text);
					}
					TextView stockQuantityTV = stockViewHolder.valueText;
					// The stock quantity is shown for rows of both types, automatic movements
					// included.
					stockQuantityTV.setText(BigDecimalUtils.formatDecimal(currentRow.stock.quantity, null));
					ComponentItem component2 = currentRow.stock.component;

				// The fill icon is hidden for components the app added. Otherwise it is shown, and
				// enabled only while the component is not completed. Both branches set its
				// visibility because the holder may be reused.
				if (component2.bomAddedByApp) {
					fillRequestedQuantityIV.setVisibility(View.GONE);
				} else {
					boolean enabled = !component2.completed;
					fillRequestedQuantityIV.setEnabled(enabled);
					fillRequestedQuantityIV.setVisibility(View.VISIBLE);
				}
				
				break;
			}
			
			case 1: {
				LotViewHolder moveHolder = (LotViewHolder) holder;
				StockLot lotId = currentRow.lot;
				TextView lotIdTV = moveHolder.lotView;
				
				// A row without a lot shows the null_field text.
				if (lotId != null) {
					lotIdTV.setText(lotId.code);
				} else {
					lotIdTV.setText(R.string.null_field);				
				}
				break;
			}

			case 3: {
				SerialNumberViewHolder moveHolder = (SerialNumberViewHolder) holder;
				StockLot lotId = currentRow.lot;
				TextView lotIdTV = moveHolder.lotText;
				
				if (lotId != null) {
					lotIdTV.setText(lotId.code);
				} else {
					lotIdTV.setText(R.string.null_field);				
				}
				
				TextView storeTV = moveHolder.storeText;
				CheckBox serialNumberCB = moveHolder.checkBox;
				
				storeTV.setText(UiUtils.fromHtml(currentRow.stock.store.displayPath));
				
				int groupId = currentRow.stock.component.articleId;
				int fieldId = currentRow.stock.store.storeId;
				Integer value = currentRow.stock.getLotId();
				// The keys are written before setChecked, because setChecked fires the change
				// listener when the state flips, and that listener validates against these holder
				// fields.
				moveHolder.componentId = groupId;
				moveHolder.storeId = fieldId;
				moveHolder.lotId = value;
				// For non-pickable components the checkbox is hidden. Otherwise it is ticked only
				// when a stored amount exists and is above zero.
				if (currentRow.stock.component.mode.isPickable()) {
					MoneyAmount moneyAmount = machineModel.findAmount(groupId, fieldId, value);
					serialNumberCB.setChecked(moneyAmount != null && moneyAmount.value.compareTo(BigDecimal.ZERO) > 0);
					serialNumberCB.setVisibility(View.VISIBLE);
				} else {
					serialNumberCB.setVisibility(View.GONE);
				}
				
				break;
			}
				
			default:
				break;
		}
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		// values()[viewType] reverses the ordinal returned by getItemViewType; a view type beyond
		// the enum's length would throw here.
		PickingRowType rowType = PickingRowType.values()[viewType];
		switch (rowType.ordinal()) {
			case 0: {
				View view = ViewInflater.inflate(parent, R.layout.dialog_fragment_picking_list_component_row, parent, false);
				LavoroViewHolder viewHolder = new LavoroViewHolder(view);
				
				viewHolder.articleImage = (ImageView) view.findViewById(R.id.imageIV);
				viewHolder.stateImage = (ImageView) view.findViewById(R.id.imageStateIV);
				ImageView warningImage = viewHolder.warningImage = (ImageView) view.findViewById(R.id.completedPickingIV);
				viewHolder.firstLabelTV = (TextView) view.findViewById(R.id.mainFieldTV);
				viewHolder.secondaryLabelTV = (TextView) view.findViewById(R.id.secondaryFieldTV);
				TextView subtitle = viewHolder.subtitleTV = (TextView) view.findViewById(R.id.quantityTV);
				viewHolder.unitCodeTV = (TextView) view.findViewById(R.id.unitCodeTV);
				TableLayout detailLayout = viewHolder.detailsTable = (TableLayout) view.findViewById(R.id.quantitiesTL);
				viewHolder.detailsRow = (TableRow) view.findViewById(R.id.alreadyPickedQuantityTR);
				viewHolder.quantityTV = (TextView) view.findViewById(R.id.alreadyPickedQuantityIntegerTV);
				viewHolder.unitTV = (TextView) view.findViewById(R.id.alreadyPickedQuantityDecimalTV);

				viewHolder.timesRow = (TableRow) view.findViewById(R.id.remainingQuantityTR);
				viewHolder.remainingQuantityLabelTV = (TextView) view.findViewById(R.id.remainingQuantityLabelTV);
				viewHolder.remainingQuantityColonTV = (TextView) view.findViewById(R.id.remainingQuantityColonTV);
				viewHolder.remainingQuantityDecimalSeparatorTV = (TextView) view.findViewById(R.id.remainingQuantityDecimalSeparatorTV);
				viewHolder.statusTV = (TextView) view.findViewById(R.id.remainingQuantityIntegerTV);
				viewHolder.noteTV = (TextView) view.findViewById(R.id.remainingQuantityDecimalTV);
				// Because mode is final, holders built in RETURN mode keep these views hidden for
				// good. This matches the bind code, which fills them only in PICKING mode.
				if (mode == PickingListType.RETURN) {
					subtitle.setVisibility(View.GONE);
					detailLayout.setVisibility(View.GONE);
					warningImage.setVisibility(View.GONE);
				}
				holder = viewHolder;
				break;
			}
			
			case 5:
			case 6: {
				View view = ViewInflater.inflate(parent, R.layout.dialog_fragment_picking_list_no_stock_row, parent, false);
				NoStockViewHolder viewHolder = new NoStockViewHolder(view);

				viewHolder.messageText = (TextView) view.findViewById(R.id.messageTV);

				holder = viewHolder;
				break;
			}
			
			case 2:
			case 4: {
				View view = ViewInflater.inflate(parent, R.layout.dialog_fragment_picking_list_stock_row, parent, false);
				final ArticleViewHolder viewHolder = new ArticleViewHolder(view);

				View inputLL = view.findViewById(R.id.inputLL);
				
				viewHolder.icon = (ImageView) view.findViewById(R.id.fillRequestedQuantityIV);
				viewHolder.label = (TextView) view.findViewById(R.id.storeTV);
				final EditText editText = (EditText) view.findViewById(R.id.requestedQuantityET);
				viewHolder.input = editText;
				viewHolder.valueText = (TextView) view.findViewById(R.id.stockQuantityTV);

				// One watcher per holder, given the EditText, the shared state and the dialog. Its
				// over-maximum message depends on mode: stock shortage when picking, and return
				// quantity exceeded when returning.
				DecimalInputWatcher decimalInputWatcher = new DecimalInputWatcher();
				decimalInputWatcher.editText = editText;
				decimalInputWatcher.parser = state;
				decimalInputWatcher.sanitizer = pickingList;
				decimalInputWatcher.maxErrorMessageId = mode == PickingListType.PICKING ? R.string.error_stock_shortage : R.string.picking_list_dialog_stock_row_error_return_quantity_exceeds;
				viewHolder.editor = decimalInputWatcher;
				editText.addTextChangedListener(decimalInputWatcher);

				if (mode == PickingListType.RETURN) {
					TextView stockQuantityLabelTV = (TextView) view.findViewById(R.id.stockQuantityLabelTV);
					stockQuantityLabelTV.setText(R.string.picking_list_dialog_component_row_picked_quantity);
				}
				
				// The fill icon's listener gets the holder itself, so it works on whichever row
				// was last bound into that holder.
				viewHolder.icon.setOnClickListener(new PickingClickListener(viewHolder, mode, state));
				
				// Only holders of this type hide the input area, and the bind code skips input
				// setup for them as well.
				if (rowType == PickingRowType.AUTOMATIC_MOVEMENTS) {
					inputLL.setVisibility(View.GONE);
				}
				
				holder = viewHolder;
				break;
			}

			case 1: {
				View view = ViewInflater.inflate(parent, R.layout.dialog_fragment_picking_list_lot_row, parent, false);
				LotViewHolder viewHolder = new LotViewHolder(view);

				holder = viewHolder;
				break;
			}
	
			case 3: {
				View view = ViewInflater.inflate(parent, R.layout.dialog_fragment_picking_list_serial_number_row, parent, false);
				SerialNumberViewHolder viewHolder = new SerialNumberViewHolder(view);

				viewHolder.lotText = (TextView)view.findViewById(R.id.lotTV);
				viewHolder.storeText = (TextView)view.findViewById(R.id.storeTV);
				CheckBox serialNumberCB = viewHolder.checkBox = (CheckBox) view.findViewById(R.id.serialNumberCB);
				
				// Same pattern as the stock watcher: one listener per checkbox, reading the keys the
				// holder gets on bind. A ticked serial number is a quantity of 1.
				serialNumberCB.setOnCheckedChangeListener((button, isChecked) -> {
					pickingList.onChange();
					state.validate(viewHolder.componentId, viewHolder.storeId, viewHolder.lotId, new MoneyAmount(isChecked ? "1" : "0", false));
				});
				
				holder = viewHolder;
				break;
			}
	
			// Types 7, 8 and 9 have no case in onBindViewHolder, so their views are filled only
			// here. Divider and no-items rows reuse DividerViewHolder.
			case 7: {
				View view = ViewInflater.inflate(parent, R.layout.dialog_fragment_picking_list_component_divider_row, parent, false);
				
				DividerViewHolder viewHolder = new DividerViewHolder(view);
				
				holder = viewHolder;
				break;
			}
	
			case 8: {
				View view = ViewInflater.inflate(parent, R.layout.dialog_fragment_picking_list_add_raw, parent, false);
				// The holder opens the add-raw panel when its add icon is tapped.
				holder = new MultiActionViewHolder(view, pickingList);
				break;
			}

			case 9: {
				View view = ViewInflater.inflate(parent, R.layout.dialog_fragment_picking_list_no_items, parent, false);
				DividerViewHolder viewHolder = new DividerViewHolder(view);
				
				holder = viewHolder;
				break;
			}
			default:
				// Any ordinal without a case here gets no holder.
				holder = null;
		}
		return holder;
	}

	@Override
	public final int getItemCount() {
		GroupState abstractGroupAdapter = state.groupState;
		// A missing group state means an empty list. RecyclerView asks getItemViewType and
		// onBindViewHolder only for positions below this count, so those two methods run only once
		// groupState is set.
		return abstractGroupAdapter == null ? 0 : abstractGroupAdapter.rows.size();
	}


	/** Holder of a NO_STOCKS / NOT_STOCKABLE row. */
	public static final class NoStockViewHolder extends RecyclerView.ViewHolder {
		public TextView messageText;

		public NoStockViewHolder(View itemView) {
			super(itemView);
		}
	}

	/** Holder of a serial number row, with the keys of the stock it shows. */
	public static final class SerialNumberViewHolder extends RecyclerView.ViewHolder {
		public TextView lotText, storeText;
		public CheckBox checkBox;
		/**
		 * Written on every bind before setChecked and read by the checkbox listener, so its
		 * state.validate call targets the row currently bound.
		 */
		public int componentId, storeId;
		public Integer lotId;

		public SerialNumberViewHolder(View itemView) {
			super(itemView);
		}
	}
}
