package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

/** The print form's state: its layout, the loaded article or article stage, printers, and the texts saved on rotation. */
public final class PrintData {
    public PrintLayout layout;
    public PrintArticle article;
    public PrintArticleStage articleStage;
    public ArrayList<PrinterItem> printers = new ArrayList<>();
    public HashMap<PrintField, String> savedValues = new HashMap<>();
}
