/*
 * Robolectric tests of the behaviour around the windows: the storage request at launch and its
 * rationale, the confirm dialog when an edited document form is left by the drawer or by Back, the
 * two-Back exit, lifecycle effects, help overlay images, the about and terms pages, and the rate
 * popup. Tests act through the shared driver and inspect state through Robolectric shadows.
 * newDocument supplies a form with a typed name, and ratePopup finds the popup by its Later
 * button. Rate timing is tested by rewriting the first launch date through AppHelper, in steps of
 * DAY.
 */
package doc.freelance.droid.com.dokumenty;

import static doc.freelance.droid.com.dokumenty.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Locale;

/**
 * The shell around the windows: the storage prompt at start, leaving a form being edited, the
 * Back key, leaving the app, the activity's lifecycle, and the help, about, terms and rate pages.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /**
     * One day in milliseconds, 86,400,000; the 24L keeps the product in long.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void storageIsAskedAtStartAndARefusalIsExplainedWithoutStartingTheTrial() {
        MainActivity activity = launch(launcher());
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Request code 11 is the same code StartExample passes back to onRequestPermissionsResult.
        assertEquals(11, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);

        // Read granted but write refused: one refusal is enough to bring the rationale.
        answerPrompt(activity, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        AlertDialog rationale = (AlertDialog) dialog();
        assertEquals(activity.getString(R.string.dialog_request_permission_rationale), message(rationale));
        // The rationale can only be acknowledged: the negative button is gone, and touching
        // outside doesn't cancel it.
        assertEquals(View.GONE, rationale.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(rationale).isCancelableOnTouchOutside());
        // The .cache.dat file in the certificate directory marks the trial's start; a refusal must
        // not create it.
        assertFalse(new File(PhotoTaker.certificateDirectory + ".cache.dat").exists());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(rationale.isShowing());

        // the next start asks again; granted, the trial starts
        start();
        // The marker file appears only once storage is granted.
        assertTrue(new File(PhotoTaker.certificateDirectory + ".cache.dat").exists());
    }

    @Test
    public void leavingAFormBeingEditedThroughTheDrawerAsksFirst() {
        MainActivity activity = newDocument("Passport");
        drawer(activity, R.id.nav_notes);
        AlertDialog ask = (AlertDialog) dialog();
        assertEquals(activity.getString(R.string.dialog_message_changes2), message(ask));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // No
        idle();
        // Choosing No keeps the form open, at window 2, with its typed name.
        assertEquals(2, window(activity));
        assertEquals("Passport", ((EditText) activity.findViewById(R.id.cert_name_edit)).getText().toString());

        drawer(activity, R.id.nav_notes);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // Yes
        // Help comes between 1.0 and 1.6 s after a window opens (see the help test), so 2000 ms
        // lets it show before closeHelp shuts it.
        idleFor(2000);
        closeHelp();
        // Notes is window 11, as in StartTest's drawer table.
        assertEquals(11, window(activity));
    }

    @Test
    public void backClosesTheDrawerFirstThenAsksBeforeDroppingTheFormThenGoesHome() {
        MainActivity activity = newDocument("Passport");
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is fully open before Back.
        drawer.openDrawer(Gravity.START, false);
        activity.onBackPressed();
        // Ten steps of 100 ms give the closing slide a second to finish.
        for (int frame = 0; frame < 10; frame++) {
            idleFor(100);
            drawer.computeScroll(); // Robolectric draws no frames: one frame of the drawer's slide
        }
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertEquals(2, window(activity));
        // The first Back only closed the drawer: still window 2 and no dialog.
        assertNull(dialog());

        activity.onBackPressed();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // No
        idle();
        assertEquals(2, window(activity));
        activity.onBackPressed();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // Yes
        idleFor(2000);
        closeHelp();
        // Yes drops the form and returns to window 1, the list it came from.
        assertEquals(1, window(activity));
        activity.onBackPressed();
        idle();
        // From the list, Back goes home to window 0.
        assertEquals(0, window(activity));
    }

    @Test
    public void twoBacksOnHomeWithinThreeSecondsSendTheAppToTheBackground() {
        MainActivity activity = start();
        activity.onBackPressed();
        // The first Back on home only shows the exit toast.
        assertEquals(activity.getString(R.string.exit), toast());
        assertFalse(shadowOf(activity).isTaskMovedToBack());

        // 3100 ms is past the three seconds, so this Back counts as a first one again; the toast
        // record is reset so the check reads the new toast.
        idleFor(3100);
        ShadowToast.reset();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exit), toast());
        assertFalse(shadowOf(activity).isTaskMovedToBack());

        // 1000 ms later is inside the three seconds: the task goes to the background but the
        // activity is not finished.
        idleFor(1000);
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void resumeForcesEnglishStopKeepsTheAdCounterAndDestroyDropsTheBrightnessWatch() {
        MainActivity activity = start();
        drawer(activity, R.id.nav_gallery);
        // The start shows home once and the drawer's home item shows it again, so the counter read
        // at stop is 2; -1 would mean the key was never written.
        drawer(activity, R.id.nav_home);
        Resources resources = activity.getBaseContext().getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.locale = new Locale("de");
        // The base context's resources are switched to German directly, outside any settings
        // choice.
        resources.updateConfiguration(config, resources.getDisplayMetrics());

        controller.pause().stop();
        assertEquals(2, activity.getSharedPreferences("MyPrefsFile", 0).getInt("home_opening_counter", -1));
        controller.restart().resume();
        // Resume puts the locale back to English.
        assertEquals("en", resources.getConfiguration().locale.getLanguage());

        Uri brightness = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        // Exactly one observer watches brightness while the activity lives; destroy must remove
        // it.
        assertEquals(1, shadowOf(activity.getContentResolver()).getContentObservers(brightness).size());
        controller.pause().stop().destroy();
        assertEquals(0, shadowOf(activity.getContentResolver()).getContentObservers(brightness).size());
    }

    @Test
    public void helpComesOnEnteringAListAndTheToolbarShowsTheHelpOfTheWindowShown() throws Exception {
        MainActivity activity = start();
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_gallery));
        idleFor(1000);
        // At 1000 ms the help overlay is not up yet; by 1600 ms it is.
        assertFalse(MainActivity.helpDialog.isShowing());
        idleFor(600);
        assertHelp("help_certificate");
        // Tapping the help image closes the overlay.
        MainActivity.helpDialog.findViewById(R.id.helpImage).performClick();
        assertFalse(MainActivity.helpDialog.isShowing());

        activity.findViewById(R.id.fab).performClick();
        idleFor(2000);
        closeHelp();
        // The toolbar's info action shows the help of the add window now shown, not the list's.
        activity.onOptionsItemSelected(action(activity, R.id.action_info_toolbar));
        assertHelp("help_certificate_add");
    }

    @Test
    public void aboutAndTermsPagesShowTheirTexts() {
        MainActivity activity = start();
        drawer(activity, R.id.nav_info);
        WebView about = (WebView) activity.findViewById(R.id.info_body);
        // The page is loaded as data with a base URL, and that data is exactly the string
        // resource.
        assertEquals(activity.getString(R.string.info_about_body), shadowOf(about).getLastLoadDataWithBaseURL().data);
        assertTrue(about.getSettings().getJavaScriptEnabled());
        // Titles are the app name, " - ", then the page's title string.
        assertEquals("Dokumenty - " + activity.getString(R.string.info_about), title(activity));

        drawer(activity, R.id.nav_terms);
        WebView terms = (WebView) activity.findViewById(R.id.terms_body);
        assertEquals(activity.getString(R.string.terms_body), shadowOf(terms).getLastLoadDataWithBaseURL().data);
        assertEquals("Dokumenty - " + activity.getString(R.string.terms_title), title(activity));
    }

    @Test
    public void ratePopupComesAMonthAfterTheFirstStartAndItsButtonsAnswerIt() {
        MainActivity activity = launch(launcher());
        assertNull(ratePopup());
        // The first launch stores the current time (within a minute) as the first launch date, and
        // no popup comes.
        assertTrue(Math.abs(AppHelper.getFirstLaunchDate(activity) - System.currentTimeMillis()) < 60000);

        // Later: asks again nine days on
        AppHelper.setFirstLaunchDate(activity, System.currentTimeMillis() - 31 * DAY);
        // With the first launch date 31 days back, this launch shows the popup.
        activity = launch(launcher());
        ratePopup().findViewById(R.id.dialogLaterButton).performClick();
        assertNull(ratePopup());
        // Later rewrites the first launch date to about 21 days before now (within a minute), so
        // the next launch shows no popup.
        long later = System.currentTimeMillis() - 21 * DAY - AppHelper.getFirstLaunchDate(activity);
        assertTrue(later >= 0 && later < 60000);
        launch(launcher());
        assertNull(ratePopup());

        // Rate: the store opens on the app's page, and the popup never comes again
        AppHelper.setFirstLaunchDate(activity, System.currentTimeMillis() - 31 * DAY);
        activity = launch(launcher());
        ratePopup().findViewById(R.id.dialogOkButton).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store is opened with a market URI built from the app's package name.
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        // Rating stores -2 as the first launch date, which keeps the popup away.
        assertEquals(-2L, AppHelper.getFirstLaunchDate(activity));

        // Cancel: never again either
        AppHelper.setFirstLaunchDate(activity, System.currentTimeMillis() - 31 * DAY);
        activity = launch(launcher());
        ratePopup().findViewById(R.id.dialogCancelButton).performClick();
        // Cancel stores the same -2 as rating does.
        assertEquals(-2L, AppHelper.getFirstLaunchDate(activity));
        launch(launcher());
        assertNull(ratePopup());
    }

    private static Intent launcher() {
        // The same intent the home screen's launcher sends.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * Opens the certificate list, taps the fab for the add form, waits out and closes its help,
     * then types the name; the tests expect the form at window 2.
     */
    private static MainActivity newDocument(String name) {
        MainActivity activity = start();
        drawer(activity, R.id.nav_gallery);
        activity.findViewById(R.id.fab).performClick();
        idleFor(2000);
        closeHelp();
        ((EditText) activity.findViewById(R.id.cert_name_edit)).setText(name);
        return activity;
    }

    /** The help overlay shows the named image (Picasso loads it in a thread of its own). */
    private static void assertHelp(String image) throws InterruptedException {
        assertTrue(MainActivity.helpDialog.isShowing());
        ImageView view = (ImageView) MainActivity.helpDialog.findViewById(R.id.helpImage);
        // Picasso delivers off the main thread, so this polls up to 100 times every 20 ms, about 2
        // s, idling the main looper each time. The bitmap shadow's description names the drawable.
        // The trailing space stops "help_certificate" from matching "help_certificate_add".
        String shown = "";
        for (int i = 0; i < 100 && !shown.contains("drawable/" + image + " "); i++) {
            Thread.sleep(20);
            idle();
            if (view.getDrawable() instanceof BitmapDrawable) {
                shown = shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getDescription();
            }
        }
        assertTrue(shown, shown.contains("drawable/" + image + " "));
    }

    private static String message(Dialog dialog) {
        // The standard message view of the alert dialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The rate popup, if showing; the dialogs seen so far are forgotten. */
    private static Dialog ratePopup() {
        Dialog popup = null;
        // Keeps the last showing dialog that has a Later button.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown.findViewById(R.id.dialogLaterButton) != null) {
                popup = shown;
            }
        }
        // Dialogs are closed only when no popup was found, so a found popup stays up for its
        // buttons to be tapped.
        if (popup == null) {
            closeDialogs();
        }
        return popup;
    }
}
