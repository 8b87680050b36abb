package it.mimedex.iriday;

/**
 * Shared cursors of FileTransferWorker: the index of the first file category still to look at,
 * one for downloads and one for uploads. A successful main sync puts both back to 0.
 */
public final class FileTransferState {
    public int downloadIndex;
    public int uploadIndex;
}
