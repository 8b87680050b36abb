package it.mimedex.iriday;

/** One alternative code of an article (code type, value). */
public class ArticleCodeValue {
    public final String code;
    public final String value;

    public ArticleCodeValue(String code, String value) {
        this.code = code;
        this.value = value;
    }
}
