// Stand-in for Play services vision (not served): a tracker and the frames it was not seen in.
package unnamed;

public final class TrackerEntry {
    public final Tracker tracker;
    public int missedFrames;

    public TrackerEntry(Tracker tracker) {
        this.tracker = tracker;
    }
}
