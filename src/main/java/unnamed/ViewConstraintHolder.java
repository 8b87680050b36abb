/*
 * Keeps a fixed HolderBinding alongside a TintAnimationCallback that is null until assigned.
 */
package unnamed;

public final class ViewConstraintHolder {
      public TintAnimationCallback animator;
      public final HolderBinding binding;

      public ViewConstraintHolder(HolderBinding binding) {
        this.binding = binding;
      }
    }
