package unnamed;

import android.animation.ValueAnimator;

/**
 * A shape whose rotation and tilt an animator writes.
 */
public abstract class AnimatedShape {
    float rotation;
    float tilt;

    public abstract ValueAnimator createAnimator();
}
