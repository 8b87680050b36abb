/*
 * Immutable key identifying a file transfer by direction category and path. equals and hashCode
 * agree: two keys match when their directions are the same constant and their paths are equal
 * strings.
 */
package it.mimedex.iriday;

import java.util.Objects;

public final class TransferKey {
    public final FileTransferWorker.Category direction;
    public final String path;

    public TransferKey(FileTransferWorker.Category direction, String path) {
        this.direction = direction;
        this.path = path;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TransferKey key = (TransferKey) o;
        return direction == key.direction &&
                path.equals(key.path);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(direction, path);
    }
}
