/*
 * MultiFormatHelper subclass whose constructor always passes 10 to the superclass.
 */
package unnamed;

public class RecursionLimitException extends MultiFormatHelper {

    public RecursionLimitException() {
        super(10);
    }
}
