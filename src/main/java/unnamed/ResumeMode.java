/*
 * Two choices of where to resume: the last paused point or the first position.
 */
package unnamed;

public enum ResumeMode {


    LAST_PAUSED,

    FIRST_POSITION
}
