package it.mimedex.iriday;

/**
 * A user of the company (tUsers row), as the logged user of a screen.
 */
public class UserInfo {
    public final int id;
    public String firstName;
    public String lastName;
    public java.util.HashSet<Integer> roleIds;

    public UserInfo(int id) {
        this.id = id;
    }
}
