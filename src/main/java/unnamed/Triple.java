/*
 * Mutable holder of three ints. The four-argument constructor drops its second argument, so
 * Triple(1, 9, 2, 3) stores 1, 2 and 3.
 */
package unnamed;

public final class Triple {
    public int first;
    public int second;
    public int third;

    public Triple() {
        this.first = 0;
        this.second = 0;
        this.third = 0;
    }

    public Triple(int a, int unused, int b, int c) {
        this.first = a;
        this.second = b;
        this.third = c;
    }
}
