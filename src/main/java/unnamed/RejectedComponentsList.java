package unnamed;

import java.util.ArrayList;

/** The components of a stage that can be rejected. */
public final class RejectedComponentsList {
    public ArrayList<RejectedComponentRow> rows = new ArrayList<>();
}
