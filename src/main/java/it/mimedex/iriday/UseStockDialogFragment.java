/*
 * Sets up a dialog for taking stock for one article stage. The stock limits load in the
 * background, then the user types a quantity that is checked against both the stock total and the
 * quantity still to produce. onCreateDialog reads the arguments and builds the views. onResume
 * marks the data not ready, shows the spinner and calls refreshContent, which starts a
 * StockAvailabilityTask. updateViews and validateQuantity only fill and check the fields once
 * ready is true. If the stage is gone, the dialog closes and a running sequence is reset. If the
 * stage is not stockable, the sequence runner moves on and the dialog closes.
 */
package it.mimedex.iriday;

import unnamed.UiUtils;
import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.math.BigDecimal;
import java.util.Locale;

import unnamed.BigDecimalUtils;
import unnamed.ClickHandler;
import unnamed.CancelClickListener;
import unnamed.FilterHolder;
import unnamed.DebugLog;
import unnamed.StockLimits;
import unnamed.MoneyAmount;

/**
 * Dialog for choosing how much stock to use for one article stage. When it runs as a step of
 * state.sequenceRunner, skipping advances the sequence and cancelling cancels it.
 */
public class UseStockDialogFragment extends RefreshableDialogFragment implements View.OnClickListener {

  private static final String KEY_ARTICLE_STAGE_ID = "articleStageId";
  private static final String KEY_IS_SEQUENCE_OPERATION = "isSequenceOperation";
  /**
   * Zero, used as the threshold for BigDecimal.compareTo results, where a positive value means the
   * left side is greater.
   */
  public static final int ZERO;

  public View progressBar;
  public View dataView;
  public TextView titleText;
  public EditText quantityEdit;
  public TextView unitCodeText;
  public TextView quantityToProduceText;
  public TextView quantityToProduceUnitCodeText;
  public TextView stockQuantityText;
  public TextView stockQuantityUnitCodeText;
  public LavoriActivity.LavoriState state;
  public Button okButton;
  public int articleStageId;
  public ArticleStage stage;
  public StockAvailabilityTask loadTask;
  public StockLimits stockLimits;
  /**
   * True only when the dialog was built without saved state; it makes updateViews propose a
   * quantity once, and later updates only validate what the user typed.
   */
  public boolean isFirstLoad;
  /**
   * While false, updateViews shows only the spinner and validateQuantity does nothing; onResume
   * resets it before each reload.
   */
  public boolean ready;
  public boolean valid = true;
  public boolean isSequenceOperation;
  public MoneyAmount quantityCheck;

  static {
    DebugLog.makeLogTag("UseStockDF");
    ZERO = 0;
  }

  @Override
  public final void refreshContent() {
    // Looks the stage up again by id on every refresh, since the shared state may have changed
    // since the dialog was built.
    stage = (ArticleStage) state.articlesById.get(articleStageId);
    if (stage == null) {
      if (isSequenceOperation) {
        state.sequenceRunner.reset();
      }
      dismiss();
    } else if ((stage.stageInfo.modelArticleId == null || !stage.stageInfo.modelArticleStockable)) {
      state.sequenceRunner.runOperations((LavoriActivity) getActivity());
      dismiss();
    } else {
      // Cancels any earlier load, so that only one StockAvailabilityTask at a time belongs to this
      // dialog.
      if (loadTask != null) {
        loadTask.cancel(true);
      }
      loadTask = new StockAvailabilityTask(this, stage);
      loadTask.execute();
    }
  }

  public final void updateViews() {
    if (ready) {
      titleText.setText(stage.stageInfo.description);
      UiUtils.setEditTextInputType(quantityEdit, stage.stageInfo.unit.flag, false);
      if (isFirstLoad) {
        final StockLimits stockLimits = this.stockLimits;
        // Proposes the smaller of the quantity to produce and the stock quantity
        final BigDecimal quantity = stockLimits.remaining.compareTo(stockLimits.total) < 0 ? stockLimits.remaining : stockLimits.total;
        // During a sequence, a proposed quantity of zero means there is nothing to use, so the
        // sequence advances and the dialog closes.
        if (isSequenceOperation && quantity.compareTo(BigDecimal.ZERO) == 0) {
          state.sequenceRunner.runOperations((LavoriActivity) getActivity());
          dismiss();
        }
        // The proposal is formatted in the English locale for the edit field; the read-only
        // figures below pass null as the locale.
        quantityEdit.setText(BigDecimalUtils.formatDecimal(quantity, Locale.ENGLISH));
      } else {
        validateQuantity();
      }
      unitCodeText.setText(stage.stageInfo.unit.textValue);
      quantityToProduceText.setText(BigDecimalUtils.formatDecimal(stockLimits.remaining, null));
      quantityToProduceUnitCodeText.setText(stage.stageInfo.unit.textValue);
      stockQuantityText.setText(BigDecimalUtils.formatDecimal(stockLimits.total, null));
      stockQuantityUnitCodeText.setText(stage.stageInfo.unit.textValue);
      progressBar.setVisibility(View.GONE);
      dataView.setVisibility(View.VISIBLE);
      // Cleared after the first successful fill, so later refreshes keep the user's text and
      // validate it instead of overwriting it.
      isFirstLoad = false;
    } else {
      progressBar.setVisibility(View.VISIBLE);
      dataView.setVisibility(View.INVISIBLE);
    }
  }

  public final void validateQuantity() {
    if (ready) {
      quantityEdit.setError(null);
      valid = true;
      // Parsed according to the stage unit's flag. Only the first failing check sets an error: the
      // format, then the stock total, then the quantity to produce. Example: total 10, remaining 4
      // and an entry of 6 pass the total check but fail the remaining check, which disables OK.
      quantityCheck = new MoneyAmount(quantityEdit.getText().toString(), stage.stageInfo.unit.flag);
      if (!quantityCheck.isValid()) {
        valid = false;
        quantityEdit.setError(MoneyAmount.messageOf(quantityCheck.errorCode));
      } else if (quantityCheck.value.compareTo(stockLimits.total) > ZERO) {
        valid = false;
        quantityEdit.setError(getString(R.string.error_stock_shortage));
      } else if (quantityCheck.value.compareTo(stockLimits.remaining) > ZERO) {
        valid = false;
        quantityEdit.setError(getString(R.string.use_stock_dialog_error_quantity_to_produce_exceeded));
      }
      okButton.setEnabled(valid);
    }
  }

  @Override
  public final void onCancel(final DialogInterface dialog) {
    if (isSequenceOperation) {
      state.sequenceRunner.reset();
    }
    super.onCancel(dialog);
  }

  @Override
  public final void onClick(final View v) {
    // Any click in the dialog reschedules the state's expiry, as typing does through the text
    // listener.
    if (state != null)
      state.scheduleExpiry();
    switch (v.getId()) {
    case R.id.clearIV:
      quantityEdit.setText("");
      quantityEdit.requestFocus();
      break;
    default:
      break;
    }
  }

  @Override
  public final Dialog onCreateDialog(final Bundle savedInstanceState) {
    // A saved state means the dialog is being rebuilt, so the quantity the user already typed is
    // kept.
    isFirstLoad = savedInstanceState == null;
    isSequenceOperation = getArguments().getBoolean(KEY_IS_SEQUENCE_OPERATION);
    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    state = ((LavoriActivity) getActivity()).headless;
    articleStageId = getArguments().getInt(KEY_ARTICLE_STAGE_ID);
    stage = (ArticleStage) state.articlesById.get(articleStageId);
    if (stage == null) {
      if (isSequenceOperation) {
        state.sequenceRunner.reset();
      }
      dismiss();
      // onCreateDialog must still return a Dialog. The view fields stay null here, and onResume
      // checks for that.
      return builder.create();
    } else if ((stage.stageInfo.modelArticleId == null || !stage.stageInfo.modelArticleStockable)) {
      state.sequenceRunner.runOperations((LavoriActivity) getActivity());
      dismiss();
      return builder.create();
    }
    final View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_use_stock, null);
    progressBar = layout.findViewById(R.id.progressBar);
    dataView = layout.findViewById(R.id.dataView);
    titleText = (TextView) layout.findViewById(R.id.titleTV);
    quantityEdit = (EditText) layout.findViewById(R.id.quantityET);
    quantityEdit.addTextChangedListener(new FilterHolder(() -> {
      if (state != null) state.scheduleExpiry();
      validateQuantity();
    }));
    unitCodeText = (TextView) layout.findViewById(R.id.unitCodeTV);
    quantityToProduceText = (TextView) layout.findViewById(R.id.quantityToProduceTV);
    quantityToProduceUnitCodeText = (TextView) layout.findViewById(R.id.quantityToProduceUnitCodeTV);
    stockQuantityText = (TextView) layout.findViewById(R.id.stockQuantity);
    stockQuantityUnitCodeText = (TextView) layout.findViewById(R.id.stockQuantityUnitCodeTV);
    layout.findViewById(R.id.clearIV).setOnClickListener(this);
    builder.setView(layout);
    builder.setNegativeButton(R.string.annulla, new CancelClickListener(this));
    // Passing null here and then replacing the button's listener after show() stops AlertDialog
    // from closing on every OK press. The button exists only once the dialog is shown.
    builder.setPositiveButton(R.string.ok, null);
    final AlertDialog dialog = builder.create();
    // Only cancelling through the Annulla button or back reaches onCancel, which resets the
    // sequence.
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
    okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
    okButton.setOnClickListener(new ClickHandler(this, (byte) 1));
    return dialog;
  }

  @Override
  public final void onDetach() {
    // Cleared so the expiry calls guarded by state != null are skipped once the dialog is detached
    // from its activity.
    state = null;
    super.onDetach();
  }

  @Override
  public final void onPause() {
    if (loadTask != null) {
      // Stops the background load while paused; onResume starts a new one through refreshContent.
      loadTask.cancel(true);
    }
    super.onPause();
  }

  @Override
  public final void onResume() {
    super.onResume();
    if (state != null)
      state.scheduleExpiry();
    // Views are unset when onCreateDialog closed the dialog early.
    if (progressBar == null) {
      return;
    }
    // Shows the spinner until the new load marks the data ready again.
    ready = false;
    updateViews();
    refreshContent();
  }
}
