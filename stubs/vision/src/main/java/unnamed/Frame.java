// Stand-in for Play services vision (not served): one NV21 camera frame.
package unnamed;

public final class Frame {
    public byte[] data;
    public int width;
    public int height;
    public int id;
    public long timeMillis;
}
