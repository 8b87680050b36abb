/*
 * Drives one selection field of the store movements screen (article, source store, destination
 * store or lot) by binding its header, text box, selected-value view and clear, scanner and error
 * icons to the matching value in the shared StoreController. The constructor picks the sub-layout
 * by the type's ordinal and wires the adapter, key, text and item-click listeners. updateViews
 * then reads the controller to decide which of the selected view and the text box shows, what is
 * enabled and which hint applies, and it ends by calling updateButtonVisibility. onClick either
 * clears the value and starts a new lookup, or opens the camera scanner using the type's request
 * code.
 */
package unnamed;

import it.mimedex.iriday.ErrorLogger;

import android.content.Intent;
import androidx.core.content.ContextCompat;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import it.mimedex.iriday.AutoCompleteTextViewCustom;
import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.StoreMovementsFragment;
import it.mimedex.iriday.Traceability;
import it.mimedex.iriday.barcode.BarcodeCameraActivity;
import it.mimedex.iriday.mes.R;

public final class AutocompleteController implements View.OnClickListener {
    public final ImageView clearIcon;
    public final RequestType autocompleteType;
    public final ImageView headerImage;
    public final TextView headerText;
    public final ImageView scannerIcon;
    /**
     * Target of startLookup after a clear, and the fragment that launches the scanner activity.
     */
    public StoreMovementsFragment fragment;
    /**
     * container, selectedView and selectionAdapter are set only in the constructor branch that
     * matches the type's ordinal.
     */
    public View container;
    public final AutoCompleteTextViewCustom autoCompleteView;
    public View selectedView;
    /**
     * bind() writes the controller's current value into selectedView. EntitySelectionBinder gets 0
     * for articles and 1 for both store types, and LotSelectionBinder serves the lot field.
     */
    public SelectionViewBinder selectionAdapter;
    //
    public boolean enabled = true;
    public final ImageView errorIcon;
    public final StoreController storeController;

    /**
     * The type's sub-layout is found first and every widget after it is looked up inside that
     * container, so each controller only reaches its own copy of shared ids such as
     * R.id.selectedView.
     */
    public AutocompleteController(RequestType autocompleteTypeParam,
                                  View view,
                                  StoreController storeControllerParam,
                                  SelectionListener selectionListenerImpl,
                                  ClickDispatcher clickDispatcherImpl,
                                  StoreMovementsFragment storeMovementsFragment) {

        // parametri costruttore
        this.autocompleteType = autocompleteTypeParam;
        this.storeController = storeControllerParam;
        this.fragment = storeMovementsFragment;

        // ottengo la root tag in base al tipo
        int autocompleteType1 = this.autocompleteType.ordinal();

        // Ordinal 0 uses articleView, 1 uses sourceStoreView, 2 uses destinationStoreView and 3
        // uses lotView. Each branch also finds the container's selectedView and builds the binder
        // for it.
        if (autocompleteType1 != 0) {
            if (autocompleteType1 != 1) {
                if (autocompleteType1 != 2) {
                    if (autocompleteType1 == 3) {
                        this.container = view.findViewById(R.id.lotView);
                        this.selectedView = this.container.findViewById(R.id.selectedView);
                        this.selectionAdapter = new LotSelectionBinder(this.selectedView);
                    }
                } else {
                    this.container = view.findViewById(R.id.destinationStoreView);
                    this.selectedView = this.container.findViewById(R.id.selectedView);
                    this.selectionAdapter = new EntitySelectionBinder(this.selectedView, 1);
                }
            } else {
                this.container = view.findViewById(R.id.sourceStoreView);
                this.selectedView = this.container.findViewById(R.id.selectedView);
                this.selectionAdapter = new EntitySelectionBinder(this.selectedView, 1);
            }
        } else {
            this.container = view.findViewById(R.id.articleView);
            this.selectedView = this.container.findViewById(R.id.selectedView);
            this.selectionAdapter = new EntitySelectionBinder(this.selectedView, 0);
        }

        // set widgets
        this.headerImage = (ImageView) this.container.findViewById(R.id.headerIV);
        this.headerText = (TextView) this.container.findViewById(R.id.headerTV);
        this.autoCompleteView = (AutoCompleteTextViewCustom) this.container.findViewById(R.id.autoCompleteTextView);
        this.clearIcon = (ImageView) this.container.findViewById(R.id.clearIV);
        // This controller handles clicks on both icons itself, and onClick tells them apart by
        // view id.
        this.clearIcon.setOnClickListener(this);
        this.scannerIcon = (ImageView) this.container.findViewById(R.id.scannerIV);
        this.scannerIcon.setOnClickListener(this);
        this.errorIcon = (ImageView) this.container.findViewById(R.id.errorIV);

        // imposto il filtro sull'autocomplete
        this.autoCompleteView.setAdapter(selectionListenerImpl);
        // The listener is the adapter and its text watcher; ENTER (a scanner's end of code) is
        // consumed on the field.
        this.autoCompleteView.setOnKeyListener(new EnterKeyListener((byte) 1));
        // Two text watchers are registered on the field: the adapter's notifier here, and the
        // expiry restart below.
        this.autoCompleteView.addTextChangedListener(selectionListenerImpl.notifier);

        // listener sulle modifiche del testo dell'autocomplete: typing restarts the login expiry
        this.autoCompleteView.addTextChangedListener(new FilterHolder(() -> storeMovementsFragment.activityModel.restartExpiryTimer()));

        // imposto il listener per la selezione da autocomplete
        this.autoCompleteView.setOnItemClickListener(clickDispatcherImpl);
    }

    // porta il focus sull'autocomplete
    public final void focusInput(boolean disabilitaFiltro, boolean mostraTastiera) {
        AutoCompleteTextViewCustom autoCompleteView = this.autoCompleteView;
        // disabilitaFiltro can only clear filteringEnabled; this method never sets it back to
        // true.
        if (disabilitaFiltro) {
            autoCompleteView.filteringEnabled = false;
        }
        autoCompleteView.requestFocus();
        if (mostraTastiera) {
            UiUtils.showKeyboard(autoCompleteView);
        }
    }

    /**
     * Does nothing when the field is null. Both flags are set before setText(""), so any text
     * watchers fired by that call already see them. With daVuoto the field also takes focus, and
     * the keyboard is hidden in every case.
     */
    public final void clearInput(boolean daVuoto) {
        AutoCompleteTextViewCustom autoCompleteTextViewCustom = this.autoCompleteView;
        if (autoCompleteTextViewCustom != null) {

            // clear
            autoCompleteTextViewCustom.textEdited = true;
            autoCompleteTextViewCustom.filteringEnabled = false;
            autoCompleteTextViewCustom.setText("");
            autoCompleteTextViewCustom.setError(null);
            if (daVuoto) {
                autoCompleteTextViewCustom.filteringEnabled = false;
                autoCompleteTextViewCustom.requestFocus();
            }

            // nasconde la tastiera
            UiUtils.hideKeyboard(autoCompleteTextViewCustom);
        }
    }

    /**
     * Everything is re-read from storeController on each call, so this must run after any change
     * there; onClick calls it straight after nulling a value.
     */
    public final void updateViews() {

        // scelgo l'aggiornamento in base al tipo
        boolean isSelected = false; // sera vero se è selezionato un valore
        boolean isEnabled;
        // The first switch binds the current value into selectedView and decides isEnabled. Only
        // the lot field can end up disabled.
        switch (this.autocompleteType) {
            case ARTICLE:
                StockItem2 selectedArticle = this.storeController.article;
                if (selectedArticle != null) {
                    this.selectionAdapter.bind(selectedArticle);
                    isSelected = true;
                }
                isEnabled = true;
                break;
            case SOURCE_STORE:
                StoreLocation selectedSourceStore = this.storeController.sourceStore;
                if (selectedSourceStore != null) {
                    this.selectionAdapter.bind(selectedSourceStore);
                    isSelected = true;
                }
                isEnabled = true;
                break;
            case DESTINATION_STORE:
                StoreLocation selectedDestinationStore = this.storeController.destinationStore;
                if (selectedDestinationStore != null) {
                    this.selectionAdapter.bind(selectedDestinationStore);
                    isSelected = true;
                }
                isEnabled = true;
                break;
            case TRACEABILITY:
                View v = this.container;
                StoreController sc = this.storeController;
                // With no controller or with lot management off, the lot block is hidden but still
                // counts as enabled. With it on, the header names lot, serial number or both from
                // the article's traceability (NONE when there is no article), and the block is
                // made visible only if isLotTracked() is true.
                if (sc != null && sc.session.settings.enableLotManagement) {
                    Traceability loc = sc.article == null ? Traceability.NONE : sc.article.traceability;
                    // NONE matches no case, so the header text keeps whatever it had before.
                    switch (loc) {
                        case LOT:
                            this.headerText.setText(R.string.lot);
                            break;
                        case SERIAL_NUMBER:
                            this.headerText.setText(R.string.serial_number);
                            break;
                        case LOT_OR_SERIAL_NUMBER:
                            this.headerText.setText(R.string.lot_or_serial_number);
                            break;
                    }
                    isEnabled = sc.isLotTracked();
                    if (isEnabled) {
                        if (sc.lot != null) {
                            this.selectionAdapter.bind(sc.lot);
                            isSelected = true;
                        }
                        v.setVisibility(View.VISIBLE);
                    }
                } else {
                    v.setVisibility(View.GONE);
                    isEnabled = true;
                }
                break;
            default:
                ErrorLogger.reportUnsupported(this.autocompleteType, " non supportato", "AutocompleteType ");
                return;
        }

        // visibilità selected e autocomplete
        if (isSelected) {
            this.selectedView.setVisibility(View.VISIBLE);
            this.autoCompleteView.setVisibility(View.INVISIBLE);
        } else {
            this.selectedView.setVisibility(View.INVISIBLE);
            this.autoCompleteView.setVisibility(View.VISIBLE);
        }

        // abilita/disabilita headerText e autocomplete
        this.headerImage.setEnabled(isEnabled);
        this.headerText.setEnabled(isEnabled);
        // countJolly is the size of the last lookup result for this type, read from
        // StockCount.count. It decides both whether the text box is enabled and which hint it
        // shows.
        int countJolly;
        switch (this.autocompleteType) {
            case ARTICLE:
                countJolly = ((StockCount) this.storeController.lastResult.articles).count;
                break;
            case SOURCE_STORE:
                countJolly = ((StockCount) this.storeController.lastResult.sourceStores).count;
                break;
            case DESTINATION_STORE:
                countJolly = ((StockCount) this.storeController.lastResult.destinationStores).count;
                break;
            case TRACEABILITY:
                countJolly = ((StockCount) this.storeController.lastResult.lots).count;
                break;
            default:
                ErrorLogger.reportUnsupported(this.autocompleteType, "", "AutocompleteType non gestito: ");
                return;
        }
        // Only the text box also needs at least one result. With editable true, isEnabled true and
        // countJolly 0, the box is disabled while the clear and scanner icons stay enabled.
        this.autoCompleteView.setEnabled(this.storeController.editable && isEnabled && countJolly > 0);
        this.clearIcon.setEnabled(this.storeController.editable && isEnabled);
        this.scannerIcon.setEnabled(this.storeController.editable && isEnabled);

        // aggiorna la visibilità dei pulsanti clear e scanner (gli altri sul layout)
        this.updateButtonVisibility();
        if (isEnabled) {
            // aggiorno il testo di default
            int hintResourceId = -1;
            switch (this.autocompleteType) {
                case ARTICLE:
                    if (countJolly == 0) {
                        hintResourceId = R.string.no_article;
                    } else {
                        hintResourceId = R.string.store_movements_fragment_article_autocomplete_hint_normal;
                    }
                    break;
                case TRACEABILITY:
                    Traceability loc = this.storeController.article == null ? Traceability.NONE : this.storeController.article.traceability;
                    switch (loc) {
                        case LOT:
                            if (countJolly == 0) {
                                hintResourceId = R.string.store_movements_fragment_lot_autocomplete_hint_no_items;
                            } else {
                                hintResourceId = R.string.store_movements_fragment_lot_autocomplete_hint_normal;
                            }
                            break;
                        case SERIAL_NUMBER:
                            if (countJolly == 0) {
                                hintResourceId = R.string.store_movements_fragment_serial_number_autocomplete_hint_no_items;
                            } else {
                                hintResourceId = R.string.store_movements_fragment_serial_number_autocomplete_hint_normal;
                            }
                            break;
                        case LOT_OR_SERIAL_NUMBER:
                            if (countJolly == 0) {
                                hintResourceId = R.string.store_movements_fragment_lot_serial_autocomplete_hint_no_items;
                            } else {
                                hintResourceId = R.string.store_movements_fragment_lot_serial_autocomplete_hint_normal;
                            }
                            break;
                    }
                    break;
                case SOURCE_STORE:
                case DESTINATION_STORE:
                    if (countJolly == 0) {
                        hintResourceId = R.string.store_movements_fragment_store_autocomplete_hint_no_items;
                    } else {
                        hintResourceId = R.string.store_movements_fragment_store_autocomplete_hint_normal;
                    }
                    break;
            }

            // set hint
            if (hintResourceId != -1) {
                this.autoCompleteView.setHint(hintResourceId);
            }
        } else {
            // set hint a null
            this.autoCompleteView.setHint(null);
        }

        // set errore sull'icona
        int errorIconVisibility = View.GONE;
        // Only the two store fields can show the error icon, and only when the controller reports
        // a conflict. In every other case it is GONE.
        if (this.autocompleteType == RequestType.SOURCE_STORE || this.autocompleteType == RequestType.DESTINATION_STORE) {
            if (this.storeController.hasConflict()) {
                errorIconVisibility = View.VISIBLE;
            }
        }
        this.errorIcon.setVisibility(errorIconVisibility);
    }

    /**
     * Exactly one of clear and scanner is visible. For example, enabled true with no value set
     * gives scanner VISIBLE and clear INVISIBLE, while a set value or enabled false gives the
     * reverse.
     */
    public final void updateButtonVisibility() {
        // lo scanner è mostrato solo se abilitato e senza valore, altrimenti il clear
        boolean showScanner = false;

        if (this.enabled) {
            boolean hasValue;
            switch (this.autocompleteType) {
                case ARTICLE:
                    hasValue = this.storeController.isArticleSet();
                    break;
                case SOURCE_STORE:
                    hasValue = this.storeController.isSourceSet();
                    break;
                case DESTINATION_STORE:
                    hasValue = this.storeController.isDestinationSet();
                    break;
                case TRACEABILITY:
                    hasValue = this.storeController.isLotSet();
                    break;
                default:
                    // An unknown type returns here without changing either icon.
                    ErrorLogger.reportUnsupported(this.autocompleteType, "", "AutocompleteType non gestito: ");
                    return;
            }
            showScanner = !hasValue;
        }

        int clearIconVisibility = showScanner ? View.INVISIBLE : View.VISIBLE;
        this.clearIcon.setVisibility(clearIconVisibility);
        int scannerIconVisilibity = showScanner ? View.VISIBLE : View.INVISIBLE;
        this.scannerIcon.setVisibility(scannerIconVisilibity);
    }

    @Override
    public final void onClick(View view) {

        // in base al widget cliccato
        if (view.getId() == R.id.clearIV) {

            // salvo se era selezionato
            boolean hasCleared = false;

            // set user selection a null per tipo
            switch (this.autocompleteType) {
                case ARTICLE:
                    if (this.storeController.article != null) {
                        hasCleared = true;
                    }
                    this.storeController.article = null;
                    break;
                case SOURCE_STORE:
                    if (this.storeController.sourceStore != null) {
                        hasCleared = true;
                    }
                    this.storeController.sourceStore = null; // elimino la sorgente selezionata
                    // The boolean tells setLockId whether the source (true) or destination
                    // (false) store is unlocked along with it.
                    this.storeController.setLockId(true, null);
                    break;
                case DESTINATION_STORE:
                    if (this.storeController.destinationStore != null) {
                        hasCleared = true;
                    }
                    this.storeController.destinationStore = null; // elimino la destinazione selezionata
                    this.storeController.setLockId(false, null);
                    break;
                case TRACEABILITY:
                    if (this.storeController.lot != null) {
                        hasCleared = true;
                    }
                    this.storeController.lot = null;
                    break;
                default:
                    ErrorLogger.reportUnsupported(this.autocompleteType, " non supportato", "AutocompleteType ");
                    return;
            }

            // aggiorna le view associata alla selezione
            this.updateViews();

            // pulisce l'input dell'autocomplete
            this.clearInput(true);

            // carica gli items per la selezione da autocomplete se necessario
            if (hasCleared && this.fragment != null) {
                this.fragment.startLookup(this.autocompleteType, true);
            }
        } else if (view.getId() == R.id.scannerIV) {

            // recupero il fragment
            StoreMovementsFragment fragmentImpl = this.fragment;

            // recupero l'id
            int requestCode = this.autocompleteType.requestCode;

            // verifica permesso camera
            if (Build.VERSION.SDK_INT >= 23) {

                // check permesso camera
                if (ContextCompat.checkSelfPermission(MyApplication.appContext, "android.permission.CAMERA") != 0) {
                    // informo l'utente che la camera non è disponibile
                    Toast.makeText(fragmentImpl.getActivity(), R.string.pin_prompt_fragment_toast_camera_permesso, Toast.LENGTH_LONG).show();
                    return;
                }
            }

            // disattiva gli auto-timeout
            fragmentImpl.activityModel.stopExpiry();

            // attiva lo scanner
            fragmentImpl.activityModel.cancelExpiry();
            Intent cameraIntent = new Intent(fragmentImpl.getActivity(), BarcodeCameraActivity.class);
            // The camera id and facing stored in the activity model travel as the CAMERA_ID and
            // CAMERA_FACING extras.
            cameraIntent.putExtra("CAMERA_ID", fragmentImpl.activityModel.cameraId);
            cameraIntent.putExtra("CAMERA_FACING", fragmentImpl.activityModel.cameraType);

            fragmentImpl.startActivityForResult(cameraIntent, requestCode);
        }
    }

}
