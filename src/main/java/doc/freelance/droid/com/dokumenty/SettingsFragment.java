/*
 * Settings screen built from R.xml.settings that applies changes to its preferences as they
 * happen. While the fragment is started, it listens on the screen's shared preferences and
 * dispatches by key. Night mode recolors the activity's fragment container through MainActivity's
 * BrightnessChanger, language rewrites the locale and recreates the activity, and the notification
 * sound is handed to AppHelper. The static firstLaunch flag turns the night-mode switch off the
 * first time the fragment is created in the process.
 */
package doc.freelance.droid.com.dokumenty;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.util.Log;
import android.view.View;

import doc.freelance.droid.com.dokumenty.util.BrightnessChanger;

import java.util.Locale;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    SettingsFragment fragment;
    Context context;
    /**
     * Static, so the flag lives as long as the process; later recreations of the fragment leave
     * the stored switch state alone.
     */
    public static boolean firstLaunch = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        fragment = this;
        if (firstLaunch) {
            SwitchPreference nightModeSwitch = (SwitchPreference) getPreferenceManager().findPreference(
                    "night_mode");
            // This runs in onCreate, before onStart registers the listener, so the reset is not
            // dispatched to applyNightMode.
            nightModeSwitch.setChecked(false);
            firstLaunch = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so changes are applied only between those
        // two calls.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key != null)
            switch (key) {
                case "night_mode":
                    applyNightMode(sharedPreferences, key);
                    break;
                case "language":
                    applyLanguage(sharedPreferences, key);
                    break;
                case "noti_sound":
                    applyNotificationSound(sharedPreferences, key);
                    break;
                default:
                    break;
            }
    }

    private void applyNotificationSound(SharedPreferences sharedPreferences, String key) {
        // "1" is the default when no sound has been stored.
        String sound = sharedPreferences.getString(key, "1");
        Activity activity = getActivity();
        AppHelper.setNotiSound(activity, sound);
    }

    private void applyLanguage(SharedPreferences sharedPreferences, String key) {
        Activity activity = getActivity();
        String lang = sharedPreferences.getString(key, "1");
        Configuration config = new Configuration(getResources().getConfiguration());
        // "1" selects English and "2" Polish. Any other value leaves the copied configuration
        // unchanged, but the steps below still run and recreate the activity.
        if (lang != null)
            switch (lang) {
                case "1":
                    config.locale = new Locale("en");
                    AppHelper.setPreferredLanguage(activity, "en");
                    Log.d("Settings", "change language to en");
                    break;
                case "2":
                    config.locale = new Locale("pl");
                    AppHelper.setPreferredLanguage(activity, "pl");
                    Log.d("Settings", "change language to pl");
                    break;
                default:
                    break;
            }
        SwitchPreference nightModeSwitch = (SwitchPreference) getPreferenceManager().findPreference(
                "night_mode");
        // Night mode is switched off before the activity is recreated in the new language.
        nightModeSwitch.setChecked(false);
        AppHelper.setLanguageChanged(activity);
        // The fragment is removed before recreate(). The updated configuration is applied to the
        // activity's resources so the recreated views load strings for the new locale, and then
        // this activity's Picasso cache is cleared.
        getFragmentManager().beginTransaction().remove(this).commit();
        activity.getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        activity.recreate();
        com.squareup.picasso.PicassoTools.clearCache(com.squareup.picasso.Picasso.with(activity));
    }

    private void applyNightMode(SharedPreferences sharedPreferences, String key) {
        Boolean enabled = sharedPreferences.getBoolean(key, false);
        MainActivity activity = getMainActivity();
        // mainFrame is null exactly when activity is null, and in that case the check below skips
        // all work.
        View mainFrame = activity != null ? activity.findViewById(R.id.fragment_container) : null;
        BrightnessChanger brightnessChanger;
        if (activity != null && activity.brightnessChanger != null) {
            brightnessChanger = activity.brightnessChanger;
            if (enabled) {
                // The container is registered with the BrightnessChanger before switching to night
                // mode. Switching off restores the normal background color and invalidates the
                // view so it redraws.
                brightnessChanger.registerLayout(mainFrame);
                brightnessChanger.changeToNightMode();
            } else {
                brightnessChanger.changeToNormalMode();
                mainFrame.setBackgroundColor(activity.getResources().getColor(R.color.background));
                mainFrame.invalidate();
            }
        }
    }

    private MainActivity getMainActivity() {
        MainActivity activity = null;
        try {
            // A failed cast is caught and logged and null is returned, which applyNightMode treats
            // as nothing to do.
            activity = (MainActivity) getActivity();
        } catch (Exception e) {
            Log.e("SettingsActivity", "onSharedPreferenceChanged: cannot cast to mainActivity, night mode not possible");
            e.printStackTrace();
        }
        return activity;
    }
}
