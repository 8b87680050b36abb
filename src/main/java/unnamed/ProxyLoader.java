/*
 * Final BaseLoader subclass that only passes its LoaderContext to the parent constructor.
 */
package unnamed;

public final class ProxyLoader extends BaseLoader {
    public ProxyLoader(LoaderContext startState) {
        super(startState);
    }
}
