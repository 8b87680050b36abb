package it.mimedex.iriday;

import unnamed.BarcodeFormat;

/** The barcode printed for an article (format and value). */
public class LabelBarcode {
    public final BarcodeFormat format;
    public final String value;

    public LabelBarcode(BarcodeFormat format, String value) {
        this.format = format;
        this.value = value;
    }
}
