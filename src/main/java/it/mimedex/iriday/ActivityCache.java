package it.mimedex.iriday;

/** The images of the stage's article and of its production order. */
public class ActivityCache {
    public ImageState article = new ImageState();
    public ImageState production = new ImageState();
}
