/*
 * RecyclerView adapter that renders production-order rows as cards, with one view type per
 * GroupingMode. onCreateViewHolder inflates the card, caches its child views in a holder, and
 * applies the layout differences for article-stage groups. bindRow fills texts, icons, quantities,
 * planned dates and order rows from each WorkRecord, following the session's view parameters for
 * production orders. Image work goes through the shared ImageCacheManager: full binds and
 * image-payload partial binds both end in bindImage, and recycled holders cancel their pending
 * load. The public fields must be set from outside before the list is shown.
 */
package it.mimedex.iriday;

import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.ArticleImage2;
import unnamed.EntityType;
import unnamed.BigDecimalUtils;
import unnamed.CallbackHolder;
import unnamed.CompanyEnum;
import unnamed.DateTimeFormatUtil;
import unnamed.ItemCallback;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import unnamed.DebugLog;
import unnamed.ProductionOrderRowHolder;
import unnamed.MesMode;
import unnamed.ProductionOrderRow;
import unnamed.GroupingMode;
import unnamed.ScreenConfigs;
import unnamed.ImageTask;
import unnamed.ImageCacheManager;
import unnamed.ViewInflater;
import unnamed.ViewParams;
import unnamed.WorkRecord;

public final class ProductionOrdersAdapter extends RecyclerView.Adapter
{
	static
	{
		DebugLog.makeLogTag("OrdAdapter");
	}


	public LavoriActivity activity;
	/**
	 * Elements are ProductionOrderRow; the positions received by every bind method index into this
	 * list.
	 */
	public ArrayList orders;
	public Session session;
	public ImageCacheManager imageCache;

	public ItemCallback rowListener;
	public CallbackHolder rowCallbacks;


	@Override
	public final int getItemCount()
	{
		return orders.size();
	}

	@Override
	public final int getItemViewType(int position)
	{
		// The view type is the row's GroupingMode ordinal, which onCreateViewHolder and bindRow
		// convert back through GroupingMode.values().
		return ((ProductionOrderRow) orders.get(position)).kind.ordinal();
	}

	@Override
	public final void onBindViewHolder(ViewHolder holder, int position)
	{
		bindRow((ProductionOrderRowHolder) holder, position);
	}

	@Override
	public final void onBindViewHolder(ViewHolder viewHolder, int position, List payloads)
	{
		ProductionOrderRowHolder holder = (ProductionOrderRowHolder) viewHolder;
		// Non-empty payloads mean a partial refresh in which only the image is rebound. An
		// ARTICLE_IMAGE_DECODE payload calls bindImage with decode true, and ARTICLE_IMAGE_GET
		// with decode false. recordId is refreshed first because bindImage reads it.
		if (!payloads.isEmpty())
		{
			holder.recordId = ((ProductionOrderRow) orders.get(position)).item.productionOrderId;
			Iterator iterator = payloads.iterator();
			while (iterator.hasNext())
			{
				ImageTask payload = (ImageTask) iterator.next();
				// Payload kinds other than the two image tasks fall through and do nothing.
				switch (payload)
				{
					case ARTICLE_IMAGE_GET:
					case ARTICLE_IMAGE_DECODE:
						bindImage(holder, position, (payload == ImageTask.ARTICLE_IMAGE_DECODE));
						break;
				}
			}
		}
		else
		{
			bindRow(holder, position);
		}
	}

	@Override
	public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		GroupingMode rowType = GroupingMode.values()[viewType];

		View rowView = ViewInflater.inflate(parent, R.layout.fragment_lavori_production_orders_row_cardview, parent, false);

		ItemCallback rowListener = this.rowListener;
		CallbackHolder rowCallbacks = this.rowCallbacks;

		{
			ProductionOrderRowHolder holder = new ProductionOrderRowHolder(rowView);

			holder.stateIcon = (ImageView) rowView.findViewById(R.id.statoIV);
			ImageView imageIV = holder.articleImage = (ImageView) rowView.findViewById(R.id.imageIV);
			holder.imageContainer = rowView.findViewById(R.id.imageRL);
			holder.imageStateIcon = (ImageView) rowView.findViewById(R.id.imageStateIV);
			holder.mainField = (TextView) rowView.findViewById(R.id.mainFieldTV);
			TextView secondaryFieldTV = holder.secondaryField = (TextView) rowView.findViewById(R.id.secondaryFieldTV);
			TextView mainBaseArticleTV = holder.mainBaseArticle = (TextView) rowView.findViewById(R.id.mainBaseArticleTV);
			TextView secondaryBaseArticleTV = holder.secondaryBaseArticle = (TextView) rowView.findViewById(R.id.secondaryBaseArticleTV);
			View quantityView = holder.quantityContainer = rowView.findViewById(R.id.quantityLL);
			holder.quantityLabel = (TextView) rowView.findViewById(R.id.quantityLabelTV);
			holder.quantityText = (TextView) rowView.findViewById(R.id.quantityTV);
			holder.ordersLabel = (TextView) rowView.findViewById(R.id.ordersLabelTV);
			holder.ordersValueContainer = (LinearLayout) rowView.findViewById(R.id.ordersValueLL);
			holder.orderFirst = (TextView) rowView.findViewById(R.id.orderFirstTV);
			holder.orderSecond = (TextView) rowView.findViewById(R.id.orderSecondTV);
			View cardView = (CardViewCustom) rowView.findViewById(R.id.rowView);
			holder.imageLoadingProgress = rowView.findViewById(R.id.imageLoadingProgressbar);
			holder.rowListener = rowListener;
			holder.rowCallbacks = rowCallbacks;
			// The holder is the card's click listener and, for non-group rows only, the image's
			// click and long-click listener.
			cardView.setOnClickListener(holder);
			if (rowType != GroupingMode.ARTICLE_STAGE_GROUP)
			{
				imageIV.setOnClickListener(holder);
				imageIV.setOnLongClickListener(holder);
			}
			holder.ordersView = rowView.findViewById(R.id.ordersView);
			// Group rows show the group header and secondary field and hide the base-article and
			// quantity views. bindRow changes these only for NORMAL rows, so the visibilities set
			// here persist for group holders.
			if (rowType == GroupingMode.ARTICLE_STAGE_GROUP)
			{
				LinearLayout groupTopView = (LinearLayout) rowView.findViewById(R.id.articleStageGroupTopView);
				groupTopView.setVisibility(View.VISIBLE);

				secondaryFieldTV.setVisibility(View.VISIBLE);

				mainBaseArticleTV.setVisibility(View.GONE);
				secondaryBaseArticleTV.setVisibility(View.GONE);

				quantityView.setVisibility(View.GONE);
			}
			else
			{
				View groupTopView = rowView.findViewById(R.id.articleStageGroupTopView);
				groupTopView.setVisibility(View.GONE);
			}
			holder.divider = rowView.findViewById(R.id.divider);
			holder.plannedStartContainer = rowView.findViewById(R.id.plannedStartLL);
			holder.plannedStartText = (TextView) rowView.findViewById(R.id.plannedStartTV);
			holder.minPlannedEndContainer = rowView.findViewById(R.id.minPlannedEndLL);
			holder.minPlannedEndText = (TextView) rowView.findViewById(R.id.minPlannedEndTV);
			holder.reworkIcon = (ImageView) rowView.findViewById(R.id.reworkIV);

			return holder;
		}
	}

	@Override
	public final void onViewRecycled(ViewHolder holder)
	{
		ProductionOrderRowHolder rowHolder = (ProductionOrderRowHolder) holder;
		// Cancels any image load keyed by this record and position, so a recycled holder is not
		// later bound to a stale image.
		imageCache.cancelLoad(rowHolder.recordId, rowHolder.getAdapterPosition());
	}


	public final void bindImage(ProductionOrderRowHolder holder, int position, boolean decode)
	{
		ScreenConfigs screenConfigs = session.settings;
		EntityType context = EntityType.PRODUCTION_ORDERS;
		// When the production-order view has no image field, the whole image container is hidden
		// and nothing is loaded.
		boolean showImage = screenConfigs.getViewParams(context).hasImageField;

		View imageContainer = holder.imageContainer;
		if (showImage)
		{
			imageContainer.setVisibility(View.VISIBLE);

			// Group rows pass a null image to setArticleImage. Other rows ask the cache with
			// getImage when decode is true and with getEntry otherwise.
			boolean isGroup = GroupingMode.values()[holder.getItemViewType()] == GroupingMode.ARTICLE_STAGE_GROUP;
			ArticleImage2 imageWrap = null;
			if (!isGroup)
			{
				ImageCacheManager loader = imageCache;
				int recordId = holder.recordId;
				if (decode)
				{
					imageWrap = loader.getImage(recordId, position);
				}
				else
				{
					imageWrap = loader.getEntry(recordId);
				}
			}
			LavoriUtils.setArticleImage(isGroup, imageWrap, holder.articleImage, holder.imageStateIcon, holder.imageLoadingProgress, context);
		}
		else
		{
			imageContainer.setVisibility(View.GONE);
		}
	}

	public final void bindRow(ProductionOrderRowHolder holder, int position)
	{
		GroupingMode type = GroupingMode.values()[holder.getItemViewType()];

		ImageView imageView = holder.stateIcon;
		TextView secondaryField = holder.secondaryField;
		TextView secondaryBaseArticle = holder.secondaryBaseArticle;
		TextView mainBaseArticle = holder.mainBaseArticle;
		View quantityView = holder.quantityContainer;
		View plannedStartView = holder.plannedStartContainer;
		View plannedEndView = holder.minPlannedEndContainer;

		// models
		ProductionOrderRow index = (ProductionOrderRow) orders.get(position);
		WorkRecord item = index.item;
		// Stored so onViewRecycled and payload-only binds can address the image cache for this
		// record.
		holder.recordId = item.productionOrderId;


		// icon
		Session session = this.session;
		if (session.source == MesMode.DEFERRED_REPORT_INSERT)
		{
			imageView.setVisibility(View.GONE);
		}
		else
		{
			int iconId = -1;
			if (index.kind == GroupingMode.ARTICLE_STAGE_GROUP)
			{
				throw null;
			}
			switch (item.stateId)
			{
				case 0:
					iconId = R.drawable.ic_storia_todo;
					break;
				case 1:
					if (index.kind == GroupingMode.ARTICLE_STAGE_GROUP)
					{
						throw null;
					}
					else
					{
						iconId = item.hasActiveUser ? R.drawable.ic_storia_play : R.drawable.ic_state_play_not_by_user;
					}
					break;
				case 2:
					iconId = R.drawable.ic_storia_pause;
					break;
				case 3:
					iconId = R.drawable.ic_storia_stop;
					break;
				case 4:
					iconId = R.drawable.ic_storia_completa;
					break;
			}
			imageView.setImageResource(iconId);
		}

		// main text field
		{
			ViewParams viewParams = session.settings.getViewParams(EntityType.PRODUCTION_ORDERS);
			boolean showOrders = viewParams.hasContactNameField;
			boolean secondaryAsMain = viewParams.hasSecondaryField;
			boolean tertiaryAsMain = viewParams.hasIsCodeMainField;
			boolean showOrdersDetail = viewParams.hasOrderCodeField;
			switch (type)
			{
				case NORMAL:
				{
					boolean showSecondaryBaseArticle = false;
					boolean showMainBaseArticle = false;

					final String mainText;
					// The main text is the description unless the code is configured as the main
					// field or the description is empty. For example, an empty description with
					// tertiaryAsMain false still shows the production order code.
					if (!tertiaryAsMain && !TextUtils.isEmpty(item.description))
						mainText = item.description;
					else
						mainText = item.productionOrderCode;
					holder.mainField.setText(mainText);

					// The secondary line shows whichever of description and code is not main. It
					// appears only when that value is non-empty and differs from the main text, so
					// the same string never appears twice.
					if (secondaryAsMain)
					{
						String secondaryText;
						if (tertiaryAsMain)
							secondaryText = item.description;
						else
							secondaryText = item.productionOrderCode;

						if (!TextUtils.isEmpty(secondaryText) && !secondaryText.equals(mainText))
						{
							secondaryField.setText(secondaryText);
							secondaryField.setVisibility(View.VISIBLE);
						}
						else
						{
							secondaryField.setVisibility(View.GONE);
						}
					}
					else
					{
						secondaryField.setVisibility(View.GONE);
					}
					boolean recipeAsMain = false;
					// The model article code is shown in parentheses only when the field is
					// enabled, non-empty and different from the order code. It goes beside the
					// main field when the code is main. Otherwise it goes beside the secondary
					// field when that field is enabled.
					if (viewParams.hasCreatedByCodeField)
					{
						if (!TextUtils.isEmpty(item.modelArticleCode))
						{
							if (!item.modelArticleCode.equals(item.productionOrderCode))
							{
								if (tertiaryAsMain)
								{
									showMainBaseArticle = true;
								}
								else if (secondaryAsMain)
								{
									showSecondaryBaseArticle = true;
								}

								recipeAsMain = showMainBaseArticle;
							}
						}
					}
					if (recipeAsMain)
					{
						mainBaseArticle.setText("(" + item.modelArticleCode + ")");
						mainBaseArticle.setVisibility(View.VISIBLE);
					}
					else
					{
						mainBaseArticle.setVisibility(View.GONE);
					}
					if (showSecondaryBaseArticle)
					{
						secondaryBaseArticle.setText("(" + item.modelArticleCode + ")");
						secondaryBaseArticle.setVisibility(View.VISIBLE);
						break;
					}
					secondaryBaseArticle.setVisibility(View.GONE);
					break;
				}
			}
			// The orders area and divider are hidden only when both contact names and order codes
			// are switched off.
			int i = !showOrders && !showOrdersDetail ? View.GONE : View.VISIBLE;
			holder.ordersView.setVisibility(i);
			holder.divider.setVisibility(i);

			if (type == GroupingMode.NORMAL)
			{
				// Quantity shows when the record has a quantity or has produced more than zero.
				// For example, producedQuantity 3 with hasQuantity false still shows.
				if (item.hasQuantity || (item.producedQuantity != null && item.producedQuantity.compareTo(BigDecimal.ZERO) > 0))
				{
					quantityView.setVisibility(View.VISIBLE);

					// quantity
					String unitPrefix = item.unit.textValue + " ";
					String quantityText;
					// Deferred report insert shows the unit and planned quantity with no label.
					// Otherwise it shows produced over planned, for example "unit 3 / 10".
					if (session.source == MesMode.DEFERRED_REPORT_INSERT)
					{
						holder.quantityLabel.setVisibility(View.GONE);

						quantityText = unitPrefix + BigDecimalUtils.formatDecimal(item.quantity, null);
					}
					else
					{
						holder.quantityLabel.setVisibility(View.VISIBLE);

						quantityText = unitPrefix + BigDecimalUtils.formatDecimal(item.producedQuantity, null)
								+ " / " + BigDecimalUtils.formatDecimal(item.quantity, null);
					}
					holder.quantityText.setText(quantityText);
				}
				else
				{
					quantityView.setVisibility(View.GONE);
				}
			}

			// planned start field
			if (type == GroupingMode.NORMAL
					&& viewParams.hasPlannedStart
					&& item.plannedStart != null)
			{
				// Shown only for NORMAL rows with the planned-start field enabled and a non-null
				// timestamp.
				holder.plannedStartText.setText(DateTimeFormatUtil.formatRelativeDate(3, item.plannedStart.longValue()));
				plannedStartView.setVisibility(View.VISIBLE);
			}
			else
			{
				plannedStartView.setVisibility(View.GONE);
			}
			// planned end field
			if (type == GroupingMode.NORMAL
					&& viewParams.hasMinPlannedEnd
					&& CompanyEnum.showPlannedEnd(session.getUserId())
					&& item.minPlannedEnd != null)
			{
				// Unlike planned start, planned end also requires CompanyEnum.showPlannedEnd to
				// allow it for the session user.
				holder.minPlannedEndText.setText(DateTimeFormatUtil.formatRelativeDate(3, item.minPlannedEnd.longValue()));
				plannedEndView.setVisibility(View.VISIBLE);
			}
			else
			{
				plannedEndView.setVisibility(View.GONE);
			}
			// rework
			ImageView rework = holder.reworkIcon;
			rework.setVisibility(item.isRework ? View.VISIBLE : View.GONE);

			// orders
			{
				LavoriUtils.populateOrderRows(showOrdersDetail, showOrders, viewParams.hasContactColorField, item.orders, holder.orderFirst, holder.orderSecond,
						holder.ordersLabel,
						holder.ordersValueContainer, activity.getLayoutInflater());
			}

			// A full bind always finishes with bindImage in decode mode.
			bindImage(holder, position, true);
		}
	}
}
