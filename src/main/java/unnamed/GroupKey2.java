package unnamed;

/**
 * Keys are equal when stage and item.orderId match. ARTICLE_STAGE_GROUP keys throw from equals and
 * hashCode, so they cannot go in hash-based collections.
 */
public final class GroupKey2 {
    public GroupingMode stage;
    public CustomerOrder item;
    public byte sortIndex; // Indice per l'ordinamento
    
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        
        GroupKey2 other = (GroupKey2) obj;
        
        if (stage != other.stage) return false;
        if (stage == GroupingMode.ARTICLE_STAGE_GROUP) throw new NullPointerException();
        int id = item.orderId;
        if (other.stage == GroupingMode.ARTICLE_STAGE_GROUP) throw new NullPointerException();
        return id == other.item.orderId;
    }
    @Override
    public final int hashCode() {
        int result = stage.hashCode();
        if (stage == GroupingMode.ARTICLE_STAGE_GROUP) throw new NullPointerException();
        result = 31 * result + item.orderId;
        return result;
    }
}// /GROUP KEY 2
