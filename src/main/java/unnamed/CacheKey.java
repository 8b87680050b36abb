package unnamed;

/** Article id and row of a pending image request of the DecodingQueue. */
public final class CacheKey {
    public final int id;
    public final int position;

    public CacheKey(int id, int position) {
        this.id = id;
        this.position = position;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CacheKey && ((CacheKey) o).id == id && ((CacheKey) o).position == position;
    }

    @Override
    public int hashCode() {
        return 31 * id + position;
    }
}
