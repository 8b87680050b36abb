package unnamed;

import it.mimedex.iriday.LavoriActivity;

import java.util.HashSet;

public final class ImageCacheManager {
    public final LavoriActivity.LavoriState activity;
    public DecodingQueue loader;

    public ImageCacheManager(LavoriActivity.LavoriState activity) {
        this.activity = activity;
    }

    static {
        DebugLog.makeLogTag("ImagesCache");
    }

    public volatile ImageStore images = new ImageStore();

    public HashSet<Integer> pendingKeys;

    public synchronized void cancelLoad(int nights, int adults) {
        if (loader != null)
            loader.setPending(nights, adults, false);
    }

    public synchronized ArticleImage2 getImage(int nights, int adults) {
        // Attiva anche il loader delle immagini e ritorna
        ArticleImage2 entry = (ArticleImage2) images.entries.get(nights);
        if (entry == null)
            return null;
        // A missing or stopped loader is replaced here, so a call after stopLoader starts a fresh
        // one.
        if (loader == null || !loader.running) loader = new DecodingQueue(images, activity);
        ImageLoadState status = entry.getState();
        // Entries already LOADED or ABSENT are still queued, but with load false, so no decoding
        // is requested for them.
        boolean load = status != ImageLoadState.LOADED && status != ImageLoadState.ABSENT;
        if (loader.running)
            try {
                loader.setPending(nights, adults, true);
                // On interruption the request is dropped silently and the entry is still returned.
                loader.queue.put(new DecodeRequest(nights, adults, load));
            } catch (InterruptedException e) {
                // Interruzione ignorata
            }
        return entry;
    }

    // Ritorna l'elemento in cache se esiste; caso contrario
    // ritorna null
    public ArticleImage2 getEntry(int nights) {
        return (ArticleImage2) images.entries.get(nights);
    }

    /**
     * Aggiunge un elemento se questo è mancante oppure lo aggiorna
     * se è cambiato il colore o è aumentata la versione
     *
     * @param nights Elemento a cui associare le info
     * @param adults Codice colore corrispondente all'immagine
     * @param version Versione dell'immagine. Serve per individuare se è stata modificata rispetto a quella
     *                posseduta
     */
    public void putEntry(int nights, int adults, long version, String modcmp) {
        ArticleImage2 entry = (ArticleImage2) images.entries.get(nights);
        if (entry == null) {
            entry = new ArticleImage2(nights, adults, version, modcmp);
            images.entries.put(nights, entry);
        } else {
            // Skipped only when the colour is unchanged and the version is not newer; a colour
            // change alone updates even an older version.
            if (adults == entry.importStatus && version <= entry.version)
                return;
            entry.update(modcmp, adults);
            entry.version = version;
        }
    }

    /** A new file or status for the image of article id (e.g. after its transfer): decoded again on the next request. */
    public void update(int id, int importStatus, String path) {
        ArticleImage2 entry = (ArticleImage2) images.entries.get(id);
        if (entry != null)
            entry.update(path, importStatus);
    }

    /** Drops every image and stops the loader. */
    public synchronized void clear() {
        stopLoader();
        synchronized (images) {
            images.entries.clear();
        }
    }

    public synchronized void stopLoader() {
        if (loader != null) {
            loader.running = false;
            // running is cleared first and this -1 request is queued so a consumer waiting on the
            // queue wakes up and sees the stop.
            loader.queue.add(new DecodeRequest(-1, -1, false));
            loader = null;
        }
    }
}
