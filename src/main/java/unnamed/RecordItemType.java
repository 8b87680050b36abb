/*
 * Six record item types; their declaration order gives ordinals 0 to 5.
 */
package unnamed;

public enum RecordItemType{
    GROUP, GROUP_BOTTOM, CONTROL,
    HEADER,
    RECORD_NOTE, RECORD_NOTE2;
}
