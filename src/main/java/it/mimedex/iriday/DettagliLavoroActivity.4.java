package it.mimedex.iriday;

import android.app.Fragment;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.viewpager.widget.ViewPager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DettagliLavoroActivity extends BaseActivity implements View.OnClickListener, DetailsListener, DettagliRefreshListener {
    private static final String TAG = AppStrings.logTag("DettagliActv");

    View view;
    private ImageView imageView;
    private ViewPager viewPager;
    private ProgressBar progressBar;
    private LinearLayout containerLayout;

    protected DataFragment dataFragment;

    enum Section {
        DATI,
        COMPONENTI,
        STORIA,
        CONTROLLI
    }

    /**
     * This fragment holds the screen's state and caches, so loaded data is kept across activity
     * recreation.
     */
    public static class DataFragment extends Fragment {
        public int userId;

        public int timeoutSeconds = 60;

        public boolean aggiornamento = false;
        public int articleStageId;

        boolean singleStage;

        public ActivityCache activityCache = new ActivityCache();
        public SparseArray imageCache = new SparseArray();

        public HashMap articleLabels = new HashMap();
        public StageCache layoutCache = new StageCache();
        public ProducedCache filterState = new ProducedCache();

        public ArticleStageResult bomData = new ArticleStageResult();
        public List itemList = new ArrayList();

        Settings.OwnRecordsMode filter = Settings.OwnRecordsMode.ENABLED_ONLY_OWN;
        boolean editable = false;
        boolean refreshing2 = false;

        Map cachedRows = new HashMap();
        boolean isRoot = true;
        Map articleDetailsMap = new HashMap();
        Map colorMap = new HashMap();
        Map activityMap = new HashMap();
        Map paths = new HashMap();
        DetailRows.ViewHolder holder = new DetailRows.ViewHolder();
        private Handler handler;
        StageEventItem articleStageFilter;
        QueryParams articleStagesParams;
        QueryParams articlesParams;
        boolean isGroupStage;
        private Integer articleId;
        private boolean groupMode;
        private List pending = new ArrayList();
        boolean isNew = false;
        private boolean loading2;
        boolean dataLoaded;
        boolean refreshing;
        ArticleAdapter adapter;
        boolean showEquipment;
        private boolean hasChanges;

        /**
         * This task loads one stage's data off the main thread and turns it into display rows held
         * in content.
         */
        private class ComponentsLoadTask extends AsyncTask {
            private DettagliLavoroActivity.Section section;
            private int articleStageId;

            volatile ArticleStageResult result = new ArticleStageResult();
            volatile List articleList = new ArrayList();
            public RowContent content = new RowContent();
            volatile boolean cancelled;
            public DetailsSummary article = new DetailsSummary();
            ContentResolver resolver = MyApplication.getContext().getContentResolver();
            String locale = Locale.getDefault().toString();

            /**
             * This builds the rows of the details screen in this order: orders, production order,
             * article, the stage or group header and fields, progress, status, quality controls,
             * documents, raw materials and the add documents row. Group stages skip the order,
             * production and article parts.
             */
            private void buildRows() {
                ArticleStageData data = loadStageData();
                SharedPreferences sharedPreferences;
                boolean manageImage = false;
                boolean addDocuments = false;
                // The user and default settings are read only when isNew is set. Otherwise
                // manageImage and addDocuments stay false, which hides image management and the
                // add documents row.
                if (isNew) {
                    HashSet params = new HashSet();
                    if (!data.isGroup) {
                        params.add("manage_article_image");
                    }
                    params.add("is_add_documents_enabled");
                    //Settings saved for the user take precedence over the global defaults
                    String argSelection = "UserId = " + userId + " AND SettingKey IN " + Quantities.toSqlList(params);
                    String[] columns = new String[]{"SettingKey", "Value"};
                    Cursor cursor = null;
                    boolean hasManage = false;
                    boolean hasAdd = false;
                    try {
                        cursor = resolver.query(IridayProvider.ProviderQueryUri.USER_SETTINGS.getUri(), columns, argSelection, null, null);
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                String key = cursor.getString(cursor.getColumnIndex("SettingKey"));
                                String value = cursor.getString(cursor.getColumnIndex("Value"));
                                // A null SettingKey would make this switch throw. Keys other than
                                // the two asked for are ignored.
                                switch (key) {
                                    case "manage_article_image":
                                        // Boolean.parseBoolean gives false for null or for any
                                        // value other than "true", ignoring case.
                                        manageImage = Boolean.parseBoolean(value);
                                        hasManage = true;
                                        break;
                                    case "is_add_documents_enabled":
                                        addDocuments = Boolean.parseBoolean(value);
                                        hasAdd = true;
                                        break;
                                }
                            }
                        }
                    } finally {
                        // The cursor is closed in finally, so it is released even if reading a row
                        // throws.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    //If the user settings weren't found, use the global defaults
                    sharedPreferences = MyApplication.getContext().getSharedPreferences("settingPrefs", 0);
                    // The global default is used only for a key the user has no row for. A user
                    // row holding "false" still wins over a default of true.
                    if (!hasAdd) {
                        addDocuments = sharedPreferences.getBoolean("mesIsAddDocumentsEnabled", true);
                    }
                    // For a group, manageImage stays false whatever the stored defaults say.
                    if (!data.isGroup && !hasManage) {
                        manageImage = sharedPreferences.getBoolean("mesManageArticleImage", true);
                    }
                }
                adapter.setManageImage(manageImage);
                // This is read again here because the earlier read happens only when isNew is set.
                // The later options (customer reference, stage progress) need it in every case.
                sharedPreferences = MyApplication.getContext().getSharedPreferences("settingPrefs", 0);
                if (!data.isGroup) {
                    if (groupMode) {
                        ListRow rigaGruppo = new ListRow(RowType.HEADER);
                        String descrizione = "(" + data.parentReference + ")";
                        rigaGruppo.header = new HeaderInfo(null, ResIds.iconOrder, getString(StringIds.productionTitle),
                                data.parentCode, descrizione, null);
                        content.mainRows.add(rigaGruppo);
                        //Dettaglio gruppo - descrizione
                        List campi = new ArrayList();
                        DetailField.Entry dato = new DetailField.Entry();
                        campi.add(dato);
                        dato.type = FieldType.TEXTBOX;
                        dato.label = getString(StringIds.descriptionLabel);
                        dato.value = data.parentDescription;
                        addAttributeSection(content.mainRows, campi, false);
                    }
                    ListRow riga = new ListRow(RowType.HEADER);
                    // The plural title is chosen from the number of orders. groupMode uses a fixed
                    // label instead.
                    String titolo = groupMode ? "Sotto commessa" : getResources().getQuantityString(PluralIds.orders, data.orders.size());
                    boolean mostraRiferimentoCliente = sharedPreferences.getBoolean("mesShowCustomerRefCodeOnOrder", false);
                    for (int i = 0; i < data.orders.size(); i++) {
                        //Ordine
                        final OrderInfo order = (OrderInfo) data.orders.get(i);
                        // In groupMode the customer reference is left out of the header and the
                        // sub-order icon is used.
                        String riferimentoOrdine = groupMode ? null : "(" + order.customer + ")";
                        int iconaOrdine = groupMode ? ResIds.iconSubOrder : ResIds.iconOrder;
                        //The header row is added only once, before the first order
                        if (i == 0) {
                            // With a single order, its code and customer go into the section
                            // header itself. With several orders the header carries only the
                            // plural title, and each order gets its own CUSTOMER_ORDER row below.
                            if (data.orders.size() == 1) {
                                riga.header = new HeaderInfo(null, iconaOrdine, titolo, order.code, riferimentoOrdine, null);
                            } else {
                                riga.header = new HeaderInfo(null, iconaOrdine, titolo, null, null, null);
                            }
                            content.mainRows.add(riga);
                        }
                        if (data.orders.size() > 1) {
                            //Header ordine
                            riga = new ListRow(RowType.CUSTOMER_ORDER);
                            riga.order = order;
                            content.mainRows.add(riga);
                        }
                        //Dettagli ordine
                        List campi = new ArrayList();
                        //Note ordine
                        if (order.notes != null) {
                            DetailField.Entry dato = new DetailField.Entry();
                            campi.add(dato);
                            dato.type = FieldType.TEXTAREA;
                            dato.label = getString(FeatureFlags.DANESE.isThisCompany() ? StringIds.orderNotesLabelAlt : StringIds.orderNotesLabel);
                            dato.value = order.notes;
                        }
                        String dataInizio = order.startDate != null ? order.startDate.toString() : null;
                        // The planned end is shown only when the flag allows it for this user.
                        // Otherwise the field is still added, with a null value.
                        String dataFine = order.endDate != null && FeatureFlags.showPlannedEnd(userId) ? order.endDate.toString() : null;
                        //Data inizio
                        DetailField.Entry dato = new DetailField.Entry();
                        campi.add(dato);
                        dato.type = FieldType.DATETIME;
                        dato.label = getString(StringIds.orderStartLabel);
                        dato.value = dataInizio;
                        //Data fine
                        dato = new DetailField.Entry();
                        campi.add(dato);
                        dato.type = FieldType.DATETIME;
                        dato.label = getString(StringIds.orderEndLabel);
                        dato.value = dataFine;
                        //Riferimento cliente
                        if (mostraRiferimentoCliente) {
                            dato = new DetailField.Entry();
                            campi.add(dato);
                            dato.type = FieldType.TEXTAREA;
                            dato.label = getString(StringIds.customerReferenceLabel);
                            dato.value = order.customerReference;
                        }
                        //Descrizione
                        dato = new DetailField.Entry();
                        campi.add(dato);
                        dato.type = FieldType.TEXTAREA;
                        dato.label = getString(StringIds.descriptionLabel);
                        dato.value = order.description;
                        //Dettagli aggiuntivi
                        campi.addAll(order.additionalDetails);
                        addAttributeSection(content.mainRows, campi, false);
                        //Documenti ordine
                        addDocumentSection(content.mainRows, order.documents);
                    }
                    //Intestazione produzione
                    String descrizione;
                    String riferimento = data.productionOrder.reference;
                    // The reference is shown in brackets only when it differs from the code, so
                    // the same text is not repeated.
                    if (riferimento != null && !riferimento.equals(data.productionOrder.code)) {
                        descrizione = "(" + data.productionOrder.reference + ")";
                    } else {
                        descrizione = null;
                    }
                    String aggiuntiva;
                    // The extra text is shown only when it is non-empty and differs from both the
                    // code and the reference.
                    if (!TextUtils.isEmpty(data.productionOrder.extra) && !data.productionOrder.extra.equals(data.productionOrder.code)
                            && !data.productionOrder.extra.equals(data.productionOrder.reference)) {
                        aggiuntiva = data.productionOrder.extra;
                    } else {
                        aggiuntiva = null;
                    }
                    riga = new ListRow(RowType.HEADER);
                    titolo = groupMode ? "Scheda stampo" : getString(StringIds.productionTitle);
                    riga.header = new HeaderInfo(activityCache.production, ResIds.iconProduction, titolo, data.productionOrder.code, descrizione,
                            aggiuntiva, data.productionOrder.id, data.productionOrder.variant, data.productionOrder.state);
                    ((HeaderInfo) riga.header).image = data.productionOrder.image;
                    content.mainRows.add(riga);
                    // Articles from all orders are merged into one list and sorted by their
                    // natural order, so the display does not depend on which order each article
                    // came from. Orders with a null articles list are skipped.
                    if (!groupMode) {
                        //Articoli degli ordini, ordinati
                        List copy = new ArrayList();
                        for (OrderInfo ordine : (List<OrderInfo>) data.orders) {
                            List articoli = ordine.articles;
                            if (articoli != null) {
                                copy.addAll(articoli);
                            }
                        }
                        // Collections.sort needs the OrderArticle items to be Comparable.
                        // Otherwise it throws ClassCastException.
                        Collections.sort(copy);
                        for (Object item : copy) {
                            riga = new ListRow(RowType.ORDER_ARTICLE);
                            riga.orderArticle = (OrderArticle) item;
                            content.mainRows.add(riga);
                        }
                    }
                    //Dettaglio produzione
                    addDetailSection(content.mainRows, data.productionOrder.details);
                    //Dettagli fase
                    List campi = new ArrayList();
                    // Each quantity row appears only when QuantityFormatter reports a value. The
                    // unit symbol is added only when a unit is set.
                    if (!QuantityFormatter.isEmpty(data.productionOrder.quantityToProduce)) {
                        String quantita = QuantityFormatter.format(data.productionOrder.quantityToProduce);
                        if (data.productionOrder.unit != null) {
                            quantita += " " + data.productionOrder.unit.symbol;
                        }
                        //Quantità da produrre
                        DetailField.Entry dato = new DetailField.Entry();
                        campi.add(dato);
                        dato.type = FieldType.TEXTBOX;
                        dato.label = getString(StringIds.quantityToProduceLabel);
                        dato.value = quantita;
                    }
                    if (!QuantityFormatter.isEmpty(data.productionOrder.remainingQuantity)) {
                        String quantita = QuantityFormatter.format(data.productionOrder.remainingQuantity);
                        if (data.productionOrder.unit != null) {
                            quantita += " " + data.productionOrder.unit.symbol;
                        }
                        //Quantità residua
                        DetailField.Entry dato = new DetailField.Entry();
                        campi.add(dato);
                        dato.type = FieldType.TEXTBOX;
                        dato.label = getString(StringIds.remainingQuantityLabel);
                        dato.value = quantita;
                    }
                    if (!QuantityFormatter.isEmpty(data.productionOrder.producedQuantity)) {
                        String quantita = QuantityFormatter.format(data.productionOrder.producedQuantity);
                        if (data.productionOrder.unit != null) {
                            quantita += " " + data.productionOrder.unit.symbol;
                        }
                        //Quantità prodotta
                        DetailField.Entry dato = new DetailField.Entry();
                        campi.add(dato);
                        dato.type = FieldType.TEXTBOX;
                        dato.label = getString(StringIds.producedQuantityLabel);
                        dato.value = quantita;
                    }
                    if (!QuantityFormatter.isEmpty(data.productionOrder.scrapQuantity)) {
                         String quantita = QuantityFormatter.format(data.productionOrder.scrapQuantity);
                         // Scrap uses its own unit, which can differ from the unit of the produced
                         // quantity.
                         if (data.productionOrder.scrapUnit != null) {
                            quantita += " " + data.productionOrder.scrapUnit.symbol;
                         }
                         //Quantità scarto
                         DetailField.Entry dato = new DetailField.Entry();
                         campi.add(dato);
                         dato.type = FieldType.TEXTBOX;
                         dato.label = getString(StringIds.scrapQuantityLabel);
                         dato.value = quantita;

                    }
                    //Codice
                    DetailField.Entry dato = new DetailField.Entry();
                    campi.add(dato);
                    dato.type = FieldType.TEXTBOX;
                    dato.label = getString(StringIds.codeLabel);
                    dato.value = data.productionOrder.productionCode;
                    //Descrizione
                    dato = new DetailField.Entry();
                    campi.add(dato);
                    dato.type = FieldType.TEXTBOX;
                    dato.label = getString(StringIds.descriptionLabel);
                    dato.value = data.productionOrder.description;
                    dato = new DetailField.Entry();
                    campi.add(dato);
                    dato.type = FieldType.DATETIME;
                    dato.label = getString(StringIds.plannedStartLabel);
                    if (data.productionOrder.plannedStart != null) {
                        dato.value = data.productionOrder.plannedStart.toString();
                    }
                    //Data fine programmata
                    dato = new DetailField.Entry();
                    campi.add(dato);
                    dato.type = FieldType.DATETIME;
                    dato.label = getString(StringIds.plannedEndLabel);
                    if (data.productionOrder.plannedEnd != null && FeatureFlags.showPlannedEnd(userId)) {
                        dato.value = data.productionOrder.plannedEnd.toString();
                    }
                    if (data.productionOrder.consumesMaterials) {
                        //Magazzino consumo
                        dato = new DetailField.Entry();
                        campi.add(dato);
                        dato.type = FieldType.TEXTBOX;
                        dato.label = getString(StringIds.warehouseLabel);
                        if (data.productionOrder.warehouse != null) {
                            dato.value = data.productionOrder.warehouse.name;
                        }
                    }
                    //Dettagli aggiuntivi
                    campi.addAll(data.productionOrder.additionalDetails);
                    // The last argument tells addAttributeSection whether a detail section was
                    // already added just above for this same entity.
                    addAttributeSection(content.mainRows, campi, data.productionOrder.details != null && !data.productionOrder.details.isEmpty());
                    //Range produzione
                    if (data.productionOrder.hasRange) {
                        content.mainRows.add(new ListRow(RowType.SECOND_LEVEL_DIVIDER));
                        String consegna = QuantityFormatter.format(data.productionOrder.rangeDone);
                        String ordine = QuantityFormatter.format(data.productionOrder.rangeTotal);
                        // rangeUnit is dereferenced without a null check whenever hasRange is
                        // true.
                        String valore = data.productionOrder.rangeUnit.symbol + " " + consegna + " / " + ordine;
                        riga = new ListRow(RowType.SECOND_LEVEL_HEADER);
                        riga.section = new SectionInfo(ResIds.iconRange, getString(StringIds.rangeTitle), valore, null);
                        content.mainRows.add(riga);
                    }
                    if (showEquipment) {
                        //Tempo a bilancino
                        content.mainRows.add(new ListRow(RowType.SECOND_LEVEL_DIVIDER));
                        String tempoBilancino = QuantityFormatter.format(data.productionOrder.balanceTime);
                        // The balance time is labelled with the range unit symbol. This relies on
                        // rangeUnit being set whenever showEquipment is true.
                        String tempoBilancinoValue = data.productionOrder.rangeUnit.symbol + " " + tempoBilancino;
                        riga = new ListRow(RowType.SECOND_LEVEL_HEADER);
                        riga.section = new SectionInfo(ResIds.iconBalanceTime, getString(StringIds.balanceTimeTitle), tempoBilancinoValue, null);
                        content.mainRows.add(riga);
                    }
                    //Documenti produzione
                    addDocumentSection(content.mainRows, data.productionOrder.documents);
                    if (!groupMode) {
                        //Intestazione lavoro
                        riferimento = data.article.reference;
                        if (riferimento != null && !riferimento.equals(data.article.code)) {
                            descrizione = "(" + data.article.reference + ")";
                        } else {
                            descrizione = null;
                        }
                        if (!TextUtils.isEmpty(data.article.extra) && !data.article.extra.equals(data.article.code)
                                && !data.article.extra.equals(data.article.reference)) {
                            aggiuntiva = data.article.extra;
                        } else {
                            aggiuntiva = null;
                        }
                        riga = new ListRow(RowType.HEADER);
                        riga.header = new HeaderInfo(activityCache.article, ResIds.iconArticle, getString(StringIds.articleTitle), data.article.code,
                                descrizione, aggiuntiva, data.article.id, data.article.variant, data.article.state);
                        ((HeaderInfo) riga.header).image = data.article.image;
                        content.mainRows.add(riga);
                        //The article details are shown only when it differs from the production order
                        if (data.article.id != data.productionOrder.id) {
                            addDetailSection(content.mainRows, data.article.details);
                            //Dettagli fase
                            campi = new ArrayList();
                            if (!QuantityFormatter.isEmpty(data.article.quantityToProduce)) {
                                String quantita = QuantityFormatter.format(data.article.quantityToProduce);
                                if (data.article.unit != null) {
                                    quantita += " " + data.article.unit.symbol;
                                }
                                //Quantità da produrre
                                dato = new DetailField.Entry();
                                campi.add(dato);
                                dato.type = FieldType.TEXTBOX;
                                dato.label = getString(StringIds.quantityToProduceLabel);
                                dato.value = quantita;
                            }
                            if (!QuantityFormatter.isEmpty(data.article.remainingQuantity)) {
                                String quantita = QuantityFormatter.format(data.article.remainingQuantity);
                                if (data.article.unit != null) {
                                    quantita += " " + data.article.unit.symbol;
                                }
                                //Quantità residua
                                dato = new DetailField.Entry();
                                campi.add(dato);
                                dato.type = FieldType.TEXTBOX;
                                dato.label = getString(StringIds.remainingQuantityLabel);
                                dato.value = quantita;
                            }
                            if (!QuantityFormatter.isEmpty(data.article.producedQuantity)) {
                                String quantita = QuantityFormatter.format(data.article.producedQuantity);
                                if (data.article.unit != null) {
                                    quantita += " " + data.article.unit.symbol;
                                }
                                //Quantità prodotta
                                dato = new DetailField.Entry();
                                campi.add(dato);
                                dato.type = FieldType.TEXTBOX;
                                dato.label = getString(StringIds.producedQuantityLabel);
                                dato.value = quantita;
                            }
                            if (!QuantityFormatter.isEmpty(data.article.scrapQuantity)) {
                                String quantita = QuantityFormatter.format(data.article.scrapQuantity);
                                if (data.article.scrapUnit != null) {
                                    quantita += " " + data.article.scrapUnit.symbol;
                                }
                                //Quantità scarto
                                dato = new DetailField.Entry();
                                campi.add(dato);
                                dato.type = FieldType.TEXTBOX;
                                dato.label = getString(StringIds.scrapQuantityLabel);
                                dato.value = quantita;
                            }
                            //Codice
                            dato = new DetailField.Entry();
                            campi.add(dato);
                            dato.type = FieldType.TEXTBOX;
                            dato.label = getString(StringIds.codeLabel);
                            dato.value = data.article.productionCode;
                            //Descrizione
                            dato = new DetailField.Entry();
                            campi.add(dato);
                            dato.type = FieldType.TEXTBOX;
                            dato.label = getString(StringIds.descriptionLabel);
                            dato.value = data.article.description;
                            if (data.article.consumesMaterials) {
                                //Magazzino consumo
                                dato = new DetailField.Entry();
                                campi.add(dato);
                                dato.type = FieldType.TEXTBOX;
                                dato.label = getString(StringIds.warehouseLabel);
                                if (data.article.warehouse != null) {
                                    dato.value = data.article.warehouse.name;
                                }
                            }
                            //Dettagli aggiuntivi
                            campi.addAll(data.article.additionalDetails);
                            addAttributeSection(content.mainRows, campi, data.article.details != null && !data.article.details.isEmpty());
                            //Range fase
                            if (data.article.hasRange) {
                                content.mainRows.add(new ListRow(RowType.SECOND_LEVEL_DIVIDER));
                                String quantita = QuantityFormatter.format(data.article.rangeDone);
                                String completo = QuantityFormatter.format(data.article.rangeTotal);
                                String valore = data.article.rangeUnit.symbol + " " + quantita + " / " + completo;
                                riga = new ListRow(RowType.SECOND_LEVEL_HEADER);
                                riga.section = new SectionInfo(ResIds.iconRange, getString(StringIds.rangeTitle), valore, null);
                                content.mainRows.add(riga);
                            }
                            if (showEquipment) {
                                content.mainRows.add(new ListRow(RowType.SECOND_LEVEL_DIVIDER));
                                //Tempo a bilancino
                                String completo = QuantityFormatter.format(data.article.balanceTime);
                                String valore = data.article.rangeUnit.symbol + " " + completo;
                                riga = new ListRow(RowType.SECOND_LEVEL_HEADER);
                                riga.section = new SectionInfo(ResIds.iconBalanceTime, getString(StringIds.balanceTimeTitle), valore, null);
                                content.mainRows.add(riga);
                                content.mainRows.add(new ListRow(RowType.SECOND_LEVEL_DIVIDER));
                                //Durata
                                String valore1 = QuantityFormatter.format(data.article.plannedStart);
                                valore = data.article.rangeUnit.symbol + " " + valore1;
                                riga = new ListRow(RowType.SECOND_LEVEL_HEADER);
                                riga.section = new SectionInfo(ResIds.iconDuration, getString(StringIds.durationTitle), valore, null);
                                content.mainRows.add(riga);

                            }
                            //Documenti fase
                            addDocumentSection(content.mainRows, data.article.documents);
                        }
                    }
                }
                //Intestazione
                int icona;
                String titolo;
                String riferimento = null;
                String descrizione;
                if (data.isGroup) {
                    icona = ResIds.iconGroup;
                    titolo = getString(StringIds.groupTitle);
                    riferimento = data.groupName;
                    // For a group, the display name is shown as the description only when it is
                    // non-empty and differs from the group name.
                    descrizione = !TextUtils.isEmpty(data.displayName) && !data.displayName.equals(riferimento) ? data.displayName : null;
                } else {
                    // A non-group stage is titled by its display name, falling back to its name.
                    // The name is then shown as the description only when it adds something.
                    riferimento = TextUtils.isEmpty(data.displayName) ? data.name : data.displayName;
                    descrizione = !TextUtils.isEmpty(data.name) && !data.name.equals(riferimento) ? data.name : null;

                    // Stages planned in days get their own icon and title. The same flag picks
                    // days or seconds for the progress row below.
                    if (data.inDays) {
                        icona = ResIds.iconDayStage;
                        titolo = getString(StringIds.dayStageTitle);
                    } else {
                        icona = ResIds.iconStage;
                        titolo = getString(StringIds.stageTitle);
                    }
                }
                ListRow riga = new ListRow(RowType.HEADER);
                riga.header = new HeaderInfo(icona, titolo, riferimento, null, descrizione, data.headerState);
                ((HeaderInfo) riga.header).image = data.image;
                content.mainRows.add(riga);
                //Dettaglio
                List campi = new ArrayList();
                //Codice
                DetailField.Entry dato = new DetailField.Entry();
                campi.add(dato);
                dato.type = FieldType.TEXTBOX;
                dato.label = getString(StringIds.codeLabel);
                dato.value = data.code;
                //Descrizione
                dato = new DetailField.Entry();
                campi.add(dato);
                dato.type = FieldType.TEXTBOX;
                dato.label = getString(StringIds.descriptionLabel);
                dato.value = data.description;
                //Quantità totale
                String quantita = data.totalQuantity != null ? Integer.toString(data.totalQuantity) : null;
                dato = new DetailField.Entry();
                campi.add(dato);
                dato.type = FieldType.TEXTBOX;
                dato.label = getString(StringIds.totalQuantityLabel);
                dato.value = quantita;
                //Quantità completata
                if (data.hasCompletedQuantity) {
                    quantita = data.completedQuantity != null ? Integer.toString(data.completedQuantity) : null;
                    dato = new DetailField.Entry();
                    campi.add(dato);
                    dato.type = FieldType.TEXTBOX;
                    dato.label = getString(StringIds.completedQuantityLabel);
                    dato.value = quantita;
                }
                //Dettagli aggiuntivi
                campi.addAll(data.additionalDetails);
                addAttributeSection(content.mainRows, campi, false);
                if (data.isGroup) {
                    //Titolo elementi lavoro
                    riga = new ListRow(RowType.SECTION_TITLE);
                    riga.text = getString(StringIds.groupMembersTitle);
                    content.mainRows.add(riga);
                    // A divider goes between members only, never before the first one or after the
                    // last.
                    boolean primo = true;
                    for (Object item : data.groupMembers) {
                        StageGroupMember elemento = (StageGroupMember) item;
                        //Divisore tra gli elementi
                        if (!primo) {
                            content.mainRows.add(new ListRow(RowType.THIRD_LEVEL_DIVIDER));
                        } else {
                            primo = false;
                        }
                        riga = new ListRow(RowType.ARTICLE_STAGE_GROUP_MEMBER);
                        content.mainRows.add(riga);
                        riga.groupMember = elemento;
                    }
                }
                if (sharedPreferences.getBoolean("mesShowArticleStageProgress", true)) {
                    content.mainRows.add(new ListRow(RowType.SECOND_LEVEL_DIVIDER));
                    //Completamento lavoro (tempo)
                    riga = new ListRow(RowType.ARTICLE_STAGE_TIME_PROGRESS);
                    long tempoAttualeSoggetto = 0;
                    if (data.inDays) {
                        // With no planned days, " -" is shown instead of "0 days".
                        titolo = (data.plannedDays > 0) ? data.plannedDays + " " + getResources().getQuantityString(PluralIds.days, data.plannedDays) : " -";
                        // Planned days are turned into seconds (86400 per day), so both branches
                        // feed the percentage in the same unit. The long literal keeps the product
                        // from overflowing int.
                        tempoAttualeSoggetto = data.plannedDays * 86400L;
                    } else {
                        titolo = TimeFormat.formatSeconds(data.plannedSeconds);
                        tempoAttualeSoggetto = (long) data.plannedSeconds;
                    }
                    String valore = TimeFormat.formatMillis(data.elapsedMillis);
                    //Percentage of the planned time already spent
                    int percentuale = 0;
                    // A planned time of zero or less leaves the percentage at 0 and avoids
                    // dividing by zero.
                    if (tempoAttualeSoggetto > 0) {
                        // elapsedMillis / 10.0 / seconds equals elapsedMillis * 100 / (seconds *
                        // 1000), so milliseconds and seconds combine straight into a percentage.
                        // For example, 1,800,000 ms elapsed against 3600 planned seconds gives 50.
                        // The value is not capped, so overrunning the plan gives more than 100.
                        percentuale = (int) (data.elapsedMillis / 10.0 / tempoAttualeSoggetto);
                    }
                    riga.progress = new TimeProgress(titolo, valore, percentuale);
                    content.mainRows.add(riga);
                }
                content.mainRows.add(new ListRow(RowType.SECOND_LEVEL_DIVIDER));
                int iconaStato = -1;
                String statoLavoro = null;
                riga = new ListRow(RowType.SECOND_LEVEL_HEADER);
                // The blocked state overrides the status code.
                if (data.blocked) {
                    statoLavoro = getString(StringIds.statusBlocked);
                    iconaStato = ResIds.iconStatusBlocked;
                } else {
                    // Status codes map as follows: 0 waiting, 1 in progress, 2 paused, 3
                    // completed, 4 closed. Any other value leaves the icon at -1 and the text at
                    // null.
                    switch (data.status) {
                        case 4:
                            statoLavoro = getString(StringIds.statusClosed);
                            iconaStato = ResIds.iconStatusClosed;
                            break;
                        case 3:
                            statoLavoro = getString(StringIds.statusCompleted);
                            iconaStato = ResIds.iconStatusCompleted;
                            break;
                        case 2:
                            statoLavoro = getString(StringIds.statusPaused);
                            iconaStato = ResIds.iconStatusPaused;
                            break;
                        case 0:
                            statoLavoro = getString(StringIds.statusWaiting);
                            iconaStato = ResIds.iconStatusWaiting;
                            break;
                        case 1:
                            statoLavoro = getString(StringIds.statusInProgress);
                            iconaStato = ResIds.iconStatusInProgress;
                            break;
                        default:
                            break;
                    }
                }
                //Titolo stato lavoro
                riga.section = new SectionInfo(iconaStato, getString(StringIds.statusTitle), statoLavoro, null);
                content.mainRows.add(riga);
                // Active people and machines, with their equipment and serials, are listed only
                // while the stage is in progress (status 1).
                if (data.status == 1) {
                    //Persone/macchine utilizzate
                    for (Object macroAttivita : data.activeActivities) {
                        ActualActivity activity = (ActualActivity) macroAttivita;
                        riga = new ListRow(RowType.ACTUAL_ACTIVITIES_IN_PROGRESS_DATA);
                        riga.activity = new ActivityValue();
                        if (activity.detail != null) {
                            // When a detail is present it is formatted together with the name
                            // through the activityFormat string. Otherwise only the name is shown.
                            riga.activity.text = String.format(getString(StringIds.activityFormat), activity.name, activity.detail);
                        } else {
                            riga.activity.text = activity.name;
                        }
                        riga.activity.value = activity.value;
                        content.mainRows.add(riga);
                        for (Object attivitaAgganciata : activity.equipments) {
                            EquipmentInfo equipmentInfo = (EquipmentInfo) attivitaAgganciata;
                            riga = new ListRow(RowType.ACTUAL_ACTIVITIES_IN_PROGRESS_EQUIPMENT);
                            riga.text = equipmentInfo.name;
                            content.mainRows.add(riga);
                            for (Object attrezzatura : equipmentInfo.serials) {
                                //Seriale
                                String seriale = (String) attrezzatura;
                                riga = new ListRow(RowType.ACTUAL_ACTIVITIES_IN_PROGRESS_SERIAL);
                                riga.text = seriale;
                                content.mainRows.add(riga);
                            }
                        }
                    }
                }
                content.mainRows.add(new ListRow(RowType.SECOND_LEVEL_DIVIDER));
                //Tempo produzione
                if (data.showProgress) {
                    String consegna = QuantityFormatter.format(data.producedQuantity);
                    // Groups compare the produced quantity with groupQuantity and show no unit.
                    // Single stages use the article's rangeTotal and rangeUnit.
                    String ordine = QuantityFormatter.format(data.isGroup ? data.groupQuantity : data.article.rangeTotal);
                    titolo = (data.isGroup ? "" : data.article.rangeUnit.symbol + " ") + consegna + " / " + ordine;
                    riga = new ListRow(RowType.SECOND_LEVEL_HEADER);
                    riga.section = new SectionInfo(ResIds.iconRange, data.isGroup ? getString(StringIds.groupProgressTitle) : getString(StringIds.rangeTitle), titolo, null);
                    content.mainRows.add(riga);
                }
                //Tempo a bilancino
                if (showEquipment) {
                    // The stage balance time is never shown for groups, and never when
                    // showEquipment is off.
                    if (data.hasBalanceTime && !data.isGroup) {
                        content.mainRows.add(new ListRow(RowType.SECOND_LEVEL_DIVIDER));
                        String tempoBilancino = QuantityFormatter.format(data.balanceTime);
                        String tempoBilancinoValue = data.article.rangeUnit.symbol + " " + tempoBilancino;
                        riga = new ListRow(RowType.SECOND_LEVEL_HEADER);
                        riga.section = new SectionInfo(ResIds.iconBalanceTime, getString(StringIds.stageBalanceTimeTitle), tempoBilancinoValue, null);
                        content.mainRows.add(riga);
                    }
                }
                //Controlli qualità
                if (data.qualityControls != null && data.qualityControls.size() > 0) {
                    content.mainRows.add(new ListRow(RowType.SECOND_LEVEL_DIVIDER));
                    riga = new ListRow(RowType.SECOND_LEVEL_HEADER);
                    riga.section = new SectionInfo(ResIds.iconQuality, getString(StringIds.qualityControlsTitle), null, null);
                    content.mainRows.add(riga);
                    QualityTable table = new QualityTable();
                    table.title = getString(StringIds.qualityGroupTableTitle);

                    //Intestazione tabella controlli qualità
                    QualityGroupResult quaGruppo = new QualityGroupResult();
                    // The group result table always has exactly one row. present is false when
                    // there is no quality result, so the row can be drawn as missing.
                    if (data.qualityResult != null) {
                        quaGruppo.present = true;
                        quaGruppo.note = data.qualityNote;
                        quaGruppo.result = data.qualityResult;
                    } else {
                        quaGruppo.present = false;
                    }
                    table.rows.add(quaGruppo);
                    riga = new ListRow(RowType.QUALITY_CONTROL_TABLE_LAYOUT);
                    riga.qualityTable = table;
                    content.mainRows.add(riga);
                    //Tabella dati controlli qualità
                    table = new QualityTable();
                    table.title = getString(StringIds.qualityTableTitle);
                    // The detail table takes the data's quality controls list directly as its
                    // rows.
                    table.rows = data.qualityControls;
                    riga = new ListRow(RowType.QUALITY_CONTROL_TABLE_LAYOUT);
                    riga.qualityTable = table;
                    content.mainRows.add(riga);
                }
                //Documenti attività
                addDocumentSection(content.mainRows, data.documents);
                //Materie prime e semilavorati
                if (data.rawMaterials.size() > 0 || data.orphanRawMaterials.size() > 0) {
                    riga = new ListRow(RowType.RAW_MATERIALS_HEADER);
                    content.mainRows.add(riga);
                    //Position in the main rows where the raw material rows begin
                    content.rawMaterialsPosition = content.mainRows.size();
                    // Pass 0 lists the regular raw materials and pass 1 the orphan ones. The
                    // orphan header is added only when there is at least one orphan item.
                    for (int lista = 0; lista <= 1; lista++) {
                        if (lista == 1 && data.orphanRawMaterials.size() > 0) {
                            content.rawMaterialRows.add(new ListRow(RowType.ORPHAN_RAW_MATERIALS_HEADER));
                        }
                        //Mp/sl
                        for (Object elemento : (lista == 0 ? data.rawMaterials : data.orphanRawMaterials)) {
                            RequiredQuantityItem item = (RequiredQuantityItem) elemento;
                            String codice = item.reference;
                            descrizione = item.code;
                            if (codice != null && codice.equals(descrizione)) {
                                descrizione = null;
                            }
                            descrizione = item.extra;
                            if (!TextUtils.isEmpty(descrizione) && descrizione.equals(item.code)) {
                                descrizione = null;
                            }
                            if (!TextUtils.isEmpty(descrizione) && descrizione.equals(item.reference)) {
                                descrizione = null;
                            }
                            //Header di primo livello (mp/sl)
                            riga = new ListRow(RowType.RAW_MATERIAL);
                            content.rawMaterialRows.add(riga);
                            riga.rawMaterial = item;
                            addDetailSection(content.rawMaterialRows, item.details);
                            campi = new ArrayList();
                            //Descrizione
                            dato = new DetailField.Entry();
                            campi.add(dato);
                            dato.type = FieldType.TEXTBOX;
                            dato.label = getString(StringIds.descriptionLabel);
                            dato.value = item.description;
                            if (item.consumesMaterials == true) {
                                //Magazzino consumo
                                dato = new DetailField.Entry();
                                campi.add(dato);
                                dato.type = FieldType.TEXTBOX;
                                dato.label = getString(StringIds.warehouseLabel);
                                if (item.warehouse != null) {
                                    dato.value = item.warehouse.name;
                                }
                            }
                            //Dettagli aggiuntivi
                            campi.addAll(item.additionalDetails);
                            addAttributeSection(content.rawMaterialRows, campi, item.details != null && !item.details.isEmpty());
                            //Documenti materia prima
                            addDocumentSection(content.rawMaterialRows, item.documents);
                        }
                    }
                }
                // The add documents row offers one target per order, then the production order,
                // then the article when it is a separate entity, and last the stage or group
                // itself.
                if (addDocuments) {
                    content.mainRows.add(new ListRow(RowType.DIVIDER));
                    riga = new ListRow(RowType.DOCUMENT_ADD);
                    content.mainRows.add(riga);
                    riga.documents = new ArrayList();
                    //Commessa
                    if (!data.isGroup) {
                        for (OrderInfo ordine : (List<OrderInfo>) data.orders) {
                            riga.documents.add(new DocumentEntry(DocumentType.ORDER, ordine.id,
                                    getString(StringIds.documentOrderLabel), ordine.code));
                        }
                        riga.documents.add(new DocumentEntry(DocumentType.PRODUCTION_ORDER, data.productionOrder.id,
                                getString(StringIds.documentProductionOrderLabel), data.productionOrder.code, data.productionOrder.variant,
                                getString(StringIds.documentReferenceLabel), data.productionOrder.reference));
                        //Fase articolo
                        if (data.article.id != data.productionOrder.id) {
                            riga.documents.add(new DocumentEntry(DocumentType.ARTICLE, data.article.id,
                                    getString(StringIds.documentArticleLabel), data.article.code, data.article.variant,
                                    getString(StringIds.documentReferenceLabel), data.article.reference));
                        }
                    }
                    //Lavoro/fase
                    if (data.isGroup) {
                        titolo = getString(StringIds.documentGroupLabel);
                        descrizione = data.groupName;
                    } else {
                        titolo = getString(StringIds.documentStageLabel);
                        // For a stage, the document label uses the display name, falling back to
                        // the name, the same choice as in the header.
                        descrizione = !TextUtils.isEmpty(data.displayName) ? data.displayName : data.name;
                    }
                    riga.documents.add(new DocumentEntry(DocumentType.ARTICLE_STAGES, data.id,
                            titolo, descrizione));
                }
            }
        }
    }
}
