/*
 * Shows one of three article stage lists in a RecyclerView and binds each row's action button,
 * texts, detail areas, quantities and article image from the shared session settings. The
 * constructor picks the list from LavoriState by stageKind and keeps that list object itself. The
 * view type of each position is the ordinal of its item's GroupKind key, and onCreateViewHolder
 * turns it back into a holder. A full bind goes through bindRow, while a bind with payloads only
 * refreshes the image through bindStageButton. WorkViewHolder.boundPosition carries the row's
 * stage detail id, or null for groups, from binding to image requests and to the cancel in
 * onViewRecycled.
 */
package it.mimedex.iriday;

import unnamed.ViewInflater;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import unnamed.ArticleImageEvent;
import unnamed.CachedImage;
import unnamed.CompanyEnum;
import unnamed.DebugLog;
import unnamed.EntityReference;
import unnamed.EntityType;
import unnamed.GroupKind;
import unnamed.ImageCacheManager;
import unnamed.MesMode;
import unnamed.NavigationPath;
import unnamed.BigDecimalUtils;
import unnamed.PreferenceChangeListener;
import unnamed.SessionItem;
import unnamed.SortableItem;
import unnamed.WorkViewHolder;

/**
 * Adapter to manage the lists of article stages, article stage groups or grouped
 * article stages. Since this adapter is used with three different lists some of
 * the operations need to be adapted - in particular on row binding.
 */
public final class ArtStagesAdapter extends RecyclerView.Adapter {
    static {
        // Runs once when the class loads; the returned tag is not stored anywhere.
        DebugLog.makeLogTag("ArtStagesAdpt");
    }

    public final LavoriActivity activity;
    public final ImageCacheManager imageCache;
    public final ArticleStageActionHandler rowListener;
    public final PreferenceChangeListener actionListener;
    /**
     * Chooses the source list in the constructor, and in bindRow decides whether the grouped-list
     * drawables are used.
     */
    public final EntityType stageKind;
    public final UserSession settings;
    /**
     * Code of the last response, or null when the state has none; bindRow looks for it among each
     * stage's supervisors.
     */
    public final Integer machineId;
    /**
     * After construction this is the state's own list object, not a copy, so the adapter counts
     * and binds whatever that state list holds at the time.
     */
    public ArrayList items = new ArrayList();

    public ArtStagesAdapter(EntityType stageKind, LavoriActivity activity, LavoriActivity.LavoriState state) {
        this.stageKind = stageKind;
        this.activity = activity;
        // Only ARTICLE_STAGE_GROUP and GROUPED_ARTICLE_STAGES have their own lists; every other
        // kind falls back to the plain article stages.
        switch (stageKind) {
            case ARTICLE_STAGE_GROUP:
                items = state.articleStageGroups;
                break;
            case GROUPED_ARTICLE_STAGES:
                items = state.groupedArticleStages;
                break;
            default:
                items = state.articleStages;
        }
        machineId = state.lastResponse == null ? null : state.lastResponse.code;
        imageCache = state.imageCache;
        settings = state.settings;
        rowListener = new ArticleStageActionHandler(this);
        actionListener = new PreferenceChangeListener(this);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // onCreateViewHolder maps this back with GroupKind.values()[viewType], so both sides
        // depend on the same enum order.
        return ((SessionItem) items.get(position)).key.ordinal();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((WorkViewHolder) holder, position);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        WorkViewHolder h = (WorkViewHolder) holder;
        // If we have payloads bind only the article image (which may
        // or may not have changed).
        if (!payloads.isEmpty()) {
            // boundPosition is refreshed before the image is bound, because bindStageButton reads
            // the stage id from it; group rows store null.
            ArticleStage e = ((SessionItem) items.get(position)).entry;
            h.boundPosition = e.stageType == ArticleStageType.GROUP ? null : e.stageDetail.id;
            for (Object eventObj : payloads) {
                boolean isGet = false;
                // ARTICLE_IMAGE_GET sets isGet and then falls through into the decode case. A GET
                // event therefore binds with requestImage false, using the cache entry only, while
                // a DECODE event binds with requestImage true. Each payload in the list triggers
                // its own bind.
                switch ((ArticleImageEvent) eventObj) {
                    case ARTICLE_IMAGE_GET:
                        isGet = true;
                    case ARTICLE_IMAGE_DECODE:
                        bindStageButton(h, position, !isGet);
                        break;
                }
            }
        } else {
            // An empty payload list means a full rebind of the row.
            bindRow(h, position);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final GroupKind kind = GroupKind.values()[viewType];

        // Every view type inflates the same card layout; only the kind passed to WorkViewHolder
        // differs between types.
        final View rowView = ViewInflater.inflate(parent, R.layout.fragment_lavori_article_stages_row_cardview, parent, false);
        final MesMode mode = settings.sessionContext;
        // Mode and contact-layout flag are read from the settings at the moment each holder is
        // created.
        return new WorkViewHolder(rowView, kind, rowListener, actionListener, mode, settings.useContactLayout);
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        WorkViewHolder h = (WorkViewHolder) holder;
        // Group rows keep a null boundPosition and bindStageButton never asks the cache for them,
        // so only stage rows have a load to cancel.
        if (h.boundPosition != null) {
            int stageId = h.boundPosition;
            int position = h.b();

            // Cancels the pending load for the stage id this holder was last bound to.
            imageCache.cancelLoad(stageId, position);
        }
    }

    /**
     * Binds the article image area of the row.
     *
     * @param requestImage if false does not request the image if not in cache
     */
    public final void bindStageButton(WorkViewHolder h, int position, boolean requestImage) {
        // The ARTICLE_STAGES reference alone decides, for all three lists, whether the image area
        // is shown.
        final EntityReference articleReference = settings.settings.getReference(EntityType.ARTICLE_STAGES);
        // The kind comes from the holder, not the item, so it matches the view type the holder was
        // created for.
        final boolean isGroup = GroupKind.values()[h.kind] == GroupKind.GROUP;

        if (articleReference.enabled) {
            h.imageLayout.setVisibility(View.VISIBLE);

            CachedImage cachedImage = null;
            // Group rows have no stage detail id, so they hand a null image to bindArticleImage
            // with isGroup true.
            if (!isGroup) {
                Integer entityId = h.boundPosition;
                // Full binds use getImage and GET payloads use getEntry, both keyed by the stage
                // id held in boundPosition.
                cachedImage = requestImage ?
                        imageCache.getImage(entityId, position)
                        : imageCache.getEntry(entityId);
            }

            LavoriUtils.bindArticleImage(isGroup, cachedImage, h.imageView, h.imageStateView, h.imageProgress, EntityType.ARTICLE_STAGES);
        } else {
            h.imageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Binds a whole row: action button, texts, detail areas, quantities and article image.
     */
    public final void bindRow(final WorkViewHolder h, int position) {
        final GroupKind kind = GroupKind.values()[h.kind];
        final View scrapRow = h.scrapRow;
        final View productsRow = h.productsRow;
        final TextView mainFieldView = h.mainFieldView;
        final View counterRow = h.counterRow;
        final View ordersRow = h.ordersRow;
        final TextView secondLevelText = h.secondaryFieldText;
        final ImageView actionImage = h.actionImage;

        ArticleStage articleStage = ((SessionItem) items.get(position)).entry;

        // Stored before anything else is bound, because bindStageButton at the end of this method
        // and onViewRecycled both read it.
        h.boundPosition = articleStage.stageType == ArticleStageType.GROUP ? null : articleStage.stageDetail.id;

        // Action button handling - dependent on the current mode
        final MesMode mode = settings.sessionContext;
        // Stage cards can be tapped only in DEFERRED_REPORT_INSERT, while group cards are
        // clickable in every mode. normalMode is always the opposite of canAddToReport.
        final boolean canAddToReport = (mode == MesMode.DEFERRED_REPORT_INSERT);
        h.rowCard.setClickable(canAddToReport || kind == GroupKind.GROUP);
        final boolean normalMode = mode != MesMode.DEFERRED_REPORT_INSERT;
        final EntityReference articleStageReference = settings.settings.getReference(EntityType.ARTICLE_STAGES);

        if (normalMode) {
            actionImage.setVisibility(View.VISIBLE);
            final boolean isGrouped = stageKind == EntityType.GROUPED_ARTICLE_STAGES;
            // A completed stage wins over its phase; in the grouped list it always shows the
            // disabled completion drawable.
            if (articleStage.completed) {
                // completion requested
                actionImage.setBackgroundResource(
                        isGrouped ?
                                R.drawable.lavori_button_complete_disabled
                                : R.drawable.lavori_button_completion_request);
            } else {
                // Phases 0, 2 and 3 choose the plain drawable only outside the grouped list and
                // when the stage is not joinable or is in use by another. For example, a joinable
                // stage that nobody else is using gets the not_startable variant. Phase values not
                // listed here leave the background as it was.
                switch (articleStage.phase) {
                    case 0:
                        actionImage.setBackgroundResource((!isGrouped && (!articleStage.joinable || articleStage.inUseByOther)) ?
                                R.drawable.lavori_button_todo : R.drawable.lavori_button_todo_not_startable);
                        break;
                    case 1:
                        if (isGrouped) {
                            actionImage.setBackgroundResource(R.drawable.lavori_button_play_not_startable);
                        } else {
                            // by ordinal of the stage state
                            switch (articleStage.stageState.ordinal()) {
                                case 4:
                                case 5:
                                case 6:
                                    actionImage.setBackgroundResource(R.drawable.lavori_button_play_not_startable);
                                    break;
                                case 1:
                                case 3:
                                    if (activity.navigation.mode == NavigationPath.DEFAULT || articleStage.supervisors.contains(machineId)) {
                                        actionImage.setBackgroundResource(R.drawable.lavori_button_play_only_grouped);
                                    } else {
                                        actionImage.setBackgroundResource(R.drawable.lavori_button_join);
                                    }
                                    break;
                                case 0:
                                case 2:
                                    if (activity.navigation.mode == NavigationPath.DEFAULT || articleStage.supervisors.contains(machineId)) {
                                        actionImage.setBackgroundResource(R.drawable.lavori_button_play);
                                    } else {
                                        actionImage.setBackgroundResource(R.drawable.lavori_button_join);
                                    }
                                    break;
                                case 7:
                                case 8:
                                case 9:
                                    actionImage.setBackgroundResource(R.drawable.lavori_button_join);
                                    break;
                            }
                        }
                        break;
                    case 2:
                        actionImage.setBackgroundResource((!isGrouped && (!articleStage.joinable || articleStage.inUseByOther)) ? R.drawable.lavori_button_pause : R.drawable.lavori_button_pause_not_startable);
                        break;
                    case 4:
                        actionImage.setBackgroundResource(isGrouped ? R.drawable.lavori_button_complete_disabled : R.drawable.lavori_button_complete);
                        break;
                    case 3:
                        actionImage.setBackgroundResource((!isGrouped && (!articleStage.joinable || articleStage.inUseByOther)) ? R.drawable.lavori_button_stop : R.drawable.lavori_button_stop_not_startable);
                        break;
                }
            }
            // Only normal mode passes the initialized flag to the card; in deferred mode
            // setSynchronized is not called.
            h.rowCard.setSynchronized(articleStage.initialized);
        } else { // DEFERRED mode
            actionImage.setVisibility(View.GONE);
        }

        h.statusImage.setVisibility(View.GONE);

        // These are mutable local copies, so the group branch below can turn showProductionOrder
        // and showStageDetails off for this row without touching the reference.
        boolean showStageDetails = articleStageReference.showOrderRow;
        // This flag comes from preferName. When it is true, the article name leads as primary text
        // and the stage name becomes the subtitle.
        boolean showCustomersOrders = articleStageReference.preferName;
        boolean showArticle = articleStageReference.showArticle;
        boolean showProductionOrder = articleStageReference.showPlanning;
        boolean showTimesProduction = articleStageReference.showTimes;
        boolean showCustomerOrderDetails = articleStageReference.showCustomerOrders;
        boolean showContact = articleStageReference.showContacts;

        // The contact layout shows the first info row, or empty contact texts when the stage has
        // no rows; group rows have no stage detail and use the standard binding below.
        if (settings.useContactLayout && kind != GroupKind.GROUP) {
            final List rows = articleStage.stageDetail.info.rows;
            // Only the first info row feeds the contact texts; an empty list gives empty strings.
            SortableItem contact = rows.isEmpty() ? null : (SortableItem) rows.get(0);

            h.contactNameText.setText(contact == null ? "" : contact.itemMetadata.name);
            h.orderGroupCodeText.setText(contact == null ? "" : contact.subtitle);
            mainFieldView.setText(articleStage.stageDetail.description);
        } else {
            final boolean isGroup = kind == GroupKind.GROUP;

            // Primary text.
            String primaryText;
            if (isGroup) {
                primaryText = articleStage.groupInfo.title;
            } else if (!showCustomersOrders && !TextUtils.isEmpty(articleStage.stageName)) {
                primaryText = articleStage.stageName;
            } else {
                primaryText = articleStage.articleName;
            }
            mainFieldView.setText(primaryText);

            // Secondary text.
            String secondaryText;
            if (isGroup) {
                secondaryText = articleStage.stageName;
            } else if (articleStageReference.showSubtitle) {
                secondaryText = showCustomersOrders ? articleStage.stageName : articleStage.articleName;
            } else {
                secondaryText = null;
            }

            // The subtitle is hidden when it is empty or equal to the primary text, so a group
            // whose title equals its stage name shows a single line.
            if (!TextUtils.isEmpty(secondaryText) && !secondaryText.equals(primaryText)) {
                secondLevelText.setText(secondaryText);
                secondLevelText.setVisibility(View.VISIBLE);
            } else {
                secondLevelText.setVisibility(View.GONE);
            }

            final boolean showOrderDetails;
            final boolean showDetails;
            final boolean showTimes;
            final boolean showCustomerOrdersActual;
            final boolean showContactActual;

            // Group rows switch every detail area off, which also hides all three dividers below.
            if (isGroup) {
                showDetails = false;
                showTimes = false;
                showOrderDetails = false;
                showCustomerOrdersActual = false;
                showContactActual = false;
                showProductionOrder = false;
                showStageDetails = false;
            } else {
                showDetails = showArticle;
                showTimes = showTimesProduction;
                showOrderDetails = showCustomerOrderDetails;
                showCustomerOrdersActual = showCustomerOrderDetails;
                showContactActual = showContact;
            }
            // A closed stage with both areas enabled keeps only the production dates.
            if (showStageDetails && showProductionOrder && articleStage.stageDetail.isClosed()) {
                // The article has been completed and only dates show be shown
                showStageDetails = false;
            }
            ordersRow.setVisibility(showStageDetails ? View.VISIBLE : View.GONE);

            h.ordersContainer.setVisibility((showOrderDetails || showContactActual) ? View.VISIBLE : View.GONE);
            h.productionOrderRow.setVisibility(showProductionOrder ? View.VISIBLE : View.GONE);

            // Example: production dates and stage details on, orders and contacts off. dividerView
            // and underOrderDivider are visible and aboveOrderDivider is gone.
            h.dividerView.setVisibility(showProductionOrder || (showOrderDetails || showContactActual) || showStageDetails ? View.VISIBLE : View.GONE);
            h.aboveOrderDivider.setVisibility(showProductionOrder && (showOrderDetails || showContactActual) ? View.VISIBLE : View.GONE);
            h.underOrderDivider.setVisibility(showStageDetails && (showProductionOrder || showOrderDetails || showContactActual) ? View.VISIBLE : View.GONE);

            // Bind Orders and Contacts.
            if (showContactActual || showCustomerOrdersActual) {
                // Reached only for stage rows, since the group branch forced both flags to false.
                LavoriUtils.bindCustomerOrders(
                        showContactActual, showCustomerOrdersActual,
                        articleStage.stageDetail.info.rows, h.orderFirstText,
                        h.orderSecondText, h.ordersLabelText,
                        h.ordersValueLayout, activity.getLayoutInflater());
            }

            // Production order dates area.
            if (showProductionOrder) {
                // Production dates.
                LavoriUtils.bindStageDates(
                        articleStage.stageDetail.info, h.productionOrderHolder,
                        articleStageReference.startDate, showTimes,
                        articleStageReference.endDate,
                        articleStageReference.durationDate,
                        articleStageReference.showPlannedEnd && CompanyEnum.showPlannedEnd(settings.getCompany()));
            }

            // Production order details area.
            if (showStageDetails) {
                // A closed stage can only get here when production dates are off, because the
                // check above already cleared showStageDetails when both were on; such a row is
                // hidden.
                if (articleStage.stageDetail != null && articleStage.stageDetail.isClosed() && !showProductionOrder) {
                    // The article has been completed. No need to show it.
                    ordersRow.setVisibility(View.GONE);
                } else {
                    LavoriUtils.bindStageTexts(
                            articleStage.stageDetail,
                            h.articleHolder,
                            articleStageReference.showStageDetail,
                            showDetails,
                            articleStageReference.showNotes);
                    // Set to visible again because the closed-stage branch of another row may have
                    // hidden this recycled view.
                    ordersRow.setVisibility(View.VISIBLE);
                }
            }
        }

        // Rows layout visibility.
        int productsString = R.string.lavori_cardview_lavorazioni;

        if (normalMode) {
            final boolean isGroup = kind == GroupKind.GROUP;
            // && binds tighter than ||, so any row shows quantities when it is notStartable or has
            // produced more than zero, while a group also shows them once it has started.
            if (articleStage.notStartable || articleStage.producedQty.compareTo(BigDecimal.ZERO) > 0 || isGroup && articleStage.started) {
                // The counter only appears on stage rows, and only with showCounter on.
                if (settings.settings.showCounter && !isGroup) {
                    final String text = BigDecimalUtils.formatDecimal(articleStage.totalQty, null);
                    h.counterText.setText(text);
                    counterRow.setVisibility(View.VISIBLE);
                } else {
                    counterRow.setVisibility(View.GONE);
                }

                final String text;
                if (isGroup) {
                    text =
                            BigDecimalUtils.formatDecimal(articleStage.producedQty, null) +
                                    " / " +
                                    BigDecimalUtils.formatDecimal(articleStage.groupInfo.total, null);
                } else {
                    final String producedQty = BigDecimalUtils.formatDecimal(articleStage.producedQty, null);
                    final String plannedQty = BigDecimalUtils.formatDecimal(articleStage.stageDetail.plannedQty, null);
                    // Example: unit code "pz" with formatted quantities "3" and "10" gives "pz 3 /
                    // 10". Only stage rows switch the label to the products string.
                    text = articleStage.stageDetail.unit.code + ' ' + producedQty + " / " + plannedQty;
                    productsString = R.string.lavori_cardview_prodotti;
                }

                h.productsLabel.setText(productsString);
                h.productsText.setText(text);
                productsRow.setVisibility(View.VISIBLE);
            } else {
                // With no quantities to show, both the products row and the counter row are
                // hidden.
                productsRow.setVisibility(View.GONE);
                counterRow.setVisibility(View.GONE);
            }

            // The scrap row needs showScrap, a stage row and a scrap quantity above zero; zero
            // hides it.
            if (settings.settings.showScrap && !isGroup && articleStage.scrapQty.compareTo(BigDecimal.ZERO) > 0) {
                String scrapCode = articleStage.stageDetail.unit.code;
                String text = scrapCode + ' ' + BigDecimalUtils.formatDecimal(articleStage.scrapQty, null);
                h.scrapText.setText(text);
                scrapRow.setVisibility(View.VISIBLE);
            } else {
                scrapRow.setVisibility(View.GONE);
            }
        } else {
            // Deferred mode shows only the planned amount. Groups show the initial lavorazioni
            // label plus the group total, and stage rows show the unit code plus plannedQty.
            final boolean isGroup = kind == GroupKind.GROUP;
            final String planned =
                    isGroup ?
                            MyApplication.appContext.getString(productsString) + ' '
                                    + BigDecimalUtils.formatDecimal(articleStage.groupInfo.total, null)
                                    : articleStage.stageDetail.unit.code + ' '
                                    + BigDecimalUtils.formatDecimal(articleStage.stageDetail.plannedQty, null);
            h.quantityText.setText(planned);
        }

        // Article image.
        bindStageButton(h, position, true);

        // The stage color always fills the details view.
        final int stageColor = articleStage.color;
        h.detailsView.setBackgroundColor(stageColor);
        h.externalImage.setVisibility(articleStage.urgent ? View.VISIBLE : View.GONE);
        h.reworkImage.setVisibility(articleStage.hidden ? View.VISIBLE : View.GONE);

        h.groupedImage.setVisibility(kind == GroupKind.GROUPED ? View.VISIBLE : View.GONE);

        // Holders are reused only within the same view type, so a group holder painted here is
        // never rebound as a stage row.
        if (kind == GroupKind.GROUP) {
            h.articleStageLayout.setBackgroundColor(stageColor);
        }
    }
}
