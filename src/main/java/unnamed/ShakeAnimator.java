/*
 * Builds a 1200 ms animator from keyframes at fractions 0, 0.5 and 1, with rotation 0, -180, -180
 * and tilt ending at -180.
 */
package unnamed;

import android.animation.ValueAnimator;

public class ShakeAnimator extends AnimatedShape {

    @Override
    public ValueAnimator createAnimator() {
        return new ShapeAnimatorBuilder(this).rotationKeyframes(new float[]{0.0f, 0.5f, 1.0f}, new Integer[]{0, -180, -180}).tiltKeyframes(new float[]{0.0f, 0.5f, 1.0f}, 0, 0, -180).duration(1200L).easing(new float[]{0.0f, 0.5f, 1.0f}).build();
    }
}
