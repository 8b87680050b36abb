/*
 * Abstract ServerClock subtype with no members of its own.
 */
package unnamed;

public abstract class ArrayBaseHolder extends ServerClock {
}
