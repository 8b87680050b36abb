/*
 * Machine type with a supervisor task factor, automatic and exclusive flags, and a list of scope
 * ids.
 */
package it.mimedex.iriday.serverquery;

import java.util.ArrayList;

@SuppressWarnings("UnusedDeclaration")
public class Models$MachineType {
    public int _id;
    public int supervisorTaskFactor;
    public boolean isAutomatic;
    public boolean isExclusive;
    public ArrayList<Integer> scopesId;
}
