package unnamed;

import it.mimedex.iriday.PickingListDialog;

/** One add-raw-material request of the picking dialog: its progress and outcome. */
public final class AddRawRequestState {
    public LoadState loadState = LoadState.NOT_EXECUTED;
    public SyncResult requestResult;
    public ItemResult itemResult;
    public PickingListDialog fragment;
}
