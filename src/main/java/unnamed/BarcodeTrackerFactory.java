package unnamed;

import it.mimedex.iriday.barcode.GraphicOverlay;

/**
 * Makes a tracker, with its graphic on the scanner's overlay, for each new code.
 */
public final class BarcodeTrackerFactory implements TrackerFactory {
    public final GraphicOverlay<Graphic> overlay;

    public BarcodeTrackerFactory(GraphicOverlay<Graphic> overlay) {
        this.overlay = overlay;
    }

    @Override
    public Tracker create(Barcode barcode) {
        return new GraphicTracker(overlay, new Graphic(overlay));
    }
}
