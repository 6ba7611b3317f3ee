/*
 * Checks the trial period, the PRO purchase and the ad behaviour of MainActivity. The trial start
 * is kept in two places, a hidden file in the certificate folder and the app preferences.
 * trialFrom writes both and reads AppHelper.getTrialStatus back, so the status rules are tested by
 * moving the start. PaidStore answers unpaid until buyPro is called, and unpaid() resets it after
 * each test so a purchase can't carry over. relaunch replaces the shared controller to mimic a
 * restart, and shown() gathers the text of the open dialogs for checks here and in BackupTest.
 */
package doc.freelance.droid.com.dokumenty;

import static doc.freelance.droid.com.dokumenty.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.android.vending.billing.PaidStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The six-month trial, the store (through the app's billing helper) and the ads: the store
 * stand-in answers unpaid; only this test side makes it report the PRO item as bought.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /**
     * Milliseconds in one day, used to move the trial start.
     */
    private static final long DAY = 86400000L;

    @After
    public void unpaid() {
        PaidStore.reset();
    }

    @Test
    public void theFirstStartWithStorageGrantedStartsTheTrial() throws IOException {
        // A launcher start without storage permission has not written the trial file yet.
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertFalse(trialFile().exists());
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(activity.getApplication()).grantPermissions(storage);
        // Granting storage under request code 11 starts the trial: its message shows and the
        // file's first line holds the same start as the preferences.
        activity.onRequestPermissionsResult(11, storage,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        assertTrue(shown().contains(activity.getString(R.string.trial_message)));
        assertEquals(String.valueOf(AppHelper.getTrialDate(activity)), Files.readAllLines(trialFile().toPath()).get(0));
        // During the trial the backup entry keeps its plain title.
        assertEquals(activity.getString(R.string.backup), String.valueOf(navItem(activity, R.id.nav_backup).getTitle()));
    }

    @Test
    public void trialStatusNeedsOneStartInFileAndPreferencesAndLastsHalfAYear() throws IOException {
        MainActivity activity = start();
        long now = System.currentTimeMillis();
        // Status is 1 while the start lies 182 days back and 0 once it lies 183 days back, so the
        // trial lasts 182 full days.
        assertEquals(1, trialFrom(activity, now - 182 * DAY, now - 182 * DAY));
        assertEquals(0, trialFrom(activity, now - 183 * DAY, now - 183 * DAY));
        // File and preferences differ by one day, which gives -1.
        assertEquals(-1, trialFrom(activity, now - DAY, now - 2 * DAY));
        // A start in the future also gives -1.
        assertEquals(-1, trialFrom(activity, now + DAY, now + DAY));
        trialFile().delete();
        // Without the file the status is -1 even though the preferences still hold a start.
        assertEquals(-1, AppHelper.getTrialStatus(activity));
    }

    @Test
    public void afterHalfAYearTheTrialEndIsToldOnceAndBackupIsLocked() throws IOException {
        MainActivity activity = start();
        // 200 days back lies past the end of the trial.
        long start = System.currentTimeMillis() - 200 * DAY;
        trialFrom(activity, start, start);
        activity = relaunch();
        // After the restart the end of the trial is shown, the PRO entry appears, and the backup
        // entry turns into the paid-version prompt.
        assertTrue(shown().contains(activity.getString(R.string.trial_end)));
        closeDialogs();
        assertTrue(navItem(activity, R.id.nav_pro).isVisible());
        assertEquals(activity.getString(R.string.backup_pro), String.valueOf(navItem(activity, R.id.nav_backup).getTitle()));
        drawer(activity, R.id.nav_backup);
        assertTrue(shown().contains(activity.getString(R.string.paid_version_title)));
        closeDialogs();

        // A second restart shows no dialog, so the end is told only once.
        relaunch();
        assertEquals("", shown());
    }

    @Test
    public void theUnpaidStorePricesProAndABuyingAttemptLeavesTheAppUnpaid() {
        MainActivity activity = start();
        assertTrue(navItem(activity, R.id.nav_pro).isVisible());
        drawer(activity, R.id.nav_pro);
        // The price the store reports is put into the paid-version text.
        assertTrue(shown().contains(activity.getString(R.string.paid_version_info, "1.99 EUR")));
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("", shown());
        assertFalse(activity.isFullVersion());
        assertFalse(AppHelper.isPremium(activity));
        assertTrue(navItem(activity, R.id.nav_pro).isVisible());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());

        // A purchases-updated broadcast while unpaid changes nothing.
        activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        idle();
        assertFalse(activity.isFullVersion());
        assertTrue(navItem(activity, R.id.nav_pro).isVisible());
    }

    @Test
    public void aPurchaseTheStoreReportsHidesTheAdsAndTheProItem() {
        MainActivity activity = start();
        // Once the store reports PRO as bought, the broadcast makes the app full: all five ad
        // views hide and the PRO entry goes.
        PaidStore.buyPro();
        activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        idle();
        assertTrue(activity.isFullVersion());
        assertTrue(AppHelper.isPremium(activity));
        for (int ad : new int[]{R.id.adView, R.id.adViewDocument, R.id.adViewRecordBook, R.id.adViewRoster, R.id.adViewNotes}) {
            assertEquals(View.GONE, activity.findViewById(ad).getVisibility());
        }
        assertFalse(navItem(activity, R.id.nav_pro).isVisible());
        drawer(activity, R.id.nav_gallery);
        assertEquals(View.GONE, activity.findViewById(R.id.adViewDocument).getVisibility());
    }

    @Test
    public void unpaidListsShowABannerAboveTheButtonsAndEveryEleventhVisitAnInterstitial() {
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        drawer(activity, R.id.nav_gallery);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adViewDocument).getVisibility());
        // The add button is lifted by 55 dp so the banner sits below it.
        assertEquals(AppHelper.dpToPx(55),
                ((FrameLayout.LayoutParams) activity.findViewById(R.id.fab).getLayoutParams()).bottomMargin);

        // Each visit to home counts one up; the loop stops at 10, and the eleventh visit resets
        // the counter to 0.
        for (int visit = 0; visit < 10 && activity.interstitialCounter < 10; visit++) {
            drawer(activity, R.id.nav_home);
        }
        assertEquals(10, activity.interstitialCounter);
        drawer(activity, R.id.nav_home);
        assertEquals(0, activity.interstitialCounter);
    }

    @Test
    public void onlineBannersLoadLaterAndNotWhileAListScrolls() {
        MainActivity activity = start();
        // Online while a list scrolls, no banner shows even after five seconds.
        AdLoader.connected = true;
        DocumentListController.scrolling = true;
        drawer(activity, R.id.nav_gallery);
        idleFor(5000);
        assertEquals(View.GONE, activity.findViewById(R.id.adViewDocument).getVisibility());
        DocumentListController.scrolling = false;
        drawer(activity, R.id.nav_gallery);
        // Once scrolling stops the banner still waits: it is hidden right after the visit and
        // shows only after two more seconds.
        assertEquals(View.GONE, activity.findViewById(R.id.adViewDocument).getVisibility());
        idleFor(2000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adViewDocument).getVisibility());
    }

    /** Moves the trial start in the app's own stored state, the file and the preferences. */
    private static int trialFrom(MainActivity activity, long fileStart, long prefStart) throws IOException {
        // The file holds the start and a newline, the first-line format read back in the first
        // test.
        FileWriter writer = new FileWriter(trialFile());
        writer.write(fileStart + "\n");
        writer.close();
        AppHelper.setTrialDate(activity, prefStart);
        return AppHelper.getTrialStatus(activity);
    }

    private static File trialFile() {
        return new File(PhotoTaker.certificateDirectory + ".cache.dat");
    }

    /** The user leaves the app and starts it again. */
    private static MainActivity relaunch() {
        // The old activity is fully torn down before a new one starts from the launcher intent;
        // the help overlay is closed after two seconds.
        controller.pause().stop().destroy();
        controller = org.robolectric.Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        idleFor(2000);
        closeHelp();
        return controller.get();
    }

    private static MenuItem navItem(MainActivity activity, int id) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    /** The texts of every dialog showing, help overlays aside. */
    static String shown() {
        StringBuilder sb = new StringBuilder();
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // Dialogs no longer showing and full-screen help overlays are skipped; with none left
            // the result is empty.
            if (dialog.isShowing() && !(dialog instanceof FullScreenDialog)) {
                sb.append(texts(dialog.getWindow().getDecorView()));
            }
        }
        return sb.toString();
    }
}
