/*
 * Kinds of changelog entry that a ChangeLogItem can carry.
 */
package it.mimedex.iriday;

public enum ChangeLogModels$ChangeLogItemType {
    TITLE, RELEASE, CHANGE
}
