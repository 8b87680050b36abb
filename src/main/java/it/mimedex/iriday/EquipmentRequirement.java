package it.mimedex.iriday;

import java.util.ArrayList;

/** An equipment a stage needs at start (use tracked, serial numbers): how many and its available lots. */
public final class EquipmentRequirement {
    public int articleId;
    public int requiredQuantity;
    public int lotCount;
    public final ArrayList<Integer> lotIds = new ArrayList<>();
}
