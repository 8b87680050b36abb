/*
 * Binds the article stage rows of a RecyclerView from a list held in LavoriActivity.LavoriState,
 * and the constructor picks one of three lists by topic. Each row's view type is the ordinal of
 * its SessionItem kind. bindViewHolder reads that ordinal back to tell group rows from stage rows,
 * then sets the action buttons, status icon, titles, date and order sections, quantities and
 * article image. Partial binds with ArticleImageEvent payloads redo only the image through
 * bindMachineButtons. Holders cache the stage detail id so onViewRecycled can release that stage's
 * image from the shared ImageCacheManager.
 */
package it.mimedex.iriday;

import unnamed.ViewInflater;
import androidx.recyclerview.widget.RecyclerView;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import unnamed.ArticleImage;
import unnamed.ArticleImageEvent;
import unnamed.CompanyEnum;
import unnamed.DebugLog;
import unnamed.EntityType;
import unnamed.GroupKind;
import unnamed.HolderContext;
import unnamed.ImageCacheManager;
import unnamed.ActionBlockReason;
import unnamed.ArticleStageFilter;
import unnamed.BlockingInfo;
import unnamed.JobRowViewHolder;
import unnamed.BigDecimalUtils;
import unnamed.SessionItem;
import unnamed.SessionSettings;
import unnamed.ShadowButtonStyle;
import unnamed.StageDetail;
import unnamed.EntityReference;
import unnamed.MesMode;

public final class ArticleStageAdapter extends RecyclerView.Adapter {

    static {
        DebugLog.makeLogTag("ArtStagesAdpt");
    }

    /**
     * Same list object as the chosen LavoriState list, so getItemCount and every bind see the
     * state's current contents; changes still need an adapter notification to show.
     */
    public final ArrayList items;
    public final LavoriActivity.LavoriState state;
    public final ReportCompletionListener listener;
    public final HolderContext touchHelper;
    public final ImageCacheManager stageCallbacks;
    public final EntityType topic;
    public final LavoriActivity activity;
    public final UserSession session;
    /**
     * True only when the session has an operator and its settings restrict to that operator. It
     * keeps a running stage on the button path in bindViewHolder and is passed on to
     * ActionBlockReason for play and change machine.
     */
    public final boolean restricted;

    public ArticleStageAdapter(EntityType topic, LavoriActivity activity, LavoriActivity.LavoriState acsh) {
        this.topic = topic;
        this.activity = activity;
        // Any topic other than the two group topics, ARTICLE_STAGES_FOR_MACHINE_DETAIL included,
        // uses articleStageItems.
        switch (topic) {
            case ARTICLE_STAGE_GROUP:
                this.items = acsh.stageGroupItems;
                break;
            case GROUPED_ARTICLE_STAGES:
                this.items = acsh.groupedStageItems;
                break;
            default:
                this.items = acsh.articleStageItems;
                break;
        }
        this.state = acsh;
        this.stageCallbacks = acsh.imageCache;
        this.session = acsh.session;
        this.restricted = this.session.operator != null && this.session.settings.restrictToOperator;
        // One listener and one HolderContext are built per adapter and handed to every holder
        // created in onCreateViewHolder.
        this.listener = new ReportCompletionListener(this);
        this.touchHelper = new HolderContext(this);
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        SessionItem item = (SessionItem) items.get(position);
        // The ordinal is turned back into a GroupKind in onCreateViewHolder and bindViewHolder, so
        // both sides depend on the same GroupKind constant order.
        return item.kind.ordinal();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
        JobRowViewHolder holder = (JobRowViewHolder) baseHolder;
        this.bindViewHolder(holder, position);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position, List payloads) {
        JobRowViewHolder holder = (JobRowViewHolder) baseHolder;
        if (payloads.isEmpty()) {
            this.bindViewHolder(holder, position);
        } else {
            SessionItem item = (SessionItem) this.items.get(position);
            ArticleStage artStage = item.stage;
            // The detail id is cached again before the image is redrawn, because
            // bindMachineButtons reads it for non-group rows.
            if (artStage.hasNoDetail()) {
                holder.cachedPosition = null;
            } else {
                holder.cachedPosition = artStage.detail.id;
            }
            for (Object payload : payloads) {
                ArticleImageEvent event = (ArticleImageEvent) payload;
                switch (event) {
                    case ARTICLE_IMAGE_DECODE:
                    case ARTICLE_IMAGE_GET:
                        // Skipped for stages without detail, because bindMachineButtons unboxes
                        // cachedPosition for non-group rows. DECODE asks the cache for a full
                        // decode, and GET only reads what the cache already holds.
                        if (!artStage.hasNoDetail()) {
                            boolean fullSize = event == ArticleImageEvent.ARTICLE_IMAGE_DECODE;
                            this.bindMachineButtons(holder, position, fullSize);
                        }
                        break;
                }
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates the same card layout; the kind only travels into the holder.
        GroupKind groupKind = GroupKind.values()[viewType];
        int layoutId = R.layout.fragment_lavori_article_stages_for_machine_detail_row_cardview;
        View view = ViewInflater.inflate(parent, layoutId, parent, false);

        return new JobRowViewHolder(view, groupKind, this.listener, this.touchHelper);
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder baseHolder) {
        JobRowViewHolder holder = (JobRowViewHolder) baseHolder;
        // A holder bound to a stage without detail has no cached id and no image to release.
        if (holder.cachedPosition != null) {
            int adapterPosition = holder.cachedPosition;
            int holderId = holder.getHolderPosition();
            this.stageCallbacks.releaseImage(adapterPosition, holderId);
        }
    }

    /**
     * Shows or hides the image area from the showImage flag of the
     * ARTICLE_STAGES_FOR_MACHINE_DETAIL topic settings, whatever topic this adapter serves. Group
     * rows pass a null image to LavoriUtils.bindArticleImage. Other rows look up the image by the
     * detail id in holder.cachedPosition, which must be set. fullSize picks decodeImage with the
     * row position over getImage.
     */
    public final void bindMachineButtons(JobRowViewHolder holder, int position, boolean fullSize) {
        SessionSettings settings = session.settings;
        EntityType imageTopic = EntityType.ARTICLE_STAGES_FOR_MACHINE_DETAIL;
        boolean showImage = settings.getTopicSettings(imageTopic).showImage;
        if (showImage) {
            holder.imageContainer.setVisibility(View.VISIBLE);
            final GroupKind groupKind = GroupKind.values()[holder.itemViewType];
            final boolean grouped = groupKind == GroupKind.GROUP;
            ArticleImage canvas;
            if (!grouped) {
                int articleStagePosition = holder.cachedPosition;
                canvas = fullSize
                        ? this.stageCallbacks.decodeImage(articleStagePosition, position)
                        : this.stageCallbacks.getImage(articleStagePosition);
            } else {
                canvas = null;
            }
            LavoriUtils.bindArticleImage(grouped, canvas, holder.articleImage, holder.articleImageProgress,
                    holder.articleImageFrame, imageTopic);
        } else {
            holder.imageContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Fully binds one row. The state's selected machine must be set, since its id keys
     * machineStates. The BlockingInfo found there, which may be null, decides which of play,
     * change machine and menu are offered.
     */
    public final void bindViewHolder(JobRowViewHolder holder, int position) {

        // Layouts
        final GroupKind[] groupKinds = GroupKind.values();
        final GroupKind kind = groupKinds[holder.itemViewType];
        final boolean grouped = kind == GroupKind.GROUP;
        final View unit = holder.secondaryQuantityRow;
        final View total = holder.quantityRow;
        final CardViewCustom row = holder.cardView;
        final View captions = holder.workedQuantityRow;
        final View info = holder.orderInfoRow;
        final TextView title = holder.subtitleText;
        final View running = holder.runningView;
        final ShadowButtonStyle menu = holder.menuButton;
        final ShadowButtonStyle playPause = holder.playButton;
        final ShadowButtonStyle changeMachine = holder.machineChangeButton;

        // Model
        SessionItem item = (SessionItem) items.get(position);
        ArticleStage current = item.stage;
        BlockingInfo lastBlocker = (BlockingInfo) state.machineStates.get(state.selectedMachine.id);
        boolean noDetail = current.hasNoDetail();
        HashSet filters = current.restrictions;
        // The detail id is cached here so bindMachineButtons and onViewRecycled can find the
        // image.
        if (noDetail) {
            holder.cachedPosition = null;
        } else {
            holder.cachedPosition = current.detail.id;
        }

        // Row
        row.setClickable(session.mode == MesMode.DEFERRED_REPORT_INSERT || grouped);
        EntityReference articleStagesRef = session.settings.getTopicSettings(EntityType.ARTICLE_STAGES_FOR_MACHINE_DETAIL);
        row.setSynchronized(current.isSynchronized);
        final boolean hasBlocker = lastBlocker != null;
        final View playView = playPause.view;
        final View changeMachineView = changeMachine.view;
        playView.setTag(playPause);
        changeMachineView.setTag(changeMachine);
        menu.view.setTag(menu);
        final Object labour = state.activeStages.get(current.stageId);
        // A stage listed in activeStages shows the running view instead of buttons. If it carries
        // a USER_ROLES or TARGET_USER restriction, or the adapter is restricted, it takes the
        // button path below instead.
        if (labour != null && !filters.contains(ArticleStageFilter.USER_ROLES) && !restricted
                && !filters.contains(ArticleStageFilter.TARGET_USER)) {
            changeMachineView.setVisibility(View.GONE);
            playView.setVisibility(View.GONE);
            running.setVisibility(View.VISIBLE);
            running.setEnabled(true);
        } else {
            final boolean enablePlay;
            final boolean enableChangeMachine;
            // Play is enabled only when the machine's blocker has no running and no paused stages.
            // Change machine also needs that blocker to be non-exclusive. Example: an exclusive
            // blocker with both lists empty enables play, hides change machine and gives play the
            // extended height.
            if (lastBlocker != null && lastBlocker.runningStages.isEmpty() && lastBlocker.pausedStages.isEmpty()) {
                enableChangeMachine = !lastBlocker.exclusive;
                enablePlay = true;
            } else {
                enablePlay = false;
                enableChangeMachine = false;
            }
            // Change machine is visible whenever the blocker is non-exclusive, so it can be shown
            // but disabled while stages run or are paused.
            final boolean showChangeMachine = lastBlocker != null && !lastBlocker.exclusive;
            if (enablePlay) {
                playView.setEnabled(true);
                // The action is rebuilt only when the button is enabled; refresh redraws the
                // button in both cases.
                playPause.action = ActionBlockReason.buildFromArticeStage(current, lastBlocker, true, restricted,
                        session.settings.preferences.getValue());
            } else {
                playView.setEnabled(false);
            }
            playPause.refresh();
            Context context = changeMachineView.getContext();
            int width = context.getResources()
                    .getDimensionPixelSize(R.dimen.article_stages_for_machine_detail_play_button_width);
            int height;
            // When change machine is shown, both buttons use the normal height; otherwise play
            // takes the extended height on its own.
            if (showChangeMachine) {
                if (enableChangeMachine) {
                    changeMachineView.setEnabled(true);
                    changeMachine.action = ActionBlockReason.buildFromArticeStage(current, lastBlocker, false, restricted,
                            session.settings.preferences.getValue());
                } else {
                    changeMachineView.setEnabled(false);
                }
                changeMachine.refresh();
                height = context.getResources()
                        .getDimensionPixelSize(R.dimen.article_stages_for_machine_detail_play_button_height);
                changeMachineView.setVisibility(View.VISIBLE);
            } else {
                height = context.getResources()
                        .getDimensionPixelSize(R.dimen.article_stages_for_machine_detail_play_button_height_extendend);
                changeMachineView.setVisibility(View.GONE);
            }
            playView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            playView.setVisibility(View.VISIBLE);
            running.setVisibility(View.GONE);
        }
        // The menu needs a blocker. Its action is built with the restricted flag passed as false,
        // unlike play and change machine.
        if (hasBlocker) {
            menu.disabled = false;
            menu.action = ActionBlockReason.buildFromArticeStage(current, lastBlocker, true, false,
                    session.settings.preferences.getValue());
            menu.refresh();
        } else {
            menu.disabled = true;
        }

        // Status icon
        int resId;
        // A closing request overrides the status. Status codes 0 to 4 each pick an icon, code 1
        // splits on startedByUser, and any other code leaves resId at -1.
        if (current.closingRequested) {
            resId = R.drawable.ic_storia_closing_request;
        } else {
            switch (current.status) {
                case 0:
                    resId = R.drawable.ic_storia_todo;
                    break;
                case 1:
                    resId = current.startedByUser ? R.drawable.ic_storia_play : R.drawable.ic_state_play_not_by_user;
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
                default:
                    resId = -1;
                    break;
            }
        }
        holder.statusIcon.setImageResource(resId);

        // Texts
        boolean orderRow = articleStagesRef.orderRow;
        final boolean orderDate = articleStagesRef.orderDate;
        boolean stageDate = articleStagesRef.stageDate;
        boolean plannedStart = articleStagesRef.plannedStart;
        boolean restrictToPlannedStart = articleStagesRef.restrictToPlannedStart;
        boolean expectedEnd = articleStagesRef.expectedEnd;
        boolean requiredEnd = articleStagesRef.requiredEnd;
        final String label1;
        // Title and subtitle swap names. Without orderDate, a non-empty secondaryName is the title
        // and, if stageNumber is set, primaryName is the subtitle; with orderDate the roles
        // reverse. Group rows use the group title and secondaryName. Example: orderDate off and an
        // empty secondaryName give primaryName for both, so the check below hides the subtitle.
        if (grouped) {
            label1 = (String) current.groupInfo.title;
        } else {
            if (!orderDate && !TextUtils.isEmpty(current.secondaryName)) {
                label1 = current.secondaryName;
            } else {
                label1 = current.primaryName;
            }
        }
        holder.titleText.setText(label1);
        final String text2;
        if (grouped) {
            text2 = current.secondaryName;
        } else if (articleStagesRef.stageNumber) {
            if (orderDate) {
                text2 = current.secondaryName;
            } else {
                text2 = current.primaryName;
            }
        } else {
            text2 = null;
        }
        // Hidden when empty or equal to the title, so the same name is never shown twice.
        if (TextUtils.isEmpty(text2) || text2.equals(label1)) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(text2);
            title.setVisibility(View.VISIBLE);
        }
        // Group rows show no order, date or planned sections.
        if (grouped) {
            orderRow = false;
            stageDate = false;
            plannedStart = false;
            restrictToPlannedStart = false;
            requiredEnd = false;
            expectedEnd = false;
        }
        // An internal detail loses the order row here when planned start is on. The orderRow block
        // below hides it when planned start is off, so an internal detail never shows order info.
        if (orderRow && plannedStart && current.detail != null && current.detail.isInternal()) {
            orderRow = false;
        }
        info.setVisibility(orderRow ? View.VISIBLE : View.GONE);
        // The end dates row appears if either end flag is set. The container appears if any of the
        // three sections does, and each separator only appears between two visible sections.
        boolean showDates = expectedEnd || requiredEnd;
        holder.endDatesRow.setVisibility(showDates ? View.VISIBLE : View.GONE);
        holder.plannedDatesRow.setVisibility(plannedStart ? View.VISIBLE : View.GONE);
        holder.datesContainer.setVisibility((plannedStart || showDates || orderRow) ? View.VISIBLE : View.GONE);
        boolean showPlanned = plannedStart && showDates;
        boolean showCustomerLabel = orderRow && (plannedStart || showDates);
        holder.plannedDatesSeparator.setVisibility(showPlanned ? View.VISIBLE : View.GONE);
        holder.orderInfoSeparator.setVisibility(showCustomerLabel ? View.VISIBLE : View.GONE);

        // These date binds read current.detail.dates, so a non-group stage with a date flag set is
        // expected to have a detail.
        if (showDates) {
            LavoriUtils.bindCustomerOrders(requiredEnd, expectedEnd, current.detail.dates.deliveryDate,
                    holder.requiredEndLabel, holder.requiredEndText, holder.expectedEndLabel, holder.expectedEndText,
                    this.activity.getLayoutInflater());
        }
        if (plannedStart) {
            LavoriUtils.bindStageDates(current.detail.dates, holder.plannedDatesContainer, articleStagesRef.articleNumber,
                    restrictToPlannedStart, articleStagesRef.plannedEnd, articleStagesRef.plannedEndTime,
                    articleStagesRef.plannedEndLabels && CompanyEnum.showPlannedEnd(session.getCompany()));
        }
        if (orderRow) {
            StageDetail detail = current.detail;
            if (detail != null && detail.isInternal() && !plannedStart) {
                info.setVisibility(View.GONE);
            } else {
                LavoriUtils.bindStageTexts(current.detail, holder.orderInfoContainer, articleStagesRef.orderNumber,
                        stageDate, articleStagesRef.colors);
                info.setVisibility(View.VISIBLE);
            }
        }

        // Quantities
        int labelRes = R.string.lavori_cardview_lavorazioni;
        // Outside deferred report insert mode, the progress table is filled and the method returns
        // early; the code after that return serves deferred mode only.
        if (session.mode != MesMode.DEFERRED_REPORT_INSERT) {
            // Rows with no work, no processed quantity above zero and, for group rows, no group
            // work hide both the total row and the worked row.
            if (!current.hasWork && current.processedQuantity.compareTo(BigDecimal.ZERO) <= 0
                    && (!grouped || !current.hasGroupWork)) {
                total.setVisibility(View.GONE);
                captions.setVisibility(View.GONE);
            } else {
                if (session.settings.showWorkedQuantity && !grouped) {
                    holder.workedQuantityText.setText(BigDecimalUtils.formatDecimal(current.workedQuantity, null));
                    captions.setVisibility(View.VISIBLE);
                } else {
                    captions.setVisibility(View.GONE);
                }
                String totQty;
                // Group rows show processed over the group quantity under the default label. Stage
                // rows show the unit symbol, then processed over planned, under the products
                // label. Example: processed 3 and planned 10 give the symbol, a space, then 3 / 10
                // as formatted by BigDecimalUtils.
                if (grouped) {
                    totQty = BigDecimalUtils.formatDecimal(current.processedQuantity, null) + " / "
                            + BigDecimalUtils.formatDecimal((BigDecimal) current.groupInfo.quantity, null);
                } else {
                    String planned = BigDecimalUtils.formatDecimal(current.detail.plannedQuantity, null);
                    String processed = BigDecimalUtils.formatDecimal(current.processedQuantity, null);
                    totQty = current.detail.unitOfMeasure.symbol + " " + processed + " / " + planned;
                    labelRes = R.string.lavori_cardview_prodotti;
                }
                holder.quantityLabel.setText(labelRes);
                holder.quantityText.setText(totQty);
                total.setVisibility(View.VISIBLE);
            }

            if (session.settings.showSecondaryQuantity) {
                // A secondary quantity appears only on non-group rows with a value above zero,
                // prefixed by the detail's unit symbol.
                if (!grouped && current.secondaryQuantity.compareTo(BigDecimal.ZERO) > 0) {
                    String secondary = current.detail.unitOfMeasure.symbol + " "
                            + BigDecimalUtils.formatDecimal(current.secondaryQuantity, null);
                    holder.secondaryQuantityText.setText(secondary);
                    unit.setVisibility(View.VISIBLE);
                } else {
                    unit.setVisibility(View.GONE);
                }
            }
            // Only group rows or stages with a detail get an image, which matches the non-null
            // cachedPosition that bindMachineButtons needs. Passing true asks for a decoded image.
            if (grouped || !noDetail) {
                this.bindMachineButtons(holder, position, true);
            }
            holder.colorBar.setBackgroundColor(current.color);
            holder.firstFlagIcon.setVisibility(current.firstFlag ? View.VISIBLE : View.GONE);
            holder.secondFlagIcon.setVisibility(current.secondFlag ? View.VISIBLE : View.GONE);
            // The grouped icon marks rows of kind GROUPED, a kind separate from the GROUP header
            // rows tested by the grouped flag.
            holder.groupedIcon.setVisibility(kind == GroupKind.GROUPED ? View.VISIBLE : View.GONE);
            if (grouped) {
                holder.groupHeader.setBackgroundColor(current.color);
            }
            return;
        }
        // rows in deferred report insert mode show the planned quantity alone, in place of the progress table
        String quantity;
        // Group rows show the default label and the group quantity; stage rows show the unit
        // symbol and the planned quantity. These views are looked up by id on each bind rather
        // than through holder fields.
        if (grouped) {
            quantity = MyApplication.appContext.getString(R.string.lavori_cardview_lavorazioni) + " "
                    + BigDecimalUtils.formatDecimal((BigDecimal) current.groupInfo.quantity, null);
        } else {
            StageDetail detail = current.detail;
            String unitSymbol = detail.unitOfMeasure.symbol;
            quantity = unitSymbol + " " + BigDecimalUtils.formatDecimal(detail.plannedQuantity, null);
        }
        TextView quantityView = holder.itemView.findViewById(R.id.quantityTV);
        quantityView.setText(quantity);
        quantityView.setVisibility(View.VISIBLE);
        holder.itemView.findViewById(R.id.progressoTL).setVisibility(View.GONE);
    }
}
