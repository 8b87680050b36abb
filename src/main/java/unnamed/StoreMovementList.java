package unnamed;

import java.util.ArrayList;

/** The history list shared by StoreHistoryFragment, its load task and its adapter. */
public final class StoreMovementList {
    public ArrayList<StoreMovement> list = new ArrayList<>();
}
