package net.zalralio.moon.ui.util.cropview.callback;

/**
 * Simple callback for loading result.
 */
public interface LoadCallback extends Callback {

    /**
     * Called when the loading is successful.
     */
    void onSuccess();

}
