/*
 * Robolectric tests that drive the settings screen and check what each choice does: night mode's
 * window brightness and backgrounds, a language pick that recreates the activity in that language,
 * and the stored reminder sound. Each test starts the activity through the shared driver and opens
 * settings from the drawer. It then either taps a switch row with tap, or picks an entry in a list
 * preference's dialog with choose, which does the tapping for it. Small readers then fetch window
 * brightness, background colours and the settings fragment, which is found by its tag.
 */
package doc.freelance.droid.com.dokumenty;

import static doc.freelance.droid.com.dokumenty.AppDriver.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.graphics.drawable.ColorDrawable;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Settings: night mode, the language and the reminder sound, each chosen as the user taps them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void nightModeDimsAndDarkensUntilOffThenBrightnessFollowsTheSystem() {
        MainActivity activity = start();
        ContentResolver resolver = activity.getContentResolver();
        // The system value is written before settings opens and without a change notice, so it is
        // only the starting point (102/255 = 0.4) and is never shown while night mode is on.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 102);
        drawer(activity, R.id.settings);
        tap(activity, "night_mode");
        // Night mode pins the window's own brightness at 0.1 whatever the system value is.
        assertEquals(0.1f, brightness(activity), 0.001f);
        assertEquals(color(activity, R.color.backgroundnight), background(activity, R.id.content_main));
        assertEquals(color(activity, R.color.backgroundnight), background(activity, R.id.fragment_container));
        // A system change to 51 while night mode is on must leave the window at 0.1.
        systemBrightness(resolver, 51);
        assertEquals(0.1f, brightness(activity), 0.001f);

        tap(activity, "night_mode");
        // Turned off, the window follows the system value set during night mode: 51/255 = 0.2, not
        // the starting 102/255 = 0.4.
        assertEquals(0.2f, brightness(activity), 0.001f);
        assertEquals(color(activity, R.color.background), background(activity, R.id.content_main));
        systemBrightness(resolver, 204);
        // Live following once night mode is off: 204/255 = 0.8.
        assertEquals(0.8f, brightness(activity), 0.001f);

        // night mode lasts while the app runs: a new start shows the switch off
        tap(activity, "night_mode");
        activity = start();
        drawer(activity, R.id.settings);
        assertFalse(((SwitchPreference) settings(activity).findPreference("night_mode")).isChecked());
    }

    @Test
    public void choosingPolishKeepsItAndRestartsTheAppInPolish() {
        // Entry 1 of the language list is expected to be Polish.
        MainActivity activity = choose("language", 1);
        // The driver's controller now holds a new activity, so the pick recreated the activity
        // rather than updating it in place.
        MainActivity restarted = controller.get();
        assertNotSame(activity, restarted);
        assertEquals("pl", restarted.getResources().getConfiguration().locale.getLanguage());
        // The recreated activity comes up on home, not back in settings.
        assertNull(restarted.getFragmentManager().findFragmentByTag("settings"));
        assertTrue(home(restarted).contains("|Książeczka żeglarska|"));
        // Pause and resume must not undo a chosen language, unlike a locale set directly
        // (ShellTest sees that come back as English on resume).
        controller.pause().resume();
        assertEquals("pl", restarted.getResources().getConfiguration().locale.getLanguage());
        // A fresh start reads the stored choice.
        MainActivity again = start();
        assertEquals("pl", again.getResources().getConfiguration().locale.getLanguage());
        drawer(again, R.id.nav_gallery);
        NotesTest.open(again.findViewById(R.id.fab));
        assertTrue(texts(again.findViewById(R.id.new_certificate_window)).contains("|Przypomnij|"));

        // Entry 0 switches back, and home shows the English text again.
        choose("language", 0);
        assertTrue(home(controller.get()).contains("|Seaman's book|"));
    }

    /** The texts of the home window. */
    private static String home(MainActivity activity) {
        // Home is the flipper's first child; the checks match whole texts between bars.
        return texts(((android.view.ViewGroup) activity.findViewById(R.id.viewflipper)).getChildAt(0));
    }

    @Test
    public void reminderSoundChoiceIsKeptForTheReminders() {
        MainActivity activity = choose("noti_sound", 2);
        // The third entry (index 2) is kept as the string "3".
        assertEquals("3", AppHelper.getNotiSound(activity));
    }

    private static SettingsFragment settings(MainActivity activity) {
        // Null while settings is closed, so settings and tap need drawer(activity, R.id.settings)
        // first.
        return (SettingsFragment) activity.getFragmentManager().findFragmentByTag("settings");
    }

    /** Taps the preference's row in the settings list. */
    private static void tap(MainActivity activity, String key) {
        SettingsFragment settings = settings(activity);
        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        // The row position is the preference's order, which only matches if the list shows the
        // preferences in order with no extra rows. A null view still reaches the list's item click
        // listener.
        list.performItemClick(null, settings.findPreference(key).getOrder(), 0);
        idle();
    }

    /** Starts, opens settings, taps the list preference and picks an entry in its dialog. */
    private static MainActivity choose(String key, int entry) {
        MainActivity activity = start();
        drawer(activity, R.id.settings);
        // Tapping a list preference opens its dialog, so the latest dialog shown is that list, and
        // entry is the position picked in it.
        tap(activity, key);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, entry, 0);
        idle();
        return activity;
    }

    private static float brightness(MainActivity activity) {
        // The window's own override, from 0 to 1, not the system setting.
        return activity.getWindow().getAttributes().screenBrightness;
    }

    private static void systemBrightness(ContentResolver resolver, int value) {
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, value);
        // Writing the setting alone reaches no observer; the change notice on the brightness URI
        // is what the activity's watcher hears.
        resolver.notifyChange(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), null);
        idle();
    }

    private static int background(MainActivity activity, int view) {
        // The cast holds only while the view's background is a plain colour.
        return ((ColorDrawable) activity.findViewById(view).getBackground()).getColor();
    }

    private static int color(MainActivity activity, int color) {
        return activity.getResources().getColor(color);
    }
}
