package net.zalralio.moon.ui.util.cropview.animation;

/**
 * Simple interface for an animator.
 */
public interface SimpleValueAnimator {

    /**
     * Add listener for the animation progress.
     *
     * @param animatorListener listener for the animation callback
     */
    void addAnimatorListener(SimpleValueAnimatorListener animatorListener);

    /**
     * Start the animation with the given duration.
     *
     * @param durationMillis duration of the animation
     */
    void startAnimation(long durationMillis);

    /**
     * Check if the animation is started.
     *
     * @return true if the animation is started, false otherwise
     */
    boolean isAnimationStarted();

    /**
     * Cancel the animation.
     */
    void cancelAnimation();

}
