package doc.freelance.droid.com.dokumenty;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Does the host's and the user's part for tests: starts the app as the launcher does, answers the
 * system's prompts, taps drawer items, toolbar actions and dialog buttons, and reads the screen.
 * Robolectric keeps static fields between tests, so start() first clears the app's singletons.
 */
public final class AppDriver {

    public static ActivityController<MainActivity> controller;

    private AppDriver() {
    }

    public static MainActivity start() {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Launches with the given intent and grants storage at the system's prompt. */
    public static MainActivity start(Intent intent) {
        resetStatics();
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(activity.getApplication()).grantPermissions(storage);
        activity.onRequestPermissionsResult(11, storage,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idleFor(2000);
        closeDialogs();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps a drawer item; pending help overlays are let run and closed. */
    public static void drawer(MainActivity activity, int itemId) {
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(itemId));
        idleFor(2000);
        closeHelp();
    }

    public static MenuItem action(MainActivity activity, int itemId) {
        activity.invalidateOptionsMenu();
        idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(itemId);
    }

    public static boolean actionVisible(MainActivity activity, int itemId) {
        return action(activity, itemId).isVisible();
    }

    /** Taps a toolbar action, which must be visible. */
    public static void toolbar(MainActivity activity, int itemId) {
        MenuItem item = action(activity, itemId);
        if (!item.isVisible()) {
            throw new AssertionError("toolbar action not shown: " + activity.getResources().getResourceEntryName(itemId));
        }
        activity.onOptionsItemSelected(item);
        idleFor(2000);
        closeHelp();
    }

    public static int window(MainActivity activity) {
        return ((ViewFlipper) activity.findViewById(R.id.viewflipper)).getDisplayedChild();
    }

    public static String title(MainActivity activity) {
        return String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The dialog shown last, if it is still showing and is not a help overlay. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && !(dialog instanceof FullScreenDialog) ? dialog : null;
    }

    /** Every text the view shows, in order. */
    public static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    public static void closeHelp() {
        if (MainActivity.helpDialog != null && MainActivity.helpDialog.isShowing()) {
            MainActivity.helpDialog.dismiss();
        }
    }

    public static void closeDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        ShadowDialog.reset();
        idle();
    }

    private static void resetStatics() {
        // The photo folder is a static final path, fixed by the first test; each test empties it.
        delete(new File(PhotoTaker.certificateDirectory));
        try {
            set(DocumentManager.class, "instance", null);
            set(doc.freelance.droid.com.dokumenty.statistics.StatisticsManager.class, "instance", null);
            set(doc.freelance.droid.com.dokumenty.contacts.ContactRepository.class, "instance", null);
            set(doc.freelance.droid.com.dokumenty.contacts.ContactRepository.class, "database", null);
            java.lang.reflect.Constructor<?> contacts =
                    doc.freelance.droid.com.dokumenty.contacts.ContactsManager.class.getDeclaredConstructor();
            contacts.setAccessible(true);
            doc.freelance.droid.com.dokumenty.contacts.ContactsManager.instance =
                    (doc.freelance.droid.com.dokumenty.contacts.ContactsManager) contacts.newInstance();
            setFirstConstant(DocumentListAdapter.class, "mSelectionMode");
            setFirstConstant(doc.freelance.droid.com.dokumenty.appraisal.AppraisalListAdapter.class, "mode");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        doc.freelance.droid.com.dokumenty.contacts.ContactsManager.mode =
                doc.freelance.droid.com.dokumenty.contacts.ContactsManager.ContactMode.LIST;
        MainActivity.contactsMode = false;
        MainActivity.notifications = null;
        SettingsFragment.firstLaunch = true;
        NotesController.initialized = false;
        RecordListController.sortInitialized = false;
        DocumentListAdapter.mSelectedDocuments.clear();
        doc.freelance.droid.com.dokumenty.appraisal.AppraisalListAdapter.selectedItems.clear();
        doc.freelance.droid.com.dokumenty.RestHours.RestHoursListController.fragmentKind =
                doc.freelance.droid.com.dokumenty.RestHours.RestHoursListController.FragmentKind.NOT_FRAGMENT;
        doc.freelance.droid.com.dokumenty.RestHours.RestHoursDaysFragment.hoursChanged = false;
        AdLoader.connected = false;
        DocumentListController.scrolling = false;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Sets an enum field to its first constant (NORMAL). */
    private static void setFirstConstant(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, field.getType().getEnumConstants()[0]);
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
