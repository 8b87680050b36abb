package unnamed;

import android.view.View;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;

/**
 * Raccoglie le View di una lane di StaggeredGridLayoutManager e tiene in cache le sue
 * coordinate iniziale e finale.
 */
public final class StaggeredLaneCache {

    public final StaggeredGridLayoutManager layoutManager;
    /**
     * Le View in questa lane.
     */
    public final ArrayList views;
    /**
     * Coordinata iniziale di questa lane, in pixel.
     * E' Integer.MIN_VALUE se non è ancora stata calcolata.
     */
    public int startCache;
    /**
     * Coordinata finale di questa lane, in pixel.
     * E' Integer.MIN_VALUE se non è ancora stata calcolata.
     */
    public int endCache;
    /**
     * clear() resets spanCount to 0. Nothing else in this class changes it.
     */
    public int spanCount;
    /**
     * Indice di questa lane.
     */
    public final int laneIndex;

    public StaggeredLaneCache(final StaggeredGridLayoutManager layoutManager, final int laneIndex) {
        this.layoutManager = layoutManager;
        views = new ArrayList ();
        startCache = Integer.MIN_VALUE;
        endCache = Integer.MIN_VALUE;
        spanCount = 0;
        this.laneIndex = laneIndex;
    }
    /**
     * Aggiorna il valore di cache '[endCache]' con la fine dell'ultima View aggiunta alla lane.
     */
    public final void cacheEnd() {
        // The lane must be non-empty here, because views.get(size - 1) has no element on an empty
        // list. getEndLine checks for this before calling.
        final ArrayList views = this.views;
        final View endView = (View) views.get(views.size() - 1);
        final StaggeredLayoutParams lp = (StaggeredLayoutParams) endView.getLayoutParams();
        this.endCache = layoutManager.r.getDecoratedEnd(endView);
    }

    /**
     * Svuota tutti i dati.
     */
    public final void clear() {
        this.views.clear();
        this.startCache = Integer.MIN_VALUE;
        this.endCache = Integer.MIN_VALUE;
        this.spanCount = 0;
    }

    /**
     * Restituisce la posizione della prima View parzialmente visibile sullo schermo.
     */
    public final int findFirstVisible() {
        // When layoutManager.w is true the search runs from the last view backwards, otherwise
        // from the first view forwards. findLastVisible uses the opposite order.
        return layoutManager.w ?
                findVisibleChildPosition(views.size() - 1, -1) :
                findVisibleChildPosition(0, views.size());
    }

    /**
     * Restituisce la posizione dell'ultima View parzialmente visibile sullo schermo.
     */
    public final int findLastVisible() {
        return layoutManager.w ?
                findVisibleChildPosition(0, views.size()) :
                findVisibleChildPosition(views.size() - 1, -1);
    }

    /**
     * Metodo helper per trovare la posizione di una View parzialmente visibile sullo schermo.
     * @param fromIndex l'indice della prima View su cui cercare.
     * @param toIndex   l'indice (escluso) a cui fermare la ricerca
     */
    public final int findVisibleChildPosition(final int fromIndex,
                                         final int toIndex) {
        int start = layoutManager.r.getStartAfterPadding();
        int end = layoutManager.r.getEndAfterPadding();
        // The step follows the order of the bounds, so (size - 1, -1) walks every index down to 0.
        // On an empty lane, both (0, 0) and (-1, -1) loop zero times.
        final int next = toIndex > fromIndex ? 1 : -1;

        for(int i = fromIndex; i != toIndex; i += next) {
            final View child = (View) views.get(i);
            final int childStart = layoutManager.r.getDecoratedStart(child);
            final int childEnd = layoutManager.r.getDecoratedEnd(child);
            // Only a child that overlaps the padded area and crosses at least one of its edges is
            // returned. With start 0 and end 1000, a child at 900..1100 matches, while 100..300
            // and 1200..1400 do not.
            final boolean childStartInclusive = childStart <= end;
            final boolean childEndInclusive = childEnd >= start;
            if (childStartInclusive && childEndInclusive &&
                    (childStart < start || childEnd > end))
                return LayoutManagerBase.getPosition(child);
        }

        // -1 means no child qualified, which includes an empty lane.
        return -1;
    }

    /**
     * Returns the cached end, or computes it from the last view. Returns def only when there is no
     * cache and the lane is empty. Because Integer.MIN_VALUE marks "not computed", a real end of
     * that value is recomputed on every call.
     */
    public final int getEndLine(final int def) {
        final int cache = this.endCache;
        if (cache != Integer.MIN_VALUE)
            return cache;
        else if (this.views.size() == 0)
            return def;
        else {
            this.cacheEnd();
            return this.endCache;
        }
    }

    /**
     * Scorre le View della lane dall'inizio (direzione -1) o dalla fine e restituisce l'ultima
     * View focalizzabile incontrata prima di raggiungere il limite. Restituisce null se non ne trova.
     * @param limitine la posizione limite della ricerca.
     * @param posizione la direzione della ricerca.
     */
    public final View findLastFocusable(final int limitine, final int posizione) {
        // The scan stops at the first view past the limit or the first view that is not focusable.
        // Only an unbroken run of focusable views from the scanned end can be returned. The
        // comparison flips with layoutManager.w.
        final StaggeredGridLayoutManager lm = layoutManager;
        final ArrayList views = this.views;
        View on;
        int i;
        if (posizione == -1) {
            on = null;
            i = 0;

            for(int q = views.size(); i < q; ++i) {
                final View vista = (View) views.get(i);
                if (lm.w)
                {
                    // For example, with w true and a limit of 10, a forward scan stops at the
                    // first view whose position is at most 10.
                    if (LayoutManagerBase.getPosition(vista) <= limitine) break;
                    if (vista.hasFocusable()) on = vista;
                    else break;
                }
                else
                {
                    if (LayoutManagerBase.getPosition(vista) >= limitine) break;
                    if (vista.hasFocusable()) on = vista;
                    else break;
                }
            }

            return on;
        }
        else {
            on = null;
            i = views.size() - 1;

            for(; i >= 0; --i) {
                View vista = (View) views.get(i);
                if (lm.w)
                {
                    if (LayoutManagerBase.getPosition(vista) >= limitine) break;
                    if (vista.hasFocusable()) on = vista;
                    else break;
                }
                else
                {
                    if (LayoutManagerBase.getPosition(vista) <= limitine) break;
                    if (vista.hasFocusable()) on = vista;
                    else break;
                }
            }

            return on;
        }
    }

    /**
     * Restituisce la coordinata iniziale ([startCache]), calcolandola se non è in cache.
     */
    public final int getStartLine(final int def) {
        // This mirrors getEndLine using the first view. def is returned only when there is no
        // cache and no views.
        final int cache = this.startCache;
        if (cache != Integer.MIN_VALUE)
            return cache;
        else {
            // Ricalcola start line
            final ArrayList views = this.views;
            if (views.size() == 0) return def;
            else
            {
                final View startView = (View) views.get(0);
                final StaggeredLayoutParams lp = (StaggeredLayoutParams) startView.getLayoutParams();
                this.startCache = layoutManager.r.getDecoratedStart(startView);
                return this.startCache;
            }
        }
    }
}
