package it.mimedex.iriday;

import android.util.SparseArray;

import java.util.ArrayList;

/** An activity in progress on the stage: who runs it (or not supervised), machine, group, equipment. */
public class OpenActivity {
    public StageGroupRef group;
    public String userName;
    public String machineCode;
    public final ArrayList equipment = new ArrayList();
    public final SparseArray equipmentById = new SparseArray();
}
