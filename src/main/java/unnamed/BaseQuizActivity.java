package unnamed;

import android.animation.TimeInterpolator;
import android.graphics.drawable.AnimationDrawable;

/**
 * Interpolator that follows the frame timing of the given animation-drawable.
 */

public final class BaseQuizActivity implements TimeInterpolator {
    public final int totalDuration;
    public final int frameCount;
    public int[] durations;

    /**
     * Creates from the given {@link AnimationDrawable}.
     * @param animation animation-drawable to use.
     * @param drawInReverse If true, draws the drawable frames in reverse order.
     */
    public BaseQuizActivity(AnimationDrawable animation, boolean drawInReverse) {
        frameCount = animation.getNumberOfFrames();
        if (durations == null || durations.length < frameCount) {
            durations = new int[frameCount];
        }
        int totalDuration = 0;
        for (int i = 0; i < frameCount; ++i) {
            int duration = animation.getDuration(drawInReverse ? frameCount - i - 1 : i);
            totalDuration += duration;
            durations[i] = duration;
        }
        this.totalDuration = totalDuration;
    }

    @Override
    public final float getInterpolation(float input) {
        int location = (int) (input * totalDuration + 0.5f);
        int frame;
        for (frame = 0; frame < frameCount; ++frame) {
            if (location < durations[frame]) {
                break;
            }
            location -= durations[frame];
        }
        float linearProgress =
                frame / (float) frameCount
                        + ((frame < frameCount) ? location / (float) totalDuration : 0.0f);
        return linearProgress;
    }
}
