/*
 * Handles a click in one of two ways, chosen by the kind byte. Kind 0 collapses the target
 * Toolbar's action view. Any other kind treats the target as a UseStockDialogFragment and confirms
 * a stock use: once the entered quantity is valid and above zero, it builds one batch of inserts
 * under DatabaseHelper.lock, applies it through the content resolver and then always starts a
 * MainSync. The batch holds store movements that split the quantity across the fragment's lots,
 * plus one produced-quantity row for each stage id. A valid quantity ends with any sequence
 * operations being run and the dialog being dismissed.
 */
package unnamed;

import it.mimedex.iriday.MainSync;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import it.mimedex.iriday.DbUtils;
import it.mimedex.iriday.ErrorLogger;
import it.mimedex.iriday.IridayProvider;
import it.mimedex.iriday.LavoriActivity;
import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.UseStockDialogFragment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

final public class ClickHandler implements View.OnClickListener
{
  /**
   * 0 means the target is a Toolbar; every other value means it is a UseStockDialogFragment.
   */
  final public byte kind;
  final public Object target;

  public ClickHandler(Object target, byte kind)
  {
    this.kind = kind;
    this.target = target;
  }

  @Override
  final public void onClick(View view)
  {
    switch (this.kind)
    {
      case 0:
      {
        Toolbar toolbar = (Toolbar) this.target;
        toolbar.collapseActionView();
        return;
      }
      default:
      {
        it.mimedex.iriday.UseStockDialogFragment fragment = (it.mimedex.iriday.UseStockDialogFragment) this.target;
        int zero = it.mimedex.iriday.UseStockDialogFragment.ZERO;
        it.mimedex.iriday.SessionFragment state = fragment.state;
        if (state != null)
        {
          state.scheduleExpiry();
        }
        Integer syncState = 1;
        ((UseStockDialogFragment)target).validateQuantity();
        // validateQuantity sets valid; when it is false nothing is written and the dialog stays
        // open.
        if (((UseStockDialogFragment)target).valid)
        {
          // A quantity of zero skips all database writes but still runs the sequence step and
          // dismisses.
          if (((UseStockDialogFragment)target).quantityCheck.value.compareTo(BigDecimal.ZERO) > 0)
          {
            ArrayList<ContentProviderOperation> list = new ArrayList<>();
            // dbVersion is taken and the batch applied under DatabaseHelper.lock. Every row in this
            // batch shares one version and one timestamp.
            synchronized (DatabaseHelper.lock)
            {
              long dbVersion = DatabaseHelper.incrementActualDbVersion();
              long now = TimeSync.getTime();
              BigDecimal remaining = ((UseStockDialogFragment)target).quantityCheck.value;
              // One store movement per lot until the used quantity is covered
              Iterator<StockEntry> lots = ((UseStockDialogFragment)target).stockLimits.stocks.iterator();
              while (lots.hasNext())
              {
                StockEntry lot = lots.next();
                // Each lot gives at most its own quantity; for example, 10 to use over lots of 4,
                // 3 and 8 gives movements of 4, 3 and 3, and the loop breaks after the third. If
                // the lots hold less than the quantity in total, only their total is moved.
                BigDecimal decimal = remaining.min(lot.quantity);
                ContentValues values = new ContentValues();
                values.put("ArticleId", ((UseStockDialogFragment)target).stage.stageInfo.modelArticleId);
                values.put("ProductionArticleId", ((UseStockDialogFragment)target).stage.stageInfo.articleId);
                values.put("LotId", lot.lotId);
                values.put("SourceStoreId", lot.storeId);
                values.put("Quantity", DbUtils.toDbValue(decimal));
                values.put("UnitId", ((UseStockDialogFragment)target).stage.stageInfo.unit.optionalNumber);
                values.put("UserId", ((UseStockDialogFragment)target).state.session.getUserId());
                values.put("SyncKey", AppSettings.newSyncKey());
                values.put("Timestamp", now);
                values.put("DbVersion", dbVersion);
                values.put("SyncState", syncState);
                ContentProviderOperation operation = ContentProviderOperation.newInsert(IridayProvider.UriTarget.STORE_MOVEMENTS.getUri()).withValues(values).build();
                list.add(operation);
                // remaining drops by the amount just booked, so the next lot covers only what is
                // still missing.
                remaining = remaining.subtract(decimal);
                if (remaining.compareTo(BigDecimal.ZERO) <= 0)
                {
                  break;
                }
              }
              // Unlike the movements, each stage id gets a row with the whole entered quantity,
              // not a share of it.
              Iterator<Integer> stageIds = ((HashSet<Integer>) ((UseStockDialogFragment)target).stockLimits.stageIds).iterator();
              while (stageIds.hasNext())
              {
                int stageId = stageIds.next().intValue();
                ContentValues values = new ContentValues();
                values.put("SyncKey", AppSettings.newSyncKey());
                values.put("ArticleStageId", stageId);
                values.put("Quantity", DbUtils.toDbValue(((UseStockDialogFragment)target).quantityCheck.value));
                values.put("UserId", ((UseStockDialogFragment)target).state.session.getUserId());
                values.put("Timestamp", now);
                values.put("SyncState", syncState);
                values.put("DbVersion", dbVersion);
                ContentProviderOperation operation = ContentProviderOperation.newInsert(IridayProvider.UriTarget.ARTICLE_STAGE_PRODUCED_QUANTITIES.getUri()).withValues(values).build();
                list.add(operation);
              }
              try
              {
                // All operations go in one applyBatch call to this authority, so store movements
                // and stage quantities are submitted together.
                MyApplication.appContext.getContentResolver().applyBatch("it.mimedex.iriday.mes.contentprovider", list);
              }
              catch (RemoteException | OperationApplicationException exception)
              {
                // On failure the method returns before the sequence step and dismiss, so the
                // dialog stays open.
                ErrorLogger.saveException(exception, true);
                return;
              }
              finally
              {
                // Runs after both success and failure, and before the early return in the catch
                // block finishes.
                MainSync cacheCleaner = new MainSync();
                cacheCleaner.syncNow();
              }
            }
          }
          // Reached only for valid input, and after any writes, so sequence operations run against
          // the state those writes have just committed.
          if (((UseStockDialogFragment)target).isSequenceOperation)
          {
            ((UseStockDialogFragment)target).state.sequenceRunner.runOperations((LavoriActivity) ((UseStockDialogFragment)target).getActivity());
          }
          ((UseStockDialogFragment)target).dismiss();
        }
        return;
      }
    }
  }
}
