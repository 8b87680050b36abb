/*
 * Two message status values, PENDING and SENT, with no extra data.
 */
package unnamed;

public enum MessageStatus {
    PENDING,
    SENT
}
