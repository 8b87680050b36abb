package it.mimedex.iriday;

import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import it.mimedex.iriday.barcode.BarcodeCameraActivity;
import it.mimedex.iriday.signature.SignatureActivity;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;

/**
 * Screen that lists work stages and drives the step-by-step editing of the current activity; each
 * setter below records one field and then opens the dialog for the next field still missing.
 */
public class LavoriActivity extends BaseActivity implements ListDialogs.ActivityListener, MessageDialog.DialogListener {

  protected LavoriHeadless headless;

  public ActivityContext session;

  View rootView;
  private ProgressBar progressBar;

  private static final String logTag = LogFactory.tag("LavoriActv");

  private StageFragment adapter;

  private ReportFragment adapter2;

  private Handler handler;

  private DialogFragment dialogFragment;

  public void reloadFragment() {
    if (adapter != null) {
      ((ListingFragment) adapter).refresh();
    }
  }

  public void selectFragmentItem(int i) {
    if (adapter != null) {
      ((ListingFragment) adapter).selectItem(i);
    }
  }

  public void sendFragmentResult(int i, Object obj) {
    if (adapter != null) {
      ((ListingFragment) adapter).updateItem(i, obj);
    }
  }

  @Override
  void onDataChanged(boolean z) {
    if (headless.appState.getExecutionMode() == ExecutionMode.DEFERRED_REPORT_INSERT) {
      if (z) {
        headless.reloadReports();
      }
      if (foreground) {
        ReportFragment reportFragment = adapter2;
        if (reportFragment != null) {
          reportFragment.refresh(null);
          return;
        }
      }
    } else if (z) {
      headless.reload();
    }
  }

  @Override
  void persistState() {
    headless.reload();
  }

  @Override
  protected BaseHeadlessFragment getHeadlessState() {
    return headless;
  }

  public void showProgress() {
    headless.barcodeDone = true;
    progressBar.setVisibility(View.VISIBLE);
  }

  /**
   * Marks the current activity, and for a group stage every activity linked to it by
   * GroupArticleStageActualActivitySyncKey, with SyncState 3 and a fresh DbVersion, then drops it
   * from the list and asks for a sync.
   */
  void markActivitiesPending() {
    String str;
    ActualActivity activity = headless.getCurrentActivity();
    // The sync key is pasted into the selection string rather than passed as an argument, so a key
    // containing a single quote would change the query.
    String str2 = "SyncKey = '" + activity.syncKey + "'";
    if (activity.stage.isGroup) {
      str = str2 + " OR GroupArticleStageActualActivitySyncKey = '" + activity.syncKey + "'";
    } else {
      str = str2;
    }
    ContentValues contentValues = new ContentValues();
    // Both locks are held so the version number taken from SyncClock is the one written, with no
    // other writer taking a later version in between; the nesting order here is data lock first,
    // then clock lock.
    synchronized (headless.dataLock) {
      synchronized (SyncClock.LOCK) {
        contentValues.put("DbVersion", Long.valueOf(SyncClock.nextVersion()));
        contentValues.put("SyncState", (Integer) 3);
        getContentResolver().update(IridayProvider.ProviderQueryUri.ACTUAL_ACTIVITIES.getUri(), contentValues, str, (String[]) null);
      }
    }
    
    removeWork(activity);
    new SyncHelper().requestSync();
  }

  /**
   * Re-enables input on a listing fragment; with z true the bar is hidden after 200 ms instead of
   * at once.
   */
  public void hideProgress(boolean z) {
    if (adapter != null && (adapter instanceof ListingFragment)) {
      ((ListingFragment) adapter).setInputEnabled(true);
    }
    if (!z) {
      progressBar.setVisibility(View.GONE);
      return;
    }
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        if (progressBar != null) {
          progressBar.setVisibility(View.GONE);
        }
      }
    };
    // Any earlier pending hide is cancelled first so only the latest delayed hide runs.
    cancelPendingCallbacks();
    handler.postDelayed(runnable, 200L);
  }

  /**
   * The update, group and deletion paths share one order: show progress, remember the stage, write
   * through ActivityRepository, reload state, then request a sync.
   */
  void applyWorkUpdate(StageKey stageKey, String str, Integer num, int i, BigDecimal bigDecimal) {
    showProgress();
    headless.pendingStage = stageKey;
    ActivityRepository.insertStageActivity(stageKey.getStageId(), str, headless.getUserId(), num, i, bigDecimal);
    persistState();
    new SyncHelper().requestSync();
  }

  void applyGroupUpdate(StageKey stageKey, List list) {
    showProgress();
    headless.pendingStage = stageKey;
    ActivityRepository.insertGroupActivities(headless.getUserId(), list);
    persistState();
    new SyncHelper().requestSync();
  }

  void applyWorkDeletion(StageKey stageKey) {
    showProgress();
    headless.pendingStage = stageKey;
    ActivityRepository.deleteStageActivities(stageKey.getStageId());
    persistState();
    new SyncHelper().requestSync();
  }

  /**
   * Builds a new open activity for the chosen stage, copying stage, article, image and order data,
   * puts it at the top of the list, makes it current and starts the field sequence at START.
   */
  void createWorkRecord(StageKey stageKey) {
    // The stage list is closed and forgotten before the lookup, so it is gone even when no stage
    // data is found for the key.
    adapter.dismiss();
    adapter = null;
    ArticleStageData articleStageData2 = (ArticleStageData) headless.articlesById.get(stageKey.getStageId());
    if (articleStageData2 != null) {
      headless.markModified();
      ActualActivity activity = new ActualActivity();
      activity.open = true;
      activity.isNew = true;
      activity.startTime = headless.calendar.getTimeInMillis();
      ArticleStageItem item = activity.stage;
      item.id = articleStageData2.id;
      item.stageKey = stageKey;
      item.code = articleStageData2.code;
      item.description = articleStageData2.description;
      if (stageKey.isGroup()) {
        ArticleStageItem item2 = activity.stage;
        item2.isGroup = true;
        item2.groupName = articleStageData2.group.name;
      }
      if (articleStageData2.machineRequired) {
        ArticleStageItem item2 = activity.stage;
        item2.machineRequired = true;
        item2.machineGroupId = articleStageData2.machineGroupId;
      }
      ArticleStageItem item2 = activity.stage;
      item2.quantityEnabled = articleStageData2.quantityEnabled;
      item2.skipCustomId = articleStageData2.skipCustomId;
      item2.quantityRequired = articleStageData2.quantityRequired;
      item2.machineId = articleStageData2.machineId;
      if (!item2.isGroup) {
        item2.article.id = articleStageData2.article.id;
        if (headless.appState.isCompactMode()) {
          activity.stage.article.name = articleStageData2.article.code;
        } else {
          ArticleItem articleItem = activity.stage.article;
          // When the article id equals its production order id only the description is shown;
          // otherwise the code, followed by the description in brackets when that differs.
          if (articleItem.id == articleItem.productionOrder.id) {
            articleItem.name = articleStageData2.article.description;
          } else {
            String str = articleStageData2.article.code;
            articleItem.name = str;
            String str2 = articleStageData2.article.description;
            if (!(str2 == null || str2.equals(str))) {
              ArticleItem articleItem2 = activity.stage.article;
              articleItem2.name = articleItem2.name + " (" + articleStageData2.article.description + ")";
            }
          }
        }
        ArticleItem articleItem = activity.stage.article;
        articleItem.unit = articleStageData2.article.unit;
        articleItem.quantity = articleStageData2.article.quantity;
        // A cached bitmap is used as it is; with only a path the image is decoded at thumbnail
        // size.
        ImageCacheEntry imageCacheEntry = headless.helper.getEntry(articleItem.id);
        if (imageCacheEntry != null) {
          Bitmap bitmap = imageCacheEntry.bitmap;
          if (bitmap != null) {
            activity.stage.article.image = bitmap;
          } else if (imageCacheEntry.path != null) {
            activity.stage.article.image = ImageUtils.decodeScaled(imageCacheEntry.path, ImageSizes.thumbnailWidth, ImageSizes.thumbnailHeight);
          }
        }
        activity.stage.article.productionOrder.id = articleStageData2.article.productionOrder.id;
        if (headless.appState.isCompactMode()) {
          // Compact mode reads the first record only, so the records list must not be empty here.
          StageRecord record = (StageRecord) articleStageData2.article.productionOrder.records.get(0);
          activity.stage.article.productionOrder.code = record.name + " (" + record.orderCode + ")";
        } else {
          ProductionOrderItem productionOrderItem = activity.stage.article.productionOrder;
          productionOrderItem.code = articleStageData2.article.productionOrder.code;
          for (StageRecord stageRecord : (List<StageRecord>) articleStageData2.article.productionOrder.records) {
            OrderItem orderItem = new OrderItem();
            activity.stage.article.productionOrder.orders.add(orderItem);
            orderItem.id = stageRecord.orderId;
            activity.stage.article.productionOrder.orderIds.add(orderItem.id);
            orderItem.code = stageRecord.orderCode;
            ContactItem contactItem = new ContactItem();
            orderItem.contact = contactItem;
            StageContact contact = stageRecord.contact;
            contactItem.id = contact.id;
            contactItem.name = contact.name;
          }
        }
      }
      headless.activities.add(0, activity);
      LavoriHeadless headless2 = headless;
      headless2.currentActivity = activity;
      adapter2.refresh(headless2.selectedKey);
      dispatchNextAction(ArticleField.START);
    }
  }

  /**
   * Subtracts the activity's span from the total and removes the selected entry from both the list
   * and the key map. endTime must be set, since unboxing a null endTime throws.
   */
  void removeWork(ActualActivity actualActivity) {
    headless.totalDuration -= actualActivity.endTime - actualActivity.startTime;
    LavoriHeadless headless2 = headless;
    // The list position comes from selectedKey, not from the activity passed in, so the activity
    // being removed must be the selected one.
    headless2.activities.remove(headless2.indexOf(headless2.selectedKey).intValue());
    LavoriHeadless headless3 = headless;
    headless3.activitiesByKey.remove(headless3.selectedKey);
    headless.selectedKey = null;
    adapter2.refresh(null);
  }

  /**
   * Saves the current activity under the data lock. A failed save of a new activity discards it,
   * and a failed save of an existing one removes it from the list. A new activity that saves is
   * indexed by the sync key the save assigned.
   */
  void saveCurrentActivity() {
    ActualActivity activity = headless.getCurrentActivity();
    synchronized (headless.dataLock) {
      // A null syncKey is how an activity that was never stored is recognised.
      boolean isNew = activity.syncKey == null;
      if (!ActivityRepository.saveIfValid(activity, headless.getUserId())) {
        if (isNew) {
          discardNewActivity();
        } else {
          removeWork(activity);
        }
      } else if (isNew) {
        headless.activitiesByKey.put(activity.syncKey, activity);
      }
    }
    // The selected key is captured before it is cleared so the list can still refresh around that
    // entry.
    activity.closeEditing();
    activity.open = false;
    LavoriHeadless headless2 = headless;
    String selectedKey = headless2.selectedKey;
    headless2.selectedKey = null;
    headless2.currentActivity = null;
    adapter2.refresh(selectedKey);
    new SyncHelper().requestSync();
  }

  void updateSubmitButton() {
    // The root view takes clicks only while no operator is set.
    rootView.setClickable(headless.appState.operator == null);
    showOperator(headless.appState.operator);
  }

  void setCurrentFragment(StageFragment stageFragment) {
    this.adapter = stageFragment;
    if (stageFragment != null) {
      headless.topic = stageFragment.getTopic();
    } else {
      headless.topic = ListEntityType.getNavigationStartTopic(headless.appState.getNavigationType());
    }
  }

  @Override
  protected void handleNavigationUp() {
    if (headless.appState.operator != null) {
      if (headless.articleData == MachineViewType.MACHINE_BOUND && adapter.getTopic() == ListEntityType.MACHINE_DETAIL) {
        SettingsNavigator.goToMachine(this, headless.appState.settings.boundMachineId, true);
        return;
      } else {
        SettingsNavigator.goHome(this);
        return;
      }
    }
    logout();
  }

  @Override
  protected void handleBackPress() {
    // On a machine-bound machine detail screen, back logs the operator out and reloads stages
    // instead of leaving. An open stage fragment is dismissed only when it is closable.
    if (headless.articleData == MachineViewType.MACHINE_BOUND && headless.topic == ListEntityType.MACHINE_DETAIL) {
      DialogFragment fragment = dialogFragment;
      if (fragment != null && (!(fragment instanceof StageFragment) || ((StageFragment) fragment).closable)) {
        fragment.dismiss();
        dialogFragment = null;
      }
      headless.appState.operator = null;
      updateSubmitButton();
      refreshToolbar();
      ((MachineDetailFragment) adapter).reloadStages();
      return;
    }
    exitScreen(null);
  }

  void selectWork(String str) {
    if (headless.activitiesByKey.get(str) != null) {
      headless.selectedKey = str;
      ((ActualActivity) headless.activitiesByKey.get(str)).open = true;
      adapter2.refresh(str);
    }
  }

  /**
   * Values are passed straight through with no extra argument.
   */
  void showWorkDialog(int i, HashSet set, Integer num, String str) {
    sendBulkStageOperation(i, set, num, str, null);
  }

  void showWorkEditor(StageKey stageKey, StageDetailInfo stageDetailInfo, long j, String str, boolean z) {
    WorkEditors.show(this, stageKey, stageDetailInfo, j, str, z);
  }

  void setCompletionRequest(boolean z) {
    headless.markModified();
    headless.getCurrentActivity().completionRequested = z;
    adapter2.refresh(null);
    dispatchNextAction(ArticleField.COMPLETION_REQUEST);
  }

  void showNotesDialog(String str) {
    session = NotesDialogs.show(this, str);
  }

  /**
   * A null note becomes an empty string. An empty note is still non-null, so the NOTES step is not
   * asked again.
   */
  void setNotes(String str) {
    if (str == null) {
      str = "";
    }
    headless.getCurrentActivity().notes = str.trim();
    adapter2.refresh(null);
    dispatchNextAction(ArticleField.NOTES);
  }

  /**
   * Blank or whitespace-only input is stored as null.
   */
  void setCustomId(String str) {
    headless.markModified();
    ActualActivity t = headless.getCurrentActivity();
    if (str != null) {
      str = str.trim();
    }
    t.customId = TextUtils.isEmpty(str) ? null : str;
    adapter2.refresh(null);
    dispatchNextAction(ArticleField.CUSTOM_ID);
  }

  void showSupervisionDialog() {
    session = SupervisionDialogs.show(this);
  }

  /**
   * Only supervised time counts toward totalDuration, so toggling supervision adds or removes the
   * activity's span. Example: a span of 30 minutes with supervision switched off lowers the total
   * by 30 minutes.
   */
  void setSupervision(boolean z) {
    ActualActivity activity = headless.getCurrentActivity();
    headless.markModified();
    Long l = activity.endTime;
    if (l != null) {
      long longValue = l - activity.startTime;
      if (activity.supervised && !z) {
        headless.totalDuration -= longValue;
      } else if (!activity.supervised && z) {
        headless.totalDuration += longValue;
      }
    }
    activity.supervised = z;
    adapter2.refresh(null);
    dispatchNextAction(ArticleField.SUPERVISION);
  }

  void showMachineDialog(ArticleStageItem stage) {
    HashSet hashSet;
    if (stage.machineId != null) {
      hashSet = new HashSet();
      hashSet.add(stage.machineId);
    } else {
      hashSet = headless.appState.settings.machineSelection.getMachineIds();
    }
    session = MachineDialogs.show(this, stage.machineGroupId, hashSet);
  }

  /**
   * An auto-supervised machine forces supervision on. The span is added to the total only if the
   * activity was not already supervised, so it is never counted twice.
   */
  void setMachine(MachineItem machineItem) {
    ActualActivity t = headless.getCurrentActivity();
    headless.markModified();
    boolean wasSupervised = t.supervised;
    t.machine = machineItem;
    if (machineItem.autoSupervised) {
      t.supervised = true;
      Long l = t.endTime;
      if (l != null && !wasSupervised) {
        headless.totalDuration += l - t.startTime;
      }
    }
    adapter2.refresh(null);
    dispatchNextAction(ArticleField.MACHINE);
  }

  /**
   * For a supervised activity the old span is swapped for the new one in the total. Example: a
   * span going from 20 to 45 minutes raises the total by 25 minutes. The end time is always reset
   * to start plus j.
   */
  void setDuration(long j) {
    ActualActivity t = headless.getCurrentActivity();
    headless.markModified();
    if (t.supervised) {
      Long l = t.endTime;
      if (l != null) {
        headless.totalDuration -= l - t.startTime;
      }
      headless.totalDuration += j;
    }
    t.endTime = t.startTime + j;
    adapter2.refresh(null);
    dispatchNextAction(ArticleField.DURATION);
  }

  /**
   * Group stages have no unit, so they use an empty symbol and integer-only input.
   */
  void showQuantityDialog(ActualActivity actualActivity) {
    boolean z;
    String str;
    ArticleStageItem stage = actualActivity.stage;
    if (stage.isGroup) {
      str = "";
      z = true;
    } else {
      ModelInfo info = stage.article.unit;
      str = info.symbol;
      z = info.integerOnly;
    }
    session = QuantityDialogs.show(this, stage.isGroup, actualActivity.quantity, str, z, Boolean.TRUE.equals(stage.quantityRequired));
  }

  void setQuantity(BigDecimal bigDecimal) {
    if (bigDecimal == null) {
      bigDecimal = BigDecimal.ZERO;
    }
    headless.markModified();
    headless.getCurrentActivity().quantity = bigDecimal;
    adapter2.refresh(null);
    dispatchNextAction(ArticleField.QUANTITY);
  }

  void showStageDetail(StageKey stageKey, StageDetailInfo stageDetailInfo) {
    session = StageDetailDialogs.show(this, stageKey, stageDetailInfo);
  }

  void showCounterDialog(StageKey stageKey, int i) {
    session = CounterDialogs.show(this, stageKey, i);
  }

  void showActionDialog(StageKey stageKey, boolean z, boolean z2) {
    session = ActionDialogs.show(this, stageKey, z, z2);
  }

  void showEditDialog(StageKey stageKey, ProductionDialogs.ProductionEntry production, boolean z) {
    session = ProductionDialogs.show(this, stageKey, production, z);
  }

  /**
   * The dialog is always shown with true; z is not used.
   */
  void showProgressDialog(int i, boolean z) {
    session = ProgressDialogs.show(this, i, true);
  }

  /**
   * Start and completion signatures use request codes 4 and 5; any other event type throws.
   */
  void startSignature(StageEventType stageEventType, ArticleStageData articleStageData) {
    int i;
    String string;
    switch (stageEventType) {
      case ARTICLE_STAGE_START:
        i = 4;
        string = getString(StringIds.signatureStartTitle);
        break;
      case ARTICLE_STAGE_COMPLETION:
        i = 5;
        string = getString(StringIds.signatureCompletionTitle);
        break;
      default:
        throw new RuntimeException("SignatureReason " + stageEventType + " non implementata.");
    }
    String buildDescription = buildDescription(articleStageData, true, false, false, false);
    headless.beginSubActivity();
    SignatureActivity.start(this, i, articleStageData.id, string, buildDescription, headless.appState.operator.getDisplayName(true), true, false, headless.getSignatureOptions());
  }

  /**
   * The completion signature uses request code 6 and no title.
   */
  void requestSignature(ArticleStageData articleStageData) {
    String buildDescription = buildDescription(articleStageData, true, false, false, false);
    headless.beginSubActivity();
    SignatureActivity.start(this, 6, articleStageData.id, null, buildDescription, headless.appState.operator.getDisplayName(true), true, true, headless.getSignatureOptions());
  }

  void startNavigation() {
    headless.resetNavigation();
    
    headless.topic = ListEntityType.getNavigationStartTopic(headless.appState.getNavigationType());
    
    adapter = createFragmentForTopic(headless.topic);
    headless.reload();
    adapter.show(getFragmentManager(), "LavoriFragment");
  }

  /**
   * Opens the dialog for the next field still needed; when none is left, nothing is shown.
   */
  void dispatchNextAction(ArticleField articleField) {
    ArticleField findNextAction = findNextAction(articleField);
    if (findNextAction != null) {
      showDialogFor(findNextAction);
    }
  }

  // Returns the first field after the given one that still needs input from the user.
  ArticleField findNextAction(ArticleField articleField) {
    if (articleField == null) {
      return null;
    }
    ActualActivity t = headless.getCurrentActivity();
    if (t == null) {
      return null;
    }
    boolean z = false;
    // This relies on the declaration order of ArticleField: fields are checked only after the one
    // just completed, and the first that still needs input is returned.
    for (ArticleField articleField2 : ArticleField.values()) {
      if (z) {
        switch (articleField2) {
          case CUSTOM_ID:
            if (headless.appState.settings.askCustomId && !t.stage.skipCustomId) {
              return articleField2;
            }
            break;
          case MACHINE:
            if (t.stage.machineRequired && t.machine == null) {
              return articleField2;
            }
            break;
          case SUPERVISION:
            // Supervision is asked only directly after a machine was chosen, and only when that
            // machine does not supervise on its own.
            if (articleField == ArticleField.MACHINE) {
              MachineItem machineItem = t.machine;
              if (machineItem != null && !machineItem.autoSupervised) {
                return articleField2;
              }
            }
            break;
          case DURATION:
            if (t.endTime == null) {
              return articleField2;
            }
            break;
          case QUANTITY:
            // Quantity is skipped when it is already set, globally skipped, or explicitly marked
            // not required; a null quantityRequired still lets it be asked.
            if (t.quantity != null || headless.appState.settings.skipQuantity || Boolean.FALSE.equals(t.stage.quantityRequired)) {
              break;
            }
            
            ArticleStageItem item = t.stage;
            if (item.quantityEnabled) {
              if (!item.isGroup) {
                
                ArticleItem articleItem = item.article;
                
                // Integer-only articles with a quantity of at most one need no quantity.
                if (articleItem.unit.integerOnly && articleItem.quantity.compareTo(BigDecimal.ONE) <= 0) {
                  break;
                }
                
              }
              return articleField2;
            }
            break;
          case COMPLETION_REQUEST:
            if (headless.appState.settings.workflow.enableArticleStageCompletion && t.completionRequested == null) {
              return articleField2;
            }
            break;
          case NOTES:
            if (!headless.appState.settings.workflow.skipNotes && t.notes == null) {
              return articleField2;
            }
            break;
          // A field with no rule is always returned, so any field not listed here stops the scan.
          default:
            return articleField2;
        }
      } else if (articleField2 == articleField) {
        z = true;
      }
    }
    return null;
  }

  void showDialogFor(ArticleField articleField) {
    if (articleField != null) {
      ActualActivity t = headless.getCurrentActivity();
      if (t != null) {
        switch (articleField) {
          case CUSTOM_ID:
            openDiFragment(t.customId);
            return;

          case MACHINE:
            showMachineDialog(t.stage);
            return;

          case SUPERVISION:
            showSupervisionDialog();
            return;

          case DURATION:
            Long l = t.endTime;
            openGiFragment(l != null ? Long.valueOf(l - t.startTime) : null);
            return;

          case QUANTITY:
            showQuantityDialog(t);
            return;

          case COMPLETION_REQUEST:
            openFiFragment();
            return;

          case NOTES:
            showNotesDialog(t.notes);
            return;

          // Fields with no dialog, such as START, open nothing.
          default:
            break;
        }
      }
    }
  }

  void showMachineMessage(int i) {
    MachineEntry entry = (MachineDetailEntry) headless.machineDetails.get(i);
    if (entry == null) {
      return;
    }
    String string = getString(StringIds.confirmTitle);
    String format = String.format(getString(StringIds.confirmMachineMessage), entry.name);
    String string2 = getString(StringIds.confirmButton);
    String string3 = getString(StringIds.cancelButton);
    Bundle bundle = new Bundle();
    // The machine id goes into the bundle so the confirm result, request code 2, knows which
    // machine it refers to.
    bundle.putInt("machineId", i);
    ConfirmDialogs.show(this, string, format, string2, string3, 2, bundle);
  }

  void showStageDialog(StageKey stageKey) {
    ArticleStageData articleStageData = (ArticleStageData) headless.articlesById.get(stageKey.getStageId());
    String string = getString(StringIds.confirmTitle);
    String format = stageKey.isGroup() ? String.format(getString(StringIds.confirmGroupMessage), articleStageData.group.name) : String.format(getString(StringIds.confirmStageMessage), articleStageData.description, articleStageData.article.code);
    String string2 = getString(StringIds.confirmButton);
    String string3 = getString(StringIds.cancelButton);
    Bundle bundle = new Bundle();
    // The bundle key is used as spelled; whatever reads the confirm result for request code 1 must
    // use the same string.
    bundle.putSerializable("articleStageOtemKey", stageKey);
    ConfirmDialogs.show(this, string, format, string2, string3, 1, bundle);
  }

  void retryStageDialog(StageKey stageKey) {
    adapter.dismiss();
    adapter = null;
    showStageDialog(stageKey);
  }

  /**
   * Builds a completion request. In real-time mode it may ask for a quantity, set printing from
   * the article print mode, and keep the mandatory check; other modes never print and skip that
   * check. Requests with options go through the completion task, the rest run directly once the
   * loader is ready.
   */
  public void startWork(StageKey stageKey) {
    StageLoader loader;
    ArticleStageData articleStageData = (ArticleStageData) headless.articlesById.get(stageKey.getStageId());
    if (articleStageData != null) {
      StageLoader.StageRequest request = new StageLoader.StageRequest(headless.appState.getExecutionMode(), StageStatus.COMPLETE, stageKey, articleStageData, headless.getUserId());
      if (!articleStageData.signatureEnabled) {
        request.setSignatureEnabled(false);
      }
      
      if (headless.appState.getExecutionMode() == ExecutionMode.REAL_TIME && headless.appState.settings.askQuantityOnCompletion) {
        ArticleStageData articleStageData2 = request.data.articleStage;

        if (articleStageData2.quantityEnabled && !articleStageData2.quantityDeclared) {
          request.setDefaultQuantity(articleStageData.defaultQuantity);
          request.requestQuantity();
        }
      }
      
      Boolean bool;
      if (headless.appState.getExecutionMode() == ExecutionMode.REAL_TIME && !stageKey.isGroup()) {
        switch (articleStageData.article.isMainArticle() ? headless.appState.settings.mainArticlePrintMode : headless.appState.settings.otherArticlePrintMode) {
          case ARTICLE_STAGE_COMPLETION:
            bool = Boolean.valueOf(headless.appState.settings.printSettings.isPrintEnabled(articleStageData.quantityEnabled));
            break;

          case ARTICLE_COMPLETION:
            // For article-level printing the print flag is left unset, so the request keeps its
            // own default.
            bool = null;
            break;

          default:
            bool = Boolean.FALSE;
            break;
        }
      } else {
        bool = Boolean.FALSE;
      }
      if (bool != null) {
        request.setPrint(bool.booleanValue());
      }
      
      if (headless.appState.getExecutionMode() != ExecutionMode.REAL_TIME || headless.appState.settings.mandatoryMode == Settings.MandatoryMode.DISABLED) {
        request.disableMandatoryCheck();
      }
      
      if (request.hasOptions()) {
        startCompletionTask(request);
      } else {
        headless.barcodeScanner = request.build();
        loader = headless.barcodeScanner;
        if (loader != null && loader.isReady()) {
          headless.barcodeScanner.run(this);
        }
      }
    }
  }

  /**
   * Unlike startWork, a missing stage is not checked here, so articleStageData must exist for the
   * key.
   */
  public void pauseWork(StageKey stageKey, PauseReason pauseReason) {
    StageLoader loader;
    ArticleStageData articleStageData = (ArticleStageData) headless.articlesById.get(stageKey.getStageId());
    StageLoader.StageRequest request = new StageLoader.StageRequest(headless.appState.getExecutionMode(), StageStatus.PAUSE, stageKey, articleStageData, headless.getUserId());
    if (pauseReason != null) {
      request.setReason(pauseReason);
    }
    if (headless.appState.settings.askQuantityOnPause && articleStageData.quantityEnabled && !articleStageData.quantityDeclared) {
      request.requestQuantity();
    }
    headless.barcodeScanner = request.build();
    loader = headless.barcodeScanner;
    if (loader != null && loader.isReady()) {
      headless.barcodeScanner.run(this);
    }
  }

  public void stopWork(StageKey stageKey, PauseReason pauseReason, Integer reasonStageId) {
    StageLoader loader;
    ArticleStageData articleStageData = (ArticleStageData) headless.articlesById.get(stageKey.getStageId());
    StageLoader.StageRequest request = new StageLoader.StageRequest(headless.appState.getExecutionMode(), StageStatus.STOP, stageKey, articleStageData, headless.getUserId());
    if (pauseReason != null) {
      request.setReason(pauseReason);
    }
    if (reasonStageId != null) {
      request.setTargetStageId(reasonStageId);
    }
    headless.barcodeScanner = request.build();
    loader = headless.barcodeScanner;
    if (loader != null && loader.isReady()) {
      headless.barcodeScanner.run(this);
    }
  }

  /**
   * Below Android M the camera permission is granted at install, so it is only checked at runtime
   * from M on.
   */
  public void startBarcodeScan(int i, Integer num, String str) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(MyApplication.getContext(), "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
      headless.beginSubActivity();
      Intent intent = new Intent(this, BarcodeCameraActivity.class);
      intent.putExtra("CAMERA_ID", headless.cameraId);
      intent.putExtra("CAMERA_FACING", headless.cameraMode);
      if (num != null) {
        intent.putExtra("BarcodeFormats", num);
      }
      if (str != null) {
        intent.putExtra("Message", str);
      }
      startActivityForResult(intent, i);
      return;
    }
    Toast.makeText(this, StringIds.cameraPermissionMissing, Toast.LENGTH_LONG).show();
  }

  /**
   * Returns null and logs an error for a null or unhandled topic, so callers that show the result
   * at once fail on such topics.
   */
  StageFragment createFragmentForTopic(ListEntityType listEntityType) {
    if (listEntityType == null) {
      ErrorLogger.report(logTag, "Situazione non prevista", "topic NULL", "it.mimedex.iriday.LavoryActivity", "getNewLavoriFragment");
      return null;
    }

    switch (listEntityType) {
      case CONTACTS:
        return new ContactsFragment();

      case ORDER_GROUPS:
        return new OrderGroupsFragment();

      case ORDERS:
        return new OrdersFragment();

      case PRODUCTION_ORDERS:
        return new ProductionOrdersFragment();

      case ARTICLES:
        return new ArticlesFragment();

      case ARTICLE_STAGES:
        return new ArticleStagesListFragment();

      case ARTICLE_STAGES_FOR_MACHINE_DETAIL:
        return new ArticleStagesForMachineFragment();

      case MACHINES:
        return new MachinesFragment();

      case MACHINE_DETAIL:
        return new MachineDetailFragment();

      case ARTICLE_STAGE_BARCODE:
        return new BarcodeFragment();

      case ARTICLE_STAGE_GROUP:
        return new ArticleStagesFragment();

      case GROUPED_ARTICLE_STAGES:
        return new GroupedStagesFragment();

      default:
        ErrorLogger.report(logTag, "Situazione non prevista", "topic non gestito: " + listEntityType, "it.mimedex.iriday.LavoryActivity", "getNewLavoriFragment");
        return null;
    }
  }

  /**
   * A listing fragment gets its index looked up again asynchronously; a machine detail screen
   * reloads its stages.
   */
  @Override
  void onSyncDone(int i, String str, int i2) {
    headless.helper.update(i, i2, str);
    StageFragment stageFragment = adapter;
    if (stageFragment instanceof ListingFragment) {
      headless.new IndexLookupTask(i).execute(new Void[0]);
    } else if (stageFragment instanceof MachineDetailFragment) {
      ((MachineDetailFragment) stageFragment).reloadStages();
    }
  }
}
