package unnamed;

import java.util.ArrayList;

/** The datamatrix codes found in a completed article's bill of materials. */
public final class DatamatrixCodes {
    public final ArrayList<DataMatrixArticle> articles = new ArrayList<>();
}
