package unnamed;

import java.io.Serializable;

/** An article of the bill of materials and its datamatrix code ('Controllo datamatrix' code type). */
public final class DataMatrixArticle implements Serializable {
    public final String articleCode;
    public final String value;

    public DataMatrixArticle(String articleCode, String value) {
        this.articleCode = articleCode;
        this.value = value;
    }
}
