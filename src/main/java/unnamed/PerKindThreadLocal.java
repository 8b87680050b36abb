/*
 * A ThreadLocal whose starting value is chosen by the kind given at construction. Each thread gets
 * its own fresh value on first get.
 */
package unnamed;

import java.util.Random;

public final class PerKindThreadLocal extends ThreadLocal {
    public final int kind;

    public PerKindThreadLocal(int i) {

        super();
        this.kind = i;
    }

    // kind 0: a Random, kind 1: false, otherwise 0L
    @Override
    public final Object initialValue() {
        switch (kind) {
            case 0:
                return new Random();
            case 1:
                return Boolean.FALSE;
            default:
                return 0L;
        }
    }
}
