/*
 * Checks the daily word notification from end to end under Robolectric. Toggling the "notif"
 * checkbox and changing "hours" in SettingsActivity's fragment must leave exactly one alarm that
 * repeats each day at the chosen hour. Firing that alarm's intent through ScheduledService must
 * post a notification with a word pair from the user's lists. A boot broadcast to PollReceiver
 * must set the alarm again only while the switch is on. setUp clears the app's singletons so each
 * test starts with a new database and settings, and every check reads alarms through the shadow
 * AlarmManager kept there.
 */
package dordelin.alldict.com.base.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Arrays;
import java.util.Calendar;

import database.WordDatabase;
import dordelin.alldict.com.base.R;
import dordelin.alldict.com.base.TestSupport;
import dordelin.alldict.com.base.ui.activity.MainActivity;
import dordelin.alldict.com.base.ui.activity.SettingsActivity;
import model.Word;
import model.WordPair;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class PollReceiverTest {

    private Application app;
    private SharedPreferences prefs;
    private ShadowAlarmManager alarms;

    /**
     * The singletons must be reset before anything calls getInstance; otherwise they would still
     * hold the previous test's application and database.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The shadow records every alarm set through the real AlarmManager service, so later
        // asserts can count and inspect them.
        alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
    }

    /**
     * Asserts that exactly one alarm exists and that it repeats every INTERVAL_DAY. It then
     * returns the hour of its first trigger in the JVM's default time zone; for example, an
     * "hours" value of "18:00" should give 18.
     */
    private int alarmHour() {
        assertEquals(1, alarms.getScheduledAlarms().size());
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(alarm.getTriggerAtMs());
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    @Test
    public void switchSchedulesAtTheHourAndTheAlarmShowsAWordOfTheLists() {
        // Adds house/Haus to the latest list so ScheduledService has a pair to show.
        WordDatabase db = WordDatabase.getInstance(app);
        db.insertWordsWithTranslations(Arrays.asList(new WordPair(new Word("house", 0), new Word("Haus", 1))),
                db.getLatestFavorite());
        // The hour is stored before the activity is built, so the ListPreference summary already
        // shows "08:00".
        prefs.edit().putString("hours", "08:00").commit();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsActivity.SettingsFragment fragment = (SettingsActivity.SettingsFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.settings);
        CheckBoxPreference notif = fragment.findPreference("notif");
        assertEquals("08:00", fragment.findPreference("hours").getSummary().toString());

        // The first click turns the switch on, which stores notif=true and schedules the 08:00
        // alarm. Setting "18:00" afterwards must replace that alarm rather than add a second one,
        // because alarmHour asserts a single alarm.
        notif.performClick();
        assertTrue(prefs.getBoolean("notif", false));
        assertEquals(8, alarmHour());
        ((ListPreference) fragment.findPreference("hours")).setValue("18:00");
        assertEquals(18, alarmHour());

        // the alarm starts ScheduledService, which posts a word of the user's list
        Intent fired = Shadows.shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        // The alarm's PendingIntent must target ScheduledService; its saved intent is reused below
        // to run the service by hand.
        assertEquals(ScheduledService.class.getName(), fired.getComponent().getClassName());
        // onHandleIntent is called directly on this thread, so the notification is posted before
        // the next lines read it.
        Robolectric.buildService(ScheduledService.class, fired).create().get().onHandleIntent(fired);
        NotificationManager manager = (NotificationManager) app.getSystemService(NotificationManager.class);
        Notification notification = Shadows.shadowOf(manager).getAllNotifications().get(0);
        String title = notification.extras.getString(Notification.EXTRA_TITLE);
        String text = notification.extras.getString(Notification.EXTRA_TEXT);
        // Either language may be the title, so both orders pass; on failure the message shows the
        // title and text.
        assertTrue(title + "/" + text, title.equals("house") && text.equals("Haus")
                || title.equals("Haus") && text.equals("house"));
        // Tapping the notification must open MainActivity.
        assertEquals(MainActivity.class.getName(),
                Shadows.shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // A second click turns the switch off and must cancel the alarm, leaving none scheduled.
        notif.performClick();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void rebootSetsTheAlarmAgainOnlyWhileSwitchedOn() {
        // With notif never stored, the getBoolean default of false applies, so a boot must
        // schedule nothing.
        new PollReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(0, alarms.getScheduledAlarms().size());
        prefs.edit().putBoolean("notif", true).putString("hours", "20:00").commit();
        new PollReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(20, alarmHour());
    }
}
