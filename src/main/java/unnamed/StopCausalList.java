package unnamed;

import java.util.ArrayList;
import java.util.HashSet;

/** The stop causals CausalLoadTask loaded: the rows to show (causals, then the note row) and the ids of the causals. */
public final class StopCausalList {
    public ArrayList items = new ArrayList();
    public HashSet<Integer> causalIds = new HashSet<>();
}
