/*
 * Holds a StateStore together with a mutable callback and a pending pair.
 */
package unnamed;

public final class StateHolder {

  public final StateStore store;

  public ObserverSet callback;

  public StringPair pending;

  public StateHolder(StateStore store) {
    this.store = store;
  }

}
