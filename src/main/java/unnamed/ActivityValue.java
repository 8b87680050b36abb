package unnamed;

import it.mimedex.iriday.StageGroupRef;

/** An activity in progress as shown in the DATI tab: its text and the stage group it runs for. */
public class ActivityValue {
    public String description;
    public StageGroupRef stageGroup;
}
