/*
 * Drives the running app under Robolectric through the sea-service record book, then checks list
 * card texts, rows read back from the database, toasts, dialogs and the intents the activity
 * starts. Small helpers wrap the common gestures: opening the new-record form, filling it, tapping
 * a card or an item in its popup menu, and confirming a dialog. Each gesture is followed by
 * AppDriver's idle or idleFor before any view is read. Tests that call start() a second time check
 * what survives a fresh activity: stored records and the chosen sort position. window() reads 5 on
 * the list and 6 on the form.
 */
package doc.freelance.droid.com.dokumenty;

import static doc.freelance.droid.com.dokumenty.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The sea-service record book (window 5 list, window 6 form): add, check, preview, edit, add
 * similar, delete, sort and the text-table export of a period.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordBookTest {

    /**
     * The cast throws ClassCastException if the id belongs to a view that is not a TextView, and
     * findViewById gives null if the id is absent from the current screen.
     */
    static TextView field(MainActivity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    /** Types the three required fields and the two dates into the open form. */
    private static void fill(MainActivity activity, String ship, String type, String rank, String join, String leave) {
        // The text is set directly, bypassing any picker, so dates must already be in the
        // dd/MM/yyyy form the list shows; an empty leave date is what the list later renders as
        // "till on board".
        field(activity, R.id.book_ship_name_edit).setText(ship);
        field(activity, R.id.book_vessel_edit).setText(type);
        field(activity, R.id.book_rank_edit).setText(rank);
        field(activity, R.id.book_join_date_edit).setText(join);
        field(activity, R.id.book_leave_date_edit).setText(leave);
    }

    private static void openNewForm(MainActivity activity) {
        // Same order as tap(): click, wait for the form to appear, then closeHelp before any field
        // is touched.
        activity.findViewById(R.id.fab_record_add).performClick();
        idleFor(2000);
        closeHelp();
    }

    /**
     * Type and rank are fixed at Tanker and Master; order() depends on that, because it finds each
     * card's ship line by the ", Tanker" it contains.
     */
    private static void add(MainActivity activity, String ship, String join, String leave) {
        openNewForm(activity);
        fill(activity, ship, "Tanker", "Master", join, leave);
        toolbar(activity, R.id.action_save_toolbar);
    }

    /**
     * MENU is passed to tap() as the card's menu button; passing 0 instead means a plain tap on
     * the card.
     */
    private static final int LIST = R.id.main_recycler_view_record;
    private static final int MENU = R.id.popupMenu_button_record;

    /** Every text of the list's cards, once the list has laid out. */
    static String rows(MainActivity activity, int list) {
        // texts() joins the card texts with "|", so one record reads as "1.|Aurora, Tanker,
        // Master|From …|Sea time: …|".
        idleFor(1000);
        return texts(activity.findViewById(list));
    }

    static View card(MainActivity activity, int list, int position) {
        // getChildAt indexes the RecyclerView's laid-out child views, not adapter positions, so
        // this only matches list order while every card is attached, as with the few records these
        // tests add.
        return ((RecyclerView) activity.findViewById(list)).getChildAt(position);
    }

    /** Taps a card; or, given its menu button, taps that and then the menu item with this title. */
    static void tap(MainActivity activity, int list, int position, int menuButton, String item) {
        View card = card(activity, list, position);
        // 0 works as the "no menu" marker because generated resource ids are never 0.
        if (menuButton == 0) {
            card.performClick();
        } else {
            card.findViewById(menuButton).performClick();
            // The wait lets the popup open before popup() looks its item up by title.
            idle();
            popup(item);
        }
        idleFor(2000);
        closeHelp();
    }

    /** Counts the rows that the shown list is told were removed. */
    static int[] removals(MainActivity activity, int list) {
        // A one-element array lets the anonymous observer change the count, because a captured
        // local must be effectively final; the caller keeps the same array and reads it after
        // acting.
        final int[] count = {0};
        ((RecyclerView) activity.findViewById(list)).getAdapter().registerAdapterDataObserver(
                new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onItemRangeRemoved(int start, int rows) {
                        // Adds the size of each removed range, so a single removal of three rows
                        // adds 3; the observer stays registered, so every later removal on this
                        // adapter is counted too.
                        count[0] += rows;
                    }
                });
        return count;
    }

    /** The green "Yes" of the app's confirmation. */
    static void confirmYes() {
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets work posted by the button click run before the caller reads the list or the
        // database.
        idle();
    }

    static void ok(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static List<SeaRecord> stored(MainActivity activity) {
        // Reads the records through DatabaseHelper.getSeaRecords, so assertions see what was
        // stored, not just what the list shows.
        return AppDriver.stored(activity, DatabaseHelper::getSeaRecords);
    }

    private static boolean redMarked(MainActivity activity, int id) {
        android.graphics.drawable.Drawable background = activity.findViewById(id).getBackground();
        // A view with no background counts as unmarked; only a background created from
        // red_rectangle counts as marked.
        return background != null && shadowOf(background).getCreatedFromResId() == R.drawable.red_rectangle;
    }

    @Test
    public void addedRecordIsListedWithItsSeaTimeAndKeepsPowerAndTonnageUnits() {
        MainActivity activity = start();
        // This button opens the record list, window 5, as the next assertion checks.
        activity.findViewById(R.id.imageButton2).performClick();
        idleFor(2000);
        closeHelp();
        assertEquals(5, window(activity));
        openNewForm(activity);
        assertEquals(6, window(activity));
        // A new form's join date defaults to today, formatted the same way as the expected string.
        assertEquals(AppHelper.formatDefaultDate(new Date()), field(activity, R.id.book_join_date_edit).getText().toString());
        assertEquals("", field(activity, R.id.book_leave_date_edit).getText().toString());

        fill(activity, "Aurora", "Tanker", "Master", "01/03/2020", "");
        // The month argument is zero-based, as in Calendar: 2 is March, giving "10/03/2020".
        pickDate(activity.findViewById(R.id.book_leave_date_edit), 2020, 2, 10);
        assertEquals("10/03/2020", field(activity, R.id.book_leave_date_edit).getText().toString());
        // From 01/03 to 10/03 counts both end days: 10 days. The value starts with a space.
        assertEquals(" 10 days", field(activity, R.id.book_sea_time).getText().toString());
        field(activity, R.id.book_power_engine_edit).setText("1200");
        ((Spinner) activity.findViewById(R.id.book_hp_kw_spinner)).setSelection(0);
        // Position 0 of both unit spinners is read back below as "HP" and "DWT".
        field(activity, R.id.book_dwt_grt_edit).setText("5000");
        ((Spinner) activity.findViewById(R.id.book_dwt_grt_edit_spinner)).setSelection(0);
        toolbar(activity, R.id.action_save_toolbar);
        assertEquals(5, window(activity));
        assertEquals("1.|Aurora, Tanker, Master|From 01/03/2020, till 10/03/2020|Sea time:  10 days|", rows(activity, LIST));

        // A new start reads the record back from the database: 1200 hp and 5000 dwt.
        activity = start();
        drawer(activity, R.id.nav_slideshow);
        // A plain tap on the first card opens it in the form; the checks below read the values the
        // fresh activity loaded.
        tap(activity, LIST, 0, 0, null);
        assertEquals("1200", field(activity, R.id.book_power_engine_edit).getText().toString());
        assertEquals(0, ((Spinner) activity.findViewById(R.id.book_hp_kw_spinner)).getSelectedItemPosition());
        assertEquals("5000", field(activity, R.id.book_dwt_grt_edit).getText().toString());
        assertEquals(0, ((Spinner) activity.findViewById(R.id.book_dwt_grt_edit_spinner)).getSelectedItemPosition());
        SeaRecord row = stored(activity).get(0);
        assertEquals("1200 HP", row.powerLabel());
        assertEquals("5000 DWT", row.weightLabel());
    }

    @Test
    public void saveMarksTheFirstEmptyRequiredFieldAndCallSignTakesCapitalsAndDigitsOnly() {
        MainActivity activity = start();
        drawer(activity, R.id.nav_slideshow);
        openNewForm(activity);
        EditText sign = (EditText) activity.findViewById(R.id.book_call_sign_edit);
        // The keyboard is told it is a text field.
        android.view.inputmethod.EditorInfo keyboard = new android.view.inputmethod.EditorInfo();
        // Lets the field fill the EditorInfo the way a keyboard would request it.
        sign.onCreateInputConnection(keyboard);
        assertEquals(android.text.InputType.TYPE_CLASS_TEXT, keyboard.inputType & android.text.InputType.TYPE_MASK_CLASS);
        sign.setText("AB12");
        // A rejected character raises a toast and leaves the text unchanged, as the check after
        // the lowercase "c" shows.
        sign.append("-7");
        assertEquals("Use letters and digits only", toast());
        sign.append("c");
        assertEquals("Use capital letters only", toast());
        assertEquals("AB12", sign.getText().toString());

        int[] required = {R.id.book_ship_name_edit, R.id.book_vessel_edit, R.id.book_rank_edit};
        // Pass i saves with only the fields before i filled, so only field i must be marked red.
        // For i = 1: ship name is "x", vessel type is red, rank is not.
        for (int i = 0; i < required.length; i++) {
            toolbar(activity, R.id.action_save_toolbar);
            assertEquals(6, window(activity));
            assertEquals("Fill in the required field", toast());
            for (int j = 0; j < required.length; j++) {
                assertEquals(j == i, redMarked(activity, required[j]));
            }
            // Filling the marked field moves the next pass on to the following required field.
            field(activity, required[i]).setText("x");
        }
        // No date check: a leave date before the join date saves with 0 days at sea.
        field(activity, R.id.book_join_date_edit).setText("10/03/2020");
        field(activity, R.id.book_leave_date_edit).setText("01/03/2020");
        toolbar(activity, R.id.action_save_toolbar);
        assertEquals(5, window(activity));
        // The reversed dates give 0 days, matching daysBetween, which returns 0 when the end is
        // before the start.
        assertTrue(rows(activity, LIST).endsWith("Sea time:  0 days|"));
        assertEquals("AB12", stored(activity).get(0).getSign());
    }

    @Test
    public void previewIsReadOnlyAndEditUpdatesTheSameRecord() {
        MainActivity activity = start();
        drawer(activity, R.id.nav_slideshow);
        add(activity, "Aurora", "01/03/2020", "");
        tap(activity, LIST, 0, 0, null);
        assertEquals(6, window(activity));
        // A tapped card opens a read-only preview with its fields disabled, and the toolbar offers
        // Edit.
        assertFalse(activity.findViewById(R.id.book_ship_name_edit).isEnabled());
        assertFalse(activity.findViewById(R.id.book_join_date_edit).isEnabled());
        assertTrue(actionVisible(activity, R.id.action_edit));

        toolbar(activity, R.id.action_edit);
        assertTrue(activity.findViewById(R.id.book_ship_name_edit).isEnabled());
        field(activity, R.id.book_rank_edit).setText("Cook");
        field(activity, R.id.book_leave_date_edit).setText("10/03/2020");
        toolbar(activity, R.id.action_save_toolbar);
        // "Changes saved" marks an update; a single stored row confirms no second record was
        // inserted.
        assertEquals("Changes saved", toast());
        assertEquals("1.|Aurora, Tanker, Cook|From 01/03/2020, till 10/03/2020|Sea time:  10 days|", rows(activity, LIST));
        List<SeaRecord> rows = stored(activity);
        assertEquals(1, rows.size());
        assertEquals("Cook", rows.get(0).getRank());

        // The card menu's Edit opens the form already editable, without the preview step.
        tap(activity, LIST, 0, MENU, "Edit");
        assertEquals(6, window(activity));
        assertTrue(activity.findViewById(R.id.book_rank_edit).isEnabled());
        assertEquals("Cook", field(activity, R.id.book_rank_edit).getText().toString());
    }

    @Test
    public void addSimilarCopiesTheShipFromTodayAndDeleteRemovesTheRow() {
        MainActivity activity = start();
        drawer(activity, R.id.nav_slideshow);
        add(activity, "Aurora", "01/03/2020", "10/03/2020");
        // "Add similar" copies the ship but restarts the dates: join today, leave empty.
        tap(activity, LIST, 0, MENU, "Add similar");
        assertTrue(activity.findViewById(R.id.book_ship_name_edit).isEnabled());
        assertEquals("Aurora", field(activity, R.id.book_ship_name_edit).getText().toString());
        assertEquals(AppHelper.formatDefaultDate(new Date()), field(activity, R.id.book_join_date_edit).getText().toString());
        assertEquals("", field(activity, R.id.book_leave_date_edit).getText().toString());
        toolbar(activity, R.id.action_save_toolbar);
        // A record joined today and still on board counts today itself: 1 day.
        assertTrue(rows(activity, LIST).contains("till on board|Sea time:  1 day|"));

        // Add similar from the preview toolbar also creates a new record when saved unchanged:
        // three in all.
        tap(activity, LIST, 1, 0, null);
        toolbar(activity, R.id.action_add_similar);
        toolbar(activity, R.id.action_save_toolbar);
        assertEquals(3, stored(activity).size());

        // Deleting needs the confirmation; afterwards the database and the adapter both hold two
        // records.
        tap(activity, LIST, 0, MENU, "Delete");
        confirmYes();
        assertEquals(2, stored(activity).size());
        assertEquals(2, ((RecyclerView) activity.findViewById(LIST)).getAdapter().getItemCount());

        tap(activity, LIST, 0, 0, null);
        // Removing from the preview also returns to the list, window 5.
        toolbar(activity, R.id.action_remove);
        confirmYes();
        assertEquals(5, window(activity));
        assertEquals(1, stored(activity).size());
        assertTrue(rows(activity, LIST).startsWith("1.|"));
    }

    @Test
    public void sortSpinnerOrdersTheListAndIsRemembered() {
        MainActivity activity = start();
        drawer(activity, R.id.nav_slideshow);
        add(activity, "Zeta", "01/03/2021", "10/03/2021");
        add(activity, "Alpha", "01/03/2020", "10/03/2020");
        add(activity, "Mira", "01/03/2019", "10/03/2019");
        // The default order follows ship name: Alpha, Mira, Zeta.
        assertEquals("AMZ", order(activity));
        Spinner sort = (Spinner) activity.findViewById(R.id.sort_spinner_record);
        // Position 1 gives Mira, Alpha, Zeta, which matches join dates ascending (2019, 2020,
        // 2021); position 2 below matches them descending.
        sort.setSelection(1);
        assertEquals("MAZ", order(activity));
        sort.setSelection(2);
        assertEquals("ZAM", order(activity));
        // Removing from the preview tells the list shown after a sort.
        int[] removed = removals(activity, LIST);
        // In ZAM order position 1 is Alpha, so the result is ZM.
        tap(activity, LIST, 1, 0, null);
        toolbar(activity, R.id.action_remove);
        confirmYes();
        assertEquals(1, removed[0]);
        assertEquals("ZM", order(activity));
        // Alpha is added back so the fresh start is checked against the full ZAM order.
        add(activity, "Alpha", "01/03/2020", "10/03/2020");

        activity = start();
        drawer(activity, R.id.nav_slideshow);
        // The sort position chosen before the restart is restored on the new activity.
        assertEquals(2, ((Spinner) activity.findViewById(R.id.sort_spinner_record)).getSelectedItemPosition());
        assertEquals("ZAM", order(activity));
    }

    /** First letters of the ship names, in list order. */
    private static String order(MainActivity activity) {
        StringBuilder sb = new StringBuilder();
        // split takes a regex, where a bare | would mean alternation, so it is escaped.
        for (String part : rows(activity, LIST).split("\\|")) {
            // Only each card's ship line contains ", Tanker"; its first character stands for the
            // ship, so the names used here must start with different letters.
            if (part.contains(", Tanker")) {
                sb.append(part.charAt(0));
            }
        }
        return sb.toString();
    }

    @Test
    public void exportWritesTheRecordsOfThePeriodAsATextTableAndSharesTheFile() throws Exception {
        // A table with no rows renders as an empty string.
        assertEquals("", new TextTable().toString());
        MainActivity activity = start();
        drawer(activity, R.id.nav_slideshow);
        add(activity, "Zeta", "01/03/2020", "10/03/2020");
        // Alpha has no leave date, so it is on board up to today.
        add(activity, "Alpha", "05/01/2021", "");

        // Both dates default to today: only the record still on board overlaps.
        String table = export(activity, null);
        assertTrue(table.contains("Alpha"));
        assertFalse(table.contains("Zeta"));

        // A period starting on Zeta's leave day keeps both, newest first and numbered downward.
        table = export(activity, new int[]{2020, 2, 10});
        // Rows end in CRLF. split drops a trailing empty piece, so four lines are a header, a rule
        // and two records.
        String[] lines = table.split("\r\n");
        assertEquals(4, lines.length);
        assertTrue(lines[0].startsWith("No"));
        assertTrue(lines[1].matches("-+"));
        // The dash rule is two characters shorter than the header line.
        assertEquals(lines[0].length() - 2, lines[1].length());
        assertTrue(lines[2].startsWith("2    Alpha"));
        assertTrue(lines[3].startsWith("1    Zeta"));
        // Each row lists join date, leave date, rank and sea time in padded columns.
        assertTrue(lines[3].contains("01/03/2020  10/03/2020  Master   10 days"));

        Dialog share = openShare(activity);
        ((Button) share.findViewById(R.id.dialog_share_date_from)).setText("01/01/2019");
        ((Button) share.findViewById(R.id.dialog_share_date_till)).setText("31/12/2019");
        // Clears the chooser left by the earlier exports, so the null check below only sees what
        // this OK starts.
        shadowOf(activity).clearNextStartedActivities();
        ok(share);
        assertEquals("No records in the selected period", toast());
        // With no record in 2019, nothing is shared; only a toast is shown.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static Dialog openShare(MainActivity activity) {
        toolbar(activity, R.id.action_share_sea_service);
        return dialog();
    }

    /** Exports with the given start date picked in the date picker (or the default), returns the file's text. */
    private static String export(MainActivity activity, int[] from) throws Exception {
        Dialog share = openShare(activity);
        String today = AppHelper.formatDefaultDate(new Date());
        // The dialog's start date defaults to today.
        assertEquals(today, ((Button) share.findViewById(R.id.dialog_share_date_from)).getText().toString());
        if (from != null) {
            // from holds {year, zero-based month, day}, as pickDate expects.
            pickDate(share.findViewById(R.id.dialog_share_date_from), from[0], from[1], from[2]);
        }
        // The start date is read after picking, because the subject must repeat it.
        String fromText = ((Button) share.findViewById(R.id.dialog_share_date_from)).getText().toString();
        ok(share);
        // The share goes through a chooser that wraps an ACTION_SEND intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Sea service from " + fromText + " till " + today, send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The exported file is found from the path of the EXTRA_STREAM URI.
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(file.getName().startsWith("SeamansBook_"));
        // The file's bytes are decoded as UTF-8 and returned for the callers' column checks.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void seaTimeCountsBothEndDaysAndRunsToTodayWhileOnBoard() {
        // Both end days count: 1, 2 and 3 March make 3, and the same day gives 1.
        assertEquals(3, SeaRecordsListAdapter.daysBetween("01/03/2020", "03/03/2020"));
        assertEquals(1, SeaRecordsListAdapter.daysBetween("01/03/2020", "01/03/2020"));
        // 2020 is a leap year: 28 and 29 February give 2, and the whole year gives 366.
        assertEquals(2, SeaRecordsListAdapter.daysBetween("28/02/2020", "29/02/2020"));
        assertEquals(366, SeaRecordsListAdapter.daysBetween("01/01/2020", "31/12/2020"));
        // An end before the start gives 0, and so does a null start.
        assertEquals(0, SeaRecordsListAdapter.daysBetween("02/03/2020", "01/03/2020"));
        assertEquals(0, SeaRecordsListAdapter.daysBetween(null, "01/03/2020"));
        Calendar twoDaysAgo = Calendar.getInstance();
        twoDaysAgo.add(Calendar.DATE, -2);
        // An empty leave date counts up to today: two days ago, yesterday and today make 3.
        assertEquals(3, SeaRecordsListAdapter.daysBetween(AppHelper.formatDefaultDate(twoDaysAgo.getTime()), ""));
        TimeZone zone = TimeZone.getDefault();
        // Switching the default time zone puts a daylight-saving change inside the range.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Warsaw"));
        try {
            // Clocks go forward on 29/03/2020 there: that 23-hour day still counts.
            assertEquals(31, SeaRecordsListAdapter.daysBetween("01/03/2020", "31/03/2020"));
        } finally {
            // The previous zone is restored in finally, so later tests run in their usual zone
            // even if the assertion fails.
            TimeZone.setDefault(zone);
        }
    }
}
