package net.zalralio.moon.ui.util.cropview.callback;

/**
 * Base callback with error reporting.
 */
public interface Callback {

    /**
     * Called when there is an error.
     *
     * @param e exception
     */
    void onError(Throwable e);

}
