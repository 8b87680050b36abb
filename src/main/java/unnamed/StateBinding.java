/*
 * Pairs a fixed BindingState with a Binding that may be set later.
 */
package unnamed;

public final class StateBinding {
   public Binding binding;
   public final BindingState state;

   public StateBinding(BindingState state) {
      this.state = state;
   }
}
