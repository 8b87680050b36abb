/*
 * Enum with one trigger carrying id 1. get maps an id back and returns null for any other id.
 */
package unnamed;

public enum LifecycleTrigger {
    ON_ACTIVITY_START(1);
    
    private final int id;

    LifecycleTrigger(int i) {
        this.id = i;
    }

    public static LifecycleTrigger get(int i) {
        if (i != 1) {
            return null;
        }
        return ON_ACTIVITY_START;
    }

    public int getId() {
        return this.id;
    }
}
