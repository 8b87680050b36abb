/*
 * Adds its graphic to the overlay and moves its box on every detector update, and removes the
 * graphic when the code goes missing or tracking ends. Because each update adds it again, the
 * graphic reappears after a miss.
 */
package unnamed;

import it.mimedex.iriday.barcode.GraphicOverlay;

/**
 * Shows one detected code on the overlay while the detector keeps finding it.
 */
public final class GraphicTracker extends Tracker {
    public final GraphicOverlay<Graphic> overlay;
    public final Graphic graphic;

    public GraphicTracker(GraphicOverlay<Graphic> overlay, Graphic graphic) {
        this.overlay = overlay;
        this.graphic = graphic;
    }

    @Override
    public void onUpdate(Barcode item) {
        overlay.add(graphic);
        graphic.updateItem(item);
    }

    @Override
    public void onMissing() {
        overlay.removeGraphic(graphic);
    }

    @Override
    public void onDone() {
        overlay.removeGraphic(graphic);
    }
}
