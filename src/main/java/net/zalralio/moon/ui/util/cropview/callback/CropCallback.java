package net.zalralio.moon.ui.util.cropview.callback;

import android.graphics.Bitmap;

/**
 * Simple callback for cropping result.
 */
public interface CropCallback extends Callback {

    /**
     * Called when the crop is successful.
     *
     * @param cropped cropped Bitmap
     */
    void onSuccess(Bitmap cropped);

}
