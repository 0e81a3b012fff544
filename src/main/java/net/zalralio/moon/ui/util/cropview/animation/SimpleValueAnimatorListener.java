package net.zalralio.moon.ui.util.cropview.animation;

/**
 * Receives progress and lifecycle callbacks from a SimpleValueAnimator it was added to.
 */
public interface SimpleValueAnimatorListener {

    /**
     * Animation progress callback.
     *
     * @param value current animation value
     */
    void onAnimationUpdated(float value);

    /**
     * Called when the animation has started.
     */
    void onAnimationStarted();

    /**
     * Called when the animation has finished.
     */
    void onAnimationFinished();

}
