package it.mimedex.iriday;

import java.util.ArrayList;

/** An equipment article used by an activity in progress, with its serial (lot) codes. */
public class EquipmentUsage {
    public String code;
    public final ArrayList lotCodes = new ArrayList();
}
