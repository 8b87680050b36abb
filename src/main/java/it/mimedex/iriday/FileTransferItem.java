package it.mimedex.iriday;

/** One file (user photo 0, article image 1, document 3) picked by FileTransferWorker. */
public final class FileTransferItem {
    public FileTransferWorker.FileCategory category;
    /** Position of the category in the worker's list, where the cursor goes back on a failure. */
    public int categoryIndex;
    public int transferAttempt;
    public String syncKey;
    public int documentTypologyId;
    public int documentTypeId;
    public int referenceTableRowId;
    public String path;
    public String fileTitle;
    public String fileExtension;
    public String tableName;
    public boolean uploadToModel;
    public long timestamp;
    public Integer createdUserId;
    public int serverDocumentId;
    public String mimeType;

    /** The key under which the item is in a worker's active set. */
    public FileTransferKey key() {
        return new FileTransferKey(category, syncKey);
    }
}
