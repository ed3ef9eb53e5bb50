/*
 * Collects keyframes for two named properties, rotation and tilt, plus a duration and an optional
 * easing. build turns them into a single ValueAnimator whose update listener copies both animated
 * values into the shape's fields on every frame. Call both keyframe methods before build, because
 * build hands both holders to the animator.
 */
package unnamed;

import android.animation.Keyframe;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

/**
 * Builds one animator of a rotation and a tilt keyframe set that writes both into its shape.
 */
public class ShapeAnimatorBuilder {
    /**
     * These names tie each holder to its getAnimatedValue lookup in the update listener.
     */
    private static final String ROTATION = "rotation";
    private static final String TILT = "tilt";
    private final AnimatedShape shape;
    private PropertyValuesHolder rotation;
    private PropertyValuesHolder tilt;
    private long duration;
    private TimeInterpolator interpolator;

    public ShapeAnimatorBuilder(AnimatedShape shape) {
        this.shape = shape;
    }

    public ShapeAnimatorBuilder rotationKeyframes(float[] fractions, Integer[] values) {
        Keyframe[] frames = new Keyframe[fractions.length];
        // Fractions and values pair by index, so values needs at least as many entries as
        // fractions; each Integer unboxes and widens to a float keyframe.
        for (int i = 0; i < fractions.length; i++) frames[i] = Keyframe.ofFloat(fractions[i], values[i]);
        rotation = PropertyValuesHolder.ofKeyframe(ROTATION, frames);
        return this;
    }

    public ShapeAnimatorBuilder tiltKeyframes(float[] fractions, int... values) {
        Keyframe[] frames = new Keyframe[fractions.length];
        for (int i = 0; i < fractions.length; i++) frames[i] = Keyframe.ofFloat(fractions[i], values[i]);
        tilt = PropertyValuesHolder.ofKeyframe(TILT, frames);
        return this;
    }

    public ShapeAnimatorBuilder duration(long duration) {
        this.duration = duration;
        return this;
    }

    /**
     * A piecewise-linear easing through the given points, spread evenly over the input.
     */
    public ShapeAnimatorBuilder easing(final float[] points) {
        interpolator = new TimeInterpolator() {
            @Override
            public float getInterpolation(float input) {
                // With fewer than two points the easing is linear.
                if (points.length < 2) return input;
                // Example: points {0, 1, 0.5} and input 0.75 give position 1.5 and i 1, so the
                // result is 1 + (0.5 - 1) * 0.5 = 0.75.
                float position = input * (points.length - 1);
                // The clamp keeps input 1.0 on the last segment: with 3 points, position 2 gives i
                // 1, and the result is points[2].
                int i = Math.min((int) position, points.length - 2);
                return points[i] + (points[i + 1] - points[i]) * (position - i);
            }
        };
        return this;
    }

    public ValueAnimator build() {
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(rotation, tilt);
        animator.setDuration(duration);
        if (interpolator != null) animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The cast to Float holds because both holders are built from float keyframes.
                shape.rotation = (Float) animation.getAnimatedValue(ROTATION);
                shape.tilt = (Float) animation.getAnimatedValue(TILT);
            }
        });
        return animator;
    }
}
