/*
 * Collects insets by type bit in a nine-slot array and replays them into overridable hooks when
 * the helper is requested. assign fills the slots, applySlots reads them, and getHelper runs
 * applySlots before it returns the helper.
 */
package unnamed;

public class InsetsImplBase {
    public Insets[] slots;

    public final WindowInsetsCompat helper;

    public final void applySlots() {
        Insets[] insetsArr = this.slots;
        if (insetsArr != null) {
            Insets insets1 = insetsArr[0];
            Insets insets2 = insetsArr[1];
            WindowInsetsCompat windowInsetsCompat = this.helper;
            if (insets2 == null) {
                insets2 = windowInsetsCompat.impl.f(2);
            }
            // When slots 0 and 1 are unset they fall back to helper.impl.f(1) and f(2), and the
            // two are combined by Insets.a before reaching onLeft.
            onLeft(Insets.a(insets1 == null ? windowInsetsCompat.impl.f(1) : insets1, insets2));
            Insets insets = this.slots[ClassHolder.I(16)];
            if (insets != null) {
                onTop(insets);
            }
            Insets insets3 = this.slots[ClassHolder.I(32)];
            if (insets3 != null) {
                onBottom(insets3);
            }
            Insets insets4 = this.slots[ClassHolder.I(64)];
            if (insets4 != null) {
                onEnd(insets4);
            }
        }
    }

    public WindowInsetsCompat getHelper() {
        applySlots();
        return this.helper;
    }

    public void assign(int i, Insets insets) {
        if (this.slots == null) {
            // Created lazily on the first assign, with one slot for each bit from 1 to 256.
            this.slots = new Insets[9];
        }
        // Each set bit of i receives the same insets. For example, i = 3 writes the slots for bits
        // 1 and 2, and bits above 256 are ignored.
        for (int i2 = 1; i2 <= 256; i2 <<= 1) {
            if ((i & i2) != 0) {
                this.slots[ClassHolder.I(i2)] = insets;
            }
        }
    }

    public void onBottom(Insets insets) {
    }

    public void onStop(Insets insets) {
    }

    public void onTop(Insets insets) {
    }

    public void onLeft(Insets insets) {
    }

    public void onEnd(Insets insets) {
    }

    public InsetsImplBase() {
        this(new WindowInsetsCompat());
    }

    public InsetsImplBase(WindowInsetsCompat windowInsetsCompat) {
        this.helper = windowInsetsCompat;
    }
}
