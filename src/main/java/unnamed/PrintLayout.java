package unnamed;

import java.util.LinkedHashMap;

import it.mimedex.iriday.mes.R;

/**
 * What the print form shows: its layout, which fields and options are visible (value true), their
 * default values, the article / article stage / printer blocks and the field to focus.
 */
public final class PrintLayout {
    public int layoutResId = R.layout.fragment_print;
    public final LinkedHashMap<PrintField, Boolean> fields = new LinkedHashMap<>();
    public final LinkedHashMap<PrintOption, Boolean> options = new LinkedHashMap<>();
    public final LinkedHashMap<PrintField, String> defaultValues = new LinkedHashMap<>();
    public boolean showArticle;
    public boolean showArticleStage;
    public boolean showPrinter = true;
    public boolean showProducedQuantity;
    public PrintField focusField;

    /**
     * The form of the print screen. LCM prints by production order number (MACHINE_SERIAL, sent as
     * rootArticleId) and package quantity; the other companies print the label of the article or
     * article stage the screen was opened for, asking only the number of copies. isRoot (the
     * article's role, known on the Montanelli layout) does not change the form.
     */
    public static PrintLayout create(Boolean isRoot, Object target) {
        PrintLayout layout = new PrintLayout();
        for (PrintField field : PrintField.values()) {
            layout.fields.put(field, false);
        }
        layout.options.put(PrintOption.DOUBLE_COPIES, false);
        if (LayoutType.getLayoutType() == LayoutType.LCM_TYPE) {
            layout.fields.put(PrintField.MACHINE_SERIAL, true);
            layout.fields.put(PrintField.PACKAGE_QUANTITY, true);
            layout.focusField = PrintField.MACHINE_SERIAL;
            return layout;
        }
        layout.showArticle = target == it.mimedex.iriday.PrintTarget.ARTICLE;
        layout.showArticleStage = target == it.mimedex.iriday.PrintTarget.ARTICLE_STAGE;
        layout.showProducedQuantity = true;
        layout.fields.put(PrintField.NUM_LABEL_COPIES, true);
        layout.defaultValues.put(PrintField.NUM_LABEL_COPIES, "1");
        return layout;
    }
}
