package it.mimedex.iriday;

/** The model article an article was created from: code and description. */
public class ModelArticleData {
    public int id;
    public String code;
    public String description;
}
