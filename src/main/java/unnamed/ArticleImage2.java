package unnamed;

import android.graphics.Bitmap;

/**
 * An article image of the work lists' cache (ImageCacheManager): its file, import status and
 * version, and the bitmap once the DecodingQueue has decoded it.
 */
public final class ArticleImage2 {
    public final int id;
    public int importStatus;
    public long version;
    public volatile String path;
    public volatile Bitmap bitmap;
    private volatile ImageLoadState state;

    public ArticleImage2(int id, int importStatus, long version, String path) {
        this.id = id;
        this.version = version;
        update(path, importStatus);
    }

    /** A new file or status: the bitmap is decoded again on the next request. */
    public synchronized void update(String path, int importStatus) {
        this.path = path;
        this.importStatus = importStatus;
        state = path == null ? ImageLoadState.ABSENT : ImageLoadState.NOT_LOADED;
    }

    public ImageLoadState getState() {
        return state;
    }

    public synchronized void setState(ImageLoadState state) {
        this.state = state;
    }

    /** True while the worker that claimed the decoding (ImageStore.startLoading) has not finished it. */
    public boolean needsLoad() {
        return state == ImageLoadState.LOADING;
    }
}
