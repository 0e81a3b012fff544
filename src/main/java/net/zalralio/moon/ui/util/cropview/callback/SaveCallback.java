package net.zalralio.moon.ui.util.cropview.callback;

import android.net.Uri;

/**
 * Simple callback for saving result.
 */
public interface SaveCallback extends Callback {

    /**
     * Called when the image is saved.
     *
     * @param savedUri URI where the image has been saved to
     */
    void onSuccess(Uri savedUri);

}
