/*
 * Binds a list of article stages, including group header rows, to cards in a RecyclerView for a
 * machine's detail screen. Each row's view type is the ordinal of its StageRowType, which
 * onCreateViewHolder and bindRow map back to choose group-specific views. A full bind fills
 * titles, order and production order blocks, quantities, flag icons and the play, join and menu
 * buttons, then loads the article image. A bind with ImageTask payloads refreshes only the image.
 * Button availability comes from the selection shared through activityState, not from the row. The
 * row's article id is kept on the holder so image loads can be matched and cancelled on recycle.
 */
package it.mimedex.iriday;

import androidx.recyclerview.widget.RecyclerView;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import unnamed.ActionButtonState;
import unnamed.ArticleImage2;
import unnamed.EntityType;
import unnamed.ArticleInfoBinder;
import unnamed.BigDecimalUtils;
import unnamed.ActionBlockReason;
import unnamed.CompanyEnum;
import unnamed.ItemCallback;
import unnamed.DebugLog;
import unnamed.MenuButtonState;
import unnamed.ProductionOrderBinder;
import unnamed.MesMode;
import unnamed.ShadowIconTint;
import unnamed.StageDetails;
import unnamed.ImageCacheManager;
import unnamed.StageListItem;
import unnamed.ImageTask;
import unnamed.StageRowType;
import unnamed.StageState;
import unnamed.ArticleStageFilter;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import unnamed.ViewHolderRow;
import unnamed.ViewInflater;
import unnamed.ViewParams;

public final class ArticleStagesAdapter extends RecyclerView.Adapter {

    public LavoriActivity activity;
    /**
     * Holds StageListItem entries, indexed by adapter position; each getItemViewType and bind call
     * casts the element at that index.
     */
    public ArrayList items;
    /**
     * Image cache and loader keyed by article id plus adapter position; updateImage reads from it
     * and onViewRecycled cancels pending loads.
     */
    public ImageCacheManager imageLoader;
    /**
     * Passed to each holder as its click listener when the holder is created, so a later change
     * reaches only holders created after it.
     */
    public StageListener stageListener;
    public ItemCallback actionHandler;
    /**
     * Shared screen state: its stage selection supplies the machine state and current stage, and
     * machineStages is looked up by each stage's position.
     */
    public LavoriActivity.LavoriState activityState;
    public EntityType screenType;
    public Session session;
    /**
     * When true, play buttons are never swapped for the quiz button, and it is passed on when
     * building the play and join block reasons.
     */
    public boolean readOnly;


    @Override
    public final int getItemCount() {
        return items.size();
    }
    @Override
    public final int getItemViewType(int i) {
        // Uses the enum ordinal as the view type, so StageRowType.values()[type] in
        // onCreateViewHolder and bindRow recovers the row kind; reordering the enum changes the
        // mapping consistently on both sides.
        return ((StageListItem) items.get(i)).type.ordinal();
    }


    @Override
    public final void onBindViewHolder(ViewHolder holder, int i) {
        bindRow((ViewHolderRow) holder, i);
    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, int i, List payloads) {
        // Payload binds come from notifyItemChanged with an ImageTask; an empty payload list means
        // a full rebind.
        ViewHolderRow ptr = (ViewHolderRow) holder;
        if (!payloads.isEmpty()) {
            ArticleStage stage = ((StageListItem) items.get(i)).stage;
            // The key must be set before updateImage, which reads it to fetch the image; group
            // rows get null and are skipped below.
            ptr.selectedPosition = stage.isGroup() ? null : stage.stageInfo.articleId;

            for(Object p: payloads) {
                // Each payload is cast to ImageTask; only the two image tasks act, and DECODE asks
                // the loader for a decoded image while GET reads the cached entry.
                switch((ImageTask) p) {
                    case ARTICLE_IMAGE_GET:
                    case ARTICLE_IMAGE_DECODE:
                        if (!stage.isGroup()) {
                            updateImage(ptr, i, ((ImageTask) p) == ImageTask.ARTICLE_IMAGE_DECODE);
                        }
                        break;
                }
            }
        } else {
            bindRow(ptr, i);
        }

    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every row kind inflates the same card layout; the row type only decides which parts are
        // shown and which listeners are attached.
        StageRowType rowType = StageRowType.values()[i];

        View v = ViewInflater.inflate(
                viewGroup,
                R.layout.fragment_lavori_article_stages_for_machine_detail_row_cardview,
                 viewGroup,
                false);
        // Listeners are copied into the holder at creation, so holders keep the ones present at
        // that moment.
        StageListener listener = stageListener;
        ItemCallback handler = actionHandler;
        ViewHolderRow vh = new ViewHolderRow(v);
        vh.rootView = v.findViewById(R.id.detailsLayout);
        // The holder itself handles clicks for the root, card, buttons and image, so it must tell
        // the views apart by id.
        vh.rootView.setOnClickListener(vh);

        ImageView imageIV = (ImageView) v.findViewById(R.id.imageIV);
        vh.playSupervisedIcon = imageIV;
        vh.rowSeparator = v.findViewById(R.id.imageRL);
        vh.playNotSupervisedIcon = v.findViewById(R.id.imageStateIV);
        vh.warningText = (TextView) v.findViewById(R.id.mainFieldTV);
        vh.menuIcon = (ImageView) v.findViewById(R.id.externalIV);
        vh.quizIcon = (ImageView) v.findViewById(R.id.reworkIV);
        vh.detailsIcon = (ImageView) v.findViewById(R.id.groupedIV);
        vh.quantityRow = v.findViewById(R.id.counterTR);
        vh.quantityText = v.findViewById(R.id.counterTV);
        vh.noteRow = v.findViewById(R.id.prodottiTR);
        vh.noteText = v.findViewById(R.id.prodottiLabelTV);
        vh.orderText = v.findViewById(R.id.prodottiTV);
        vh.dateRow = v.findViewById(R.id.scartiTR);
        vh.dateText = v.findViewById(R.id.scartiTV);
        // Hide quantity, or in deferred report insert mode the progress table (the quantity shows alone)
        v.findViewById(session.source == MesMode.DEFERRED_REPORT_INSERT ? R.id.progressoTL : R.id.quantityTV).setVisibility(View.GONE);

        vh.clickListener = listener;
        vh.longClickListener = handler;
        // Card buttons
        vh.card = (CardViewCustom) v.findViewById(R.id.rowView);
        vh.card.setOnClickListener(vh);
        ImageViewDynamicShadow view = v.findViewById(R.id.playSupervisedIV);
        view.setOnClickListener(vh);
        // Each action button is wrapped with its drawable in a state object; bindRow later fills
        // its entries and calls refresh.
        vh.playTag = new ShadowIconTint(view, R.drawable.selector_play);

        view = v.findViewById(R.id.playNotSupervisedIV);
        view.setOnClickListener(vh);
        vh.playNotSupervisedTag =  new ShadowIconTint(view, R.drawable.selector_join);


        view = v.findViewById(R.id.menuIV);
        view.setOnClickListener(vh);
        vh.menuTag = new MenuButtonState(view, R.drawable.machine_detail_button_next_more_selector);


        vh.operatorLayout = v.findViewById(R.id.quizIV);
        vh.operatorLayout.setOnClickListener(vh);

        vh.imageIcon = (ImageView) v.findViewById(R.id.statoIV);

        // Group rows have no article image, so the image view gets click and long-click handling
        // only on non-group rows.
        if (rowType != StageRowType.GROUP) {
            imageIV.setOnLongClickListener(vh);
            imageIV.setOnClickListener(vh);
        }

        vh.cardFooter = v.findViewById(R.id.imageLoadingProgressbar);
        // Group view
        if (rowType == StageRowType.GROUP) {
            vh.badgeContainer = v.findViewById(R.id.articleStageGroupTopView);
            vh.badgeContainer.setVisibility(View.VISIBLE);
        } else {
            v.findViewById(R.id.articleStageGroupTopView).setVisibility(View.GONE);
        }

        // Order, production order and article info
        vh.badgeView = v.findViewById(R.id.divider);
        vh.dateLabel = v.findViewById(R.id.ordersLabelTV);
        vh.detailsContainer = v.findViewById(R.id.ordersValueLL);
        vh.titleText = v.findViewById(R.id.orderFirstTV);
        vh.subtitleText = v.findViewById(R.id.orderSecondTV);

        vh.menuButton = v.findViewById(R.id.productionOrderRL);
        // The production order and article blocks each get a binder created once here and reused
        // by LavoriUtils on every bind.
        vh.statusHelper = new ProductionOrderBinder(vh.menuButton);

        vh.aboveProductionOrderDivider = v.findViewById(R.id.aboveProductionOrderLayoutDivider);
        vh.playButton = v.findViewById(R.id.underProductionOrderLayoutDivider);

        vh.stopButton = v.findViewById(R.id.articleRL);
        vh.stateHelper = new ArticleInfoBinder(vh.stopButton);

        vh.timeText = (TextView) v.findViewById(R.id.secondaryFieldTV);
        vh.warningLayout = v.findViewById(R.id.ordersView);


        // The secondary text starts visible for non-group rows; bindRow hides it again when the
        // subtitle is empty or equals the title.
        if (rowType != StageRowType.GROUP) {
            vh.timeText.setVisibility(View.VISIBLE);
        }
        return vh;
    }
    @Override
    public final void onViewRecycled(ViewHolder holder) {
        // Cancel image loading
        ViewHolderRow ptr = (ViewHolderRow) holder;
        // Group rows store a null key and never start a load, so nothing is cancelled for them.
        if (ptr.selectedPosition != null)
            imageLoader.cancelLoad(ptr.selectedPosition, ptr.getAdapterPosition());
    }


    /**
     * Shows or hides the image area from the view params of this screen; decode chooses getImage
     * with the adapter position, otherwise getEntry with only the article id.
     */
    public final void updateImage(ViewHolderRow ptr, int adapterPosition, boolean decode) {
        ViewParams p = session.settings.getViewParams(EntityType.ARTICLE_STAGES_FOR_MACHINE_DETAIL);
        if (p.hasImageField) {
            ptr.rowSeparator.setVisibility(View.VISIBLE);

            ArticleImage2 image = null;
            // The row kind comes from the holder's view type, not from the item, so a partial bind
            // follows the same rule as the full bind.
            boolean isGroup = StageRowType.values()[ptr.getItemViewType()] == StageRowType.GROUP;

            if (!isGroup) {
                image = decode
                        ? imageLoader.getImage(ptr.selectedPosition, adapterPosition)
                        : imageLoader.getEntry(ptr.selectedPosition);
            }


            // Group rows pass a null image; setArticleImage receives the image view, the state
            // overlay view and the loading progress bar together.
            LavoriUtils.setArticleImage(
                    isGroup,
                    image,
                    ptr.playSupervisedIcon, ptr.playNotSupervisedIcon, ptr.cardFooter,
                    EntityType.ARTICLE_STAGES_FOR_MACHINE_DETAIL
            );


        } else {
            ptr.rowSeparator.setVisibility(View.GONE);

        }
    }
    /**
     * Full bind: reads the item at i and the shared selection, sets the buttons, text blocks,
     * quantities and flags, and ends by loading the image with decoding.
     */
    public final void bindRow(ViewHolderRow ptr, int i) {
         boolean readOnly = this.readOnly;
         Session session = this.session;
    StageRowType rowType = StageRowType.values()[ptr.getItemViewType()];
    View dateRow = ptr.dateRow;
	View noteRow = ptr.noteRow;
	CardViewCustom card = ptr.card;
	View quantityRow = ptr.quantityRow;
    View stopView = ptr.stopButton;
	TextView timeView = ptr.timeText;
	View operatorLayout = ptr.operatorLayout;

	ArticleStage al = ((StageListItem) items.get(i)).stage;
        LavoriActivity.LavoriState activityState = this.activityState;
        // The machine state is the one of the machine detail's selection, not of this row. A
        // null state means no play buttons, and the menu becomes a placeholder.
        StageState s = (StageState) activityState.stageSelection.activeState;
        ActionButtonState menuState = ptr.menuTag;
        ActionButtonState playState = ptr.playTag;
        ActionButtonState playNotSupervisedState = ptr.playNotSupervisedTag;

        // Store the stage id used to load its image
        ptr.selectedPosition = al.isGroup() ? null : al.stageInfo.articleId;

		View groupEnableLayout = card;

		// In deferred report insert mode every card is clickable; otherwise only group rows are,
		// so plain rows act through their buttons.
		boolean enableRows = session.source == MesMode.DEFERRED_REPORT_INSERT || rowType == StageRowType.GROUP;
		groupEnableLayout.setClickable(enableRows);

		View imageView= ptr.rootView;




		ViewParams p = session.settings.getViewParams(EntityType.ARTICLE_STAGES_FOR_MACHINE_DETAIL);

		// The card's synchronized look follows the stage's isEnabled flag.
		card.setSynchronized(al.isEnabled);
		boolean hasPlayButtons = s != null;

        // Tag each button view with its state
       ptr.playTag.icon.setTag(playState);
       // Each icon is tagged with its own state object so a click handler can get the entries back
       // from the clicked view.
       ptr.playNotSupervisedTag.icon.setTag(playNotSupervisedState);
       ptr.menuTag.icon.setTag(menuState);


        // A non-null entry in machineStages for this stage's position is what makes the quiz rule
        // below apply.
        boolean hasOverride = activityState.machineStages.get(al.position) != null;
        // Play buttons give way to the quiz button (operatorLayout) only when the stage's role
        // requires a quiz, readOnly is false, and neither role is among the selected ids.
        boolean skipRowControls = hasOverride && !al.selectedIds.contains(ArticleStageFilter.USER_ROLES) && !readOnly && !al.selectedIds.contains(ArticleStageFilter.TARGET_USER);

        // Hide the play buttons?
        if (skipRowControls) {
            ptr.playNotSupervisedTag.icon.setVisibility(View.GONE);
            ptr.playTag.icon.setVisibility(View.GONE);
            operatorLayout.setVisibility(View.VISIBLE);
            operatorLayout.setEnabled(true);
        } else {
            // Example: with a state that needs supervision and no current stage, canPlay is true
            // and canJoin false, so only the play button shows, at the extended height; with a
            // current stage set and a state without supervision, both buttons show but are
            // disabled.
            boolean canPlay = false;
            boolean canJoin = false;

            // Play needs a machine state and no current stage on the machine. Join additionally
            // needs a machine that does not need supervision.
            if (s != null && activityState.stageSelection.currentStage == null) {
                // Check if the play is free
                canPlay = true;
                canJoin = !s.needsSupervision;
            }
            // Join stays visible, possibly disabled, whenever such a machine state exists, even if
            // a current stage prevents playing.
            boolean showJoin = s != null && !s.needsSupervision;
            if (canPlay) {
                ptr.playTag.icon.setEnabled(true);
                // Block reasons are rebuilt only when the button is enabled; the boolean marks the
                // supervised play, the join below passes false.
                ptr.playTag.entries = ActionBlockReason.buildFromArticeStage(al, s, true, readOnly, session.settings.expertiseAreas.get());
            } else {
                ptr.playTag.icon.setEnabled(false);
            }
            // refresh applies the enabled flag and entries just set, so it must run after both.
            ptr.playTag.refresh();
            Context context = ptr.playNotSupervisedTag.icon.getContext();
            // Width is fixed; only the height changes, so a lone play button fills the space the
            // join button would take.
            int width = context.getResources().getDimensionPixelSize(R.dimen.article_stages_for_machine_detail_play_button_width);
            int height;
            if (showJoin) {
                // Two buttons
                if (canJoin) {
                    ptr.playNotSupervisedTag.icon.setEnabled(true);
                    ptr.playNotSupervisedTag.entries = ActionBlockReason.buildFromArticeStage(al, s, false, readOnly, session.settings.expertiseAreas.get());
                } else {
                    ptr.playNotSupervisedTag.icon.setEnabled(false);
                }
                ptr.playNotSupervisedTag.refresh();
                height = context.getResources().getDimensionPixelSize(R.dimen.article_stages_for_machine_detail_play_button_height);
                ptr.playNotSupervisedTag.icon.setVisibility(View.VISIBLE);
            } else {
                height = context.getResources().getDimensionPixelSize(R.dimen.article_stages_for_machine_detail_play_button_height_extendend);
                ptr.playNotSupervisedTag.icon.setVisibility(View.GONE);
            }
            // New layout params are applied on each bind because a recycled holder may carry the
            // other height.
            ptr.playTag.icon.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            ptr.playTag.icon.setVisibility(View.VISIBLE);
            ptr.operatorLayout.setVisibility(View.GONE);
        }

        // Update the menu button
        if (hasPlayButtons) {
            ptr.menuTag.icon.setVisibility(View.VISIBLE);
            // The menu's reasons always use readOnly false, unlike the play and join buttons.
            ptr.menuTag.entries = ActionBlockReason.buildFromArticeStage(al, s, true, false, session.settings.expertiseAreas.get());
            ptr.menuTag.refresh();
        } else {
            // A placeholder: the menu keeps its space but is not shown.
            ptr.menuTag.icon.setVisibility(View.INVISIBLE);
        }

        int resId = -1;
        if (al.completed) {
            resId = R.drawable.ic_storia_closing_request;
        } else {
            int rawStartId;
            switch (al.stageType) {
                case 0:
                    resId = R.drawable.ic_storia_todo;
                    break;
                case 1:
                    if (al.hasSupervision) {
                        rawStartId = R.drawable.ic_storia_play;
                    } else {
                        rawStartId = R.drawable.ic_state_play_not_by_user;
                    }
                    resId = rawStartId;
                    break;
                case 2:
                    resId = R.drawable.ic_storia_pause;
                    break;
                case 3:
                    resId = R.drawable.ic_storia_stop;
                    break;
                case 4:
                    resId = R.drawable.ic_storia_completa;
                    break;
            }
        }
			ptr.imageIcon.setImageResource(resId);

			boolean hasArticle = p.hasArticleField;
			boolean hasMainCode = p.hasIsCodeMainField;
			boolean hasArticleSecondary = p.hasArticleSecondary;
			boolean hasCommessa = p.hasProductionOrderField;
            boolean hasCommessaCodeOnly = p.hasProductionOrderCodeMain;
			boolean hasCliente = p.hasContactNameField;
			boolean hasOrderCode = p.hasOrderCodeField;
			boolean hasRifePrev = p.hasProductionOrderSecondary;
            boolean hasRife = p.hasCreatedByCodeField;
            boolean hasPlannedStart = p.hasPlannedStart;
            // Planned end needs both the view param and CompanyEnum.showPlannedEnd for the current
            // user id.
            boolean hasPlannedEnd = p.hasMinPlannedEnd && CompanyEnum.showPlannedEnd(session.getUserId());

			String title = null;
			String subtitle = null;

			// Title: group code for group rows, the code when the main-code flag is set, else the
			// description, falling back to the code when the description is empty.
			if (rowType == StageRowType.GROUP) {
				title = al.groupInfo.code;
			} else if (hasMainCode) {
				title = al.code;
			} else {
				if (!TextUtils.isEmpty(al.description)) {
					title = al.description;
				} else {
					title = al.code;
	    		}
			}
			// Set text
			ptr.warningText.setText(title);

			// The subtitle is the field not used as the title; with an empty description the title
			// falls back to the code and the subtitle is also the code, so the test below hides
			// it.
			if (rowType == StageRowType.GROUP) {
				subtitle = al.description;
			} else if (p.hasSecondaryField) {
				if (hasMainCode) {
					subtitle = al.description;
				} else {
	    			subtitle = al.code;
				}
			}
			if (!TextUtils.isEmpty(subtitle) && !subtitle.equals(title)) {
	    		timeView.setText(subtitle);
	    		timeView.setVisibility(View.VISIBLE);
			} else {
				timeView.setVisibility(View.GONE);
			}
            // Group rows never show article, order or production order blocks, whatever the view
            // params say.
            if (rowType == StageRowType.GROUP) {
                hasArticle = false;
                hasArticleSecondary = false;
                hasCommessa = false;
                hasRifePrev = false;
                hasOrderCode = false;
                hasCliente = false;
            }
			// Hide the article block when the stage has a single order and the production order is shown
            if (hasArticle && hasCommessa && al.stageInfo.articleId == al.stageInfo.productionOrder.productionOrderId)  {
                hasArticle = false;
            }
			stopView.setVisibility(hasArticle ? View.VISIBLE : View.GONE);
			// The order block appears when either the customer or the order code field is enabled.
			boolean hasOrderBlock = hasCliente || hasOrderCode;
			ptr.warningLayout.setVisibility(hasOrderBlock ? View.VISIBLE : View.GONE);
			ptr.menuButton.setVisibility(hasCommessa ? View.VISIBLE : View.GONE);
			// The shared divider appears when at least one of the three blocks is visible.
			ptr.badgeView.setVisibility(hasCommessa || hasOrderBlock || hasArticle ? View.VISIBLE : View.GONE);

			// The divider above the production order block needs both it and the order block; the
			// one below it needs the article block plus either other block.
			boolean oneAbove = hasCommessa && hasOrderBlock;
			boolean oneDown = hasArticle && (hasCommessa || hasOrderBlock);
			ptr.aboveProductionOrderDivider.setVisibility(oneAbove ? View.VISIBLE : View.GONE);
            ptr.playButton.setVisibility(oneDown ? View.VISIBLE : View.GONE);

			// Order rows are inflated into detailsContainer with the activity's inflater each time
			// the row is bound.
			if (hasOrderBlock) {
	    		LayoutInflater inflater = activity.getLayoutInflater();
	    		LavoriUtils.populateOrderRows(hasOrderCode, hasCliente,  p.hasContactColorField,
						al.stageInfo.productionOrder.orders, ptr.titleText, ptr.subtitleText, ptr.dateLabel,
	    				ptr.detailsContainer, inflater);
			}

			if (hasCommessa) {
                LavoriUtils.bindWorkRow(al.stageInfo.productionOrder, ptr.statusHelper, hasCommessaCodeOnly, hasRifePrev, hasRife,
                        hasPlannedStart, hasPlannedEnd);
			}
    		if (hasArticle) {
	    		// Example: article id equal to the production order id with no production order
	    		// block hides the article block; any difference, or a shown production order
	    		// block, binds it.
	    		if (al.stageInfo == null || al.stageInfo.articleId != al.stageInfo.productionOrder.productionOrderId || hasCommessa) {
	    		    LavoriUtils.bindOrderNames(al.stageInfo, ptr.stateHelper, p.hasArticleCodeMain, hasArticleSecondary, p.hasArticleCreatedByCodeField);
                    stopView.setVisibility(View.VISIBLE);
	    		} else {
	    			stopView.setVisibility(View.GONE);
	    		}
			}
    		// Group rows keep the processes label; non-group rows switch to the products label
    		// below.
    		int labelId = R.string.lavori_cardview_lavorazioni;
			String quantityString;
    		// QUANTITY
    		if (session.source != MesMode.DEFERRED_REPORT_INSERT) {

    			// Quantity rows are hidden for a startable stage with no hours recorded, unless it
    			// is a finished group; e.g. a plain row with totalHours 0 and notStartable false
    			// shows neither row.
    			if (!al.notStartable && al.totalHours.compareTo(BigDecimal.ZERO) <= 0 && (rowType != StageRowType.GROUP || !al.isFinished)) {
					noteRow.setVisibility(View.GONE);
					quantityRow.setVisibility(View.GONE);
    			} else {
                    // The remaining counter shows only for non-group rows with the local processed
                    // counter enabled.
                    if (session.settings.enableLocalProcessedCounter && rowType != StageRowType.GROUP) {
                        ptr.quantityText.setText(BigDecimalUtils.formatDecimal(al.remainingHours, null));
                        quantityRow.setVisibility(View.VISIBLE);
                    } else {
                        quantityRow.setVisibility(View.GONE);
                    }
                    if (rowType == StageRowType.GROUP) {
                        // Groups read "done / group quantity"; other rows read "unit done /
                        // ordered", e.g. unit 3 / 10 for 3 done of 10 ordered.
                        quantityString = BigDecimalUtils.formatDecimal(al.totalHours, null) + " / " + BigDecimalUtils.formatDecimal(al.groupInfo.quantity, null);
                    } else {
                        String orderQuantity = BigDecimalUtils.formatDecimal(al.stageInfo.quantity, null);
                        String doneQuantity = BigDecimalUtils.formatDecimal(al.totalHours, null);
                        quantityString = al.stageInfo.unit.textValue + " " + doneQuantity + " / " + orderQuantity;
                        labelId = R.string.lavori_cardview_prodotti;
                    }
    			    ptr.noteText.setText(labelId);
                    ptr.orderText.setText(quantityString);
                    noteRow.setVisibility(View.VISIBLE);
				}

    			// The scraps row is changed only when rejected quantities are enabled; it then
    			// shows only for non-group rows with doneHours above zero.
    			if (session.settings.rejectedQuantities) {
    				if (rowType != StageRowType.GROUP && al.doneHours.compareTo(BigDecimal.ZERO) > 0) {
    					String scrapsString = al.stageInfo.unit.textValue + " " + BigDecimalUtils.formatDecimal(al.doneHours, null);
    					ptr.dateText.setText(scrapsString);
    					dateRow.setVisibility(View.VISIBLE);
    				} else {
						dateRow.setVisibility(View.GONE);
					}
    			}
    		} else {
    			// In deferred report insert mode only the planned quantity is shown, in the view
    			// left visible by onCreateViewHolder; groups prefix it with the processes label.
    			if (rowType == StageRowType.GROUP) {
        			quantityString = MyApplication.appContext.getString(R.string.lavori_cardview_lavorazioni) + " "
        					+ BigDecimalUtils.formatDecimal(al.groupInfo.quantity, null);
	    		} else {
        			StageDetails details = al.stageInfo;
        			String unit = details.unit.textValue;
        			quantityString = unit + " " + BigDecimalUtils.formatDecimal(details.quantity, null);
	    		}
    			((TextView) ptr.itemView.findViewById(R.id.quantityTV)).setText(quantityString);
			}
            // A full bind always asks for a decoded image for the current position.
            updateImage(ptr, i, true);
			// FLAGS
			imageView.setBackgroundColor(al.currentUsers);
			// The external icon follows isPaused, the rework icon isLocked, and the grouped icon
			// the GROUPED row type.
			ptr.menuIcon.setVisibility(al.isPaused
					? View.VISIBLE
					: View.GONE);
			ptr.quizIcon.setVisibility(al.isLocked
					? View.VISIBLE
					: View.GONE);
			ptr.detailsIcon.setVisibility(rowType == StageRowType.GROUPED
					? View.VISIBLE
					: View.GONE);
			// Group rows also tint their header view with the same color.
			if (rowType == StageRowType.GROUP) {
				ptr.badgeContainer.setBackgroundColor(al.currentUsers);

    		}
    }

    static {
        DebugLog.makeLogTag("ArtStagesAdpt");
    }
}
