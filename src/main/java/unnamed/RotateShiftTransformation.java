/*
 * Animation step that resets the drawer to a rotation of maxRotation times factor, with 180 and 90
 * as its other arguments, then draws a line to a point scaled by that same product.
 */
package unnamed;

public final class RotateShiftTransformation extends AnimationCallback {
    @Override
    public final void applyTransformation(Canvas2 drawer, float factor, float maxRotation) {
        float rotation = 180;
        float axisAngle = 90;
        drawer.reset(maxRotation * factor, rotation, axisAngle);

        // sin of 90 degrees is 1 and sin of 0 is 0, so with maxRotation 40 and factor 0.5 the line
        // goes to (20, 0).
        double convert = Math.sin(Math.toRadians(90));
        double maxRotationRadius = maxRotation;
        double factorValue = factor;
        double secondSin = Math.sin(Math.toRadians(0));

        drawer.lineTo(
            (float) (convert * maxRotationRadius * factorValue),
            (float) (secondSin * maxRotationRadius * factorValue)
        );
    }
}
