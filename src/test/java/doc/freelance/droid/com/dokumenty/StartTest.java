/*
 * Robolectric tests that the app opens on home, and that each listed drawer item and home button
 * reaches its window, with Back returning home. They also check the toolbar actions shown for
 * several windows, settings and contacts as fragments, the pro and backup dialogs, and the share
 * chooser. Window numbers are the flipper's displayed child indices as read through the driver.
 */
package doc.freelance.droid.com.dokumenty;

import static doc.freelance.droid.com.dokumenty.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app starts as the launcher starts it, and every drawer item and home button opens its
 * window, fragment or dialog; Back returns home.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsOnTheHomeWindowWithItsEightSections() {
        MainActivity activity = start();
        // Home is flipper child 0, titled with the app name.
        assertEquals(0, window(activity));
        assertEquals("Dokumenty", title(activity));
        int[] buttons = {R.id.imageButton, R.id.imageButton2, R.id.imageButton3, R.id.imageButton4,
                R.id.imageButton5, R.id.imageButton6, R.id.imageButton7, R.id.imageButton8};
        for (int id : buttons) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // Home offers the info action but not save.
        assertTrue(actionVisible(activity, R.id.action_info_toolbar));
        assertFalse(actionVisible(activity, R.id.action_save_toolbar));
    }

    @Test
    public void drawerOpensEachListWindowAndBackReturnsHome() {
        MainActivity activity = start();
        // Each pair is a drawer item and the window it must show, for example nav_gallery 1 and
        // nav_notes 11. The item's resource name is the failure message, so a broken pair is
        // named.
        int[][] items = {{R.id.nav_gallery, 1}, {R.id.nav_noti, 3}, {R.id.nav_send, 4}, {R.id.nav_slideshow, 5},
                {R.id.nav_roster, 7}, {R.id.nav_info, 9}, {R.id.nav_terms, 10}, {R.id.nav_notes, 11},
                {R.id.nav_rest_hours, 13}, {R.id.nav_appraisals, 15}};
        for (int[] item : items) {
            drawer(activity, item[0]);
            assertEquals(activity.getResources().getResourceEntryName(item[0]), item[1], window(activity));
            // Back from each window goes straight home, so the next item starts from window 0.
            activity.onBackPressed();
            idle();
            assertEquals(0, window(activity));
        }
        drawer(activity, R.id.nav_gallery);
        // The home item leads back to window 0 from a list.
        drawer(activity, R.id.nav_home);
        assertEquals(0, window(activity));
    }

    @Test
    public void toolbarShowsTheActionsOfEachWindow() {
        MainActivity activity = start();
        drawer(activity, R.id.nav_gallery);
        // The certificate list shares several items but has no sea-service share; the sea-service
        // list has the reverse.
        assertTrue(actionVisible(activity, R.id.action_share_multiple));
        assertFalse(actionVisible(activity, R.id.action_share_sea_service));
        drawer(activity, R.id.nav_slideshow);
        assertTrue(actionVisible(activity, R.id.action_share_sea_service));
        assertFalse(actionVisible(activity, R.id.action_share_multiple));
        drawer(activity, R.id.nav_roster);
        assertTrue(actionVisible(activity, R.id.action_share));
        assertFalse(actionVisible(activity, R.id.action_save_toolbar));
        drawer(activity, R.id.nav_appraisals);
        assertTrue(actionVisible(activity, R.id.action_share_multiple));
        assertFalse(actionVisible(activity, R.id.action_remove));
    }

    @Test
    public void homeButtonsOpenTheirSections() {
        MainActivity activity = start();
        // imageButton7 is left out of the table because it opens contacts mode rather than a
        // flipper window.
        int[][] buttons = {{R.id.imageButton, 1}, {R.id.imageButton2, 5}, {R.id.imageButton3, 3},
                {R.id.imageButton5, 7}, {R.id.imageButton4, 13}, {R.id.imageButton6, 11}, {R.id.imageButton8, 15}};
        for (int[] button : buttons) {
            activity.findViewById(button[0]).performClick();
            // Waits out the help overlay, which is closed before the window is read.
            idleFor(2000);
            closeHelp();
            assertEquals(activity.getResources().getResourceEntryName(button[0]), button[1], window(activity));
            activity.onBackPressed();
            idle();
        }
        activity.findViewById(R.id.imageButton7).performClick();
        idleFor(2000);
        assertTrue(MainActivity.contactsMode);
    }

    @Test
    public void settingsAndContactsOpenAsFragmentsAndBackCloses() {
        MainActivity activity = start();
        drawer(activity, R.id.settings);
        assertNotNull(activity.getFragmentManager().findFragmentByTag("settings"));
        // Settings hides the whole flipper, and Back brings it back.
        assertEquals(View.GONE, activity.findViewById(R.id.viewflipper).getVisibility());
        activity.onBackPressed();
        idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("settings"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewflipper).getVisibility());

        drawer(activity, R.id.nav_contacts);
        assertTrue(MainActivity.contactsMode);
        // Contacts lives in the support fragment manager under "contact_list", while settings uses
        // the framework manager.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("contact_list"));
        activity.onBackPressed();
        idle();
        // Back leaves contacts mode and lands on home.
        assertFalse(MainActivity.contactsMode);
        assertEquals(0, window(activity));
    }

    @Test
    public void backupProAndShareOpenTheirDialogs() {
        MainActivity activity = start();
        drawer(activity, R.id.nav_pro);
        Dialog pro = dialog();
        assertNotNull(pro);
        // The pro dialog's texts include the price.
        assertTrue(texts(pro.getWindow().getDecorView()).contains("1.99 EUR"));
        // Dialogs are closed between items so each check sees the one just opened.
        closeDialogs();

        drawer(activity, R.id.nav_backup);
        Dialog backup = dialog();
        assertNotNull(backup);
        assertNotNull(backup.findViewById(R.id.backup_new));
        closeDialogs();

        drawer(activity, R.id.nav_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Share starts a chooser activity rather than showing a dialog.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    }
}
