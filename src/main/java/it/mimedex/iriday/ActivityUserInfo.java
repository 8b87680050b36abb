package it.mimedex.iriday;

/** The user of a history event; dummy marks the placeholder user of unsupervised activities. */
public class ActivityUserInfo {
    public int id;
    public String firstName;
    public String lastName;
    public boolean dummy;

    @Override
    public String toString() {
        return (firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName);
    }
}
