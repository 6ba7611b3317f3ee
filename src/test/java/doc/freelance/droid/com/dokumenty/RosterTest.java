/*
 * Drives the roster list (window 7) and its form (window 8) in MainActivity under Robolectric,
 * using helpers imported statically from AppDriver and RecordBookTest. Each test opens a fresh
 * activity. openNew fills in a new form and add also saves it, and the results are checked on the
 * cards, in toasts and in rows read back with DatabaseHelper.getRosters. One test changes the
 * default time zone, and restoreZone puts it back after every test.
 */
package doc.freelance.droid.com.dokumenty;

import static doc.freelance.droid.com.dokumenty.AppDriver.*;
import static doc.freelance.droid.com.dokumenty.RecordBookTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The roster (window 7 list, window 8 form): add with a type, the four save checks, preview, edit,
 * delete, the month calendar and sharing a period as text.
 */
@RunWith(RobolectricTestRunner.class)
public class RosterTest {

    private static MainActivity openRosters() {
        MainActivity activity = start();
        drawer(activity, R.id.nav_roster);
        return activity;
    }

    /** Opens a new form and types the name and dates; type is a type button id or 0 for none. */
    private static void openNew(MainActivity activity, int type, String name, String from, String till) {
        // A type of 0 presses no type button, so the save can reach the missing-type check.
        activity.findViewById(R.id.fab_roster_add).performClick();
        idleFor(2000);
        closeHelp();
        if (type != 0) {
            activity.findViewById(type).performClick();
        }
        // The name and both dates are typed straight into their fields as text, without a date
        // picker.
        field(activity, R.id.roster_name_edit).setText(name);
        field(activity, R.id.roster_from_date).setText(from);
        field(activity, R.id.roster_till_date).setText(till);
    }

    private static void add(MainActivity activity, int type, String name, String from, String till) {
        openNew(activity, type, name, from, till);
        toolbar(activity, R.id.action_save_toolbar);
    }

    /**
     * Ids passed to the shared list helpers: the roster recycler and each card's popup menu
     * button.
     */
    private static final int LIST = R.id.roster_recycler_view;
    private static final int MENU = R.id.cardview_roster_popupMenuButton;

    private static List<Roster> stored(MainActivity activity) {
        return AppDriver.stored(activity, DatabaseHelper::getRosters);
    }

    private static String day(Calendar month, int day) {
        // The clone keeps the caller's calendar unchanged. The day is set within its month and
        // formatted with the app's default date format.
        Calendar c = (Calendar) month.clone();
        c.set(Calendar.DAY_OF_MONTH, day);
        return AppHelper.formatDefaultDate(c.getTime());
    }

    /**
     * Captured when the instance is built, before the test body runs. JUnit makes a new instance
     * for each test, so restoreZone puts back the zone that test began with.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void addedRosterIsListedWithItsTypeDaysAndNote() {
        // Clocks go forward on 29/03/2020 there: that 23-hour day still counts.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Warsaw"));
        MainActivity activity = start();
        // The list is reached here through imageButton5 rather than the drawer, and window 7
        // confirms it.
        activity.findViewById(R.id.imageButton5).performClick();
        idleFor(2000);
        closeHelp();
        assertEquals(7, window(activity));
        openNew(activity, R.id.roster_course, "STCW refresher", "20/03/2020", "20/03/2020");
        assertEquals(8, window(activity));
        // pickDate takes a zero-based month, so 3 gives April, as the listed 02/04/2020 shows.
        // From 20/03 to 02/04 inclusive is 12 + 2 = 14 days, counted as calendar days.
        pickDate(activity.findViewById(R.id.roster_till_date), 2020, 3, 2);
        assertTrue(activity.findViewById(R.id.roster_course).isSelected());
        // The type buttons work as a single choice: selecting Ship deselects Course.
        activity.findViewById(R.id.roster_ship).performClick();
        assertTrue(activity.findViewById(R.id.roster_ship).isSelected());
        assertFalse(activity.findViewById(R.id.roster_course).isSelected());
        field(activity, R.id.roster_note).setText("boots");
        toolbar(activity, R.id.action_save_toolbar);

        assertEquals(7, window(activity));
        assertEquals("1. Ship: STCW refresher|20/03/2020 – 02/04/2020|Total: 14 days|", rows(activity, LIST));
        // Ended in the past: greyed, and the note icon shows.
        assertEquals(activity.getResources().getColor(R.color.borderGrey),
                field(activity, R.id.cardview_roster_title).getCurrentTextColor());
        assertEquals(View.VISIBLE, card(activity, LIST, 0).findViewById(R.id.cardview_roster_info).getVisibility());
        Roster row = stored(activity).get(0);
        assertEquals(Roster.RosterType.Ship, row.getType());
        assertEquals("boots", row.getNotes());
    }

    @Test
    public void saveChecksNameTypeDateOrderAndOverlapOfTheSameType() {
        MainActivity activity = openRosters();
        add(activity, R.id.roster_ship, "Aurora", "01/03/2020", "10/03/2020");

        // The checks run in order: empty name, no type, start after end, then overlap with a
        // roster of the same type. Each failure leaves window 8 open with nothing stored.
        openNew(activity, 0, "", "10/03/2020", "20/03/2020");
        toolbar(activity, R.id.action_save_toolbar);
        assertEquals("Fill in the required field", toast());
        field(activity, R.id.roster_name_edit).setText("Borealis");
        toolbar(activity, R.id.action_save_toolbar);
        assertEquals("Select a roster type", toast());
        activity.findViewById(R.id.roster_ship).performClick();
        field(activity, R.id.roster_from_date).setText("21/03/2020");
        toolbar(activity, R.id.action_save_toolbar);
        assertEquals("The start date is after the end date", toast());
        // Sharing the single day 10/03 with Aurora counts as overlap.
        field(activity, R.id.roster_from_date).setText("10/03/2020");
        toolbar(activity, R.id.action_save_toolbar);
        assertEquals("A Ship period already covers these dates", toast());
        assertEquals(8, window(activity));
        assertEquals(1, stored(activity).size());

        // The next day, on a single day, is free; so is the same period for another type.
        field(activity, R.id.roster_from_date).setText("11/03/2020");
        field(activity, R.id.roster_till_date).setText("11/03/2020");
        toolbar(activity, R.id.action_save_toolbar);
        assertEquals(7, window(activity));
        add(activity, R.id.roster_other, "Leave", "01/03/2020", "10/03/2020");
        assertEquals(7, window(activity));
        assertEquals(3, stored(activity).size());
    }

    @Test
    public void previewIsReadOnlyAndEditChangesNameAndTypeOfTheSameRoster() {
        MainActivity activity = openRosters();
        add(activity, R.id.roster_ship, "Aurora", "01/03/2020", "10/03/2020");
        // A tap on the card body, with 0 in place of MENU, opens the read-only preview with every
        // field disabled.
        tap(activity, LIST, 0, 0, null);
        assertEquals(8, window(activity));
        assertFalse(activity.findViewById(R.id.roster_name_edit).isEnabled());
        assertFalse(activity.findViewById(R.id.roster_course).isEnabled());
        assertTrue(activity.findViewById(R.id.roster_ship).isSelected());

        // action_edit turns the preview into an editable form for the same row, so saving updates
        // it instead of adding one.
        toolbar(activity, R.id.action_edit);
        assertTrue(activity.findViewById(R.id.roster_course).isEnabled());
        field(activity, R.id.roster_name_edit).setText("Borealis");
        activity.findViewById(R.id.roster_course).performClick();
        // The roster is not checked against itself, so its own dates may stay.
        toolbar(activity, R.id.action_save_toolbar);
        assertEquals("Changes saved", toast());
        assertEquals("1. Course: Borealis|01/03/2020 – 10/03/2020|Total: 10 days|", rows(activity, LIST));
        List<Roster> rows = stored(activity);
        assertEquals(1, rows.size());
        assertEquals(Roster.RosterType.Course, rows.get(0).getType());

        // The card menu's Edit opens the form already editable, showing the renamed roster.
        tap(activity, LIST, 0, MENU, "Edit");
        assertEquals(8, window(activity));
        assertTrue(activity.findViewById(R.id.roster_name_edit).isEnabled());
        assertEquals("Borealis", field(activity, R.id.roster_name_edit).getText().toString());
    }

    @Test
    public void deleteFromTheCardMenuAndFromThePreview() {
        MainActivity activity = openRosters();
        add(activity, R.id.roster_ship, "Aurora", "01/03/2020", "10/03/2020");
        // Borealis and Cygnus end in the future, so neither is greyed. Only Cygnus has a note.
        add(activity, R.id.roster_ship, "Borealis", "01/04/2099", "10/04/2099");
        openNew(activity, R.id.roster_course, "Cygnus", "01/05/2099", "02/05/2099");
        field(activity, R.id.roster_note).setText("boots");
        toolbar(activity, R.id.action_save_toolbar);
        // Deleting the first card removes Aurora, so Borealis becomes first both in storage and on
        // screen.
        tap(activity, LIST, 0, MENU, "Delete");
        confirmYes();
        assertEquals("Borealis", stored(activity).get(0).getName());
        assertEquals("1. Ship: Borealis|01/04/2099 – 10/04/2099|Total: 10 days|"
                + "2. Course: Cygnus|01/05/2099 – 02/05/2099|Total: 2 days|", rows(activity, LIST));

        // removed is captured before the preview delete and must hold 1 after it, with window 7
        // shown again.
        int[] removed = removals(activity, LIST);
        tap(activity, LIST, 0, 0, null);
        toolbar(activity, R.id.action_remove);
        confirmYes();
        assertEquals(7, window(activity));
        assertEquals(1, removed[0]);
        assertEquals(1, stored(activity).size());
        assertEquals("1. Course: Cygnus|01/05/2099 – 02/05/2099|Total: 2 days|", rows(activity, LIST));
        // A card that showed the past Aurora, greyed and without a note, now shows Cygnus.
        assertNotEquals(activity.getResources().getColor(R.color.borderGrey),
                ((TextView) card(activity, LIST, 0).findViewById(R.id.cardview_roster_title)).getCurrentTextColor());
        assertEquals(View.VISIBLE, card(activity, LIST, 0).findViewById(R.id.cardview_roster_info).getVisibility());
    }

    @Test
    public void rosterWithoutDatesIsListedWithZeroDays() {
        MainActivity activity = openRosters();
        // A roster with empty dates is added straight to DocumentManager's list, not through the
        // form, and the adapter is told to redraw. The card then shows a bare dash and 0 days.
        DocumentManager.getInstance(activity).getRosters().add(new Roster(1, "Aurora", Roster.RosterType.Ship, "", "", ""));
        ((RecyclerView) activity.findViewById(LIST)).getAdapter().notifyDataSetChanged();
        assertEquals("1. Ship: Aurora| – |Total: 0 days|", rows(activity, LIST));
    }

    @Test
    public void calendarDrawsTheRostersOfTheMonthAndCountsThem() {
        MainActivity activity = openRosters();
        // Both rosters fall in the current month, which is the one the calendar dialog opens on.
        Calendar month = Calendar.getInstance();
        add(activity, R.id.roster_ship, "Atlantic", day(month, 1), day(month, 3));
        add(activity, R.id.roster_course, "Fire", day(month, 10), day(month, 11));
        activity.findViewById(R.id.fab_roster_calendar_icon).performClick();
        idleFor(1000);
        DialogFragment calendar = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("CALDROID_DIALOG_FRAGMENT");
        View root = calendar.getDialog().getWindow().getDecorView();
        String shown = texts(root);
        // The counts are days: Atlantic covers the 1st to the 3rd (3) and Fire the 10th and 11th
        // (2).
        assertTrue(shown, shown.contains("This month:|  Ship: 3            Course: 2            Other: 0|"));
        // The start cell carries the type, the next cells the name in pieces, the end a circle.
        String blue = visibleLines(root, R.id.calendar_cell_line_blue);
        // Ship bars are blue and Course bars orange. No Other roster exists, so no green bar is
        // visible.
        assertTrue(blue, blue.contains("Ship|:Atla|ntic|"));
        assertTrue(visibleLines(root, R.id.calendar_cell_line_orange).contains("Course|:Fire|"));
        assertEquals("", visibleLines(root, R.id.calendar_cell_line_green));

        // The next month holds neither roster, so every count drops to 0.
        root.findViewById(R.id.calendar_right_arrow).performClick();
        idle();
        assertTrue(texts(root).contains("This month:|  Ship: 0            Course: 0            Other: 0|"));
    }

    /** Texts of the visible bars with this id, in cell order. */
    private static String visibleLines(View view, int id) {
        // A view with the id adds its text only if VISIBLE, and its children are not searched. Any
        // other view recurses into its children in child order, so the texts read in cell order.
        if (view.getId() == id) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + "|" : "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(visibleLines(((ViewGroup) view).getChildAt(i), id));
        }
        return sb.toString();
    }

    @Test
    public void shareSendsTheRostersOverlappingThePeriodAsText() {
        MainActivity activity = openRosters();
        add(activity, R.id.roster_ship, "Aurora", "01/03/2020", "10/03/2020");
        openNew(activity, R.id.roster_course, "Fire", "20/03/2020", "21/03/2020");
        field(activity, R.id.roster_note).setText("gear");
        toolbar(activity, R.id.action_save_toolbar);

        Dialog share = openShare(activity);
        // The period from 10/03 to 20/03 takes Aurora on its last day and Fire on its first, so
        // both overlap it. With the zero-based month, 2 is March.
        pickDate(share.findViewById(R.id.dialog_share_date_from), 2020, 2, 10);
        ((TextView) share.findViewById(R.id.dialog_share_date_till)).setText("20/03/2020");
        ok(share);
        // The send intent sits inside EXTRA_INTENT of the activity that was started, as with a
        // chooser.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Rosters from:  10/03/2020 till:  20/03/2020", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("1. Ship: Aurora\nfrom: 01/03/2020\ntill: 10/03/2020\n\n"
                        + "2. Course: Fire\nfrom: 20/03/2020\ntill: 21/03/2020,\nNotes: 'gear'\n\n",
                send.getStringExtra(Intent.EXTRA_TEXT));

        // A second share, left on its default dates, finds no rosters. Clearing the started
        // activities first makes the null check see only this attempt.
        share = openShare(activity);
        shadowOf(activity).clearNextStartedActivities();
        ok(share);
        assertEquals("No rosters in the selected period", toast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static Dialog openShare(MainActivity activity) {
        toolbar(activity, R.id.action_share);
        return dialog();
    }
}
