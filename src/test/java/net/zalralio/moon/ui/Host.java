package net.zalralio.moon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.installations.FirebaseInstallations;

import net.zalralio.moon.MainActivity;
import net.zalralio.moon.api.AbstractAPI;
import net.zalralio.moon.api.rest.APIUsers;
import net.zalralio.moon.helpers.SettingHelper;
import net.zalralio.moon.model.User;
import net.zalralio.moon.support.App;
import net.zalralio.moon.support.Device;
import net.zalralio.moon.support.Stub;
import net.zalralio.moon.ui.util.CropActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** What the device, the system and the user do to the app's screens in the job tests of ui/. */
public final class Host {
    private Host() {
    }

    /** Stub server up and empty, no user in memory, remote config fetched (service URLs at the stub). */
    public static void freshServer() throws Exception {
        Stub.start();
        Stub.reset();
        APIUsers.instance().setUser(null);
        Stub.fetchRemoteConfig();
    }

    /** This install's Firebase installation id, the one MainActivity stores. */
    public static String installationId() {
        return FirebaseInstallations.getInstance().getId().getResult();
    }

    /** Another device saved a profile on the server; the stored user as the server answers it. */
    public static User savedUser(String alias, String avatar, String fid) {
        return (User) answer(cb -> APIUsers.instance().Post(RuntimeEnvironment.getApplication(),
                new User(0L, alias, avatar, "", "", fid, "1", "0"), cb));
    }

    /** Runs an API call and waits for its answer: the object, or the error code (Integer). */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Object answer(Consumer<AbstractAPI.APIElementCallback> call) {
        List<Object> answer = new ArrayList<>();
        call.accept(new AbstractAPI.APIElementCallback<Object>() {
            @Override
            public void onSuccess(int code, Object object) {
                answer.add(object);
            }

            @Override
            public void onError(int code) {
                answer.add(code);
            }
        });
        Stub.await("API answer", () -> !answer.isEmpty());
        return answer.get(0);
    }

    /** As answer(), for the list calls: the list, or the error code (Integer). */
    @SuppressWarnings("rawtypes")
    public static Object listAnswer(Consumer<AbstractAPI.APIListCallback> call) {
        List<Object> answer = new ArrayList<>();
        call.accept(new AbstractAPI.APIListCallback<Object>() {
            @Override
            public void onSuccess(int code, List<Object> objects) {
                answer.add(objects);
            }

            @Override
            public void onError(int code) {
                answer.add(code);
            }
        });
        Stub.await("API answer", () -> !answer.isEmpty());
        return answer.get(0);
    }

    /** Starts MainActivity and waits until its start has stored this install's id (then it looks the user up). */
    public static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String fid = installationId();
        Stub.await("installation id", () -> fid.equals(SettingHelper.getFirebaseInstallationId()));
        App.networkAvailable(main);
        return main;
    }

    /** Picks a drawer item and returns the screen shown, once the system has reported the network to it. */
    public static Fragment open(MainActivity main, int navId) {
        Fragment screen = App.open(main, navId);
        App.networkAvailable(main);
        return screen;
    }

    /** The row at an adapter position, laid out in a phone-sized list. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits for an image to be shown, then writes the screenshot of the window (cross-fades finished). */
    public static void screenshot(Activity activity, String name, ImageView shown) throws Exception {
        Stub.await("picture shown", () -> shown.getDrawable() != null);
        Device.screenshot(activity, name, 2280);
    }

    /** Accepts the confirmation dialog shown last. */
    public static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * The user picks a width x height picture in the crop screen the app started (request): the test plays the
     * system picker through the shadow's result. Checks the crop screen answers a square of the shorter side and
     * returns its result.
     */
    public static Intent pickThroughCrop(ShadowActivity.IntentForResult request, int width, int height) throws Exception {
        assertEquals(CropActivity.class.getName(), request.intent.getComponent().getClassName());
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, request.intent).setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(crop).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());

        // red margins around a blue centred square: the crop must keep the blue only
        int side = Math.min(width, height);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        canvas.drawRect(left, top, left + side, top + side, blue);
        File file = new File(crop.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(crop).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent result = shadowOf(crop).getResultIntent();
        Bitmap square;
        try (FileInputStream in = new FileInputStream(result.getData().getPath())) {
            square = BitmapFactory.decodeStream(in);
        }
        assertEquals(side, square.getWidth());
        assertEquals(side, square.getHeight());
        assertEquals(Color.BLUE, square.getPixel(0, 0));
        assertEquals(Color.BLUE, square.getPixel(side - 1, side - 1));
        return result;
    }
}
