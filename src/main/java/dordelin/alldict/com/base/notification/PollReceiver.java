package dordelin.alldict.com.base.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Calendar;

/**
 * Keeps the daily-word alarm: set at the hour chosen in the settings, cancelled when the
 * notification is switched off, and set again after a reboot.
 */
@SuppressWarnings("deprecation")
public class PollReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        poll(context);
    }

    /**
     * A reboot clears every alarm, so it is set again while the notification is on.
     */
    public static void poll(Context context){
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notif", false)) {
            schedule(context);
        }
    }

    /**
     * Repeats daily from the next time the chosen hour ("hours", e.g. "08:00") comes round; the
     * same PendingIntent replaces an earlier alarm.
     */
    public static void schedule(Context context){
        String hours = PreferenceManager.getDefaultSharedPreferences(context).getString("hours", "12:00");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hours.split(":")[0]));
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                getServiceIntent(context));
    }

    public static void cancelAlarm(Context context){
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getServiceIntent(context));
    }

    private static PendingIntent getServiceIntent(Context context) {
        Intent intent = new Intent(context, ScheduledService.class);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getService(context, 0, intent, flags);
    }
}
