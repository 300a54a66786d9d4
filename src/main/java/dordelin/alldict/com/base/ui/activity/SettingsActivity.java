/*
 * Shows the app's preference screen inside a toolbar-topped activity whose bar colors come from
 * theme attributes. Toggling "notif" switches the PollReceiver component on or off and schedules
 * or cancels its alarm. Tapping "backup" opens BackupActivity. Changes to "languages" and "hours"
 * refresh those summaries, and "hours" also reschedules PollReceiver. The change listener is live
 * only between the fragment's onResume and onPause.
 */
package dordelin.alldict.com.base.ui.activity;

import dordelin.alldict.com.base.R;
import dordelin.alldict.com.base.notification.PollReceiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Listens to the whole preference file, so onSharedPreferenceChanged sees every key, not just
     * those on this screen.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Pairs with the registration in onResume, so no changes are reported while the fragment
         * is paused.
         */
        @Override
        public void onPause() {
            super.onPause();
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onResume() {
            super.onResume();
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.preferences);

            CheckBoxPreference switchPreference = getPreferenceManager().findPreference("notif");
            if (switchPreference != null) switchPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Context context = getActivity();
                    if (context != null) {
                        // A checkbox delivers a Boolean, so its string form is compared with
                        // "true". The component is enabled before scheduling and disabled before
                        // cancelling, and DONT_KILL_APP keeps the process alive through the
                        // change.
                        if (newValue.toString().equals("true")) {
                            ComponentName receiverName = new ComponentName(context, PollReceiver.class);
                            getActivity().getPackageManager().setComponentEnabledSetting(receiverName,
                                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                    PackageManager.DONT_KILL_APP);
                            PollReceiver.schedule(getActivity());
                        } else {
                            ComponentName receiverName = new ComponentName(getActivity(), PollReceiver.class);
                            context.getPackageManager().setComponentEnabledSetting(receiverName,
                                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                    PackageManager.DONT_KILL_APP);
                            PollReceiver.cancelAlarm(getActivity());
                        }
                    }
                    // Returning true lets the checkbox store the new value even when there was no
                    // activity to act on.
                    return true;
                }
            });

            Preference preference = getPreferenceManager().findPreference("backup");
            if (preference != null) {
                preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Context context = getActivity();
                        if (context != null) {
                            Intent intent = new Intent(getActivity(), BackupActivity.class);
                            startActivity(intent);
                        }
                        return true;
                    }
                });
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Summaries change only when a value changes, falling back to "English" or "12:00" if
            // the key has no stored value.
            if (key.equals("languages")) {
                ListPreference listPreference = getPreferenceManager().findPreference("languages");
                if (listPreference != null) {
                    listPreference.setSummary(sharedPreferences.getString("languages", "English"));
                }
            } else if (key.equals("hours")) {
                ListPreference listPreference = getPreferenceManager().findPreference("hours");
                if (listPreference != null) {
                    listPreference.setSummary(sharedPreferences.getString("hours", "12:00"));
                }
                // A new hour needs the alarm set again, so the poll is rescheduled with the
                // changed preference.
                PollReceiver.schedule(getActivity());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar must become the action bar before its logo and navigation click are set.
        setSupportActionBar(toolbar);

        Window window = getWindow();
        window.setNavigationBarColor(resolveThemeColor(R.attr.colorPrimary));
        window.setStatusBarColor(resolveThemeColor(R.attr.background));

        toolbar.setLogo(R.drawable.icon);

        // The toolbar's navigation icon closes the screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // replace, not add, so a recreated activity ends up with one fragment in the container.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings, new SettingsFragment())
                .commit();
    }

    private int resolveThemeColor(int attr) {
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }
}
