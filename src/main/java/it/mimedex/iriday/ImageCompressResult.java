package it.mimedex.iriday;

/**
 * The compressed photo and, for user photos and article images, its thumbnail.
 */
public final class ImageCompressResult {
    public byte[] fullBytes;
    public byte[] thumbBytes;
}
