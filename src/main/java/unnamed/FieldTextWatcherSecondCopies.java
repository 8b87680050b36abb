/*
 * Reacts to edits of one of three text fields, chosen by kind: a ticket text field (kind 0), a
 * quality quantity field (kind 1) or the unload quantity field (kind 2). Each branch stores the
 * new text into the state object it was given (ticket draft, quantity field or form state),
 * validates it where needed, and shows the error or counter on the view. Kinds 1 and 2 first call
 * the owning dialog's onChange so the edit counts as interaction.
 */
package unnamed;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;
import android.view.View;
import android.widget.TextView;

import it.mimedex.iriday.DbUtils;
import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.QualityDialogFragment;
import it.mimedex.iriday.ScaricaPezziDialogFragment;
import it.mimedex.iriday.mes.R;

import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * The branches of unnamed/FieldTextWatcher used only by the unused TextAreaViewHolder (kind 0,
 * ticket text) and the second copies QualityDialogFragment (kind 1, quality quantity) and
 * ScaricaPezziDialogFragment (kind 2, unload quantity), moved verbatim; a second copy, out of the
 * build.
 */
public final class FieldTextWatcherSecondCopies {
    /**
     * Picks the branch of afterTextChanged; the only constructor sets it to 2.
     */
    public final int kind;
    /**
     * The edited view: the EditText for kinds 0 and 2, the quality dialog for kind 1.
     */
    public final Object primary;
    /**
     * The state holder the branch writes to: ticket field holder, error input holder, or the form
     * state.
     */
    public final Object holder;
    public final Object secondary;

    /**
     * Wires the unload quantity field to its form state and dialog, so every edit runs the kind 2
     * branch.
     */
    public FieldTextWatcherSecondCopies(EditText editText, FormState form, ScaricaPezziDialogFragment dialog) {
        this.kind = 2;
        this.primary = editText;
        this.holder = form;
        this.secondary = dialog;
    }

    public final void afterTextChanged(Editable editable) {
        int length = 0;
        String text;
        switch (this.kind) {
            // Ticket text: ignored while the field holder is disabled; otherwise the trimmed text
            // (null when blank) goes to the draft member its tag names, keyed by attribute id for
            // attribute texts.
            case 0:
                TicketEditFragment fragment = (TicketEditFragment) this.secondary;
                TicketFieldHolder fieldHolder = (TicketFieldHolder) this.holder;
                EditText editText = fieldHolder.editText;
                if (fieldHolder.enabled) {
                    TicketFieldTag tag = (TicketFieldTag) ((View) this.primary).getTag();
                    TicketTextKind textKind = tag.kind;
                    text = StringUtils.trimOrNull(editable.toString());
                    switch (textKind) {
                        case TITLE:
                            ((TicketDraft) fragment.draft).title = text;
                            break;
                        case COMPLETION_NOTES:
                            ((TicketDraft) fragment.draft).completionNotes = text;
                            break;
                        case ATTRIBUTE_TEXT:
                            ((TicketDraft) fragment.draft).attributeTexts.put(tag.attributeId, text);
                            break;
                        case DESCRIPTION:
                            ((TicketDraft) fragment.draft).description = text;
                            break;
                        default:
                            break;
                    }

                    // Only kinds with a character limit show a counter, e.g. 12 typed of a 250
                    // limit is formatted into the nota_max_char string.
                    if (textKind.maxChar != null) {
                        if (editText.getText() != null) {
                            length = editText.getText().length();
                        }

                        fieldHolder.counterView.setText(String.format(MyApplication.appContext.getString(R.string.nota_max_char), length, textKind.maxChar));
                    }
                }
                break;
            // Quality quantity: the raw text is kept (null when empty), and the error and scaled
            // value are cleared before validation fills one of them.
            case 1:
                ((QualityDialogFragment) this.primary).onChange();
                ErrorInputHolder inputHolder = (ErrorInputHolder) this.holder;
                TextView textView = inputHolder.textView;
                textView.setError(null);
                TicketData data = (TicketData) this.secondary;
                ((QuantityField) data.quantity).input = TextUtils.isEmpty(editable.toString()) ? null : editable.toString();
                QuantityField field = (QuantityField) data.quantity;
                Context context = MyApplication.appContext;
                field.error = null;
                field.scaled = null;

                validation: {
                    // An empty field is valid and stored as the EMPTY marker, not as zero.
                    if (TextUtils.isEmpty(field.input)) {
                        field.scaled = (long) QuantityScale.EMPTY;
                    } else {
                        // Looks for a decimal point (character 46); a leading point, as in ".5",
                        // skips this decimals check.
                        int dotIndex = field.input.indexOf(46);
                        if (dotIndex > 0) {
                            // With more than four decimals only trailing zeros are allowed:
                            // "1.23450" passes, "1.23456" fails on its extra "6".
                            int decimalCount = field.input.length() - 1 - dotIndex;
                            if (decimalCount > 4) {
                                // digits beyond the fourth decimal may only be zeros
                                text = field.input;
                                String extraDecimals = text.substring(text.length() - decimalCount + 4, field.input.length());
                                if (Pattern.compile(".*[^0].*").matcher(extraDecimals).matches()) {
                                    field.error = String.format(context.getString(R.string.edittext_error_max_decimals), 4);
                                    break validation;
                                }
                            }
                        }

                        BigDecimal decimal;
                        try {
                            // Any text BigDecimal cannot parse, such as "1,5" or "abc", sets the
                            // invalid number error.
                            decimal = new BigDecimal(field.input);
                        } catch (Exception e) {
                            field.error = context.getString(R.string.edittext_error_numero_non_valido);
                            break validation;
                        }

                        // The value must be above zero and at most MAX_QUANTITY; "1.2345" is
                        // stored as 12345, and a value too large for a long after the shift sets
                        // the invalid number error.
                        if (decimal.compareTo(BigDecimal.ZERO) > 0 && decimal.compareTo(QuantityValue.MAX_QUANTITY) <= 0) {
                            try {
                                int defaultFlag = DbUtils.DEFAULT_FLAGS;
                                // stored as a fixed-point value with four decimals
                                field.scaled = decimal.movePointRight(4).longValueExact();
                            } catch (Exception e) {
                                field.error = context.getString(R.string.edittext_error_numero_non_valido);
                            }
                        } else {
                            field.error = context.getString(R.string.edittext_error_numero_non_valido);
                        }
                    }
                }

                // Only a failed validation shows an error; the error was already cleared above, so
                // a now valid input leaves the view clean.
                if (((QuantityField) data.quantity).error != null) {
                    textView.setError(((QuantityField) data.quantity).error);
                }

                return;
            // Unload quantity: submit drops any pending warning before the new quantity replaces
            // the form state, then the dialog's buttons are updated from the fresh validity.
            case 2:
                ((ScaricaPezziDialogFragment) this.secondary).onChange();
                FormState form = (FormState) this.holder;
                form.submit();
                EditText input = (EditText) this.primary;
                input.setError(null);
                text = editable.toString();
                form.state = new QuantityItem(text);
                ((ScaricaPezziDialogFragment) form.listener).updateState(form.computeValidity());
                // When the stage has coverage rows, the multiplied quantity coverage is reapplied
                // with the stage id and row count, unless recyclerView.O() returns true.
                if (((StageCoverage) form.extra).stageId != null && !((StageCoverage) form.extra).items.isEmpty()) {
                    ScaricaPezziDialogFragment dialog = (ScaricaPezziDialogFragment) form.listener;
                    int stageId = ((StageCoverage) form.extra).stageId;
                    int itemCount = ((StageCoverage) form.extra).items.size();
                    CoverageType coverageType = CoverageType.MULTIPLIED_QUANTITY;
                    if (!dialog.recyclerView.O()) {
                        dialog.adapter.operations.applyCoverage(stageId, itemCount, coverageType);
                    }
                }

                // An unusable quantity shows the formatted status as the field's error; a usable
                // one keeps the error cleared.
                QuantityValue item = (QuantityItem) form.state;
                if (!item.isUsable()) {
                    input.setError(ErrorFormatter.format(item.status));
                }
                break;
        }
    }
}
