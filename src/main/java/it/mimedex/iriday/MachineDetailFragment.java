/*
 * Drives a machine-detail panel with two rows: the stage now running on the selected machine and
 * the next or last paused stage. loadData calls refreshPanel. refreshPanel reads the shared
 * lavoriState (the session settings, the stage selection and its active StageState) and stores
 * stageState, currentStage, nextStage and currentAction in fields. It then colours both panels,
 * enables or blocks each button, and fills each row through bindRow, which uses buildDetailLines
 * and bindArticleImage. onClick reads those stored fields, so refreshPanel must have run before
 * any click. showImage rebinds a row's picture once that article's image arrives.
 */
package it.mimedex.iriday;

import androidx.core.content.ContextCompat;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashSet;

import unnamed.BigDecimalUtils;
import unnamed.ScreenConfigs;
import unnamed.MachineRunState;
import unnamed.DebugLog;
import unnamed.ActionBlockReason;
import unnamed.MenuOption;
import unnamed.StageListItem;
import unnamed.ArticleInfo;
import unnamed.IconHolder;
import unnamed.GroupKey;
import unnamed.StageRowType;
import it.mimedex.iriday.ActivityState;
import unnamed.ViewParams;
import unnamed.ArticleImageHolder;
import unnamed.EntityType;
import unnamed.MachineState;
import unnamed.BitmapUtil;
import unnamed.MachineDetailRowViews;
import unnamed.SearchPosition;
import unnamed.MenuButtonState;
import unnamed.AppSettings;
import unnamed.ShadowIconTint;
import unnamed.ViewInflater;
import it.mimedex.iriday.ActualActivityItem;
import unnamed.StageDetails;
import unnamed.StageEntry;
import unnamed.OrderNames;
import unnamed.TimeSync;
import unnamed.CausalCount;
import unnamed.DatabaseHelper;
import unnamed.ColorIds;
import unnamed.CountLevel;
import unnamed.DetailLines;
import unnamed.MachineStatus2;
import unnamed.ArticleImage2;
import unnamed.CurrentActivityInfo;
import unnamed.NextStageInfo;
import unnamed.StageState;
import unnamed.ArticleStageFilter;

/**
 * View references are filled in by onCreateView. The stage fields and viewParams are rewritten on
 * every refreshPanel call, and this object is the click listener for every interactive view.
 */
public class MachineDetailFragment extends LavoriBaseFragment implements View.OnClickListener {

   static { DebugLog.makeLogTag("MachineDetFrg"); }

   /**
    * The operation the first action button performs for the current stage. refreshPanel picks it
    * and onClick dispatches on it.
    */
   public enum ActionType { JOIN, SWITCH_TO_NOT_SUPERVISED, SWITCH_TO_SUPERVISED, QUIZ }

   public TextView machineCodeTV;
   public ImageView machineStateIV;
   public TextView stageHeaderTV;
   /**
    * A mutated copy of the stage panel's background, so the stroke and fill set in refreshPanel
    * change only this view's drawable.
    */
   public GradientDrawable stageBackground;
   /**
    * Stays null when the inflated layout has no buttonsLayout, and refreshPanel skips it in that
    * case.
    */
   public GradientDrawable buttonsBackground;
   public MachineDetailRowViews stageRowViews;
   public View operatorsLayout;
   public TextView operatorsValueTV;
   public View changeUserView;
   /**
    * Its entries hold the reasons that block the current action. A non-empty set makes a click
    * show those reasons instead of acting.
    */
   public ShadowIconTint firstActionButton;
   public ImageView pauseIV;
   public ImageView stopIV;
   public ImageView completeIV;
   public ImageView moreIV;
   public View producedQuantityLayout;
   public View rejectedQuantityLayout;
   public ImageView producedQuantityIV;
   public ImageView rejectedQuantityIV;
   public TextView producedQuantityTV;
   public TextView rejectedQuantityTV;
   public TextView nextStageHeaderTV;
   public GradientDrawable nextStageBackground;
   public MachineDetailRowViews nextStageRowViews;
   public ShadowIconTint nextPlaySupervisedButton;
   public ShadowIconTint nextPlayNotSupervisedButton;
   /**
    * Its block reasons are a copy of the supervised play button's set, minus the deferred-mode
    * reason.
    */
   public MenuButtonState nextMenuButton;
   public View nextQuizView;
   public ImageView articleStageDetailsIV;
   public ImageView articleStageListIV;
   /**
    * Pixel width of the panel outlines, used as the stroke width for all three gradient
    * backgrounds.
    */
   public int outlineWidth;
   /**
    * Taken from the session settings for the machine-detail entity at the start of each
    * refreshPanel. bindRow and bindArticleImage dereference it, so they must not run before the
    * first refresh.
    */
   public ViewParams viewParams;
   /**
    * Reset to JOIN at the start of every refresh, so a stale action never survives a change of
    * current stage.
    */
   public ActionType currentAction = ActionType.JOIN;
   public StageState stageState;
   /**
    * Null when no stage is running. Every button that dereferences it is disabled by refreshPanel
    * in that case.
    */
   public CurrentActivityInfo currentStage;
   public NextStageInfo nextStage;

   /**
    * Builds the two text rows under a stage: a first line with an optional extra and a second line
    * with an optional extra. Returns null when the view settings turn that block off. With primary
    * true the names come from the stage's production order and the production-order flags apply.
    * Otherwise they come from the stage details and the article flags apply.
    */
   public static DetailLines buildDetailLines(ArticleStage articleStage, ViewParams viewParams, boolean primary) {
      // The primary block depends on the production-order field, the secondary block on the
      // article field.
      if (primary ? !viewParams.hasProductionOrderField : !viewParams.hasArticleField)
         return null;
      DetailLines ret = new DetailLines();
      StageDetails stageDetails = articleStage.stageInfo;

      // StageDetails is itself an OrderNames, so the secondary block reads its names straight from
      // the stage details.
      OrderNames orderNames = stageDetails;
      boolean showCodes, showArticleCode, showOrderCode;
      if (primary) {
         orderNames = stageDetails.productionOrder;
         showCodes = viewParams.hasProductionOrderCodeMain;
         showArticleCode = viewParams.hasProductionOrderSecondary;
         showOrderCode = viewParams.hasCreatedByCodeField;
      } else {
         showCodes = viewParams.hasArticleCodeMain;
         showArticleCode = viewParams.hasArticleSecondary;
         showOrderCode = viewParams.hasArticleCreatedByCodeField;
      }

      String ts = orderNames.getOrderName();
      String td = orderNames.getCustomerOrderName();
      String oc = orderNames.getOrderNumber();
      // The order number wrapped in parentheses through ViewInflater.concat. It is shown beside
      // whichever line takes the order number.
      String oc2 = ViewInflater.concat("(", oc, ")");

      // Set when the order number belongs in the second row because codes are not the main text.
      boolean showArticleCode2 = false;

      // Takes the order name when codes are main or the customer order name is empty, else the
      // customer order name. Example: showCodes false, td "Alpha", ts "X1" gives "Alpha"; with td
      // empty it gives "X1".
      ret.primaryLine = (showCodes || td == null || td.isEmpty()) ? ts : td;
      // The order number appears only when it is enabled, non-empty and different from the order
      // name. With codes as main text it sits beside the first line. Otherwise it moves to the
      // second row, but only if that row is enabled; if not, it is dropped.
      if (showOrderCode && oc != null && !oc.isEmpty() && !oc.equals(ts))
         if (showCodes)
            ret.primaryExtra = oc2;
         else if (showArticleCode)
            showArticleCode2 = true;

      // The second line shows whichever name the first line did not take. It is skipped when that
      // name is empty or equals the first line. Example: showCodes true, ts "X1", td "Alpha" gives
      // first line "X1" and second line "Alpha".
      if (showArticleCode) {
         String t = showCodes ? td : ts;
         if (t != null && !t.isEmpty() && !t.equals(ret.primaryLine))
            ret.secondaryLine = t;
      }
      // This can set the second row's extra while secondaryLine stays null, for example when the
      // other name is empty.
      if (showArticleCode2)
         ret.secondaryExtra = oc2;

      return ret;
   }

   /**
    * Forces a reload of the cached entity data: each topic is dropped from loadedTopics and, where
    * it has a collection here, that collection is emptied. The three article-stage topics and the
    * grouped-stage topic are only marked as not loaded.
    */
   @Override
   public final void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      lavoriState.loadedTopics.remove(EntityType.CONTACTS);
      lavoriState.contacts.clear();
      lavoriState.loadedTopics.remove(EntityType.ORDER_GROUPS);
      lavoriState.orderGroups.clear();
      lavoriState.loadedTopics.remove(EntityType.ORDERS);
      lavoriState.orders.clear();
      lavoriState.loadedTopics.remove(EntityType.PRODUCTION_ORDERS);
      lavoriState.productionOrders.clear();
      lavoriState.loadedTopics.remove(EntityType.ARTICLES);
      lavoriState.articles.clear();
      lavoriState.loadedTopics.remove(EntityType.ARTICLE_STAGES);
      lavoriState.loadedTopics.remove(EntityType.ARTICLE_STAGES_FOR_MACHINE_DETAIL);
      lavoriState.loadedTopics.remove(EntityType.ARTICLE_STAGE_GROUP);
      lavoriState.articleStageGroups.clear();
      lavoriState.loadedTopics.remove(EntityType.GROUPED_ARTICLE_STAGES);
   }

   /**
    * Inflates the panel, keeps references to every view refreshPanel updates, and registers this
    * fragment as the click listener for each button. Clicks are routed by view id in onClick.
    */
   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View ret = inflater.inflate(R.layout.fragment_lavori_machine_detail, container, false);

      outlineWidth = getResources().getDimensionPixelSize(R.dimen.machine_detail_panel_outline_width);  // set before calling refreshPanel

      machineCodeTV = (TextView)ret.findViewById(R.id.machineCodeTV);
      machineStateIV = (ImageView)ret.findViewById(R.id.machineStateIV);
      machineStateIV.setOnClickListener(this);

      stageHeaderTV = (TextView)ret.findViewById(R.id.stageHeaderTV);
      // mutate() gives this view its own drawable state, so the stroke and colour set later do not
      // leak into other views that use the same background resource.
      stageBackground = (GradientDrawable)ret.findViewById(R.id.stageLayout).getBackground().mutate();
      // The buttons strip is optional in the layout.
      View v = ret.findViewById(R.id.buttonsLayout);
      if (v != null)
         buttonsBackground = (GradientDrawable)v.getBackground().mutate();
      v = ret.findViewById(R.id.stageMainLayout);
      // Each row view set receives the dimension resources for its article image frame; the
      // next-stage row uses a separate pair.
      stageRowViews = new MachineDetailRowViews(v,
                                                R.dimen.machine_detail_article_image_frame_width,
                                                R.dimen.machine_detail_article_image_frame_height);
      articleStageDetailsIV = (ImageView)ret.findViewById(R.id.articleStageDetailsIV);
      articleStageDetailsIV.setOnClickListener(this);

      operatorsLayout = ret.findViewById(R.id.operatorsLL);
      operatorsValueTV = (TextView)ret.findViewById(R.id.operatorsValueTV);
      changeUserView = ret.findViewById(R.id.changeUser);
      changeUserView.setOnClickListener(this);

      // The first action view is wrapped with the join selector as its starting background.
      // refreshPanel replaces backgroundId according to currentAction.
      ImageViewDynamicShadow shadowImageView = (ImageViewDynamicShadow)ret.findViewById(R.id.firstActionIV);
      firstActionButton = new ShadowIconTint(shadowImageView, R.drawable.selector_join);
      pauseIV = (ImageView)ret.findViewById(R.id.pauseIV);
      stopIV = (ImageView)ret.findViewById(R.id.stopIV);
      completeIV = (ImageView)ret.findViewById(R.id.completeIV);
      moreIV = (ImageView)ret.findViewById(R.id.moreIV);
      producedQuantityLayout = ret.findViewById(R.id.producedQuantityLL);
      rejectedQuantityLayout = ret.findViewById(R.id.rejectedQuantityLL);

      // The listener goes on the raw view, whose id (firstActionIV) is what onClick switches on.
      shadowImageView.setOnClickListener(this);
      pauseIV.setOnClickListener(this);
      stopIV.setOnClickListener(this);
      completeIV.setOnClickListener(this);
      moreIV.setOnClickListener(this);
      producedQuantityLayout.setOnClickListener(this);
      rejectedQuantityLayout.setOnClickListener(this);

      producedQuantityIV = (ImageView)ret.findViewById(R.id.producedQuantityIV);
      rejectedQuantityIV = (ImageView)ret.findViewById(R.id.rejectedQuantityIV);
      producedQuantityTV = (TextView)ret.findViewById(R.id.producedQuantityTV);
      rejectedQuantityTV = (TextView)ret.findViewById(R.id.rejectedQuantityTV);

      nextStageHeaderTV = (TextView)ret.findViewById(R.id.nextStageHeaderTV);
      nextStageBackground = (GradientDrawable)ret.findViewById(R.id.nextStageLayout).getBackground().mutate();
      v = ret.findViewById(R.id.nextStageMainLayout);
      nextStageRowViews = new MachineDetailRowViews(v,
                                                    R.dimen.machine_detail_next_article_image_frame_width,
                                                    R.dimen.machine_detail_next_article_image_frame_height);

      shadowImageView = (ImageViewDynamicShadow)ret.findViewById(R.id.nextPlaySupervisedIV);
      shadowImageView.setOnClickListener(this);
      nextPlaySupervisedButton = new ShadowIconTint(shadowImageView, R.drawable.selector_play);

      shadowImageView = (ImageViewDynamicShadow)ret.findViewById(R.id.nextPlayNotSupervisedIV);
      shadowImageView.setOnClickListener(this);
      nextPlayNotSupervisedButton = new ShadowIconTint(shadowImageView, R.drawable.selector_join);

      shadowImageView = (ImageViewDynamicShadow)ret.findViewById(R.id.nextMenuIV);
      shadowImageView.setOnClickListener(this);
      nextMenuButton = new MenuButtonState(shadowImageView, R.drawable.machine_detail_button_next_more_selector);

      nextQuizView = ret.findViewById(R.id.nextQuizIV);
      nextQuizView.setOnClickListener(this);

      articleStageListIV = (ImageView)ret.findViewById(R.id.articleStageListIV);
      articleStageListIV.setOnClickListener(this);

      ColorIds.applyInsets(ret);

      return ret;
   }

   /**
    * Refreshing the panel is the whole load step, since everything shown comes from lavoriState.
    */
   @Override
   public final void loadData() {
      refreshPanel();
   }

   /**
    * Fills one row from a stage list item, or blanks it when the item is null. primary selects the
    * current-row dimension set rather than the next-row one. Title, subtitle and icon frame are
    * all scaled by one factor, picked by how many extra text lines the row carries, so crowded
    * rows shrink.
    */
   public final void bindRow(MachineDetailRowViews rowViews, StageListItem stageListItem, boolean primary) {
      float iconSize = getResources().getDimension(primary ? R.dimen.machine_detail_row_icon_size : R.dimen.machine_detail_next_row_icon_size);
      float textSize1 = getResources().getDimension(primary ? R.dimen.machine_detail_textsize_1 : R.dimen.machine_detail_next_textsize_1);

      boolean actionNeeded;
      if (stageListItem != null) {
         StageRowType rowType = stageListItem.type;
         ArticleStage articleStage = stageListItem.stage;
         StageDetails stageDetails = articleStage.stageInfo;
         // The production-order line is shown only for single stages when the production-order
         // field is on.
         boolean startActivityIcon = (!articleStage.isGroup() && viewParams.hasProductionOrderField);
         // The secondary icon line needs stage details. It is suppressed when the primary line is
         // shown and the article is its own production order, so the same names never show twice.
         boolean startCheckActivityIcon = (!articleStage.isGroup() && viewParams.hasArticleField && stageDetails != null && !(startActivityIcon && stageDetails.articleId == stageDetails.productionOrder.productionOrderId));
         // Marks a row that shows a quantity block: the stage cannot be started, or it is a
         // finished GROUP row.
         actionNeeded = articleStage.notStartable || (rowType == StageRowType.GROUP && articleStage.isFinished);

         // The title is the group code for GROUP rows. Otherwise it is the stage code when codes
         // are main or the description is empty, else the description.
         String entity = rowType == StageRowType.GROUP
                         ? articleStage.groupInfo.code
                         : ((viewParams.hasIsCodeMainField || TextUtils.isEmpty(articleStage.description)) ? articleStage.code : articleStage.description);
         // The subtitle is the group description for GROUP rows, nothing when the secondary field
         // is off, and otherwise the one of code and description the title did not use.
         String article;
         if (rowType == StageRowType.GROUP)
            article = articleStage.description;
         else if (!viewParams.hasSecondaryField)
            article = null;
         else
            article = (viewParams.hasIsCodeMainField ? articleStage.description : articleStage.code);
         // An empty subtitle, or one equal to the title, is dropped.
         if (TextUtils.isEmpty(article) || article.equals(entity))
            article = null;
         // Counts the subtitle and the quantity line. Both detail blocks are added below.
         int additionalTextLines = (article != null ? 1 : 0) + (actionNeeded ? 1 : 0);

         DetailLines primaryLayout, secondaryLayout;
         if (!articleStage.isGroup()) {
            primaryLayout = buildDetailLines(articleStage, viewParams, true);
            secondaryLayout = buildDetailLines(articleStage, viewParams, false);
         } else
            primaryLayout = secondaryLayout = null;

         // each detail block adds one line for its first row and one for its second row, when present
         if (primaryLayout != null) {
            // Example: a block with only a first line adds 1 and a block with both rows adds 2. A
            // subtitle, a quantity line and a two-row primary block give 4 in total.
            int lines = (primaryLayout.primaryLine == null && primaryLayout.primaryExtra == null) ? 0 : 1;
            additionalTextLines += (primaryLayout.secondaryLine == null && primaryLayout.secondaryExtra == null) ? lines : lines + 1;
         }
         if (secondaryLayout != null) {
            int lines = (secondaryLayout.primaryLine == null && secondaryLayout.primaryExtra == null) ? 0 : 1;
            additionalTextLines += (secondaryLayout.secondaryLine == null && secondaryLayout.secondaryExtra == null) ? lines : lines + 1;
         }

         // The line count indexes the scale array and is clamped to its last entry. With three
         // entries and 5 lines, index 2 is read. getFloat returns 1.0 when the entry is not
         // defined, and recycle releases the TypedArray after the single read.
         TypedArray scaleFactors = getResources().obtainTypedArray(R.array.machine_detail_scale_factors);
         float scaleFactor = scaleFactors.getFloat(additionalTextLines >= scaleFactors.length() ? scaleFactors.length() - 1 : additionalTextLines, 1.0F);
         scaleFactors.recycle();
         // All three sizes use the same factor, so text and icons shrink together.
         float titleTextSize = textSize1 * scaleFactor;
         float secondaryTextSize = getResources().getDimension(primary ? R.dimen.machine_detail_textsize_2 : R.dimen.machine_detail_next_textsize_2) * scaleFactor;
         float frameSize = iconSize * scaleFactor;

         TextView quantityLabelTV = rowViews.quantityLabelTV;
         MachineDetailRowViews.bindText(rowViews.titleTV, entity, titleTextSize, false);
         MachineDetailRowViews.bindText(rowViews.subtitleTV, article, secondaryTextSize, true);

         IconHolder primaryDetails = rowViews.primaryDetails;
         // When shown, the layout passed here is never null: startActivityIcon requires a single
         // stage and the production-order field, and under those conditions buildDetailLines
         // returns a block. The same holds for the secondary line and the article field.
         if (startActivityIcon)
            MachineDetailRowViews.bindIconLine(primaryDetails, primaryLayout, secondaryTextSize, frameSize);
         else
            ((View)primaryDetails.view).setVisibility(View.GONE);
         IconHolder secondaryDetails = rowViews.secondaryDetails;
         if (startCheckActivityIcon)
            MachineDetailRowViews.bindIconLine(secondaryDetails, secondaryLayout, secondaryTextSize, frameSize);
         else
            ((View)secondaryDetails.view).setVisibility(View.GONE);

         // Group rows label the quantity and show the group's quantity. Single stages show the
         // unit text and the stage's target quantity. The next-stage row also puts totalHours
         // before the target as "done / target".
         if (actionNeeded) {
            String quantityText;
            if (rowType == StageRowType.GROUP) {
               quantityLabelTV.setText(R.string.lavori_cardview_lavorazioni);
               quantityLabelTV.setVisibility(View.VISIBLE);
               quantityText = BigDecimalUtils.formatDecimal(articleStage.groupInfo.quantity, null);
               if (!primary)
                  quantityText = BigDecimalUtils.formatDecimal(articleStage.totalHours, null) + " / " + quantityText;
            } else {
               quantityLabelTV.setVisibility(View.GONE);
               String target = BigDecimalUtils.formatDecimal(articleStage.stageInfo.quantity, null);
               if (!primary) {
                  String done = BigDecimalUtils.formatDecimal(articleStage.totalHours, null);
                  quantityText = articleStage.stageInfo.unit.textValue + " " + done + " / " + target;
               } else
                  quantityText = articleStage.stageInfo.unit.textValue + " " + target;
            }
            MachineDetailRowViews.bindText(rowViews.quantityTV, quantityText, secondaryTextSize, true);
         }
         // The two badges follow the paused and locked flags. The grouped icon marks GROUPED rows
         // only.
         rowViews.firstBadge.setVisibility(articleStage.isPaused ? View.VISIBLE : View.GONE);
         rowViews.secondBadge.setVisibility(articleStage.isLocked ? View.VISIBLE : View.GONE);
         rowViews.groupedIcon.setVisibility(rowType == StageRowType.GROUPED ? View.VISIBLE : View.GONE);
      } else {
         rowViews.titleTV.setText(null);
         rowViews.titleTV.setText(null);
         rowViews.subtitleTV.setVisibility(View.GONE);
         MachineDetailRowViews.bindIconLine(rowViews.primaryDetails, null, 0.0F, iconSize);
         MachineDetailRowViews.bindIconLine(rowViews.secondaryDetails, null, 0.0F, iconSize);
         rowViews.firstBadge.setVisibility(View.GONE);
         rowViews.secondBadge.setVisibility(View.GONE);
         rowViews.groupedIcon.setVisibility(View.GONE);
         actionNeeded = false;
      }
      // This runs for both branches, so an empty row always hides its quantity block.
      rowViews.quantityLayout.setVisibility(actionNeeded ? View.VISIBLE : View.GONE);
      // The image is bound after the text. A null item gets the disabled placeholder inside
      // bindArticleImage.
      bindArticleImage(true, stageListItem, rowViews.imageHolder);
   }

   /**
    * Rebuilds the whole panel from lavoriState: the machine header and state icon, then the
    * current stage (colours, first action, enabled buttons, quantity labels, row), then the next
    * stage (colours, header, play, quiz and menu buttons, row). Each pass recomputes every flag
    * from scratch. Returns at once while the fragment has no activity.
    */
   public final void refreshPanel() {
      LavoriActivity activity = this.activity;
      if (activity == null)
         return;

      // Read first because bindRow and bindArticleImage depend on it.
      viewParams = lavoriState.session.settings.getViewParams(EntityType.MACHINE_DETAIL);

      // A null state means no machine is selected: the code stays null and the neutral state icon
      // is used.
      stageState = (StageState)lavoriState.stageSelection.activeState;
      Session settings0 = lavoriState.session;
      // Supervision mode needs a logged-in user and the deferredInsert setting. It disables the
      // change-user button and is passed to every block-reason builder.
      boolean loggedIn = settings0.user != null, hasSupervision = loggedIn && settings0.settings.deferredInsert;
      int stateIconId = R.drawable.ic_state_none;
      boolean machineStateEnabled = false;
      String code = null;
      if (stageState != null) {
         code = stageState.machineCode;

         Integer activeUserId = settings0.getUserId();
         // The checks run in order: any active users (split by whether the session user is among
         // them), then unsupervised stages, then unavailability, else PAUSED. Example: no users,
         // one unsupervised stage id gives RUNNING_UNSUPERVISED.
         MachineRunState machineRunState = stageState.userIds.size() > 0
                                           ? activeUserId != null && stageState.userIds.contains(activeUserId)
                                             ? MachineRunState.RUNNING_BY_LOGGED_USER
                                             : MachineRunState.RUNNING_BY_OTHER_USER
                                           : stageState.unsupervisedStageIds.size() > 0
                                             ? MachineRunState.RUNNING_UNSUPERVISED
                                             : stageState.unavailable != null
                                               ? MachineRunState.UNAVAILABLE
                                               : MachineRunState.PAUSED;
         switch (machineRunState) {
            case RUNNING_BY_LOGGED_USER: stateIconId = R.drawable.ic_storia_play; break;
            case RUNNING_BY_OTHER_USER: stateIconId = R.drawable.ic_state_play_not_by_user; break;
            case RUNNING_UNSUPERVISED: stateIconId = R.drawable.ic_state_play_not_supervised; break;
            case PAUSED: stateIconId = R.drawable.ic_storia_pause; break;
            // Only an unavailable machine makes the state icon clickable, and only when the
            // session settings allow ending unavailability. onClick opens that screen.
            case UNAVAILABLE:
               machineStateEnabled = this.lavoriState.session.settings.machineUnavailabilityEnding;
               stateIconId = R.drawable.ic_selezione_macchina_unavailable;
               break;
         }
      }
      machineCodeTV.setText(code);
      machineStateIV.setImageResource(stateIconId);
      machineStateIV.setEnabled(machineStateEnabled);

      // Disabled colours are the default, replaced below when a current stage exists.
      int backgroundColor = ContextCompat.getColor(activity, R.color.machine_detail_panel_outline_disabled);
      int extendedBackgroundColor = ContextCompat.getColor(activity, R.color.machine_detail_panel_background_disabled);

      // Cleared so a panel without a current stage carries no old block reasons.
      firstActionButton.entries.clear();

      boolean enableMachineStageOperations, enableJustStartAction, createNotes, createActualActivity, enableProduction, rejectedProduction, useTotalHours, hasActualHours, firstActionIconEnabled;
      String firstActionLabel, secondActionLabel;
      currentAction = ActionType.JOIN;
      int firstActionIconId = R.drawable.ic_button_play, firstActionBackgroundId = R.drawable.selector_join;
      // May be null, in which case the order-number check below is skipped.
      HashSet<Integer> permittedOrders = lavoriState.session.settings.expertiseAreas.get();
      CurrentActivityInfo filteredCacheRef = lavoriState.stageSelection.currentStage;

      if (filteredCacheRef != null) {
         currentStage = filteredCacheRef;
         StageListItem stageListItem = filteredCacheRef.item;
         ArticleStage first = stageListItem.stage;
         StageRowType rowType = stageListItem.type;

         ArrayList<MachineState> stageAssignments = first.machineStates;
         HashSet<ArticleStageFilter> selectedIds = first.selectedIds;
         // The stage's first machine state decides the action. machineStates must have at least
         // one entry, or get(0) throws.
         MachineStatus2 machineState = stageAssignments.get(0).status;
         // No errors means the user is logged in and no user-roles, target-user or expertise-area
         // filter is set on the stage. Example: permitted orders {3, 4} and order number 7 turn it
         // false; a null order number leaves it unchanged.
         boolean noErrors = loggedIn
                            && !selectedIds.contains(ArticleStageFilter.USER_ROLES) && !selectedIds.contains(ArticleStageFilter.TARGET_USER)
                            && !selectedIds.contains(ArticleStageFilter.USER_EXPERTISE_AREA_INCOMPATIBLE_WITH_STAGE);
         if (noErrors && permittedOrders != null) {
            Integer orderNumber = first.orderNumber;
            if (orderNumber != null)
               noErrors = permittedOrders.contains(orderNumber);
         }
         // Starting also requires that the stage is supervised or the machine runs it
         // unsupervised.
         boolean canStart = noErrors && (first.hasSupervision || machineState == MachineStatus2.IN_USE_NOT_SUPERVISED_NOT_GROUPED);
         // A stage with attachments shows the change-user button instead of the operator names.
         // The button is clickable only without supervision mode.
         if (first.attachments.size() > 0) {
            operatorsLayout.setVisibility(View.GONE);
            changeUserView.setVisibility(View.VISIBLE);
            changeUserView.setEnabled(noErrors && !hasSupervision);
         } else {
            operatorsLayout.setVisibility(View.VISIBLE);
            changeUserView.setVisibility(View.GONE);
         }

         // A pending quiz blocks production, notes, stop and complete, but not the more action.
         boolean quiz = noErrors && currentStage.quizId != null;
         enableProduction = canStart && !quiz && !this.lavoriState.session.settings.deferredInsert;
         rejectedProduction = canStart && !quiz && this.lavoriState.session.settings.machineStationQuantityUnitaryIncrement && !this.lavoriState.session.settings.deferredInsert;
         createNotes = canStart && !quiz && !this.lavoriState.session.settings.deferredInsert;
         // Stopping also needs at least one stop causal.
         createActualActivity = canStart && !quiz && !this.lavoriState.session.settings.deferredInsert && (this.lavoriState.stageSelection.currentStage.stopCausals.count != CountLevel.ZERO);
         enableMachineStageOperations = canStart && !quiz && !this.lavoriState.session.settings.deferredInsert && !first.isBlocked;
         enableJustStartAction = canStart && !this.lavoriState.session.settings.deferredInsert;

         backgroundColor = ContextCompat.getColor(activity, first.hasSupervision ? R.color.lavori_button_play : R.color.lavori_button_join);
         extendedBackgroundColor = ContextCompat.getColor(activity, R.color.machine_detail_panel_background);

         // The produced-quantity label exists only for unstartable stages that are groups or whose
         // unit flag is set, or for finished GROUP rows. Otherwise production is disabled too.
         useTotalHours = (first.notStartable && (first.isGroup() || first.stageInfo.unit.flag)) || (rowType == StageRowType.GROUP && first.isFinished);
         if (useTotalHours) {
            secondActionLabel = BigDecimalUtils.formatDecimal(first.totalHours, null);
            // Single stages append their unit to the total after two spaces.
            if (rowType != StageRowType.GROUP)
               secondActionLabel = ViewInflater.startBuilder(secondActionLabel, "  ").append(first.stageInfo.unit.textValue).toString();
         } else {
            secondActionLabel = null;
            enableProduction = false;
         }
         // The rejected label needs a produced label, at least one rejected causal, and a
         // non-GROUP row. Otherwise rejected entry is disabled.
         hasActualHours = useTotalHours && (lavoriState.stageSelection.currentStage.rejectedCausals.count != CountLevel.ZERO && rowType != StageRowType.GROUP);
         if (hasActualHours)
            firstActionLabel = BigDecimalUtils.formatDecimal(first.doneHours, null) + " " + first.stageInfo.unit.textValue;
         else {
            rejectedProduction = false;
            firstActionLabel = null;
         }

         ActionType actionType;
         // The icon follows login, except when the logged user runs a stage that needs
         // supervision.
         firstActionIconEnabled = loggedIn;
         // A quiz overrides every machine state. Otherwise the state maps to join, switch to
         // supervised, or switch to unsupervised when the logged user runs a stage that allows it.
         if (quiz) {
            actionType = ActionType.QUIZ;
         } else
            switch (machineState) {
               case IN_USE_BY_ANOTHER_USER_NOT_GROUPED:
                  actionType = ActionType.JOIN;
                  break;
               case IN_USE_NOT_SUPERVISED_NOT_GROUPED:
                  actionType = ActionType.SWITCH_TO_SUPERVISED;
                  break;
               case IN_USE_BY_LOGGED_USER:
                  if (stageState.needsSupervision) {
                     actionType = ActionType.JOIN;
                     firstActionIconEnabled = false;
                  } else
                     actionType = ActionType.SWITCH_TO_NOT_SUPERVISED;
                  break;
               default:
                  actionType = ActionType.JOIN;
            }

         currentAction = actionType;

         // The third argument is false only for the switch to unsupervised.
         firstActionButton.entries = ActionBlockReason.buildFromArticeStage(first, stageState, actionType != ActionType.SWITCH_TO_NOT_SUPERVISED, hasSupervision, permittedOrders);

         // Each action has its own selector and icon pair. JOIN keeps the defaults set above.
         switch (currentAction) {
            case JOIN:
               firstActionBackgroundId = R.drawable.selector_join;
               firstActionIconId = R.drawable.ic_button_play;
               break;
            case SWITCH_TO_NOT_SUPERVISED:
               firstActionBackgroundId = R.drawable.selector_join;
               firstActionIconId = R.drawable.ic_button_eye_barred;
               break;
            case SWITCH_TO_SUPERVISED:
               firstActionBackgroundId = R.drawable.selector_play;
               firstActionIconId = R.drawable.ic_button_eye;
               break;
            case QUIZ:
               firstActionBackgroundId = R.drawable.selector_quiz;
               firstActionIconId = R.drawable.ic_question_mark;
               break;
         }

         operatorsValueTV.setText(currentStage.userNames);

         articleStageDetailsIV.setVisibility(View.VISIBLE);
         // The details button is visible whenever a current stage exists but works only when
         // logged in.
         articleStageDetailsIV.setEnabled(loggedIn);
      } else {
         currentStage = null;
         operatorsValueTV.setText(null);

         articleStageDetailsIV.setVisibility(View.GONE);
         operatorsLayout.setVisibility(View.VISIBLE);
         changeUserView.setVisibility(View.GONE);

         // With no current stage, every action flag and label is cleared, so all the current-stage
         // buttons become disabled.
         enableProduction = rejectedProduction = createNotes = createActualActivity = enableMachineStageOperations = enableJustStartAction = useTotalHours = firstActionIconEnabled = hasActualHours = false;
         firstActionLabel = secondActionLabel = null;
      }

      // Header, outline and fill share the colours chosen above. The buttons strip is updated only
      // when the layout has one.
      stageHeaderTV.setBackgroundColor(backgroundColor);
      stageBackground.setStroke(outlineWidth, backgroundColor);
      stageBackground.setColor(extendedBackgroundColor);

      if (buttonsBackground != null) {
         buttonsBackground.setStroke(outlineWidth, backgroundColor);
         buttonsBackground.setColor(extendedBackgroundColor);
      }

      // refresh runs last, after the enabled state, icon and background id for this pass are set.
      firstActionButton.icon.setEnabled(firstActionIconEnabled);
      firstActionButton.icon.setImageResource(firstActionIconId);
      firstActionButton.backgroundId = firstActionBackgroundId;
      firstActionButton.refresh();

      // Pause follows the notes flag, stop the actual-activity flag, complete the stage-operations
      // flag, and more the start-only flag.
      pauseIV.setEnabled(createNotes);
      stopIV.setEnabled(createActualActivity);
      completeIV.setEnabled(enableMachineStageOperations);
      moreIV.setEnabled(enableJustStartAction);

      // The produced row shows secondActionLabel and the rejected row shows firstActionLabel. Each
      // icon is enabled exactly when its label is computed.
      producedQuantityTV.setText(secondActionLabel);
      producedQuantityLayout.setEnabled(enableProduction);
      producedQuantityIV.setEnabled(useTotalHours);

      rejectedQuantityTV.setText(firstActionLabel);
      rejectedQuantityLayout.setEnabled(rejectedProduction);
      rejectedQuantityIV.setEnabled(hasActualHours);

      bindRow(stageRowViews, currentStage != null ? currentStage.item : null, true);

      // The next-stage panel starts again from the disabled colours.
      backgroundColor = ContextCompat.getColor(activity, R.color.machine_detail_panel_outline_disabled);
      extendedBackgroundColor = ContextCompat.getColor(activity, R.color.machine_detail_panel_background_disabled);

      // Cleared so that without a next stage no old reasons remain.
      nextPlaySupervisedButton.entries.clear();
      nextPlayNotSupervisedButton.entries.clear();
      nextMenuButton.entries.clear();

      NextStageInfo localRequestState = lavoriState.stageSelection.nextStage;
      // A dash header is kept when there is no next stage or its position is not listed below.
      int nextHeaderTextId = R.string.trattino;
      boolean enableOtherActions, enableActions, enableNextMenu, showNextQuiz;

      if (localRequestState != null) {
         nextStage = localRequestState;
         // Last paused and first position get their own colour and header. Other positions keep
         // the disabled outline but still switch the fill to the normal background.
         switch (localRequestState.position) {
            case LAST_PAUSED:
               backgroundColor = ContextCompat.getColor(activity, R.color.arancione);
               nextHeaderTextId = R.string.machine_detail_last_paused_activity;
               break;
            case FIRST_POSITION:
               backgroundColor = ContextCompat.getColor(activity, R.color.lavori_button_todo);
               nextHeaderTextId = R.string.machine_detail_next_activity;
               break;
            default:
               break;
         }
         extendedBackgroundColor = ContextCompat.getColor(activity, R.color.machine_detail_panel_background);

         // Starting the next stage is offered only to a logged-in user while nothing is running.
         enableOtherActions = loggedIn && currentStage == null;
         enableActions = loggedIn && currentStage == null;
         ArticleStage next = nextStage.item.stage;
         HashSet<ArticleStageFilter> nextSelectedIds = next.selectedIds;

         // Two block sets are built: one for a supervised start (true) and one for an unsupervised
         // start (false).
         nextPlaySupervisedButton.entries = ActionBlockReason.buildFromArticeStage(next, stageState, true, hasSupervision, permittedOrders);
         nextPlayNotSupervisedButton.entries = ActionBlockReason.buildFromArticeStage(next, stageState, false, hasSupervision, permittedOrders);
         // The menu works on a copy of the supervised set, so removing the deferred-mode reason
         // does not unblock the play button.
         nextMenuButton.entries = new HashSet<>(nextPlaySupervisedButton.entries);
         nextMenuButton.entries.remove(ActionBlockReason.USER_DEFERRED_MODE);
         // The quiz button replaces both play buttons when the next stage has a quiz, the user is
         // logged in, supervision mode is off, and neither the user-roles nor the target-user
         // filter is set.
         showNextQuiz = loggedIn && lavoriState.stageSelection.nextStage.quizId != null && !nextSelectedIds.contains(ArticleStageFilter.USER_ROLES) && !hasSupervision && !nextSelectedIds.contains(ArticleStageFilter.TARGET_USER);
         enableNextMenu = loggedIn;
      } else {
         nextStage = null;
         enableActions = enableOtherActions = enableNextMenu = showNextQuiz = false;
      }

      if (showNextQuiz) {
         nextPlaySupervisedButton.icon.setVisibility(View.GONE);
         nextPlayNotSupervisedButton.icon.setVisibility(View.GONE);
         nextQuizView.setVisibility(View.VISIBLE);
         nextQuizView.setEnabled(loggedIn);
      } else {
         nextPlaySupervisedButton.icon.setEnabled(enableOtherActions);
         nextPlaySupervisedButton.refresh();
         nextPlayNotSupervisedButton.icon.setEnabled(enableActions);
         nextPlayNotSupervisedButton.refresh();

         // The unsupervised play button appears only when a machine is selected and its stage does
         // not need supervision. When it is hidden, the supervised button takes the extended
         // height resource instead.
         boolean hasPrimarySecondaryAction = (stageState != null && !stageState.needsSupervision);
         int tinyButtonWidth = getResources().getDimensionPixelSize(R.dimen.machine_detail_fragment_tiny_button_width);
         int extendedButtonLayoutHeight = getResources().getDimensionPixelSize(hasPrimarySecondaryAction ? R.dimen.machine_detail_fragment_tiny_button_height : R.dimen.machine_detail_fragment_tiny_button_height_extendend);
         nextPlaySupervisedButton.icon.setLayoutParams(new LinearLayout.LayoutParams(tinyButtonWidth, extendedButtonLayoutHeight));
         nextPlaySupervisedButton.icon.setVisibility(View.VISIBLE);
         nextPlayNotSupervisedButton.icon.setVisibility(hasPrimarySecondaryAction ? View.VISIBLE : View.GONE);
         nextQuizView.setVisibility(View.GONE);
      }

      // The menu stays usable whenever someone is logged in. Its block reasons are checked on
      // click.
      nextMenuButton.icon.setEnabled(enableNextMenu);
      nextMenuButton.refresh();

      nextStageHeaderTV.setText(nextHeaderTextId);
      nextStageHeaderTV.setBackgroundColor(backgroundColor);

      nextStageBackground.setStroke(outlineWidth, backgroundColor);
      nextStageBackground.setColor(extendedBackgroundColor);

      bindRow(nextStageRowViews, nextStage != null ? nextStage.item : null, false);

      // The stage list button needs a logged-in user but no selected stage.
      articleStageListIV.setEnabled(loggedIn);
   }

   /**
    * Builds the start request for a stage, with guideline and quality-control start checks taken
    * from the settings and no preloaded guidelines or controls. The user id from the activity is
    * unboxed, so it must not be null here.
    */
   public final ArticleInfo buildStartFragment(GroupKey groupKey, ArticleStage articleStage, Integer machineId, boolean enableProduction) {
      ArticleInfo ret = new ArticleInfo(groupKey, articleStage, true, machineId, enableProduction, activity.getUserId().intValue(), lavoriState.session.settings.enableActualActivityCustomId, false);
      ScreenConfigs settings = lavoriState.session.settings;
      // The state object built by ArticleInfo is cast to ActivityState so its start checks can be
      // set.
      ActivityState state = (ActivityState)ret.state;
      state.startNoteCheck = settings.guidelinesOnActivityStart;
      state.articleGuidelines = null;
      state.stageGuidelines = null;
      state.startQCNoteCheck = settings.qualityControlsOnActivityStart;
      state.startControls = null;
      // For a dirty stage of type 0, the sign value set by the constructor is left unchanged. In
      // every other case it is set to false.
      if (articleStage.isDirty && articleStage.stageType == 0)
         return ret;
      state.sign = Boolean.FALSE;
      return ret;
   }

   /** An article image finished loading (LavoriActivity.showArticleImage): rebinds the rows showing that article. */
   public final void showImage(int articleId) {
      // Group stages have no article image of their own. The current row passes true and the next
      // row false, which selects a different image-loader call.
      if (currentStage != null && !currentStage.item.stage.isGroup() && currentStage.item.stage.stageInfo.articleId == articleId)
         bindArticleImage(true, currentStage.item, stageRowViews.imageHolder);
      if (nextStage != null && !nextStage.item.stage.isGroup() && nextStage.item.stage.stageInfo.articleId == articleId)
         bindArticleImage(false, nextStage.item, nextStageRowViews.imageHolder);
   }

   /**
    * Shows the article picture for a row. The frame is hidden when the image field is off. A
    * disabled placeholder is used with no item and a group placeholder for GROUP rows. Otherwise
    * the loaded bitmap is shown if present, the loading view for the import statuses listed below,
    * and the no-image placeholder in the remaining cases.
    */
   public final void bindArticleImage(boolean primary, StageListItem rowItem, ArticleImageHolder articleImageHolder) {
      if (!viewParams.hasImageField) {
         articleImageHolder.layout.setVisibility(View.GONE);
         return;
      }
      ImageView imageViewStatus = articleImageHolder.statusIV;
      articleImageHolder.layout.setVisibility(View.VISIBLE);

      if (rowItem == null) {
         articleImageHolder.setPlaceholder(R.drawable.ic_lavori_article_disabled_image);
         imageViewStatus.setVisibility(View.GONE);
         return;
      }
      ArticleStage articleStage = rowItem.stage;
      if (rowItem.type == StageRowType.GROUP) {
         articleImageHolder.setPlaceholder(R.drawable.ic_lavori_article_image_articlestage_group);
         return;
      }

      // primary reads through getImage with a second argument of 0, while the next row reads
      // through getEntry.
      ArticleImage2 articleImage = primary
                                   ? lavoriState.imageLoader.getImage(articleStage.stageInfo.articleId, 0)
                                   : lavoriState.imageLoader.getEntry(articleStage.stageInfo.articleId);

      View loadingView = articleImageHolder.loadingView;
      ImageView imageView = articleImageHolder.imageView;
      Bitmap bitmap = null;
      // Stays 0 when the loader has no entry, which leads to the no-image placeholder.
      int status = 0;
      if (articleImage != null) {
         bitmap = articleImage.bitmap;
         status = articleImage.importStatus;
      }

      if (bitmap != null) {
         loadingView.setVisibility(View.GONE);
         imageView.setVisibility(View.VISIBLE);
         imageView.setImageBitmap(bitmap);
         // The image's layout size is fitted to this holder's frame, since current and next rows
         // use different frame sizes.
         imageView.setLayoutParams(BitmapUtil.fitLayoutParams(bitmap, articleImageHolder.frameWidth, articleImageHolder.frameHeight));
      } else if (status != 0 && status != 4) {
         imageView.setVisibility(View.GONE);
         loadingView.setVisibility(View.VISIBLE);
      } else
         articleImageHolder.setPlaceholder(R.drawable.ic_lavori_article_no_image);

      // The status icon is updated from the same status in all three bitmap cases.
      LavoriUtils.setArticleImageStatus(imageViewStatus, status);
   }

   /**
    * Routes each click by view id. Handlers read stageState, currentStage, nextStage and the
    * button block reasons as refreshPanel left them. Buttons that use currentStage or nextStage
    * are disabled when the matching field is null.
    */
   @Override
   public final void onClick(View view) {
      int id = view.getId();
      // Enabled only for an unavailable machine, so stageState is set here.
      if (id == R.id.machineStateIV) {
         ((LavoriActivity)getActivity()).openMachineUnavailability(stageState.machineId, stageState.machineCode);
      } else if (id == R.id.firstActionIV)
         switch (currentAction) {
            case JOIN:
               // With no block reasons the stage starts with the fourth argument true. Otherwise a
               // dialog lists the reasons.
               if (!firstActionButton.hasEntries())
                  activity.startStartTask(buildStartFragment(currentStage.key, (currentStage.item).stage, stageState.machineId, true));
               else
                  GenericMessageDialogFragment.showMessage(this.activity, getString(R.string.machine_detail_action_blocked_title), ActionBlockReason.buildMessage(this.activity, firstActionButton.entries));
               break;
            case SWITCH_TO_SUPERVISED: {
               if (!firstActionButton.hasEntries()) {
                  // The switch to supervised uses the first notes entry. The switch to
                  // unsupervised uses the first photos entry.
                  StageEntry operatorEntry = (currentStage.item).stage.notes.get(0);
                  ((LavoriActivity)getActivity()).passToAttended(currentStage.key, operatorEntry.workRecord, operatorEntry.machineId);
               } else
                  GenericMessageDialogFragment.showMessage(this.activity, getString(R.string.machine_detail_action_blocked_title), ActionBlockReason.buildMessage(this.activity, firstActionButton.entries));
               break;
            }
            case SWITCH_TO_NOT_SUPERVISED: {
               if (!firstActionButton.hasEntries()) {
                  StageEntry operatorEntry = (currentStage.item).stage.photos.get(0);
                  ((LavoriActivity)getActivity()).passToUnattended(currentStage.key, operatorEntry.workRecord, operatorEntry.machineId);
               } else
                  GenericMessageDialogFragment.showMessage(this.activity, getString(R.string.machine_detail_action_blocked_title), ActionBlockReason.buildMessage(this.activity, firstActionButton.entries));
               break;
            }
            // A quiz opens directly, without a block-reason check.
            case QUIZ:
               ((LavoriActivity)getActivity()).openQuizActivity(currentStage.quizId, (currentStage.item).stage.position);
               break;
         }
      else if (id == R.id.pauseIV) {
         // The operator entry comes from the first history entry for supervised stages and the
         // first notes entry otherwise. The same rule applies to stop and produced quantity.
         ArticleStage articleStage = (currentStage.item).stage;
         StageEntry operatorResp = articleStage.hasSupervision ? articleStage.history.get(0) : articleStage.notes.get(0);
         activity.pauseWork(currentStage.key, operatorResp);
      } else if (id == R.id.stopIV) {
         ArticleStage articleStage = (currentStage.item).stage;
         StageEntry operatorResp = articleStage.hasSupervision ? articleStage.history.get(0) : articleStage.notes.get(0);
         CausalCount machineDetailState = currentStage.stopCausals;
         // The value passed is the default causal id, and only when the mode is ONE, a default
         // causal exists and it requires no note. In every other case null is passed.
         Integer quantity = machineDetailState.count == CountLevel.ONE && machineDetailState.causalId != null && !machineDetailState.noteRequired ? currentStage.stopCausals.causalId : null;
         activity.stopWork(currentStage.key, operatorResp, quantity);
      } else if (id == R.id.completeIV)
         activity.completeArticleStage(currentStage.key);
      else if (id == R.id.moreIV)
         activity.showSelection(currentStage.key, null);
      else if (id == R.id.producedQuantityLL) {
         // Without unit increments, a dialog asks for the quantity and returns. With them, each
         // tap records one piece at once.
         ArticleStage as = (currentStage.item).stage;
         ActualActivityItem actualActivityItem = as.hasSupervision ? as.history.get(0).workRecord : as.notes.get(0).workRecord;
         if (!lavoriState.session.settings.machineStationQuantityUnitaryIncrement) {
            ScaricaPezziDialog.showDialog(getActivity(), false, currentStage.key, actualActivityItem, lavoriState.session.getUserId(), stageState.machineId, null);
            return;
         }
         GroupKey groupKey = currentStage.key;
         String actualActivitySyncKey = actualActivityItem.syncKey;
         BigDecimal quantity = new BigDecimal(1L);
         LavoriActivity activity = this.activity;
         Integer machineId = stageState.machineId;
         // The progress indicator is shown and the stage key stored on the headless state before
         // anything is written.
         activity.showProgress();
         activity.headless.stageKey = groupKey;
         Integer userId = activity.headless.session.getUserId();
         Uri uri = IridayProvider.UriTarget.ARTICLE_STAGE_PRODUCED_QUANTITIES.getUri();
         boolean saved;
         // Reading dbVersion, building the batch and applying it all happen under DatabaseHelper.lock.
         // No other block holding that lock can run in between and change the version these rows
         // are stamped with.
         synchronized (DatabaseHelper.lock) {
            ContentResolver contentResolver = MyApplication.appContext.getContentResolver();
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            // One version number is taken per tap and stamped on every row of the batch, including
            // the per-stage rows of a group.
            long dbVersion = DatabaseHelper.incrementActualDbVersion();
            long timestamp = TimeSync.getTime();
            // This key identifies the main row. Group rows store it as
            // GroupArticleStageProducedQuantitySyncKey, which links them back to it.
            String syncKey = AppSettings.newSyncKey();
            ContentValues values = new ContentValues();
            values.put("UserId", userId);
            values.put("MachineId", machineId);
            values.put("Timestamp", Long.valueOf(timestamp));
            values.put("DbVersion", Long.valueOf(dbVersion));
            values.put("SyncState", Integer.valueOf(1));
            values.put("SyncKey", syncKey);
            values.put("ArticleStageId", Integer.valueOf(groupKey.id));
            values.put("ActualActivitySyncKey", actualActivitySyncKey);
            // The quantity is stored as a long with four decimal places moved into the integer
            // part, so 1 becomes 10000. longValueExact would throw if digits remained after the
            // point.
            values.put("Quantity", Long.valueOf(quantity.movePointRight(4).longValueExact()));
            operations.add(ContentProviderOperation.newInsert(uri).withValues(values).build());
            if (groupKey.isGroup()) {
               // a group quantity is also recorded on each grouped stage, scaled by its multiplier
               values.put("GroupArticleStageProducedQuantitySyncKey", syncKey);
               // Finds, for each stage in this group, the actual activity linked to the group's
               // activity and that stage's quantity multiplier.
               String query = "SELECT  _aa.SyncKey , _gras.ArticleStageId , _gras.QuantityMultiplier FROM tActualActivities _aa  JOIN tArticleStageGroupsForArticleStages _gras ON _aa.ArticleStageId = _gras.ArticleStageId WHERE _aa.GroupArticleStageActualActivitySyncKey = '"
                              + actualActivitySyncKey + "' AND _gras.ArticleStageGroupId = " + groupKey.id;
               Cursor cursor = contentResolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, query, null, null);
               try {
                  if (cursor != null)
                     while (cursor.moveToNext()) {
                        String stageSyncKey = cursor.getString(cursor.getColumnIndex("SyncKey"));
                        int articleStageId = cursor.getInt(cursor.getColumnIndex("ArticleStageId"));
                        // Each stage's share is the quantity times its multiplier, cut to four
                        // decimals with RoundingMode.DOWN. Shares that come out as zero add no
                        // row.
                        long stageQuantity = DbUtils.toDbValue(quantity.multiply(DbUtils.toDecimal(cursor.getLong(cursor.getColumnIndex("QuantityMultiplier"))))
                                                                          .setScale(4, RoundingMode.DOWN));
                        if (stageQuantity != 0L) {
                           values.put("ActualActivitySyncKey", stageSyncKey);
                           values.put("SyncKey", AppSettings.newSyncKey());
                           values.put("ArticleStageId", Integer.valueOf(articleStageId));
                           values.put("Quantity", Long.valueOf(stageQuantity));
                           operations.add(ContentProviderOperation.newInsert(uri).withValues(values).build());
                        }
                     }
               } finally {
                  // The cursor is closed even when reading a row throws.
                  if (cursor != null)
                     cursor.close();
               }
            }
            try {
               // If the batch fails, the exception is logged and saved is false. Saving state and
               // syncing still run after the lock is released.
               contentResolver.applyBatch("it.mimedex.iriday.mes.contentprovider", operations);
               saved = true;
            } catch (RemoteException | OperationApplicationException e) {
               ErrorLogger.saveException(e, true);
               saved = false;
            }
         }
         activity.persistState();
         new MainSync().syncNow();

         if (saved) {
            ArticleStage stage = (currentStage.item).stage;
            BigDecimal targetQuantity = stage.isGroup() ? stage.groupInfo.quantity : stage.stageInfo.quantity;
            // currentStage still holds the total from before this tap, so equality with target
            // minus one means this unit reaches the target. Example: target 10, total 9 shows the
            // dialog.
            if (stage.totalHours.compareTo(targetQuantity.subtract(BigDecimal.ONE)) == 0) {
               Activity parent = getActivity();
               GenericMessageDialogFragment dialog = new GenericMessageDialogFragment();
               Bundle bundle = new Bundle();
               bundle.putString("title", parent.getString(R.string.machine_detail_message_article_quantity_reached_title));
               bundle.putString("message", parent.getString(R.string.machine_detail_message_article_quantity_reached_message));
               bundle.putInt("titleTextColor", ContextCompat.getColor(parent, R.color.bianco));
               bundle.putInt("titleBackgroundColor", ContextCompat.getColor(parent, R.color.verde));
               dialog.setArguments(bundle);
               dialog.show(parent.getFragmentManager(), "GenericMessageDialogFragment");
            }
         }
      } else if (id == R.id.rejectedQuantityLL) {
         // A single default rejected causal records one piece directly. Otherwise a causal
         // selection dialog opens with the stage, machine and a quantity of one.
         ArticleStage as = (currentStage.item).stage;
         String actualActivitySyncKey = as.hasSupervision ? as.history.get(0).workRecord.syncKey : as.notes.get(0).workRecord.syncKey;
         CausalCount inProgressHeader = currentStage.rejectedCausals;
         if (inProgressHeader.count == CountLevel.ONE && inProgressHeader.causalId != null) {
            activity.saveRejectedQuantity(currentStage.key, actualActivitySyncKey, stageState.machineId, currentStage.rejectedCausals.causalId, BigDecimal.ONE);
            return;
         }
         Activity parent = this.activity;
         CausalSelectionDialog dialog = new CausalSelectionDialog();
         Bundle bundle = new Bundle();
         bundle.putSerializable("type", CausalSelectionDialog.CausalType.ARTICLE_STAGE_REJECTED_CAUSALS);
         bundle.putSerializable("articleStageItemKey", currentStage.key);
         bundle.putString("actualActivitySyncKey", actualActivitySyncKey);
         bundle.putInt("stageId", (currentStage.item).stage.index);
         bundle.putInt("machineId", stageState.machineId);
         bundle.putSerializable("rejectedQuantity", BigDecimal.ONE);
         dialog.setArguments(bundle);
         dialog.show(parent.getFragmentManager(), "SelezionaCausalDialogFragment");
      } else if (id == R.id.nextPlaySupervisedIV) {
         if (!nextPlaySupervisedButton.hasEntries())
            activity.startStartTask(buildStartFragment(nextStage.key, nextStage.item.stage, stageState.machineId, true));
         else
            GenericMessageDialogFragment.showMessage(activity, getString(R.string.machine_detail_action_blocked_title), ActionBlockReason.buildMessage(this.activity, nextPlaySupervisedButton.entries));
      } else if (id == R.id.nextPlayNotSupervisedIV) {
         if (!nextPlayNotSupervisedButton.hasEntries())
            activity.startStartTask(buildStartFragment(nextStage.key, nextStage.item.stage, stageState.machineId, false));
         else
            GenericMessageDialogFragment.showMessage(activity, getString(R.string.machine_detail_action_blocked_title), ActionBlockReason.buildMessage(this.activity, nextPlayNotSupervisedButton.entries));
      } else if (id == R.id.nextQuizIV) {
         this.activity.openQuizActivity(nextStage.quizId, nextStage.item.stage.position);
      } else if (id == R.id.nextMenuIV) {
         // A running current stage makes the menu hide its start option.
         if (!nextMenuButton.hasEntries()) {
            HashSet<MenuOption> flags = new HashSet<MenuOption>();
            if (currentStage != null)
               flags.add(MenuOption.HIDE_START_ACTIVITY);
            this.activity.showSelection(nextStage.key, flags);
         } else {
            // only the reasons that block the menu are shown
            HashSet<ActionBlockReason> menuBlockers = new HashSet<>(nextMenuButton.entries);
            // Only the reasons also listed in MenuButtonState.menuBlockers stay in the message.
            menuBlockers.retainAll(MenuButtonState.menuBlockers);
            GenericMessageDialogFragment.showMessage(activity, getString(R.string.machine_detail_action_blocked_title), ActionBlockReason.buildMessage(this.activity, menuBlockers));
         }
      } else if (id == R.id.articleStageListIV) {
         // Opens the stage list for the selected machine, so stageState must be set.
         this.activity.navigateTo(lavoriState.articleData, stageState.machineId, stageState.machineCode);
      } else if (id == R.id.articleStageDetailsIV) {
         this.activity.openJobDetails((currentStage.key).id);
      } else if (id == R.id.changeUser) {
         // The button is visible only when attachments is non-empty, so get(0) has an entry.
         ArticleStage as = (currentStage.item).stage;
         StageEntry operatorEntry = as.attachments.get(0);
         this.activity.changeOperator(stageState.machineId, operatorEntry.workRecord);
      }
   }
}
