package net.zalralio.moon.ui.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import net.zalralio.moon.R;

/**
 * Lets the user pick a picture and returns its centred square as a PNG file in the app's files
 * folder (crop/), as the data Uri of a RESULT_OK. Anything else ends with RESULT_CANCELED.
 */
public class CropActivity extends AppCompatActivity {

    private static final String TAG = LogHelper.makeLogTag(CropActivity.class);
    private static final int REQUEST_PICK_PICTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the picker is already open and its result still arrives.
        if (savedInstanceState == null) {
            Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT)
                    .setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(pickIntent, getString(R.string.crop_select_picture)),
                    REQUEST_PICK_PICTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File file = null;
        if (requestCode == REQUEST_PICK_PICTURE && resultCode == RESULT_OK
                && data != null && data.getData() != null) {
            file = cropSquare(data.getData());
        }
        if (file != null) {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Null when the picture cannot be read or the file cannot be written.
     */
    private File cropSquare(Uri uri) {
        Bitmap bitmap = ImageUtils.getImageResized(this, uri);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int side = Math.min(width, height);
        Bitmap square = Bitmap.createBitmap(bitmap, (width - side) / 2, (height - side) / 2, side, side);

        File file = new File(getFilesDir(), "crop/" + UUID.randomUUID() + ".png");
        File folder = file.getParentFile();
        if (!folder.isDirectory() && !folder.mkdirs()) {
            Log.e(TAG, "Folder not created: " + folder);
            return null;
        }
        boolean written;
        try (FileOutputStream out = new FileOutputStream(file)) {
            written = square.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException exc) {
            Log.e(TAG, "Picture not written: " + file, exc);
            written = false;
        }
        if (!written) {
            file.delete();
            return null;
        }
        return file;
    }
}
