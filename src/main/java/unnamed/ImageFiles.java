package unnamed;

import android.graphics.Bitmap;

/**
 * File types of the images and documents the app stores, with their MIME type and extension.
 */
public enum ImageFiles {
    JPEG("image/jpeg", "jpg"),
    PNG("image/png", "png"),
    WEBP("image/webp", "webp"),
    BMP("image/bmp", "bmp"),
    GIF("image/gif", "gif"),
    PDF("application/pdf", "pdf");

    public final String mimeType;
    public final String estensione;

    ImageFiles(String mimeType, String estensione) {
        this.mimeType = mimeType;
        this.estensione = estensione;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getEstensione() {
        return estensione;
    }

    public static ImageFiles getMimeTypeFromCompressFormat(Bitmap.CompressFormat format) {
        switch (format) {
            case PNG: return PNG;
            case JPEG: return JPEG;
            default: return WEBP;
        }
    }

    public static ImageFiles fromMimeType(String mimeType) {
        for (ImageFiles f : values()) {
            if (f.mimeType.equalsIgnoreCase(String.valueOf(mimeType))) return f;
        }
        return null;
    }

    /** Extension without dot, or null for an unknown type. */
    public static String getEstensioneFromMimeType(String mimeType) {
        ImageFiles f = fromMimeType(mimeType);
        return f == null ? null : f.estensione;
    }

    public static boolean isImage(String mimeType) {
        return mimeType != null && mimeType.toLowerCase().startsWith("image/");
    }

    /** The image types the server accepts for photos: JPEG and PNG. */
    public static boolean isAcceptedImageMimeType(String mimeType) {
        ImageFiles f = fromMimeType(mimeType);
        return f == JPEG || f == PNG;
    }
}
