package unnamed;

/** A request to the DecodingQueue: the image of article id for the row at rowNumber; the row is redrawn once decoded when notifyOnLoad. */
public final class DecodeRequest {
    public final int id;
    public final int rowNumber;
    public final boolean notifyOnLoad;

    public DecodeRequest(int id, int rowNumber, boolean notifyOnLoad) {
        this.id = id;
        this.rowNumber = rowNumber;
        this.notifyOnLoad = notifyOnLoad;
    }
}
