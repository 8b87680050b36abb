package it.mimedex.iriday;

/** The default store of a stockable article, as its path text. */
public class StorePath {
    public final String path;

    public StorePath(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return path;
    }
}
