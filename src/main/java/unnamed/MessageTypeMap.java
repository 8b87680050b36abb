/*
 * Builds the lookup table that KeyValueMessage.dynamicMethod uses to turn an operation index into
 * one of seven dispatch cases.
 */
package unnamed;

public abstract class MessageTypeMap {
    public static final int[] typeIndexMap;

    static {
        // The table is sized from ClassHolder.kinds, which therefore needs at least seven entries.
        // Slots not assigned below stay 0 and fall to the default case.
        typeIndexMap = new int[((int[]) ClassHolder.kinds.clone()).length];
        try {
            typeIndexMap[3] = 1;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            typeIndexMap[4] = 2;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            typeIndexMap[2] = 3;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            typeIndexMap[5] = 4;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            typeIndexMap[6] = 5;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            typeIndexMap[0] = 6;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            typeIndexMap[1] = 7;
        } catch (NoSuchFieldError ignored) {

        }
    }
}
