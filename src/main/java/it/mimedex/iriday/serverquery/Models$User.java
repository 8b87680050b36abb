/*
 * Public-field record of a user's badges, name, disabled flag, and lists of job and
 * quality-control group ids.
 */
package it.mimedex.iriday.serverquery;

import java.util.ArrayList;

public class Models$User {
    public String badge;
    public String badgeHw;
    public int _id;
    public String firstName;
    public String lastName;
    public boolean isDisabled;
    public ArrayList<Integer> jobsId;
    public ArrayList<Integer> qualityControlGroupsIds;
}
