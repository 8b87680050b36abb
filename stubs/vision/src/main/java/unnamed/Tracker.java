// Stand-in for Play services vision (not served): follows one code across frames.
package unnamed;

public abstract class Tracker {
    public void onNewItem(int id, Barcode item) {}
    public void onUpdate(Barcode item) {}
    public void onMissing() {}
    public void onDone() {}
}
