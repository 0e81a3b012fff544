/*
 * Schedules the app's moon alarms, answers them and turns them into notifications. On a boot
 * broadcast it re-creates a daily repeating alarm and one-shot alarms for coming events, each only
 * if SettingHelper enables it. On every broadcast, boot or alarm, it then posts a notification
 * when the current moon has just entered a new phase, and one notification per event of today.
 * Each alarm targets this receiver, so firing one runs onReceive again. cancelReminders can only
 * reach an alarm if it rebuilds the alarm's intent with the same class, request code and data, and
 * the alarmMgr and alarmIntent fields are overwritten by each scheduling call.
 */
package net.zalralio.moon.alerts;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.zalralio.moon.Constants;
import net.zalralio.moon.MainActivity;
import net.zalralio.moon.R;
import net.zalralio.moon.api.remote.APIEvents;
import net.zalralio.moon.helpers.SettingHelper;
import net.zalralio.moon.manager.PhaseManager;
import net.zalralio.moon.model.Event;
import net.zalralio.moon.model.Moon;
import net.zalralio.moon.ui.util.LogHelper;
import net.zalralio.moon.ui.util.StringUtils;

/**
 * Handles both the boot broadcast and its own alarm broadcasts. Phase_id and Alert_id serve as
 * alarm request codes and as notification ids, Alert_id plus the index of each of today's events.
 */
public class PhaseNotificationReceiver extends BroadcastReceiver {

    public static final int Phase_id = 9966;
    /**
     * Today's event ids count upward from here (9977, 9978, …), so they never reach Phase_id below
     * it.
     */
    public static final int Alert_id = 9977;

    private static final String TAG = LogHelper.makeLogTag(PhaseNotificationReceiver.class);

    /**
     * Shared by the scheduling methods; addAlarmReminder relies on an earlier call in the same
     * flow having assigned it.
     */
    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        SettingHelper.instance(context);
        final String action = intent.getAction();

        // Alarm broadcasts scheduled by this class carry no action, so the check skips straight to
        // the notification steps for them.
        if (action != null) {

            if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                if (SettingHelper.isPhaseChangeAlertsEnabled()) {
                    addReminder(context);
                }
            }

            if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                if (SettingHelper.isAlertsEnabled()) {
                    addAlert(context);
                }
            }

        }

        // Reached for boot broadcasts as well, so a reboot can post notifications right away.
        final Moon currentMoon = PhaseManager.getCurrentMoon();

        if (currentMoon.isInNewPhase() && SettingHelper.isPhaseChangeAlertsEnabled()) {
            // The fixed Phase_id makes a newer phase notification replace one still on screen.
            createNotification(context, Constants.ALERT_PHASE_CHANGE, Phase_id,
                    context.getString(R.string.moon_Phase_Name, context.getString(currentMoon.getPhaseName())), action);
        }

        if(SettingHelper.isAlertsEnabled()) {
            final List<Event> todayEvents = APIEvents.instance().getTodayEvents();
            // indexOf gives the first equal element's position, so an event equal to an earlier
            // one gets the same id and its notification replaces the earlier one.
            todayEvents.forEach(event -> createNotification(context, Constants.ALERT_MOON_EVENT, Alert_id + todayEvents.indexOf(event),
                    StringUtils.getText(event.getNameKey(), context), action));
        }
    }

    private void createNotification(Context context, String channelId, int notificationId, String content, String action) {

        // Without the permission nothing is posted and the caller is not told; only the log shows
        // it.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "Notification permission not granted");
            return;
        }

        Intent notificationIntent = new Intent(context, MainActivity.class);
        // The action is null for alarm broadcasts, so MainActivity then starts without one.
        notificationIntent.setAction(action);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_twotone_phase_24)
                .setContentTitle(context.getString(R.string.moon_label_MoonInformation))
                .setContentText(content)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setSilent(notificationId == Phase_id ? !SettingHelper.isNotificationPhaseSoundEnabled() : !SettingHelper.isNotificationSoundEnabled())
                .setContentIntent(PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE))
                .setVibrate(notificationId == Phase_id ? (SettingHelper.isNotificationPhaseVibrateEnabled() ? new long[]{1000, 500, 1000} : new long[]{1}) :
                        (SettingHelper.isNotificationVibrateEnabled() ? new long[]{1000, 500, 1000} : new long[]{1}));

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        notificationManager.notify(notificationId, builder.build());

        Log.v(TAG, "New Notification sent");
    }

    public void addReminder(Context context) {
        // Removes the earlier daily alarm under Phase_id before the new one is set.
        cancelReminders(context, Phase_id);

        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmIntent = PendingIntent.getBroadcast(context, Phase_id,
                new Intent(context, PhaseNotificationReceiver.class), PendingIntent.FLAG_IMMUTABLE);

        long reminder = getReminderTime();
        // If the hour has already passed today, the start time lies in the past and AlarmManager
        // fires the first run at once, then about once a day.
        alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, reminder, AlarmManager.INTERVAL_DAY, alarmIntent);

        Log.v(TAG, MessageFormat.format("Everyday reminder is added: PHASE Time -> {0}", new Date(reminder)));
    }

    public void addAlert(Context context) {
        // Clears the old alarms first, including one per future event day.
        cancelReminders(context, Alert_id);

        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        APIEvents.instance().getFutureEvents().forEach(event -> addAlarmReminder(context, event));

        // One more event, built inline, is scheduled in addition to the listed future events.
        addAlarmReminder(context, new Event("event_eclipse_name", "eclipse_description_annular",
                "gs://app-bucket.example/moons/mp_sun.png", "gs://app-bucket.example/moons/mp_sun.png",
                "2021-04-29", "16,22,14,33,25,26,4,2", "ECLIPSE_SUN_ANNULAR", true));
    }

    private void addAlarmReminder(Context context, Event event) {
        // Alarms of events with different timestamps are kept apart by their data URI, while
        // events with the same timestamp share one PendingIntent, so the later set replaces the
        // earlier.
        alarmIntent = getEventIntent(context, event);

        // Event alarms are one-shot, one per event day, at 11:00 local time on the event's day.
        long reminder = getReminderTime(event.getTimestamp());
        alarmMgr.set(AlarmManager.RTC_WAKEUP, reminder, alarmIntent);

        Log.v(TAG, MessageFormat.format("Alert Reminder {0} is added: ALERT Time -> {1}", event.getEventType(), new Date(reminder)));
    }

    /**
     * The alarm intent of one event day: the alerts' request code, told apart by the day's timestamp.
     */
    private PendingIntent getEventIntent(Context context, Event event) {
        return PendingIntent.getBroadcast(context, Alert_id, new Intent(context, PhaseNotificationReceiver.class)
                .setData(Uri.parse("event:" + event.getTimestamp())), PendingIntent.FLAG_IMMUTABLE);
    }

    private long getReminderTime() {
        Calendar alarmTime = Calendar.getInstance();
        // Example: called at 15:42:10.123 it returns today at the configured hour, :00:00.123,
        // because milliseconds are not reset.
        alarmTime.set(Calendar.HOUR_OF_DAY, Constants.DEFAULT_PHASE_ALERT_HOUR_TIME);
        alarmTime.set(Calendar.MINUTE, 0);
        alarmTime.set(Calendar.SECOND, 0);
        return alarmTime.getTimeInMillis();
    }

    private long getReminderTime(long timestamp) {
        Calendar alarmTime = Calendar.getInstance();
        // The timestamp is read as milliseconds since the epoch. For an event at 03:15 local time
        // the result is 11:00 on that same local day.
        alarmTime.setTimeInMillis(timestamp);
        alarmTime.set(Calendar.HOUR_OF_DAY, 11);
        alarmTime.set(Calendar.MINUTE, 0);
        alarmTime.set(Calendar.SECOND, 0);
        return alarmTime.getTimeInMillis();
    }

    /**
     * Stops receiver from alarming the user.
     *
     * @param context The application context.
     * @param id      The request code of the alarm to cancel.
     */
    public void cancelReminders(Context context, int id) {
        // Built exactly as addReminder builds it, with the same class, no data and the same
        // request code, so cancel matches that alarm.
        alarmIntent = PendingIntent.getBroadcast(context, id,
                new Intent(context, PhaseNotificationReceiver.class), PendingIntent.FLAG_IMMUTABLE);

        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Log.d(TAG, "Reminder: Canceling ");

        if (alarmIntent != null) {
            // Cancel the alarm manager of the pending intent
            alarmMgr.cancel(alarmIntent);
            Log.d(TAG, "Reminder: Canceled");
        }
        // Each coming event day has an alarm of its own under the alerts' request code.
        if (id == Alert_id) {
            // Only events still returned by getFutureEvents are reached here; alarms of events no
            // longer listed stay set.
            APIEvents.instance().getFutureEvents().forEach(event -> alarmMgr.cancel(getEventIntent(context, event)));
        }
    }
}
