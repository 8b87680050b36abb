package unnamed;

import java.util.Collection;
import java.util.HashMap;
import java.util.Observable;

/** The article images of the work lists by article id; observers hear when an image is decoded for the first time. */
public final class ImageStore extends Observable {
    public final HashMap<Integer, ArticleImage2> entries = new HashMap<>();

    /** Claims the decoding of an image that is not decoded yet (see ArticleImage2.needsLoad). */
    public synchronized void startLoading(int id) {
        ArticleImage2 entry = entries.get(id);
        if (entry != null && entry.getState() == ImageLoadState.NOT_LOADED) {
            entry.setState(ImageLoadState.LOADING);
        }
    }

    public void notifyChanged() {
        setChanged();
        notifyObservers();
    }

    /** Drops the images of the articles no longer listed. */
    public synchronized void retainOnly(Collection<Integer> ids) {
        entries.keySet().retainAll(ids);
    }
}
