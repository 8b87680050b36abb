package unnamed;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Unavailabilities of the machine ending screen: first holds the rows, second their ids (the
 * loaded ones, or in the screen's selection holder the ones chosen to be ended).
 */
public final class MachineUnavailabilityList {
    public final ArrayList<MachineUnavailability> first = new ArrayList<>();
    public final HashSet<Integer> second = new HashSet<>();
}
