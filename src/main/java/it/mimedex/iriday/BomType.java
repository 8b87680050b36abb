package it.mimedex.iriday;

/**
 * An article's place in the bill of materials, by the BomType id the server sends (the same ids as
 * vArticleData's BomTypeId): root article, article with children or stages, raw material.
 */
public enum BomType {
    ROOT(0),
    SEMI_FINISHED(1),
    RAW_MATERIAL(2);

    public final int id;

    BomType(int id) {
        this.id = id;
    }

    public static BomType get(int id) {
        for (BomType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }
}
