/*
 * Shows a list of article stages as cards, one row per StageListItem, with each row's view type
 * taken from its StageRowType. onCreateViewHolder inflates one card layout and keeps or hides its
 * parts by three things: the session's MesMode, the static Session.articleStages flag and the row
 * type. bindRow later fills exactly the views that matching branch kept. Article images come from
 * imageLoader, keyed by the stage's article id. A bind with ImageTask payloads redraws only the
 * image, and onViewRecycled cancels any pending load for the row. The public fields are read
 * without null checks, so they have to be set before the list binds.
 */
package it.mimedex.iriday;

import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import unnamed.BigDecimalUtils;
import unnamed.ScreenConfigs;
import unnamed.ArticleInfoBinder;
import unnamed.DebugLog;
import unnamed.ArticleStageHolder;
import unnamed.CompanyEnum;
import unnamed.DeferredReport;
import unnamed.StageListItem;
import unnamed.GroupingMode;
import unnamed.CallbackHolder;
import unnamed.EntityType;
import unnamed.ViewInflater;
import unnamed.MesMode;
import unnamed.ArticleImage2;
import unnamed.StageDetails;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import unnamed.CustomerOrder;
import unnamed.ProductionOrderBinder;
import unnamed.StageRowType;
import unnamed.ViewParams;
import unnamed.ImageTask;
import unnamed.NavigationPath;
import unnamed.ImageCacheManager;

public final class ArticleStagesAdapter2 extends RecyclerView.Adapter {

	static {
		DebugLog.makeLogTag( "ArtStagesAdpt" );
	}



	public LavoriActivity activity;
	/**
	 * Holds StageListItem elements; getItemCount, getItemViewType and bindRow cast each entry to
	 * that type.
	 */
	public ArrayList items;
	public ImageCacheManager imageLoader;
	public LavoriFormListener listener;
	public CallbackHolder callbacks;
	/**
	 * Checked against each stage's readyIds to choose between the join and play drawables.
	 */
	public Integer orderId;
	/**
	 * When this is GROUPED_ARTICLE_STAGES, bindRow draws every action button in its locked or
	 * disabled variant.
	 */
	public EntityType imageContext;
	public Session session;

	@Override
	public int getItemCount () {
		return items.size();
	}

	@Override
	public int getItemViewType ( int position ) {
		// onCreateViewHolder and bindRow turn this ordinal back into a row type with
		// StageRowType.values(), so both directions always agree.
		return ((StageListItem) items.get( position )).type.ordinal();
	}

	@Override
	public void onBindViewHolder ( ViewHolder holder, int position ) {
		bindRow( (ArticleStageHolder) holder, position );
	}

	@Override
	public void onBindViewHolder ( ViewHolder holder, int position, List payloads ) {
		ArticleStageHolder stageHolder = (ArticleStageHolder) holder;
		// A non-empty payload list refreshes only the image. detailsId is set again first because
		// bindImage reads it; group stages get null.
		if ( ! payloads.isEmpty() ) {

			ArticleStage stage = ((StageListItem) items.get( position )).stage;
			stageHolder.detailsId = stage.isGroup() ? null : Integer.valueOf( stage.stageInfo.articleId );

			for ( Object object : payloads ) {
				ImageTask payload = (ImageTask) object;
				// Each payload has to be an ImageTask. DECODE calls bindImage with decode true and
				// GET with false. Any other task value changes nothing and does not rebind the
				// row.
				switch ( payload ) {
					case ARTICLE_IMAGE_DECODE:
					case ARTICLE_IMAGE_GET: {
						bindImage( stageHolder, position, payload == ImageTask.ARTICLE_IMAGE_DECODE );
						break;
					}
				}
			}

		} else {
			bindRow( stageHolder, position );
		}
	}

	@Override
	public void onViewRecycled ( ViewHolder holder ) {
		ArticleStageHolder stageHolder = (ArticleStageHolder) holder;
		Integer detailsId = stageHolder.detailsId;
		// Group rows have a null detailsId and start no image load, so there is nothing to cancel
		// for them.
		if ( detailsId != null ) {
			imageLoader.cancelLoad( detailsId, stageHolder.getAdapterPosition() );
		}
	}

	@Override
	public ViewHolder onCreateViewHolder ( ViewGroup parent, int viewType ) {
		StageRowType rowType = StageRowType.values()[ viewType ];

		// Every row type uses the same card layout; the types differ only in which views are wired
		// and which are hidden.
		int layoutId = R.layout.fragment_lavori_article_stages_row_cardview;

		View inflate = ViewInflater.inflate( parent, layoutId, parent, false );


		LavoriFormListener listener = this.listener;
		CallbackHolder callbacks = this.callbacks;
		Session session = this.session;

		// These two flags are read once per holder. In deferred mode the holder has no counter,
		// product or reject views, and under articleStages it has no order or article binders.
		// bindRow branches on the same flags, so a holder can only be rebound while they keep the
		// values they had when it was built.
		MesMode insertType = session.source;
		boolean customLayout = Session.articleStages;



		ArticleStageHolder holder = new ArticleStageHolder( inflate );



		holder.detailsLayout = inflate.findViewById( R.id.detailsLayout );
		holder.detailsLayout.setOnClickListener( holder );


		ImageView imageIV = (ImageView) inflate.findViewById( R.id.imageIV );
		holder.imageIV = imageIV;

		holder.imageRL = inflate.findViewById( R.id.imageRL );
		holder.imageStateIV = (ImageView) inflate.findViewById( R.id.imageStateIV );

		holder.mainFieldTV = (TextView) inflate.findViewById( R.id.mainFieldTV );
		holder.externalIV = (ImageView) inflate.findViewById( R.id.externalIV );
		holder.reworkIV = (ImageView) inflate.findViewById( R.id.reworkIV );
		holder.groupedIV = (ImageView) inflate.findViewById( R.id.groupedIV );
		// Outside deferred report insertion the card shows the progress table and hides the single
		// quantity line; in deferred mode it does the opposite.
		if ( insertType != MesMode.DEFERRED_REPORT_INSERT ) {
			holder.counterTR = inflate.findViewById( R.id.counterTR );
			holder.counterTV = inflate.findViewById( R.id.counterTV );
			holder.prodottiTR = inflate.findViewById( R.id.prodottiTR );
			holder.prodottiLabelTV = inflate.findViewById( R.id.prodottiLabelTV );
			holder.prodottiTV = inflate.findViewById( R.id.prodottiTV );
			holder.scartiTR = inflate.findViewById( R.id.scartiTR );
			holder.scartiTV = inflate.findViewById( R.id.scartiTV );
			inflate.findViewById( R.id.quantityTV ).setVisibility( View.GONE );
		} else {
			holder.quantityTV = inflate.findViewById( R.id.quantityTV );
			inflate.findViewById( R.id.progressoTL ).setVisibility( View.GONE );
		}

		holder.listener = listener;
		holder.callbacks = callbacks;

		holder.rowView = (CardViewCustom) inflate.findViewById( R.id.rowView );
		holder.rowView.setOnClickListener( holder );

		holder.actionIV = inflate.findViewById( R.id.actionIV );
		holder.actionIV.setOnClickListener( holder );

		holder.statoIV = inflate.findViewById( R.id.statoIV );

		// Only non-group rows react to clicks on the image, since bindImage gives group rows no
		// article image.
		if ( rowType != StageRowType.GROUP ) {
			imageIV.setOnLongClickListener( holder );
			imageIV.setOnClickListener( holder );
		}


		holder.imageLoadingProgressbar = inflate.findViewById( R.id.imageLoadingProgressbar );


		// The top strip is shown only on group rows, and bindRow colours it on every bind.
		if ( rowType == StageRowType.GROUP ) {
			holder.articleStageGroupTopView = inflate.findViewById( R.id.articleStageGroupTopView );
			holder.articleStageGroupTopView.setVisibility( View.VISIBLE );
		} else {
			inflate.findViewById( R.id.articleStageGroupTopView ).setVisibility( View.GONE );
		}

		holder.divider = inflate.findViewById( R.id.divider );


		// This layout shows the contact and order-group block with larger main text, and it hides
		// the orders, production-order, article and secondary-field views. The holder fields for
		// those views stay null, and the articleStages branch of bindRow never touches them.
		if ( customLayout ) {
			inflate.findViewById( R.id.giesseLayout ).setVisibility( View.VISIBLE );
			holder.contactNameTV = inflate.findViewById( R.id.giesseContactNameTV );
			holder.orderGroupCodeTV = inflate.findViewById( R.id.giesseOrderGroupCodeTV );

			holder.mainFieldTV.setTextSize( TypedValue.COMPLEX_UNIT_PX, MyApplication.appContext.getResources().getDimension( R.dimen.lavori_cardview_data_giesse_textsize_1 ) );

			inflate.findViewById( R.id.ordersView ).setVisibility( View.GONE );
			inflate.findViewById( R.id.productionOrderRL ).setVisibility( View.GONE );
			inflate.findViewById( R.id.articleRL ).setVisibility( View.GONE );

			inflate.findViewById( R.id.secondaryFieldTV ).setVisibility( View.GONE );

			holder.divider.setVisibility( View.VISIBLE );
		} else {
			holder.ordersLabelTV = inflate.findViewById( R.id.ordersLabelTV );
			holder.ordersValueLL = (LinearLayout) inflate.findViewById( R.id.ordersValueLL );

			holder.orderFirstTV = inflate.findViewById( R.id.orderFirstTV );
			holder.orderSecondTV = inflate.findViewById( R.id.orderSecondTV );

			holder.productionOrderRL = inflate.findViewById( R.id.productionOrderRL );
			holder.productionOrderBinder = new ProductionOrderBinder( holder.productionOrderRL );

			holder.aboveProductionOrderDivider = inflate.findViewById( R.id.aboveProductionOrderLayoutDivider );
			holder.underProductionOrderDivider = inflate.findViewById( R.id.underProductionOrderLayoutDivider );

			holder.articleRL = inflate.findViewById( R.id.articleRL );
			holder.articleInfoBinder = new ArticleInfoBinder( holder.articleRL );
			holder.secondaryFieldTV = inflate.findViewById( R.id.secondaryFieldTV );

			holder.ordersView = inflate.findViewById( R.id.ordersView );
			// Group rows keep their secondary field as the layout defines it; bindRow sets its
			// visibility again on every bind.
			if ( rowType != StageRowType.GROUP ) {
				holder.secondaryFieldTV.setVisibility( View.VISIBLE );
			}
		}


		return holder;
	}

	/**
	 * Shows the image container only if the ARTICLE_STAGES view params ask for an image. A
	 * non-group row needs holder.detailsId set, because its int value is read. With decode true
	 * the image comes from getImage with the article id and position; with false only getEntry by
	 * article id is read. Group rows pass a null image, and setArticleImage handles the image, the
	 * state icon and the progress bar.
	 */
	public void bindImage ( ArticleStageHolder holder, int position, boolean decode ) {
		ScreenConfigs screenConfigs = session.settings;
		EntityType context = EntityType.ARTICLE_STAGES;
		if ( screenConfigs.getViewParams( context ).hasImageField ) {
			holder.imageRL.setVisibility( View.VISIBLE );

			boolean isGroup = StageRowType.values()[ holder.getItemViewType() ] == StageRowType.GROUP;
			ArticleImage2 image = ! isGroup
					? ( decode ? imageLoader.getImage( holder.detailsId.intValue(), position ) : imageLoader.getEntry( holder.detailsId.intValue() ) )
					: null;

			LavoriUtils.setArticleImage( isGroup, image,
					holder.imageIV, holder.imageStateIV, holder.imageLoadingProgressbar,
					context
			);
		} else {
			holder.imageRL.setVisibility( View.GONE );
		}
	}

	public void bindRow ( ArticleStageHolder holder, int position ) {
		Integer orderId = this.orderId;
		LavoriActivity activity = this.activity;

		StageRowType rowType = StageRowType.values()[ holder.getItemViewType() ];

		StageListItem item = (StageListItem) items.get( position );
		ArticleStage stage = item.stage;

		// Set before anything else because bindImage, called at the end, and onViewRecycled both
		// read it.
		holder.detailsId = stage.isGroup() ? null : Integer.valueOf( stage.stageInfo.articleId );

		CardViewCustom rowView = holder.rowView;

		Session session = this.session;


		MesMode insertType = session.source;
		MesMode deferred = MesMode.DEFERRED_REPORT_INSERT;

		// Only rows in deferred mode and group rows take clicks on the card itself.
		rowView.setClickable( insertType == deferred || rowType == StageRowType.GROUP );


		boolean editEnabled = insertType != deferred;
		ViewParams params = session.settings.getViewParams( EntityType.ARTICLE_STAGES );


		if ( editEnabled ) {
			holder.actionIV.setVisibility( View.VISIBLE );
			// Set when the adapter lists grouped stages; every action button below then uses its
			// locked or not-startable drawable.
			boolean stopPauseButtonsLocked = imageContext == EntityType.GROUPED_ARTICLE_STAGES;

			// A completed stage shows the completion-request button, or the disabled complete
			// button while locked, whatever its stageType.
			if ( stage.completed ) {
				holder.actionIV.setBackgroundResource( stopPauseButtonsLocked ? R.drawable.lavori_button_complete_disabled : R.drawable.lavori_button_completion_request );
			} else {
				switch ( stage.stageType ) {
					case 0: {
						if ( ! stopPauseButtonsLocked && stage.selectedIds.isEmpty() ) {
							holder.actionIV.setBackgroundResource( R.drawable.lavori_button_todo );
						} else {
							holder.actionIV.setBackgroundResource( R.drawable.lavori_button_todo_not_startable );
						}
						break;
					}
					case 1: {
						if ( stopPauseButtonsLocked ) {
							holder.actionIV.setBackgroundResource( R.drawable.lavori_button_play_not_startable );
						} else {
							switch ( stage.startState ) {
								case ONGOING_NO_MACHINE_NEEDED_NOT_GROUPED:
								case ONGOING_ON_MACHINE_NOT_GROUPED: {
									// The join button appears when navigation is not on the
									// DEFAULT path and readyIds lacks orderId. For example, with
									// orderId 12, readyIds {7} and a non-default path, the row
									// shows join instead of play.
									if ( activity.headless.articleData != NavigationPath.DEFAULT && ! stage.readyIds.contains( orderId ) ) {
										holder.actionIV.setBackgroundResource( R.drawable.lavori_button_join );
									} else {
										holder.actionIV.setBackgroundResource( R.drawable.lavori_button_play );
									}
									break;
								}
								case ONGOING_NO_MACHINE_NEEDED_GROUPED:
								case ONGOING_ON_MACHINE_GROUPED: {
									if ( activity.headless.articleData != NavigationPath.DEFAULT && ! stage.readyIds.contains( orderId ) ) {
										holder.actionIV.setBackgroundResource( R.drawable.lavori_button_join );
									} else {
										holder.actionIV.setBackgroundResource( R.drawable.lavori_button_play_only_grouped );
									}
									break;
								}
								case JOINABLE:
								case JOINABLE_ON_IN_USE_MACHINE:
								case JOINABLE_ONLY_NOT_SUPERVISED: {
									holder.actionIV.setBackgroundResource( R.drawable.lavori_button_join );
									break;
								}
								case NOT_STARTABLE_MAX_USERS_NR:
								case NOT_STARTABLE_MACHINES_UNAVAILABLE:
								case NOT_STARTABLE_JOINABLE_ONLY_NOT_SUPERVISED_UNAVAILABLE: {
									holder.actionIV.setBackgroundResource( R.drawable.lavori_button_play_not_startable );
									break;
								}
								// Start states not listed here set no background.
								default: {
									break;
								}
							}
						}
						break;
					}
					case 2: {
						if ( ! stopPauseButtonsLocked && stage.selectedIds.isEmpty() ) {
							holder.actionIV.setBackgroundResource( R.drawable.lavori_button_pause );
						} else {
							holder.actionIV.setBackgroundResource( R.drawable.lavori_button_pause_not_startable );
						}
						break;
					}
					case 3: {
						if ( ! stopPauseButtonsLocked && stage.selectedIds.isEmpty() ) {
							holder.actionIV.setBackgroundResource( R.drawable.lavori_button_stop );
						} else {
							holder.actionIV.setBackgroundResource( R.drawable.lavori_button_stop_not_startable );
						}
						break;
					}
					case 4: {
						holder.actionIV.setBackgroundResource( stopPauseButtonsLocked ? R.drawable.lavori_button_complete_disabled : R.drawable.lavori_button_complete );
						break;
					}
				}
			}
			rowView.setSynchronized( stage.isEnabled );
		} else {

			holder.actionIV.setVisibility( View.GONE );
		}


		holder.statoIV.setVisibility( View.GONE );

		boolean showArticle = params.hasArticleField;
		boolean codeAsMainField = params.hasIsCodeMainField;
		boolean showArticleDescription = params.hasArticleSecondary;
		boolean showProductionOrder = params.hasProductionOrderField;
		boolean showProductionOrderDescription = params.hasProductionOrderSecondary;
		boolean showOrderNumbers = params.hasOrderCodeField;
		boolean showOrderCustomers = params.hasContactNameField;

		// Needs at least one customer order on the production order, since element 0 is read
		// without a size check.
		if ( Session.articleStages ) {
			CustomerOrder order = (CustomerOrder) stage.stageInfo.productionOrder.orders.get( 0 );
			DeferredReport contact = order.contact;

			holder.contactNameTV.setText( contact.name );
			holder.orderGroupCodeTV.setText( order.orderGroupCode );
			holder.mainFieldTV.setText( stage.stageInfo.description );
		} else {

			final String text1;

			// The main text is the group code for group rows. Otherwise it is the description,
			// unless code is configured as main or the description is empty; then it is the code.
			// For example, with codeAsMainField false and description "", the code is shown.
			if ( rowType == StageRowType.GROUP ) {
				text1 = stage.groupInfo.code;
			} else if ( ! codeAsMainField && ! TextUtils.isEmpty( stage.description ) ) {
				text1 = stage.description;
			} else {
				text1 = stage.code;
			}

			holder.mainFieldTV.setText( text1 );


			final String fieldValue;

			// The secondary text is whichever of code and description the main text did not use.
			// Group rows always use the description.
			if ( rowType == StageRowType.GROUP ) {
				fieldValue = stage.description;
			} else if ( params.hasSecondaryField ) {
				if ( codeAsMainField ) {
					fieldValue = stage.description;
				} else {
					fieldValue = stage.code;
				}
			} else {
				fieldValue = null;
			}

			// The secondary field is shown only when it adds something to the main one.
			if ( TextUtils.isEmpty( fieldValue ) || fieldValue.equals( text1 ) ) {
				holder.secondaryFieldTV.setVisibility( View.GONE );
			} else {
				holder.secondaryFieldTV.setText( fieldValue );
				holder.secondaryFieldTV.setVisibility( View.VISIBLE );
			}


			// Group rows show none of the article, order or production-order blocks.
			if ( rowType == StageRowType.GROUP ) {
				showArticleDescription = false;
				showProductionOrder = false;
				showProductionOrderDescription = false;
				showArticle = false;
				showOrderCustomers = false;
				showOrderNumbers = false;
			}

			// With both blocks on, the article block is dropped when the article id equals the
			// production order id. Together with the check below, this hides the article block
			// whenever the two ids match.
			if ( showArticle && showProductionOrder && stage.stageInfo.articleId == stage.stageInfo.productionOrder.productionOrderId ) {
				showArticle = false;
			}

			holder.articleRL.setVisibility( showArticle ? View.VISIBLE : View.GONE );

			boolean showOrders = showOrderNumbers || showOrderCustomers;

			holder.ordersView.setVisibility( showOrders ? View.VISIBLE : View.GONE );
			holder.productionOrderRL.setVisibility( showProductionOrder ? View.VISIBLE : View.GONE );
			// The top divider shows if any block is visible. The divider above the production
			// order separates it from orders, and the divider under it shows when the article
			// block follows at least one other block.
			holder.divider.setVisibility( ! showProductionOrder && ! showOrders && ! showArticle ? View.GONE : View.VISIBLE );
			holder.aboveProductionOrderDivider.setVisibility( showProductionOrder && showOrders ? View.VISIBLE : View.GONE );
			holder.underProductionOrderDivider.setVisibility( showArticle && ( showProductionOrder || showOrders ) ? View.VISIBLE : View.GONE );


			if ( showOrderCustomers || showOrderNumbers ) {
				LavoriUtils.populateOrderRows(
						showOrderNumbers, showOrderCustomers, params.hasContactColorField,
						stage.stageInfo.productionOrder.orders,
						holder.orderFirstTV, holder.orderSecondTV,
						holder.ordersLabelTV, holder.ordersValueLL, activity.getLayoutInflater()
				);
			}


			if ( showProductionOrder ) {
				LavoriUtils.bindWorkRow(
						stage.stageInfo.productionOrder,
						holder.productionOrderBinder, params.hasProductionOrderCodeMain, showProductionOrderDescription,
						params.hasCreatedByCodeField, params.hasPlannedStart,
						params.hasMinPlannedEnd && CompanyEnum.showPlannedEnd( session.getUserId() )
				);
			}


			// This branch overrides the visibility set above: with the production order hidden and
			// matching ids, the article block is still hidden; otherwise it is filled and shown.
			if ( showArticle ) {
				StageDetails details = stage.stageInfo;
				if ( details != null && details.articleId == details.productionOrder.productionOrderId && ! showProductionOrder ) {
					holder.articleRL.setVisibility( View.GONE );
				} else {
					LavoriUtils.bindOrderNames( stage.stageInfo, holder.articleInfoBinder, params.hasArticleCodeMain, showArticleDescription, params.hasArticleCreatedByCodeField );

					holder.articleRL.setVisibility( View.VISIBLE );
				}
			}
		}

		// Group rows keep this label for the progress line, while non-group rows switch it to the
		// products label below.
		int resourceId = R.string.lavori_cardview_lavorazioni;

		if ( insertType != deferred ) {
			// Hides both progress rows for a startable stage with no total hours yet, except for a
			// finished group. For example, a non-group row with totalHours 0 and notStartable
			// false shows neither row.
			if ( ! stage.notStartable && stage.totalHours.compareTo( BigDecimal.ZERO ) <= 0
					&& ! ( rowType == StageRowType.GROUP && stage.isFinished ) ) {
				holder.prodottiTR.setVisibility( View.GONE );
				holder.counterTR.setVisibility( View.GONE );
			} else {
				// The local counter shows remainingHours, and only for non-group rows.
				if ( session.settings.enableLocalProcessedCounter && rowType != StageRowType.GROUP ) {
					holder.counterTV.setText( BigDecimalUtils.formatDecimal( stage.remainingHours, null ) );
					holder.counterTR.setVisibility( View.VISIBLE );
				} else {
					holder.counterTR.setVisibility( View.GONE );
				}

				final String label;

				if ( rowType == StageRowType.GROUP ) {
					// Group rows read as total hours over the group quantity. Other rows prefix
					// the unit text, so unit "pz", produced 3 and planned 10 read "pz 3 / 10".
					label = BigDecimalUtils.formatDecimal( stage.totalHours, null ) + " / " + BigDecimalUtils.formatDecimal( stage.groupInfo.quantity, null );
				} else {
					String produced = BigDecimalUtils.formatDecimal( stage.totalHours, null );
					String planned = BigDecimalUtils.formatDecimal( stage.stageInfo.quantity, null );
					label = stage.stageInfo.unit.textValue + " " + produced + " / " + planned;
					resourceId = R.string.lavori_cardview_prodotti;
				}

				holder.prodottiLabelTV.setText( resourceId );
				holder.prodottiTV.setText( label );
				holder.prodottiTR.setVisibility( View.VISIBLE );
			}

			// The rejects row appears only when the setting is on, the row is not a group and
			// doneHours is above zero.
			if ( session.settings.rejectedQuantities && rowType != StageRowType.GROUP && stage.doneHours.compareTo( BigDecimal.ZERO ) > 0 ) {
				String s = stage.stageInfo.unit.textValue + " " + BigDecimalUtils.formatDecimal( stage.doneHours, null );
				holder.scartiTV.setText( s );
				holder.scartiTR.setVisibility( View.VISIBLE );
			} else {
				holder.scartiTR.setVisibility( View.GONE );
			}
		} else {
			// In deferred mode only the planned quantity is shown: the work label plus group
			// quantity for groups, and unit plus stage quantity for other rows.
			final String quantity = rowType == StageRowType.GROUP
					? MyApplication.appContext.getString( R.string.lavori_cardview_lavorazioni ) + " "
					+ BigDecimalUtils.formatDecimal( stage.groupInfo.quantity, null )
					: stage.stageInfo.unit.textValue + " " + BigDecimalUtils.formatDecimal( stage.stageInfo.quantity, null );
			holder.quantityTV.setText( quantity );
		}


		// A full bind always asks for the image with decode true; partial payload binds may use
		// either mode.
		bindImage( holder, position, true );



		// currentUsers is used directly as a colour int, both here and for the group top strip.
		holder.detailsLayout.setBackgroundColor( stage.currentUsers );


		// externalIV follows isPaused, reworkIV follows isLocked, and groupedIV appears only on
		// GROUPED rows.
		holder.externalIV.setVisibility( stage.isPaused ? View.VISIBLE : View.GONE );

		holder.reworkIV.setVisibility( stage.isLocked ? View.VISIBLE : View.GONE );

		holder.groupedIV.setVisibility( rowType == StageRowType.GROUPED ? View.VISIBLE : View.GONE );


		if ( rowType == StageRowType.GROUP ) {
			holder.articleStageGroupTopView.setBackgroundColor( stage.currentUsers );
		}

	}

}
