/*
 * Messaging platform kinds, each tied to a fixed integer code held in value.
 */
package unnamed;

public enum MessagingPlatform {
    UNKNOWN(0),
    ANDROID_FIREBASE(23);

    private final int value;

    MessagingPlatform(int value) {
        this.value = value;
    }
}
