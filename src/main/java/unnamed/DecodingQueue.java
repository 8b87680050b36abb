/*
 * Background image decoder for the LavoriActivity article cards. The constructor starts a worker
 * thread that takes requests from a blocking queue. A request is decoded only if its article id
 * and row key is in the pending set, which callers update through setPending under pendingLock.
 * The bitmap goes into the shared ImageStore entry, and the activity is then asked on the main
 * thread to redraw that row.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import it.mimedex.iriday.LavoriActivity;
import it.mimedex.iriday.mes.R;

import java.util.HashSet;
import java.util.concurrent.LinkedBlockingQueue;

public final class DecodingQueue implements Runnable {

	static {
		DebugLog.makeLogTag("DecodingQueue");
	}

	public final ImageStore cache;
	public final LavoriActivity.LavoriState listener;
	public final LinkedBlockingQueue<DecodeRequest> queue;
	public volatile boolean running = true;
	/**
	 * The pending set is read and changed only inside pendingLock, both by setPending and by the
	 * worker.
	 */
	public volatile HashSet<CacheKey> pending = new HashSet<>();
	public final Object pendingLock = new Object();

	public DecodingQueue(ImageStore cache, LavoriActivity.LavoriState listener) {
		this.queue = new LinkedBlockingQueue<>();
		this.cache = cache;
		this.listener = listener;
		new Thread(this).start();
	}

	/**
	 * Marks or unmarks the entry of the given article and position as pending; only pending
	 * requests are decoded by the worker.
	 */
	public final void setPending(int articleId, int position, boolean isPending) {
		// Article id 0 is never added, so requests for it are always skipped by the worker.
		if (articleId == 0) return;
		synchronized (pendingLock) {
			if (isPending) {
				pending.add(new CacheKey(articleId, position));
			} else {
				pending.remove(new CacheKey(articleId, position));
			}
		}
	}

	@Override
	public final void run() {
		while (running) {
			try {
				final DecodeRequest request = queue.take();
				// take() blocks until a request arrives; an id of -1 is dropped without decoding.
				if (request.id == -1) {
					continue;
				}

				boolean isPending;
				synchronized (pendingLock) {
					isPending = pending.contains(new CacheKey(request.id, request.rowNumber));
				}
				if (!isPending) {
					continue;
				}

				ArticleImage2 entry = this.cache.entries.get(request.id);

				if (entry != null && entry.path != null) {
					cache.startLoading(request.id);

					if (entry.needsLoad()) {
						// The cache is notified only when the entry had no bitmap before, not when
						// an existing one is reloaded.
						final boolean firstLoad = entry.bitmap == null;
						entry.bitmap = BitmapLoader.load(
							entry.path,
							R.dimen.lavori_cardview_article_image_width,
							R.dimen.lavori_cardview_article_image_height
						);
						entry.setState(ImageLoadState.LOADED);

						if (firstLoad) {
							cache.notifyChanged();
						}
					}
				}

				// The redraw is posted whenever notifyOnLoad is set, even if the entry had no path
				// or needed no load.
				if (running && request.notifyOnLoad) {
					if (request.id != -1 && Looper.getMainLooper() != null) {
						new Handler(Looper.getMainLooper()).post(() -> {
							// The row is redrawn from the cache (GET), so no new decode is queued.
							if (running && listener.getActivity() != null) {
								((LavoriActivity) listener.getActivity()).sendFragmentResult(request.rowNumber, ImageTask.ARTICLE_IMAGE_GET);
							}
						});
					}
				}
			} catch (InterruptedException ex) {
				// Interrupting the worker thread ends the loop.
				running = false;
			}
		}
	}
}
