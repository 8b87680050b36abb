/*
 * Final subclass that hands its AnimatorSource straight to the AnimatorWrapperBase constructor and
 * adds nothing else.
 */
package unnamed;

public final class AnimatorWrapper extends AnimatorWrapperBase {
    public AnimatorWrapper(AnimatorSource source) {
        super(source);
    }
}
