/*
 * Holds the state of the pieces unload form: the main quantity, the quantities entered per picked
 * serial and per picked equipment group, and any pending warning. computeValidity folds all of
 * these into one result that the dialog receives through updateState; submit clears a pending
 * warning, refreshes the coverage row and reports the result again. The fields are Object-typed
 * and cast by each method, so their contents depend on which constructor built the instance.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import it.mimedex.iriday.ArticleStage;
import it.mimedex.iriday.CursorRowMapper;
import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.ScaricaPezziDialogFragment;
import it.mimedex.iriday.mes.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.concurrent.Executor;

/**
 * The constructors and methods of the mixed FormState, moved verbatim: the quantity controller of the
 * second copy ScaricaPezziDialogFragment (= CoverageState of the kept ScaricaPezziDialog) and a
 * library constructor nothing calls; a second copy, out of the build.
 */
public final class FormStateSecondCopy {
    /**
     * The activity for the dialog constructor, a Context for the other.
     */
    public Object host;
    public final String unitCode;
    public Object source;
    /**
     * The pending warning (a PendingWarning); null when none is pending.
     */
    public Object selection;
    public Object extra;
    public final boolean numbered;
    /**
     * The main quantity entered (a QuantityItem in the dialog constructor).
     */
    public Object state;
    public final Object pickedItems;
    public final Object pickedEquipment;
    public final boolean editable;
    public boolean initialized;
    public Object listener;

    /**
     * Starts with an empty main quantity and empty serial and equipment maps; the unit code and
     * whole-number flag come from the stage, not from the entered data.
     */
    public FormStateSecondCopy(ArticleStageItem stage, ArticleStage stageDetail, ActualActivityItem activity, HttpResponse data, boolean allowEdit, ScaricaPezziDialogFragment dialog) {
        initialized = false;
        state = new QuantityItem();
        pickedItems = new SparseArray<>();
        pickedEquipment = new SparseArray<>();
        host = activity;
        source = data;
        editable = allowEdit;
        listener = dialog;
        // Number-unit stages use the fixed unit code string and always count whole pieces.
        if (stage.isNumberUnit()) {
            unitCode = MyApplication.appContext.getString(R.string.unit_code_number);
            numbered = true;
            return;
        }
        // Otherwise the unit's name is its code and its active flag decides whether quantities are
        // whole numbers.
        CursorRowMapper quantity = stageDetail.stageDetail.unit;
        unitCode = quantity.name;
        numbered = quantity.active;
    }

    /**
     * Clears the pending warning; nothing is refreshed when none was pending.
     */
    public void submit() {
        boolean hadPending = selection != null;
        selection = null;
        if (hadPending) {
            ScaricaPezziDialogFragment dialog = (ScaricaPezziDialogFragment) listener;
            // The row is refreshed only when the list is not computing its layout, since
            // RecyclerView rejects change notifications during layout.
            if (!dialog.recyclerView.isComputingLayout()) {
                RecyclerView.Adapter adapter = dialog.adapter;
                int modeId = ((StageCoverage) dialog.quantityController.coverage).adapterPosition;
                adapter.observable.notifyItemRangeChanged(modeId, 1, null);
            }
            ((ScaricaPezziDialogFragment) listener).updateState(computeValidity());
        }
    }

    /**
     * Any invalid quantity gives NOT_VALID at once; otherwise the form is VALID if any quantity is
     * non-zero, or the note is filled on an editable form, and EMPTY if not. For example, main 0
     * and one serial with 3 gives VALID; all zeros and no note give EMPTY.
     */
    public ValidationResult computeValidity() {
        SparseArray<GroupSummary> products = (SparseArray<GroupSummary>) pickedEquipment;
        SparseArray<QuantityValue> serials = (SparseArray<QuantityValue>) pickedItems;
        if (!((QuantityItem) state).isValid()) {
            return ValidationResult.NOT_VALID;
        }
        boolean hasContent = !BigDecimalUtils.isZero(((QuantityItem) state).value) || (editable && !TextUtils.isEmpty(((QuantityItem) state).note));
        for (int i = 0; i < serials.size(); i++) {
            QuantityValue entry = (QuantityItem) serials.valueAt(i);
            if (!entry.isValid()) {
                return ValidationResult.NOT_VALID;
            }
            if (!BigDecimalUtils.isZero(entry.value)) {
                hasContent = true;
            }
        }
        // Null groups and null pieces are skipped, so an equipment slot without entries counts as
        // empty rather than invalid.
        for (int i = 0; i < products.size(); i++) {
            GroupSummary group = (GroupSummary) products.valueAt(i);
            if (group != null) {
                SparseArray<QuantityValue> units = group.items;
                for (int j = 0; j < units.size(); j++) {
                    QuantityValue piece = (QuantityItem) units.valueAt(j);
                    if (piece != null) {
                        if (!piece.isValid()) {
                            return ValidationResult.NOT_VALID;
                        }
                        if (!BigDecimalUtils.isZero(piece.value)) {
                            hasContent = true;
                        }
                    }
                }
            }
        }
        return hasContent ? ValidationResult.VALID : ValidationResult.EMPTY;
    }

    /**
     * False when no warning is pending.
     */
    public boolean isFirstOptionSet() {
        PendingWarning warning = (PendingWarning) selection;
        return warning != null && warning.firstOption;
    }

    public boolean isSecondOptionSet() {
        PendingWarning warning = (PendingWarning) selection;
        return warning != null && warning.secondOption;
    }

    /**
     * Copies each argument into the matching field without conversion; only state and the two
     * executors are checked for null.
     */
    public FormStateSecondCopy(Context context, String input, Source source, Selection selection, ArrayList options, boolean card, ItemState state, Executor key, Executor update, boolean allowEdit, boolean useInsets, LinkedHashSet statuses, ArrayList codes, ArrayList items) {
        Objects.requireNonNull(state);
        Objects.requireNonNull(key);
        Objects.requireNonNull(update);
        host = context;
        unitCode = input;
        this.source = source;
        this.selection = selection;
        extra = options;
        numbered = card;
        this.state = state;
        pickedItems = key;
        pickedEquipment = update;
        editable = allowEdit;
        initialized = useInsets;
        listener = statuses;
    }
}
