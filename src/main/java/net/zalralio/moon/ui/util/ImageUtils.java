package net.zalralio.moon.ui.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;

import java.io.InputStream;

public final class ImageUtils {

    private static final String TAG = LogHelper.makeLogTag(ImageUtils.class);

    /**
     * Longest side of the images drawn for the widgets.
     */
    private static final int MAX_RESOURCE_SIZE = 256;
    /**
     * Longest side of the pictures picked for upload.
     */
    private static final int MAX_PICTURE_SIZE = 1024;

    private ImageUtils() {
    }

    /**
     * Draws a drawable resource, vector or bitmap, into a bitmap at its own size, scaled down so
     * the longer side is at most 256 px. Safe to call off the main thread.
     */
    public static Bitmap getImage(Context context, @DrawableRes int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Drawables without a size of their own (plain colours) get the largest size.
        if (width <= 0 || height <= 0) {
            width = MAX_RESOURCE_SIZE;
            height = MAX_RESOURCE_SIZE;
        }
        int longer = Math.max(width, height);
        if (longer > MAX_RESOURCE_SIZE) {
            width = Math.max(1, width * MAX_RESOURCE_SIZE / longer);
            height = Math.max(1, height * MAX_RESOURCE_SIZE / longer);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Reads a content:// or file:// picture scaled so the longer side is at most 1024 px and
     * turned upright as its EXIF orientation says. Null when the picture cannot be read.
     */
    public static Bitmap getImageResized(Context context, Uri uri) {
        try {
            ContentResolver resolver = context.getContentResolver();

            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = resolver.openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }

            // Halving while the result still reaches the limit keeps the decode small, and the
            // scaling below brings it to the limit exactly.
            int sampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= MAX_PICTURE_SIZE) {
                sampleSize *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap;
            try (InputStream in = resolver.openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return null;
            }

            Matrix matrix = new Matrix();
            int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (longer > MAX_PICTURE_SIZE) {
                float scale = MAX_PICTURE_SIZE / (float) longer;
                matrix.postScale(scale, scale);
            }
            applyOrientation(matrix, readOrientation(resolver, uri));
            if (matrix.isIdentity()) {
                return bitmap;
            }
            Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (upright != bitmap) {
                bitmap.recycle();
            }
            return upright;
        } catch (Exception exc) {
            Log.e(TAG, "Image not readable: " + uri, exc);
            return null;
        }
    }

    private static int readOrientation(ContentResolver resolver, Uri uri) {
        try (InputStream in = resolver.openInputStream(uri)) {
            return new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (Exception exc) {
            // Pictures without readable EXIF data are taken as upright.
            return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    private static void applyOrientation(Matrix matrix, int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.postScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.postRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.postRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(-90);
                break;
            default:
                break;
        }
    }
}
