package doc.freelance.droid.com.dokumenty;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowActivity;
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
        MainActivity activity = launch(intent);
        if (shadowOf(activity).getLastRequestedPermission() != null) { // none on a restart: granted before
            answerPrompt(activity, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        }
        idleFor(2000);
        closeDialogs();
        return activity;
    }

    /** Launches and leaves the system's storage prompt unanswered and the start-up dialogs open. */
    public static MainActivity launch(Intent intent) {
        resetStatics();
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * Answers the system's permission prompt shown last, one result for each permission asked, the
     * way the system does, so the activity may ask again later.
     */
    public static void answerPrompt(Activity activity, int... results) {
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        String[] asked = prompt.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        for (int i = 0; i < asked.length; i++) {
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                shadowOf(activity.getApplication()).grantPermissions(asked[i]);
            }
        }
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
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

    /** Taps a date button, sets the date in the picker it opens (month from 0) and taps OK. */
    public static void pickDate(View dateButton, int year, int month, int day) {
        dateButton.performClick();
        idle();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) dialog();
        picker.updateDate(year, month, day);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps the item with this title in the popup menu shown last (a card's menu). */
    public static void popup(String title) {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            java.util.List<?> roots = (java.util.List<?>) views.get(global.getMethod("getInstance").invoke(null));
            android.widget.ListView list = findList((View) roots.get(roots.size() - 1));
            for (int i = 0; i < list.getCount(); i++) {
                if (title.equals(String.valueOf(((MenuItem) list.getItemAtPosition(i)).getTitle()))) {
                    list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                    idle();
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        throw new AssertionError("no popup item " + title);
    }

    private static android.widget.ListView findList(View view) {
        if (view instanceof android.widget.ListView) {
            return (android.widget.ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.widget.ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** Reads what the app has stored, through its own DatabaseHelper. */
    public static <T> T stored(MainActivity activity, java.util.function.Function<DatabaseHelper, T> read) {
        DatabaseHelper database = new DatabaseHelper(activity);
        try {
            return read.apply(database);
        } finally {
            database.close();
        }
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
            set(Backup.class, "backupPath", null);
            set(MainActivity.class, "exitPressed", false);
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
        doc.freelance.droid.com.dokumenty.RestHours.RestHoursMonthFragment.dateSelecting = false;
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
