/*
 * Builds a label-print form and turns the user's input into a JSON print request. A PrintLayout
 * decides which fields, options, article or stage panels and printer spinner appear. onCreateView
 * inflates the layout and binds every field and option into fieldViews and optionViews.
 * onActivityCreated attaches the PrintActivity's headless session, starts PrintLabelDataTask when
 * nothing has loaded yet, and restores saved text. refreshUi, called from onResume, copies default
 * values in once menuStage reaches EXECUTED and then redraws the panels and the button state.
 * onClick validates the inputs into a PrintModels$PrintOutput, which Gson serializes for
 * startPrintRequest.
 */
package it.mimedex.iriday;

import unnamed.UiUtils;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Locale;

import unnamed.ActionClickListener;
import unnamed.BigDecimalUtils;
import unnamed.PrintData;
import unnamed.DebugLog;
import unnamed.PrintArticleStage;
import unnamed.LoadState;
import com.google.gson.Gson;
import unnamed.PrintArticle;
import unnamed.ItemViewHolder2;
import unnamed.CheckBoxViewHolder;
import unnamed.PrintOption;
import unnamed.SearchFieldBinding;
import unnamed.PrintField;
import unnamed.PrintLayout;
import unnamed.PrintType;
import unnamed.PrinterItem;
import unnamed.ColorIds;
import unnamed.FilterHolder;

public class PrintFragment extends Fragment implements View.OnClickListener {

    /**
     * Keyed by the fields of the layout built in onCreateView, while onClick, refreshUi and
     * onSaveInstanceState iterate the session layout's keys, so both layouts must list the same
     * fields or get(...) returns null.
     */
    public final HashMap<PrintField, SearchFieldBinding> fieldViews = new HashMap<>();
    /**
     * Same pairing as fieldViews, for the layout's checkbox options.
     */
    public final HashMap<PrintOption, CheckBoxViewHolder> optionViews = new HashMap<>();

    public TextView noPrinterText;
    public Spinner printerSpinner;
    public ArrayAdapter printerAdapter;

    /**
     * State that outlives this fragment instance, such as menuStage, printData and the pending
     * task, is kept here. It is assigned in onActivityCreated and set to null in onDetach.
     */
    public PrintActivity.PrintHeadlessFragment printSession;
    public ImageButton printButton;

    public View mainLayout;
    public View progressBar;

    /**
     * articleView and articleStageView bind the same icon, code and model-code view ids and differ
     * only in their detail and status views.
     */
    public ItemViewHolder2 articleView;
    public ItemViewHolder2 articleStageView;

    public View skipButton;

    public PrintFragment() {
    }

    @SuppressWarnings("RedundantArrayCreation")
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        printSession = ((PrintActivity) getActivity()).headless;

        // skipButton is null when the inflated layout has no skip button. When it exists, it is
        // hidden unless the session has an end sequence to skip to.
        if (printSession.articleStageEndSequence == null && skipButton != null) {
            skipButton.setVisibility(View.GONE);
        }

        // Loading starts only from NOT_EXECUTED or CANCELLED. A fragment recreated while the state
        // is ONGOING, EXECUTED or FINALIZED reuses the existing data or task instead of starting a
        // second load.
        if (printSession.menuStage == LoadState.NOT_EXECUTED || printSession.menuStage == LoadState.CANCELLED) {
            printSession.pendingTask = new PrintLabelDataTask(printSession);
            printSession.menuStage = LoadState.ONGOING;
            // SERIAL_EXECUTOR runs queued AsyncTasks one at a time, in submission order.
            printSession.pendingTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[]{});
        }

        // In FINALIZED, refreshUi will skip its one-time EXECUTED branch that creates the adapter,
        // so a recreated fragment has to attach a fresh adapter here.
        if (printerSpinner != null && printSession.menuStage == LoadState.FINALIZED) {
            // Inizializzo lo spinner
            printerAdapter = new ArrayAdapter(getActivity(), R.layout.fragment_print_spinner_item, printSession.printData.printers);
            printerAdapter.setDropDownViewResource(R.layout.fragment_print_spinner_dropdown_item);
            printerSpinner.setAdapter(printerAdapter);
        }

        // Puts back the text that onSaveInstanceState copied into savedValues, but only for
        // visible fields. fieldViews is already filled because onCreateView runs first.
        if (printSession.menuStage == LoadState.FINALIZED) {
            for (PrintField field : printSession.printData.layout.fields.keySet()) {
                if (printSession.printData.layout.fields.get(field)) {
                        String value = printSession.printData.savedValues.get(field);
                        fieldViews.get(field).input.setText(value);
                }
            }
        }

    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.printButton:
                final PrintModels$PrintOutput output = new PrintModels$PrintOutput();

                // A failed check clears this flag but does not stop the loop, so every invalid
                // field shows its own error in one pass.
                boolean dataValid = true;

                // Only fields whose layout flag is true are read; hidden fields add nothing to
                // output.
                for (final PrintField presenter : printSession.printData.layout.fields.keySet()) {
                    if (printSession.printData.layout.fields.get(presenter)) {
                        final EditText inputView = fieldViews.get(presenter).input;
                        final String strValue = inputView.getText().toString().trim();

                        if (TextUtils.isEmpty(strValue)) {
                            inputView.setError(getString(R.string.required_field));
                            dataValid = false;
                        } else {
                            try {
                                switch (presenter) {
                                    case ARTICLE_REQUESTED_QUANTITY:
                                    case ARTICLE_PRODUCED_QUANTITY:
                                    case PACKAGE_QUANTITY:
                                        final BigDecimal value = new BigDecimal(strValue);
                                        // compareTo ignores scale, so "0", "0.0" and "0.00" are
                                        // all rejected as zero.
                                        if (value.compareTo(BigDecimal.ZERO) == 0) {
                                            inputView.setError(getString(R.string.edittext_error_valore_non_valido));
                                            dataValid = false;
                                        } else {
                                            switch (presenter) {
                                                case ARTICLE_REQUESTED_QUANTITY:
                                                case ARTICLE_PRODUCED_QUANTITY:
                                                    // Requested and produced quantity both fill
                                                    // output.quantity. If both are visible, whichever
                                                    // the HashMap iteration reaches last wins.
                                                    output.quantity = value;
                                                    break;
                                                case PACKAGE_QUANTITY:
                                                    output.quantityForPackage = value;
                                                    break;
                                            }
                                        }
                                        break;
                                    case MACHINE_SERIAL:
                                        output.rootArticleId = Integer.parseInt(strValue);
                                        break;
                                    case NUM_LABEL_COPIES:
                                        final int numCopies = Integer.parseInt(strValue);
                                        // Accepts 1 to 99. For example, "0" is rejected. The
                                        // two-character LengthFilter set in onCreateView already
                                        // keeps the text at two digits or fewer.
                                        if (numCopies <= 0 || numCopies > 99) {
                                            inputView.setError(getString(R.string.edittext_error_valore_non_valido));
                                            dataValid = false;
                                        } else {
                                            output.numberCopies = numCopies;
                                        }
                                        break;
                                }
                            } catch (Exception e) {
                                inputView.setError(getString(R.string.edittext_error_valore_non_valido));
                                dataValid = false;
                            }

                        }
                    }
                }//Fine ciclo dati
                // Options are read after fields, so a visible DOUBLE_COPIES box overrides
                // NUM_LABEL_COPIES: checked gives 2 copies, unchecked gives 1.
                for (final PrintOption option : printSession.printData.layout.options.keySet()) {
                    if (printSession.printData.layout.options.get(option)) {
                        final CheckBox checkBox = optionViews.get(option).checkBox;
                        boolean value = checkBox.isChecked();
                        switch (option) {
                            case DOUBLE_COPIES:
                                output.numberCopies = value ? 2 : 1;
                                break;
                        }
                    }
                }

                // Without the article, the request cannot be built, so the print button is also
                // disabled until refreshUi runs again.
                if (printSession.printData.layout.showArticle) {
                    if (printSession.printData.article != null) {
                        output.articleId = printSession.printData.article.id;
                        output.articleStageId = printSession.articleStageId;
                    } else {
                        dataValid = false;
                        printButton.setEnabled(false);
                    }
                }

                // Runs after the article block, so its stage id replaces the one set there. The
                // article id is replaced only when the stage carries an article.
                if (printSession.printData.layout.showArticleStage) {
                    if (printSession.printData.articleStage != null) {
                        output.articleStageId = printSession.printData.articleStage.id;
                        if (printSession.printData.articleStage.article != null)
                            output.articleId = printSession.printData.articleStage.article.id;
                    } else {
                        dataValid = false;
                        printButton.setEnabled(false);
                    }
                }

                if (printSession.printData.layout.showPrinter) {
                    // The spinner adapter holds printData.printers, so the selected item is a
                    // PrinterItem or null.
                    final PrinterItem printer = (PrinterItem) printerSpinner.getSelectedItem();

                    // The selection is null when no printer is available or none is selected.
                    // Either way the form is invalid.
                    if (printer == null) {
                        dataValid = false;
                        printButton.setEnabled(false);
                    } else {
                        output.printerId = printer.id;
                    }
                }

                output.userId = printSession.userId;

                // Nothing is sent unless every check above passed. Gson serializes output's fields
                // into the JSON, and printerId is also passed separately.
                if (dataValid) {
                    UiUtils.hideKeyboard(v);
                    final Gson mapper = new Gson();
                    final String json = mapper.toJson(output);
                    ((PrintActivity) getActivity()).startPrintRequest(PrintType.DEFAULT, json, output.printerId);
                }
                break;
            case R.id.cancelButton:
                ((PrintActivity) getActivity()).finish();
                break;
            case R.id.skipButton:
                ((PrintActivity) getActivity()).onPrintComplete(PrintType.DEFAULT, null);
                break;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Three-valued: null when there are no arguments or the "isRootArticle" key is missing,
        // otherwise the stored boolean.
        final Boolean isRootNullable = (getArguments() != null && getArguments().containsKey("isRootArticle")) ? Boolean.valueOf(getArguments().getBoolean("isRootArticle")) : null;
        // printSession is not set yet because onActivityCreated runs later, so the target is read
        // from the activity's headless field directly.
        final PrintLayout pwd = PrintLayout.create(isRootNullable, ((PrintActivity) getActivity()).headless.target);

        final View rootView = inflater.inflate(pwd.layoutResId, container, false);

        mainLayout = rootView.findViewById(R.id.mainLL);
        progressBar = rootView.findViewById(R.id.progressbar);

        printButton = (ImageButton) rootView.findViewById(R.id.printButton);
        printButton.setOnClickListener(this);

        final View cancelButton = rootView.findViewById(R.id.cancelButton);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }

        skipButton = rootView.findViewById(R.id.skipButton);
        if (skipButton != null) {
            skipButton.setOnClickListener(this);
        }

        // Each field's block is found through its own resource id, and its label is set from HTML
        // text. The binding is stored so later steps can reach the EditText.
        for (final PrintField presenter : pwd.fields.keySet()) {
            final SearchFieldBinding binding = new SearchFieldBinding();
            binding.presenter = presenter;
            binding.view = rootView.findViewById(presenter.getBlockResId());
            ((TextView) binding.view.findViewById(R.id.labelTV)).setText(UiUtils.fromHtml(MyApplication.appContext.getString(presenter.getLabelStringResId())));
            binding.input = (EditText) binding.view.findViewById(R.id.editText);
            // Any edit clears the error that onClick's validation may have set on this input.
            binding.input.addTextChangedListener(new FilterHolder(() -> binding.input.setError(null)));

            // The serial number takes digits only and uses no fullscreen extract editor. Copies
            // take at most two digits. Quantities also allow a decimal point.
            switch (presenter) {
                case MACHINE_SERIAL:
                    binding.input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                    binding.input.setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
                case NUM_LABEL_COPIES:
                    binding.input.setInputType(InputType.TYPE_CLASS_NUMBER);
                    binding.input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
                    break;
                case ARTICLE_REQUESTED_QUANTITY:
                case ARTICLE_PRODUCED_QUANTITY:
                case PACKAGE_QUANTITY:
                    binding.input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    break;
            }

            final View clearIV = binding.view.findViewById(R.id.clearIV);
            clearIV.setOnClickListener(new ActionClickListener(binding, (byte) 15));

            fieldViews.put(presenter, binding);
        }

        for (final PrintOption option : pwd.options.keySet()) {
            final CheckBoxViewHolder holder = new CheckBoxViewHolder();
            holder.itemView = rootView.findViewById(option.getBlockResId());
            ((TextView) holder.itemView.findViewById(R.id.labelTV)).setText(UiUtils.fromHtml(MyApplication.appContext.getString(option.getLabelStringResId())));
            holder.checkBox = (CheckBox) holder.itemView.findViewById(R.id.checkBox);

            optionViews.put(option, holder);
        }

        // This block and the stage block below look up the same icon, code and model-code ids, so
        // with both flags set the two holders share those views.
        if (pwd.showArticle) {
            final boolean showQuantity = pwd.showProducedQuantity;
            articleView = new ItemViewHolder2();

            articleView.icon = (ImageView) rootView.findViewById(R.id.articleTypeIV);
            articleView.title = (TextView) rootView.findViewById(R.id.articleCodeTV);
            articleView.subtitle = (TextView) rootView.findViewById(R.id.modelArticleCodeTV);
            articleView.detail = (TextView) rootView.findViewById(R.id.articleDescriptionTV);
            articleView.status = (TextView) rootView.findViewById(R.id.articleProducedQuantityTV);
            final View quantityLL = rootView.findViewById(R.id.articleProducedQuantityLL);

            if (quantityLL != null) {
                // The produced-quantity row follows the layout's showProducedQuantity flag. Some
                // layouts have no such row, hence the null check.
                quantityLL.setVisibility(showQuantity ? View.VISIBLE : View.GONE);
            }
        }

        if (pwd.showArticleStage) {
            final boolean showQuantity = pwd.showProducedQuantity;
            articleStageView = new ItemViewHolder2();

            articleStageView.icon = (ImageView) rootView.findViewById(R.id.articleTypeIV);
            articleStageView.title = (TextView) rootView.findViewById(R.id.articleCodeTV);
            articleStageView.subtitle = (TextView) rootView.findViewById(R.id.modelArticleCodeTV);
            articleStageView.detail = (TextView) rootView.findViewById(R.id.articleStageDescriptionTV);
            articleStageView.status = (TextView) rootView.findViewById(R.id.articleStageProducedQuantityTV);
            final View quantityLL = rootView.findViewById(R.id.articleStageProducedQuantityLL);

            if (quantityLL != null)
                quantityLL.setVisibility(showQuantity ? View.VISIBLE : View.GONE);
        }

        // Looked up only when a printer is shown. Otherwise both stay null, which is why the
        // spinner is null-checked before use elsewhere.
        if (pwd.showPrinter) {
            printerSpinner = (Spinner) rootView.findViewById(R.id.printerSpinner);
            noPrinterText = (TextView) rootView.findViewById(R.id.noPrinterTV);
        }

        ColorIds.applyInsets(rootView);

        return rootView;
    }

    @Override
    public final void onDetach() {
        // refreshUi, onClick and onSaveInstanceState dereference printSession, so they rely on
        // running only while attached.
        printSession = null;
        super.onDetach();
    }

    @Override
    public final void onResume() {
        super.onResume();

        refreshUi();
    }

    public final void refreshUi() {
        // Before onResume this returns without touching any view. onResume calls it again, so an
        // early call loses nothing.
        if (!isResumed()) return;
        // Stays false unless menuStage is FINALIZED, so the print button is disabled while data is
        // still loading.
        boolean dataValid = false;

        // The move from EXECUTED to FINALIZED happens once per loaded data set. Defaults are
        // written only then, so later refreshes do not overwrite what the user has typed.
        if (printSession.menuStage == LoadState.EXECUTED) {//Imposta il menu una volta sola
            printSession.menuStage = LoadState.FINALIZED;
            final PrintLayout pwd = printSession.printData.layout;

            // Defaults are applied only to fields that are visible and have a bound input.
            for (final PrintField presenter : pwd.defaultValues.keySet()) {
                final Boolean flag = pwd.fields.get(presenter);
                if (flag != null && flag) {
                    final String value = pwd.defaultValues.get(presenter);
                    if (fieldViews.containsKey(presenter)) {
                        final EditText inputView = fieldViews.get(presenter).input;
                        inputView.setText(value);
                    }
                }
            }
            // Runs after the defaults loop, so the article's produced quantity replaces any
            // default for that field. It is formatted with Locale.ENGLISH, unlike the null locale
            // used for the status text below.
            if (pwd.showArticle) {
                final PrintField presenter = PrintField.ARTICLE_PRODUCED_QUANTITY;
                if (pwd.fields.containsKey(presenter) && pwd.fields.get(presenter) && printSession.printData.article != null) {
                    final String value = BigDecimalUtils.formatDecimal(((PrintArticle) printSession.printData.article).producedQuantity, Locale.ENGLISH);
                    if (fieldViews.containsKey(presenter)) {
                        final EditText inputView = fieldViews.get(presenter).input;
                        inputView.setText(value);
                    }
                }
            }
            if (printerSpinner != null) {
                // Inizializzo lo spinner
                printerAdapter = new ArrayAdapter(getActivity(), R.layout.fragment_print_spinner_item, printSession.printData.printers);
                printerAdapter.setDropDownViewResource(R.layout.fragment_print_spinner_dropdown_item);
                printerSpinner.setAdapter(printerAdapter);
            }
            // Focus moves only after the defaults have been written, and only if the named field
            // has a binding.
            if (printSession.printData.layout.focusField != null) {
                final SearchFieldBinding binding = fieldViews.get(printSession.printData.layout.focusField);
                if (binding != null) binding.input.requestFocus();
            }
        }
        // Runs on every refresh once loading is done, including straight after the one-time step
        // above.
        if (printSession.menuStage == LoadState.FINALIZED) {
            final PrintData pwd = printSession.printData;
            dataValid = true;

            if (pwd.layout.showArticle) {
                if (pwd.article != null) {
                    final PrintArticle data = pwd.article;
                    final TextView detailTV = articleView.detail;
                    final TextView subtitleTV = articleView.subtitle;
                    articleView.icon.setImageResource(data.root ? R.drawable.ic_production_order : R.drawable.ic_component);
                    articleView.title.setText(data.code);

                    // The model code is hidden when it is empty or repeats the code. For example,
                    // code "A1" with modelCode "A1" shows a single line.
                    if (TextUtils.isEmpty(data.modelCode)
                            || data.modelCode.equals(data.code)) {
                        subtitleTV.setVisibility(View.GONE);
                    } else {
                        subtitleTV.setText(data.modelCode);
                        subtitleTV.setVisibility(View.VISIBLE);
                    }

                    if (TextUtils.isEmpty(data.description)
                            || data.description.equals(data.code)) {
                        detailTV.setVisibility(View.GONE);
                    } else {
                        detailTV.setText(data.description);
                        detailTV.setVisibility(View.VISIBLE);
                    }

                    // Status is the produced quantity, a space and the unit name, e.g. "12 pz" for
                    // quantity 12 and unit "pz".
                    final String status = BigDecimalUtils.formatDecimal(data.producedQuantity, null) + " " + data.unit.name;
                    articleView.status.setText(status);
                } else {
                    dataValid = false;
                }
            }

            if (pwd.layout.showArticleStage) {
                if (pwd.articleStage != null) {
                    final PrintArticleStage articleV2 = pwd.articleStage;
                    final String detail = articleV2.description;
                    // In the stage panel, the subtitle holds the article's model code and the
                    // detail view holds the stage description. If the stage has no article, the
                    // panel stays unfilled but dataValid stays true.
                    final TextView detailTV = articleStageView.subtitle;
                    final PrintArticle article = articleV2.article;

                    if (article != null) {
                        articleStageView.icon.setImageResource(article.root ? R.drawable.ic_production_order : R.drawable.ic_component);
                        articleStageView.title.setText(article.code);

                        if (TextUtils.isEmpty(article.modelCode)
                                || article.modelCode.equals(article.code)) {
                            detailTV.setVisibility(View.GONE);
                        } else {
                            detailTV.setText(article.modelCode);
                            detailTV.setVisibility(View.VISIBLE);
                        }

                        articleStageView.detail.setText(detail);

                        final String status = BigDecimalUtils.formatDecimal((BigDecimal) articleV2.producedQuantity, null) + " " + article.unit.name;
                        articleStageView.status.setText(status);
                    }
                } else {
                    dataValid = false;
                }
            }

            // Boolean.TRUE.equals treats a missing flag as false, so such a block is hidden rather
            // than failing on unboxing.
            for (final PrintField presenter : pwd.layout.fields.keySet()) {
                final boolean flag = Boolean.TRUE.equals(pwd.layout.fields.get(presenter));
                fieldViews.get(presenter).view.setVisibility(flag ? View.VISIBLE : View.GONE);
            }
            for (final PrintOption option : pwd.layout.options.keySet()) {
                final boolean flag = Boolean.TRUE.equals(pwd.layout.options.get(option));
                optionViews.get(option).itemView.setVisibility(flag ? View.VISIBLE : View.GONE);
            }
            if (pwd.layout.showPrinter) {
                // The adapter wraps printData.printers itself, so this redraws the spinner from
                // the list's current contents.
                printerAdapter.notifyDataSetChanged();
                // With no printers, the spinner is swapped for the "no printer" text and printing
                // stays disabled.
                if (pwd.printers.isEmpty()) {
                    dataValid = false;
                    printerSpinner.setVisibility(View.GONE);
                    noPrinterText.setVisibility(View.VISIBLE);
                } else {
                    printerSpinner.setVisibility(View.VISIBLE);
                    noPrinterText.setVisibility(View.GONE);
                }
            }

            // Replaces the progress bar with the form once data is ready, in layouts that have
            // both views.
            if (progressBar != null && mainLayout != null) {
                progressBar.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
            }
        }
        // Enables printing only when the data is finalized and the required article, stage and
        // printers are present. Field values are checked only on click.
        printButton.setEnabled(dataValid);
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        // Saved into the session's savedValues rather than the Bundle, so restoring in
        // onActivityCreated depends on the session object surviving. The map is cleared first so
        // fields that are now hidden leave no stale text.
        final PrintLayout pwd = printSession.printData.layout;
        final HashMap<PrintField, String> data = printSession.printData.savedValues;
        data.clear();

        for (final PrintField presenter : pwd.fields.keySet()) {
            final boolean flag = pwd.fields.get(presenter);
            if (flag) {
                // The raw text is kept without trimming, so restoring puts back exactly what the
                // user typed.
                final String strValue = fieldViews.get(presenter).input.getText().toString();
                    printSession.printData.savedValues.put(presenter, strValue);
            }
        }

        super.onSaveInstanceState(savedInstanceState);
    }

    static {
        DebugLog.makeLogTag("PrintFragment");
    }
}
