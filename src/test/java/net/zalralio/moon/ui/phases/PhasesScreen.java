package net.zalralio.moon.ui.phases;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import net.zalralio.moon.MainActivity;
import net.zalralio.moon.R;
import net.zalralio.moon.support.App;

import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Test support for the phases screen: the app started on it, its Day/Week/Month pages and their date picker. */
final class PhasesScreen {
    private PhasesScreen() {
    }

    /** A new app process opening MainActivity, which shows the phases screen by default. */
    static MainActivity start() throws Exception {
        return launch().get();
    }

    static ActivityController<MainActivity> launch() throws Exception {
        ActivityController<MainActivity> main = App.start();
        settle();
        return main;
    }

    /** Runs the main looper for a while, frames and animations included. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Taps the tab (0 Day, 1 Week, 2 Month) and returns its page. */
    static Fragment page(MainActivity main, int tab) {
        Fragment phases = App.shown(main);
        ((TabLayout) phases.requireView().findViewById(R.id.tab_layout)).getTabAt(tab).select();
        settle();
        return phases.getChildFragmentManager().findFragmentByTag("f" + tab);
    }

    /** Taps the view that opens the page's date picker, picks the date (month from 0) and taps done. */
    static void pickDate(Fragment page, int openerId, int year, int month, int day) {
        page.requireView().findViewById(openerId).performClick();
        settle();
        DialogFragment picker = (DialogFragment) page.getParentFragmentManager().findFragmentByTag("_DATE_PICKER_KEY");
        AlertDialog dialog = (AlertDialog) picker.requireDialog();
        find(dialog.getWindow().getDecorView(), DatePicker.class).updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    static String text(Fragment page, int id) {
        return text(page.requireView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    static void assertContains(String text, String part) {
        assertTrue("'" + part + "' in '" + text + "'", text.contains(part));
    }
}
