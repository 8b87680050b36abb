/*
 * Handles the confirm and cancel buttons of the picking dialog: mode 0 confirms and any other mode
 * cancels. Cancel either closes the add-raw panel, or, when that panel is hidden, stops the
 * picking load, clears the picking state kept in workState and dismisses. Confirm walks each
 * article column and its stock rows, turns each lot with a valid positive amount into a
 * PickingLine, and inserts one picking list plus one store movement per line in a single
 * ContentResolver batch under DatabaseHelper.lock. It then reloads the activity topic, starts a
 * sync and dismisses.
 */
package unnamed;

import it.mimedex.iriday.MainSync;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.view.View;

import it.mimedex.iriday.DbUtils;
import it.mimedex.iriday.ErrorLogger;
import it.mimedex.iriday.IridayProvider;
import it.mimedex.iriday.LavoriActivity;
import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.PickingListDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Listener dei clic del dialog che gestisce il picking.
 */
public final class PickingDialogClickListener implements View.OnClickListener
{
  public final int                mode;
  public final PickingListDialog  dialog;

  public PickingDialogClickListener(PickingListDialog dialog, int mode)
  {
    this.mode   = mode;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v)
  {
    // The mode is fixed at construction, so a separate listener instance is needed for each
    // button.
    switch (this.mode)
    {
      case 0:
        PickingListDialog dialog = this.dialog;
        onClickConfirm(dialog);
        break;
      default:
        PickingListDialog dialog1 = this.dialog;
        onClickCancel(dialog1);
        break;
    }
  }

  /**
   * Annulla.
   */
  private static void onClickCancel(PickingListDialog dialog)
  {
    // While the add-raw panel is open, cancel only closes that panel and leaves the dialog itself
    // showing.
    if (dialog.addRawVisible)
    {
      if (dialog.addRawLoadTask != null)
      {
        dialog.addRawLoadTask.cancel(false);
      }

      dialog.closeAddRawLayout(true);
    }
    else
    {
      if (dialog.pickingLoadTask != null)
      {
        dialog.pickingLoadTask.cancel(true);
      }

      // Both states are cleared before dismissing, the same as after a successful confirm.
      dialog.workState.pickingState = null;
      dialog.workState.addRawRequestState = null;
      dialog.dismiss();
    }
  }

  /**
   * Conferma.
   */
  private static void onClickConfirm(PickingListDialog dialog)
  {
    // Confirm is ignored while the add-raw panel is visible.
    if (dialog.addRawVisible)
    {
      return;
    }

    // onChange runs before pickingState is read below, and the keyboard is hidden first.
    dialog.onChange();
    UiUtils.hideKeyboard(dialog.confirmButton);

    // Without a loaded list there is nothing to confirm, so the button is disabled instead.
    if (dialog.pickingState == null || dialog.pickingState.groupState == null)
    {
      if (dialog.confirmButton != null)
        dialog.confirmButton.setEnabled(false);

      return;
    }

    List<PickingLine> pickingLines = new ArrayList<>();
    boolean successful = true;

    for (ComponentItem articleItem: dialog.pickingState.groupState.columns)
    {
      for (RowQuantity stockItem: articleItem.stocks)
      {
        // Looks up the amount entered for this article, store and lot. A null result means nothing
        // was entered, and the row is skipped without failing.
        MoneyAmount availableOnThisLot =
          dialog.pickingState.findAmount(
            articleItem.articleId, stockItem.store.storeId, stockItem.getLotId());

        // An invalid amount, or one above the row's stock quantity, fails the whole confirm. For
        // example, 5 entered against a stock of 3 fails, while 3 against 3 passes because
        // compareTo returns 0.
        if (availableOnThisLot != null &&
          (!availableOnThisLot.isValid() ||
          (availableOnThisLot.isValid() && (availableOnThisLot.value.compareTo(stockItem.quantity) > 0))))
        {
          successful = false;
          break;
        }
        else if (availableOnThisLot != null && availableOnThisLot.isValid() &&
          availableOnThisLot.value.compareTo(BigDecimal.ZERO) > 0)
        {
          // Only strictly positive valid amounts become lines, so a zero entry is skipped without
          // failing.
          PickingLine pickingLine = new PickingLine();
          pickingLines.add(pickingLine);

          pickingLine.articleId           = articleItem.modelArticleId;
          pickingLine.productionArticleId = articleItem.articleId;
          pickingLine.lotId               = stockItem.getLotId();
          // Picking fills the source store. Any other operation type fills the destination store,
          // and the other field stays unset.
          if (dialog.operationType == PickingListDialog.PickingListType.PICKING)
            pickingLine.sourceStoreId = stockItem.store.storeId;
          else
            pickingLine.destinationStoreId = stockItem.store.storeId;

          pickingLine.quantity = DbUtils.toDbValue(availableOnThisLot.value);
          pickingLine.unitId   = articleItem.unit.optionalNumber;
        }

        if (!successful)
          break;
      }
    }

    // Rows are written only when no row failed and at least one line was collected. Otherwise the
    // confirm button is disabled.
    if (successful && pickingLines.size() != 0)
    {
      final Integer articleStageId       = dialog.stageItem.sequence;
      final LavoriActivity lavoriActivity=(LavoriActivity) dialog.getActivity();
      final boolean           isReturn   =dialog.operationType ==PickingListDialog.PickingListType.RETURN;
      final GroupKey stageItem           =dialog.stageItemKey;
      final int parentArticleId          =dialog.stageItem.stageInfo.articleId;

      lavoriActivity.showProgress();
      lavoriActivity.headless.stageKey = stageItem;

      final int       userId   = lavoriActivity.headless.session.getUserId();

      synchronized (DatabaseHelper.lock)
      {
        final ContentResolver contentResolver = MyApplication.appContext.getContentResolver();
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // This key ties the picking list row to each movement through PickingListSyncKey, while
        // each movement gets its own fresh SyncKey.
        final String    pickingListSyncKey = AppSettings.newSyncKey();
        final long      dbVersion = DatabaseHelper.incrementActualDbVersion();
        final long      time      = TimeSync.getTime();

        final ContentValues values = new ContentValues();
        values.put("SyncKey", pickingListSyncKey);
        values.put("IsReturn", isReturn);
        operations.add(ContentProviderOperation.newInsert(IridayProvider.UriTarget.PICKING_LISTS.getUri())
          .withValues(values).build());

        // i valori comuni restano impostati per tutti i movimenti
        values.clear();
        values.put("ParentProductionArticleId", parentArticleId);
        values.put("ConsumingArticleStageId", articleStageId);
        values.put("Timestamp", time);
        values.put("UserId", userId);
        values.put("Timestamp", time);
        values.put("PickingListSyncKey", pickingListSyncKey);
        values.put("DbVersion", dbVersion);
        values.put("SyncState", 1);

        for (PickingLine pickingLine: pickingLines)
        {
          // The same ContentValues is reused for every line. Each per-line column, including both
          // store columns, is put again, so nothing carries over from the previous line.
          values.put("ArticleId", pickingLine.articleId);
          values.put("ProductionArticleId", pickingLine.productionArticleId);
          values.put("LotId", pickingLine.lotId);
          values.put("SourceStoreId", pickingLine.sourceStoreId);
          values.put("DestinationStoreId", pickingLine.destinationStoreId);
          values.put("Quantity", pickingLine.quantity);
          values.put("UnitId", pickingLine.unitId);
          values.put("SyncKey", AppSettings.newSyncKey());
          operations.add(ContentProviderOperation.newInsert(IridayProvider.UriTarget.STORE_MOVEMENTS.getUri())
            .withValues(values).build());
        }

        try
        {
          // The whole batch is applied in one call. On failure the exception is logged and
          // rethrown, so the reload, sync and dismiss below do not run.
          contentResolver.applyBatch("it.mimedex.iriday.mes.contentprovider", operations);
        }
        catch (RemoteException | OperationApplicationException e)
        {
          ErrorLogger.saveException(e, true);
          throw new RuntimeException("applyBatch error");
        }
      }

      lavoriActivity.headless.reloadTopic();
      new MainSync().syncNow();

      dialog.workState.pickingState = null;
      dialog.workState.addRawRequestState = null;
      dialog.dismiss();
    }
    else
    {
      if (dialog.confirmButton != null)
        dialog.confirmButton.setEnabled(false);
    }
  }
}
