// Stand-in for Play services vision (not served): makes a tracker for each new code.
package unnamed;

public interface TrackerFactory {
    Tracker create(Barcode barcode);
}
