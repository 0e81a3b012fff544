/*
 * Drives Android home-screen moon widgets: each update broadcast builds a new java.util.Timer for
 * the widget class, cancels and replaces any earlier one in the static timers map, and schedules a
 * RefreshTask at fixed rate. The task's constructor stores the manager, component and click-wired
 * views in the instance fields. Each run computes a Moon for the current time through PhaseManager
 * and builds new RemoteViews, which the subclass's updateWidgetValues fills through the protected
 * formatting getters. The result is then pushed to every widget of that class. onDeleted stops the
 * timer only once no widget of the class remains.
 */
package net.zalralio.moon.ui.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import net.zalralio.moon.R;
import net.zalralio.moon.SplashScreenActivity;
import net.zalralio.moon.helpers.SettingHelper;
import net.zalralio.moon.manager.PhaseManager;
import net.zalralio.moon.model.Moon;
import net.zalralio.moon.ui.util.ImageUtils;
import net.zalralio.moon.ui.util.LogHelper;
import net.zalralio.moon.ui.util.StringUtils;

/**
 * Base provider for every moon widget size. One Timer per widget class refreshes its widgets
 * hourly, starting at once. Subclasses supply their own class, layout and the views to fill.
 */
public abstract class AbstractMoonPhasesWidget extends AppWidgetProvider {
    private static final String TAG = LogHelper.makeLogTag(AbstractMoonPhasesWidget.class);

    /**
     * Static, one timer per widget class. Each onUpdate cancels its class's timer and replaces
     * it, and onDeleted cancels it once no widget of that class is left.
     */
    private static final Map<Class<?>, Timer> timers = new HashMap<>();
    /**
     * One hour in milliseconds, 3,600,000, used as the fixed-rate period, so each widget is
     * rebuilt once per hour after its first run.
     */
    private static final long NOTIFY_INTERVAL = TimeUnit.MILLISECONDS.convert(1, TimeUnit.HOURS);
    /**
     * Converting 0 seconds yields 0 ms, the delay before the first run.
     */
    private static final long NOTIFY_INTERVAL_START = TimeUnit.MILLISECONDS.convert(0, TimeUnit.SECONDS);


    /**
     * Last views built; RefreshTask's constructor creates the first set, and each run swaps in a
     * newly filled set before updateWidget sends it.
     */
    protected RemoteViews mRemoteViews;
    /**
     * Names the concrete provider class, so updateWidget targets all placed widgets of that size
     * at once rather than single ids.
     */
    protected ComponentName thisWidget;
    /**
     * Context from the latest onUpdate; every getter resolves strings and images through it, so it
     * must be set before any getter runs.
     */
    protected Context app;
    /**
     * Set by RefreshTask's constructor; updateWidget needs it.
     */
    protected AppWidgetManager appWidgetManager;

    /**
     * Delay before the first run, passed to scheduleAtFixedRate; subclasses may override it, and
     * it is 0 by default.
     */
    protected long getStartingNotify() {
        return NOTIFY_INTERVAL_START;
    }

    /**
     * Period between runs for scheduleAtFixedRate; at a fixed rate, a late run is followed by
     * quicker ones that catch up to the hourly schedule.
     */
    protected long getDelayNotify() {
        return NOTIFY_INTERVAL;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManagerParam, int[] appWidgetIds) {
        SettingHelper.instance(context);
        super.onUpdate(context, appWidgetManagerParam, appWidgetIds);
        // Stored before the task is created, since the task's run and the getters read app.
        app = context;
        try {
            System.gc();
            Timer timer = new Timer();
            // put returns the timer previously mapped to this class, if any; cancelling it stops
            // its pending runs, so repeated update broadcasts leave one live timer per class
            // rather than several.
            Timer before = timers.put(getWidgetClass(), timer);
            if (before != null) {
                before.cancel();
            }
            // RefreshTask's constructor sets the shared views, manager and component before scheduling.
            // The fields are therefore ready even with a 0 ms first delay.
            timer.scheduleAtFixedRate(new RefreshTask(context, appWidgetManagerParam, getWidgetClass(), getWidgetLayout()), getStartingNotify(), getDelayNotify());
        } catch (Exception e) {
            // A failure while setting up the timer is only logged; no retry happens here.
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Timer timer = timers.get(getWidgetClass());
        // The count comes from the manager's current ids for this class. With one or more left,
        // the timer keeps refreshing them; at zero it is cancelled, and its map entry stays until
        // the next onUpdate replaces it.
        if (timer != null && AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, getWidgetClass())).length == 0) {
            timer.cancel();
        }
        super.onDeleted(context, appWidgetIds);
    }

    protected void updateWidget() {
        // Passing the ComponentName instead of ids pushes the same views to every widget of this
        // provider class.
        appWidgetManager.updateAppWidget(thisWidget, mRemoteViews);
    }

    /**
     * Concrete provider class; it keys the timers map and builds the ComponentName that updates
     * target.
     */
    protected abstract Class<?> getWidgetClass();

    /**
     * Layout resource inflated into the RemoteViews; it needs a view with id widget to carry the
     * click intent.
     */
    protected abstract int getWidgetLayout();

    /**
     * Fills one fresh set of views from the moon; called once per timer run, on the timer's
     * thread.
     */
    protected abstract void updateWidgetValues(RemoteViews views, Moon widgetMoon);
    //#region Moon DATA
    protected String getPhaseName(Moon widgetMoon) {
        // The moon holds a string resource id, resolved here through app.
        return app.getString(widgetMoon.getPhaseName());
    }

    protected String getPhaseDate(Moon widgetMoon) {
        return StringUtils.formatDate(widgetMoon.getPhaseDate());
    }

    protected String getNextFullPhaseDate(Moon widgetMoon) {
        // Gives a label, then ": ", then the formatted date; the next-new getter below builds the
        // same shape.
        return app.getString(R.string.moon_Next_Full_Title) + ": " + StringUtils.formatDate(widgetMoon.getNextFull());
    }

    protected String getNextNewPhaseDate(Moon widgetMoon) {
        return app.getString(R.string.moon_Next_New_Title_Title) + ": " + StringUtils.formatDate(widgetMoon.getNextNew());
    }

    protected Bitmap getPhaseImage(Moon widgetMoon) {
        return ImageUtils.getImage(app, widgetMoon.getPhaseImage());
    }

    protected CharSequence getZodiacName(Moon widgetMoon) {
        // The zodiac title is a format string whose placeholder receives the resolved sign name.
        return String.format(app.getString(R.string.zodiac_moonin_title), app.getString(widgetMoon.getZodiacName()));
    }

    protected Bitmap getZodiacImage(Moon widgetMoon) {
        return ImageUtils.getImage(app, widgetMoon.getZodiacImage());
    }

    protected CharSequence getPhaseMoonSet(Moon widgetMoon) {
        return String.format(app.getString(R.string.moon_Set_Title), widgetMoon.getMoonSet());
    }

    protected CharSequence getPhaseMoonRise(Moon widgetMoon) {
        return String.format(app.getString(R.string.moon_Rise_Title), widgetMoon.getMoonRise());
    }

    protected CharSequence getPhaseIlumination(Moon widgetMoon) {
        // Two format arguments: the percentage with a percent sign appended, so 42 becomes "42%",
        // then the waning or waxing label chosen by isWaning.
        return String.format(app.getString(R.string.moon_Ilumination_Title), widgetMoon.getPercentage() + "%", widgetMoon.isWaning() ? app.getString(R.string.moon_Wan_Title) : app.getString(R.string.moon_Wax_Title));
    }

    protected CharSequence getPhaseAngle(Moon widgetMoon) {
        return String.format(app.getString(R.string.moon_Angle_Title), widgetMoon.getDegree());
    }

    protected CharSequence getPhaseAge(Moon widgetMoon) {
        return String.format(app.getString(R.string.moon_Age_Title), widgetMoon.getDecimalMoonAge());
    }

    protected CharSequence getPhaseSunSet(Moon widgetMoon) {
        return String.format(app.getString(R.string.moon_sunSet_Title), widgetMoon.getSunSet());
    }

    protected CharSequence getPhaseSunRise(Moon widgetMoon) {
        return String.format(app.getString(R.string.moon_sunRise_Title), widgetMoon.getSunRise());
    }

    /**
     * These image getters ignore the moon and load the same drawable on every call; only the
     * matching text getters vary with the day.
     */
    protected Bitmap getPruningImage(Moon widgetMoon) {
        return ImageUtils.getImage(app, R.drawable.ic_pruning);
    }

    protected Bitmap getFishingImage(Moon widgetMoon) {
        return ImageUtils.getImage(app, R.drawable.ic_fishing);
    }

    protected Bitmap getHuntingImage(Moon widgetMoon) {
        return ImageUtils.getImage(app, R.drawable.ic_hunting);
    }

    protected Bitmap getHaircutImage(Moon widgetMoon) {
        return ImageUtils.getImage(app, R.drawable.ic_haircut);
    }

    protected Bitmap getSowingImage(Moon widgetMoon) {
        return ImageUtils.getImage(app, R.drawable.ic_sowing);
    }

    protected CharSequence getFishingText(Moon widgetMoon) {
        return app.getString(widgetMoon.getFishingName());
    }

    protected CharSequence getSowingText(Moon widgetMoon) {
        return app.getString(widgetMoon.getSowingName());
    }

    protected CharSequence getPruningText(Moon widgetMoon) {
        return app.getString(widgetMoon.getPruningName());
    }

    protected CharSequence getHuntingText(Moon widgetMoon) {
        return app.getString(widgetMoon.getHuntingName());
    }

    protected CharSequence getHaircutText(Moon widgetMoon) {
        return app.getString(widgetMoon.getHaircutName());
    }

    /**
     * Returns false here, and none of the four shown widgets override it.
     */
    protected boolean isDark() {
        return false;
    }
    //#endregion


    private class RefreshTask extends TimerTask {

        /**
         * Opens SplashScreenActivity; kept so that each run can attach the same intent to its new
         * views.
         */
        private final PendingIntent pendingIntent;

        /**
         * Runs on the calling thread inside onUpdate, so the shared fields and first views exist
         * before the timer's first run.
         */
        public RefreshTask(Context context, AppWidgetManager appWidgetManagerParam, Class<?> widgetClass, int widgetLayout) {
            appWidgetManager = appWidgetManagerParam;
            mRemoteViews = new RemoteViews(context.getPackageName(), getWidgetLayout());
            thisWidget = new ComponentName(context, widgetClass);

            Intent intent = new Intent(context, SplashScreenActivity.class);
            pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            mRemoteViews.setOnClickPendingIntent(R.id.widget, pendingIntent);
        }

        public void run() {
            try {
                // The moon is recomputed from the current time on each tick, on the Timer's
                // background thread, into fresh views, so the views' actions do not pile up.
                Moon widgetMoon = PhaseManager.getDay(Calendar.getInstance());
                // New views start empty, so the click intent must be set again here; without it,
                // taps would do nothing after the first refresh replaces the views.
                RemoteViews views = new RemoteViews(app.getPackageName(), getWidgetLayout());
                views.setOnClickPendingIntent(R.id.widget, pendingIntent);
                updateWidgetValues(views, widgetMoon);
                // Swapped into the shared field before updateWidget, which sends whatever
                // mRemoteViews holds.
                mRemoteViews = views;
                updateWidget();
            } catch (Exception e) {
                // Catching here matters: an exception escaping run would end the Timer's thread
                // and stop all later refreshes, while a logged failure lets the next hourly run
                // try again.
                Log.e(TAG, "RuntimeException: " + e.getMessage());
            }
        }
    }
}
