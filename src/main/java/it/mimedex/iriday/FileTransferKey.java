package it.mimedex.iriday;

import java.util.Objects;

/** Category and sync key of a file being transferred (path holds the sync key). */
public final class FileTransferKey {
    public final FileTransferWorker.FileCategory category;
    public final String path;

    public FileTransferKey(FileTransferWorker.FileCategory category, String path) {
        this.category = category;
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FileTransferKey && ((FileTransferKey) o).category == category && Objects.equals(((FileTransferKey) o).path, path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(category, path);
    }
}
