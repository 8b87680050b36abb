package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/** Results of one add-raw article search (ArticleSearchTask2). */
public final class AddRawDataSource implements Serializable {
    public final ArrayList<ArticleItem> items = new ArrayList<>();
}
