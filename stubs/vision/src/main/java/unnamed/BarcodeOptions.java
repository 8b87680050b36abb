// Stand-in for Play services vision (not served): detector options.
package unnamed;

public final class BarcodeOptions {
    /** Mask of Barcode format flags; 0 means every format. */
    public int formats;
}
