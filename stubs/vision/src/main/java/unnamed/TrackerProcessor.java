// Stand-in for Play services vision (not served): the multi-processor that keeps one tracker per
// detected code, made by the factory.
package unnamed;

import android.util.SparseArray;

public final class TrackerProcessor {
    /** Frames a code may be missing before its tracker is done. */
    public static final int MAX_GAP_FRAMES = 3;

    public TrackerFactory factory;
    public final SparseArray<TrackerEntry> trackers = new SparseArray<>();

    public void receiveDetections(SparseArray<Barcode> detections) {
        for (int i = 0; i < detections.size(); i++) {
            int id = detections.keyAt(i);
            Barcode barcode = detections.valueAt(i);
            TrackerEntry entry = trackers.get(id);
            if (entry == null) {
                entry = new TrackerEntry(factory.create(barcode));
                trackers.put(id, entry);
                entry.tracker.onNewItem(id, barcode);
            }
            entry.missedFrames = 0;
            entry.tracker.onUpdate(barcode);
        }
        for (int i = trackers.size() - 1; i >= 0; i--) {
            if (detections.get(trackers.keyAt(i)) != null) continue;
            TrackerEntry entry = trackers.valueAt(i);
            if (++entry.missedFrames > MAX_GAP_FRAMES) {
                entry.tracker.onDone();
                trackers.removeAt(i);
            } else {
                entry.tracker.onMissing();
            }
        }
    }

    public void release() {
        for (int i = 0; i < trackers.size(); i++) trackers.valueAt(i).tracker.onDone();
        trackers.clear();
    }
}
