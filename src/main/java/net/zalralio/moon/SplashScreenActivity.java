package net.zalralio.moon;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import net.zalralio.moon.helpers.SettingHelper;

/**
 * Launcher and widget entry. Shows the splash layout for a moment when the preference allows it,
 * then hands over to MainActivity, which opens the saved default view.
 */
public class SplashScreenActivity extends AppCompatActivity {

    private static final long SPLASH_DELAY_MS = 1500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable startMain = this::startMainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The settings must be loaded before the splash flag can be read; it is false until then.
        SettingHelper.instance(getApplicationContext());
        super.onCreate(savedInstanceState);

        if (SettingHelper.isShowSplashEnabled()) {
            setContentView(R.layout.activity_splash);
            handler.postDelayed(startMain, SPLASH_DELAY_MS);
        } else {
            startMainActivity();
        }
    }

    @Override
    protected void onDestroy() {
        // A start still waiting when the splash goes away is dropped.
        handler.removeCallbacks(startMain);
        super.onDestroy();
    }

    private void startMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
