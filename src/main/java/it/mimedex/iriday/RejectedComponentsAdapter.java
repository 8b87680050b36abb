/*
 * Feeds the rows of ComponentsRejectedDialogFragment, one component each, from
 * menuButtonHolder.header.rows. getItemViewType turns each row's expanded flag into a
 * RejectedRowType ordinal, and onCreateViewHolder turns it back to show or hide the causal list. A
 * row that changes expanded therefore needs a new view type, not just a rebind. onBindViewHolder
 * fills code and description text, the image and its state badge, and then either one quantity
 * input per causal when expanded or the stored total when collapsed. Stored quantities are looked
 * up in menuButtonHolder.rejections by article id, or base article id for groups.
 */
package it.mimedex.iriday;

import unnamed.BitmapUtil;
import androidx.recyclerview.widget.RecyclerView;
import unnamed.UiUtils;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.math.BigDecimal;
import java.util.ArrayList;

import unnamed.ComponentRejection;
import unnamed.QuantityValue;
import unnamed.RejectedCausalWatcher;
import unnamed.RejectedComponentsList;
import unnamed.RejectedSelection;
import unnamed.StopCausal;
import unnamed.EntityType;
import unnamed.BigDecimalUtils;
import unnamed.CallbackHolder;
import unnamed.GroupKey;
import unnamed.DebugLog;
import unnamed.RejectedComponentRow;
import unnamed.RejectedRowType;
import unnamed.RejectedComponentViewHolder;
import unnamed.ViewInflater;
import unnamed.ViewParams;

public final class RejectedComponentsAdapter extends RecyclerView.Adapter {
	/**
	 * Holds the rows, the group key that decides article or base-article display, and the
	 * rejections map. Every causal watcher receives this same object.
	 */
	public final RejectedSelection menuButtonHolder;
	public final Session syncHelper;
	public final ComponentsRejectedDialogFragment listener;
	/**
	 * A single CallbackHolder built around this adapter, shared by all view holders as their
	 * expand listener.
	 */
	public final CallbackHolder expandButtonOnClickListener;

	public RejectedComponentsAdapter(RejectedSelection svComponenti, LavoriActivity.LavoriState activityState, ComponentsRejectedDialogFragment dlg) {
		menuButtonHolder = svComponenti;
		syncHelper = activityState.session;
		listener = dlg;
		expandButtonOnClickListener = new CallbackHolder(this);
	}

	// Return the size of your dataset (invoked by the layout manager)
	@Override
	public final int getItemCount() {
		return menuButtonHolder.header.rows.size();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// viewType is the ordinal returned by getItemViewType, so it decodes correctly only while
		// RejectedRowType keeps its constant order.
		RejectedRowType rejectedRowViewType = RejectedRowType.values()[viewType];
		View itemView = ViewInflater.inflate(parent, R.layout.dialog_fragment_components_rejected_row, parent, false);
		RejectedComponentViewHolder viewHolder = new RejectedComponentViewHolder(itemView);
		viewHolder.expandListener = expandButtonOnClickListener;
		viewHolder.listener = listener;
		viewHolder.imageView = itemView.findViewById(R.id.imageIV);
		viewHolder.imageStateView = itemView.findViewById(R.id.imageStateIV);
		viewHolder.mainFieldText = itemView.findViewById(R.id.mainFieldTV);
		viewHolder.secondaryFieldText = itemView.findViewById(R.id.secondaryFieldTV);
		viewHolder.mainBaseArticleText = itemView.findViewById(R.id.mainBaseArticleTV);
		viewHolder.secondaryBaseArticleText = itemView.findViewById(R.id.secondaryBaseArticleTV);
		viewHolder.unitCodeText = itemView.findViewById(R.id.unitCodeTV);
		EditText quantityET = itemView.findViewById(R.id.quantityET);
		View rejectedQuantityLL = itemView.findViewById(R.id.rejectedQuantityLL);
		viewHolder.errorView = itemView.findViewById(R.id.errorIV);
		LinearLayout causalsLL = itemView.findViewById(R.id.causalsLL);
		viewHolder.causalsLayout = causalsLL;
		viewHolder.totalRejectedText = itemView.findViewById(R.id.totalRejectedTV);
		viewHolder.unitCodeText = itemView.findViewById(R.id.unitCodeTV);
		// Taps on the rejected-quantity area go to the view holder itself as click listener.
		rejectedQuantityLL.setOnClickListener(viewHolder);
		// Visibility of the causal section is fixed when the view is created, by view type.
		// onBindViewHolder never changes it.
		if (rejectedRowViewType == RejectedRowType.EXPANDED) {
			itemView.findViewById(R.id.causalsConnectorView).setVisibility(View.VISIBLE);
			causalsLL.setVisibility(View.VISIBLE);
		} else {
			itemView.findViewById(R.id.causalsConnectorView).setVisibility(View.GONE);
			causalsLL.setVisibility(View.GONE);
		}
		return viewHolder;
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		String mainField, secondaryField;
		RejectedSelection buttonHolder = menuButtonHolder;
		RejectedComponentsList activityHeader = buttonHolder.header;
		GroupKey groupKey = buttonHolder.item;
		RejectedComponentRow row = ((ArrayList<RejectedComponentRow>)activityHeader.rows).get(position);
		RejectedComponentViewHolder rejectedHolder = (RejectedComponentViewHolder) viewHolder;
		// The article view parameters decide whether code or description is the main text, whether
		// a secondary text appears, and whether images are shown.
		ViewParams viewParams = syncHelper.settings.getViewParams(EntityType.ARTICLES);
		rejectedHolder.secondaryFieldText.setVisibility(viewParams.hasSecondaryField ? View.VISIBLE : View.GONE);
		if (viewParams.hasIsCodeMainField) {
			// A group key shows the base article's code or description instead of the row's own.
			// For example, with code as main field on a non-group row, main is row.code and
			// secondary is row.description.
			mainField = groupKey.isGroup() ? row.baseCode : row.code;
		} else {
			mainField = groupKey.isGroup() ? row.baseDescription : row.description;
		}
		rejectedHolder.mainFieldText.setText(mainField);
		if (viewParams.hasSecondaryField){
			if (viewParams.hasIsCodeMainField){
				secondaryField = groupKey.isGroup() ? row.baseDescription : row.description;
			} else {
				secondaryField = groupKey.isGroup() ? row.baseCode : row.code;
			}
			// The secondary text is hidden when it is empty or would only repeat the main text.
			if(TextUtils.isEmpty(secondaryField) || secondaryField.equals(mainField)) {
				rejectedHolder.secondaryFieldText.setVisibility(View.GONE);
			} else {
				rejectedHolder.secondaryFieldText.setText(secondaryField);
				rejectedHolder.secondaryFieldText.setVisibility(View.VISIBLE);
			}
		}
		boolean mainBase = false, secondaryBase = false;
		// The base code appears in parentheses only for a non-group row whose base code differs
		// from its code. It sits beside the main text when the code is main, or beside the
		// secondary text when that is shown. Code A-12 with base code A shows (A).
		if ((!groupKey.isGroup()) && (!TextUtils.isEmpty(row.baseCode)) && (!row.baseCode.equals(row.code))){
			if (viewParams.hasIsCodeMainField){
				mainBase = true;
			} else {
				if (viewParams.hasSecondaryField){
					secondaryBase = true;
				}
			}
		}
		if (mainBase) {
			rejectedHolder.mainBaseArticleText.setText("("+row.baseCode+")");
			rejectedHolder.mainBaseArticleText.setVisibility(View.VISIBLE);
		} else {
			rejectedHolder.mainBaseArticleText.setVisibility(View.GONE);
		}
		if (secondaryBase) {
			rejectedHolder.secondaryBaseArticleText.setText("("+row.baseCode+")");
			rejectedHolder.secondaryBaseArticleText.setVisibility(View.VISIBLE);
		} else {
			rejectedHolder.secondaryBaseArticleText.setVisibility(View.GONE);
		}
		// When images are off, neither image view is touched, so a recycled holder keeps whatever
		// it last showed.
		if (viewParams.hasImageField) {
			int articleImageState = row.image.state;
			Bitmap articleImage = row.image.bitmap;
			if (articleImage != null) {
				rejectedHolder.imageView.setImageBitmap(articleImage);
				rejectedHolder.imageView.setLayoutParams(BitmapUtil.fitLayoutParams(row.image.bitmap,R.dimen.components_use_dialog_fragment_component_image_side,R.dimen.components_use_dialog_fragment_component_image_side));
			} else {
				rejectedHolder.imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT));
				rejectedHolder.imageView.setImageResource(R.drawable.ic_lavori_article_no_image);
			}
			// States 2 and 3 get the to-be-downloaded badge, 4 the broken badge, and 5 and 6 the
			// to-be-uploaded badge. Any other state clears and hides the badge.
			switch (articleImageState) {
				case 2:
				case 3:
					rejectedHolder.imageStateView.setImageResource(R.drawable.ic_lavori_cardview_article_image_to_be_downloaded);
					rejectedHolder.imageStateView.setVisibility(View.VISIBLE);
					break;
				case 4:
					rejectedHolder.imageStateView.setImageResource(R.drawable.ic_lavori_cardview_article_image_broken);
					rejectedHolder.imageStateView.setVisibility(View.VISIBLE);
					break;
				case 5:
				case 6:
					rejectedHolder.imageStateView.setImageResource(R.drawable.ic_lavori_cardview_article_image_to_be_uploaded);
					rejectedHolder.imageStateView.setVisibility(View.VISIBLE);
					break;
				default:
					rejectedHolder.imageStateView.setImageDrawable(null);
					rejectedHolder.imageStateView.setVisibility(View.GONE);
					break;
			}
		}
		TextView unitCode = rejectedHolder.unitCodeText;
		// row.unit supplies the unit name shown beside every quantity. Its active flag is passed
		// both to the input-type setup and to each watcher as integerOnly.
		CursorUtils article = row.unit;
		ArrayList<StopCausal> causals = row.causals;
		unitCode.setText(article.name);
		// The same key is used to look up the stored rejection here and as firstKey of every
		// causal watcher, so entries for a group are shared by base article.
		int buttonOption_o = (!groupKey.isGroup()) ? row.articleId : row.baseArticleId;
		// Null when nothing has been recorded yet for this article or base article.
		ComponentRejection existingEntry = buttonHolder.rejections.get(buttonOption_o);
		if (row.expanded) {
			LayoutInflater inflater = LayoutInflater.from(rejectedHolder.causalsLayout.getContext());
			RejectedCausalWatcher quantityChangedListener;
			TextView rejectedQuantityLabel;
			EditText editText;
			QuantityValue rejectedEntry;
			LinearLayout linearLayout = rejectedHolder.causalsLayout;
			// The holder may be recycled, so earlier causal rows are removed and one row per
			// causal is inflated again on every bind.
			linearLayout.removeAllViews();
			for (int i = 0; i < causals.size(); i++) {
				LinearLayout fred;
				StopCausal rejectFilterRow;
				{
					rejectFilterRow = causals.get(i);
				}
				fred = (LinearLayout) inflater.inflate(R.layout.dialog_fragment_components_rejected_causal_row, linearLayout, false);
				linearLayout.addView(fred);
				rejectedQuantityLabel = fred.findViewById(R.id.labelTV);
				rejectedQuantityLabel.setText(rejectFilterRow.description);
				rejectedQuantityLabel = fred.findViewById(R.id.unitCodeTV);
				rejectedQuantityLabel.setText(article.name);
				editText = fred.findViewById(R.id.quantityET);
				UiUtils.setEditTextInputType(editText, article.active, true);
				quantityChangedListener = new RejectedCausalWatcher();
				quantityChangedListener.integerOnly = article.active;
				quantityChangedListener.firstKey = buttonOption_o;
				quantityChangedListener.secondKey = rejectFilterRow.id;
				quantityChangedListener.editText = editText;
				quantityChangedListener.formState = menuButtonHolder;
				quantityChangedListener.validator = listener;
				quantityChangedListener.statusText = rejectedHolder.totalRejectedText;
				quantityChangedListener.statusView = rejectedHolder.errorView;
				// The watcher is attached before the stored text is set below, so restoring the
				// text also runs the watcher. Each EditText is freshly inflated and carries no
				// watcher from an earlier bind.
				editText.addTextChangedListener(quantityChangedListener);
				// Only the last causal's input gets the Done action.
				if (i == causals.size() - 1) {
					editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
				}
				{
					// Empty input when there is no entry, no per-causal map, or no value for this
					// causal id.
					rejectedEntry = (existingEntry==null || existingEntry.quantitiesByCausal==null) ? null : existingEntry.quantitiesByCausal.get(rejectFilterRow.id);
					editText.setText((rejectedEntry==null) ? null : rejectedEntry.input);
				}
			}
		} else {
			// A collapsed row with an invalid total shows the error icon; INVISIBLE keeps the
			// total's space in the layout. Otherwise it shows the formatted total, or zero when
			// nothing is recorded.
			if (existingEntry != null && !existingEntry.total.isValid()) {
				rejectedHolder.totalRejectedText.setVisibility(View.INVISIBLE);
				rejectedHolder.errorView.setVisibility(View.VISIBLE);
			} else {
				rejectedHolder.totalRejectedText.setVisibility(View.VISIBLE);
				rejectedHolder.errorView.setVisibility(View.GONE);
				rejectedHolder.totalRejectedText.setText(BigDecimalUtils.formatDecimal((existingEntry == null) ? BigDecimal.ZERO : existingEntry.total.value, null));
			}
		}
	}

	@Override
	public final int getItemViewType(final int position) {
		// Returns the ordinal decoded in onCreateViewHolder, so expanded and collapsed rows never
		// share recycled views.
		return ((menuButtonHolder.header.rows.get(position)).expanded ? RejectedRowType.EXPANDED : RejectedRowType.COLLAPSED).ordinal();
	}

	static {
		DebugLog.makeLogTag("CompRejAdapter");
	}
}
