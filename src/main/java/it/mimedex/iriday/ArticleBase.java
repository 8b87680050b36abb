package it.mimedex.iriday;

import java.util.ArrayList;
import java.util.List;

/** An article as the DATI tab loads it: ids, codes, description, documents and attributes. */
public class ArticleBase {
    public int id;
    public Integer typeId;
    public String code;
    public Integer modelArticleId;
    public String modelArticleCode;
    public String description;
    public final ArrayList documents = new ArrayList();
    public List additionalDetails = new ArrayList();
    public List details;
    public ModelArticleData modelArticleData;
    public ImageState image;
    public boolean consumesMaterials;
    public CursorUtils warehouse;
}
