/*
 * Stop cause with a code, a hidden flag and a note-required flag.
 */
package it.mimedex.iriday.serverquery;

public class Models$StopCausal {
    public int _id;
    public String code;
    public boolean isHidden;
    public boolean isNoteRequired;
}
