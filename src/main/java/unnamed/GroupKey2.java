package unnamed;

/**
 * Keys are equal when stage and item.id match. ARTICLE_STAGE_GROUP keys throw from equals and
 * hashCode, so they cannot go in hash-based collections.
 */
public final class GroupKey2 {
    public StateItemType stage;
    public StateItemData item;
    public byte sortIndex; // Indice per l'ordinamento
    
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        
        GroupKey2 other = (GroupKey2) obj;
        
        if (stage != other.stage) return false;
        if (stage == StateItemType.ARTICLE_STAGE_GROUP) throw new NullPointerException();
        int id = item.id;
        if (other.stage == StateItemType.ARTICLE_STAGE_GROUP) throw new NullPointerException();
        return id == other.item.id;
    }
    @Override
    public final int hashCode() {
        int result = stage.hashCode();
        if (stage == StateItemType.ARTICLE_STAGE_GROUP) throw new NullPointerException();
        result = 31 * result + item.id;
        return result;
    }
}// /GROUP KEY 2
