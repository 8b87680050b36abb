package unnamed;

import java.util.ArrayList;

/** The areas the expertise dialog lists: a null first entry (no area), then the user's areas. */
public final class ExpertiseAreaList {
    public ArrayList<Expertise> items = new ArrayList<>();
}
