/*
 * Drives the rest-hours screens of MainActivity end to end under Robolectric, checking both what
 * is shown and what is stored. Input goes in as taps, clock touch events, toolbar actions and
 * dialog buttons. Results are read from view texts, toasts, the static state of
 * RestHoursListController and RestHoursDaysFragment, and rows loaded back through DatabaseHelper.
 * Each test builds its own activity with start(), and a second start() proves that data outlives
 * the activity. The private helpers build on each other: openList waits for the controller's
 * loader threads, openMonth and openDay reach the calendars, tap, drag and touch turn half-hour
 * cell indexes into MotionEvents at cell centres, and report polls the PDF worker until it
 * finishes.
 */
package doc.freelance.droid.com.dokumenty;

import static doc.freelance.droid.com.dokumenty.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidGridAdapter;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.text.PDFTextStripper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import doc.freelance.droid.com.dokumenty.RestHours.ClockImage;
import doc.freelance.droid.com.dokumenty.RestHours.RestEntry;
import doc.freelance.droid.com.dokumenty.RestHours.RestHoursDaysFragment;
import doc.freelance.droid.com.dokumenty.RestHours.RestHoursListController;
import doc.freelance.droid.com.dokumenty.RestHours.RestHoursListController.FragmentKind;
import doc.freelance.droid.com.dokumenty.RestHours.RestHoursMonthFragment;
import doc.freelance.droid.com.dokumenty.RestHours.VesselDay;
import hirondelle.date4j.DateTime;

/**
 * Rest hours (window 13, 14 and the month and day calendars): the ship list with its loader
 * threads, adding, editing and deleting a ship, the rules help, the month calendar with its
 * coloured days and summary, the day editor driven through the clock by touch, and the monthly
 * PDF report. The clock is a 12 x 4 grid of half-hours: row r holds hours 6r to 6r + 6.
 */
@RunWith(RobolectricTestRunner.class)
public class RestHoursTest {

    @Test
    public void addsAShipAfterItsChecksAndKeepsItAfterARestart() throws Exception {
        MainActivity activity = start();
        openList(activity);
        assertEquals(13, window(activity));
        // A fresh activity has no ships stored, so opening the list reports an empty list.
        assertEquals("The list is empty", toast());

        // An empty name is refused and window 14 stays open, so the next toolbarSaveWith types
        // into the same form.
        addShip(activity, "");
        assertEquals("Fill in the required field", toast());
        assertEquals(14, window(activity));
        toolbarSaveWith(activity, "Alpha");
        assertEquals(13, window(activity));
        assertEquals("1.|Ship: Alpha|Work: 0.0 hours|", texts(card(activity, 0)));

        // The name check is case-sensitive: "Alpha" is refused a second time, but "alpha" is then
        // saved as a second ship.
        addShip(activity, "Alpha");
        assertEquals("A ship with this name already exists", toast());
        assertEquals(14, window(activity));
        ((android.widget.RadioButton) activity.findViewById(R.id.ship_radioButton2)).setChecked(true);
        toolbarSaveWith(activity, "alpha");
        assertEquals("2.|Ship: alpha|Work: 0.0 hours|", texts(card(activity, 1)));

        // A new activity reloads from the database, so both ships, in the order they were added,
        // must still be there.
        activity = start();
        openList(activity);
        List<RestEntry> stored = stored(activity);
        assertEquals(2, stored.size());
        assertEquals("Alpha", stored.get(0).getVesselName());
        assertFalse(stored.get(1).isWatchKeeper());
        assertEquals("2.|Ship: alpha|Work: 0.0 hours|", texts(card(activity, 1)));
    }

    @Test
    public void editsAndDeletesAShipFromItsMenuAndFromItsWindow() {
        MainActivity activity = start();
        openList(activity);
        addShip(activity, "Alpha");
        addShip(activity, "Beta");

        // Editing keeps the name field enabled. A rename to another ship's name is refused, while
        // a new name replaces the first card in place.
        menu(activity, 0, "Edit");
        assertEquals(14, window(activity));
        EditText name = (EditText) activity.findViewById(R.id.ship_ship_name_edit);
        assertEquals("Alpha", name.getText().toString());
        assertTrue(name.isEnabled());
        toolbarSaveWith(activity, "Beta");
        assertEquals("A ship with this name already exists", toast());
        toolbarSaveWith(activity, "Gamma");
        assertEquals("Changes saved", toast());
        assertEquals("1.|Ship: Gamma|Work: 0.0 hours|", texts(card(activity, 0)));

        // The card view is kept before the delete so that a click on the removed view can be tried
        // after it leaves the list.
        View removed = card(activity, 1);
        menu(activity, 1, "Delete");
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, stored(activity).size());
        // A tap on the card as it goes opens nothing.
        removed.performClick();
        idle();
        // The fragment kind stays NOT_FRAGMENT, so the removed card's click opened neither a month
        // nor a day.
        assertEquals(FragmentKind.NOT_FRAGMENT, RestHoursListController.fragmentKind);

        menu(activity, 0, "Edit");
        // From the ship window the delete is confirmed with the negative button. Afterwards window
        // 13 shows again, and both the database and the adapter are empty.
        toolbar(activity, R.id.action_remove);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(13, window(activity));
        assertTrue(stored(activity).isEmpty());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.main_recycler_view_rest_hours)).getAdapter().getItemCount());
    }

    @Test
    public void helpButtonShowsTheRestRules() {
        MainActivity activity = start();
        openList(activity);
        activity.findViewById(R.id.fab_rest_hours_help).performClick();
        idle();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        String text = texts(help.getWindow().getDecorView());
        // The rules dialog must contain both the 24-hour and the 7-day minimum in its text.
        assertTrue(text, text.contains("at least 10 hours of rest in any 24 hours, at least 77 hours in any 7 days"));
    }

    @Test
    public void dayMarkedOnTheClockIsSavedAndColoursTheMonth() throws Exception {
        MainActivity activity = start();
        // The new ship has no days stored, so both month totals start at zero.
        RestHoursMonthFragment month = monthOfNewShip(activity, "Alpha");
        View calendar = activity.findViewById(R.id.fragment_container);
        assertTrue(texts(calendar).contains("|Ship: Alpha|"));
        assertTrue(texts(calendar).endsWith("|Work hours: 0.0|Rest hours: 0.0|Monthly report|"));

        View day = openDay(activity, month, 10);
        assertEquals(FragmentKind.DAY_FRAGMENT, RestHoursListController.fragmentKind);
        assertTrue(actionVisible(activity, R.id.action_save_toolbar));
        // The clock view of the open day editor, which receives the touch events built by touch().
        ClockImage clock = clock(day);
        // Cells 16 to 23 are row 1, columns 4 to 11, that is 08:00 to 12:00: eight half-hours give
        // 4.0 hours of work and 20.0 of rest. The drag also sets hoursChanged.
        drag(clock, 16, 23);
        assertTrue(RestHoursDaysFragment.hoursChanged);
        assertTrue(shown(day).contains("|Work hours: 4.0|Rest hours: 20.0|"));
        // Tapping a marked cell clears it, so 23 goes and work drops to 3.5 hours.
        tap(clock, 23);
        assertTrue(shown(day).contains("|Work hours: 3.5|Rest hours: 20.5|"));
        // A drag only adds, even the cell it starts on.
        drag(clock, 22, 24);
        // Cells 16 to 22 stay marked, and 23 and 24 are added: nine half-hours, 4.5 hours of work.
        assertTrue(shown(day).contains("|Work hours: 4.5|Rest hours: 19.5|"));
        // Saving clears hoursChanged. A day within the rules leaves the error line empty.
        toolbar(activity, R.id.action_save_toolbar);
        assertEquals("Day saved", toast());
        assertFalse(RestHoursDaysFragment.hoursChanged);
        assertEquals("", text(day, R.id.rest_hours_calendar_days_error));

        // Paging to the 11th shows an empty clock. Paging back reloads the 10th's saved cells in
        // ascending order.
        day.findViewById(R.id.rest_hours_calendar_next_day).performClick();
        assertTrue(text(day, R.id.rest_hours_calendar_days_day).startsWith("11 "));
        assertTrue(clock.getPositionList().isEmpty());
        day.findViewById(R.id.rest_hours_calendar_prev_day).performClick();
        assertTrue(text(day, R.id.rest_hours_calendar_days_day).startsWith("10 "));
        assertEquals("[16, 17, 18, 19, 20, 21, 22, 23, 24]", clock.getPositionList().toString());
        // The weekday strip's last cell is the last day of the 10th's week.
        Calendar tenth = Calendar.getInstance();
        tenth.set(Calendar.DAY_OF_MONTH, 10);
        // weekday counts days from the locale's first day of the week. For example, with weeks
        // starting on Monday (2) and the 10th a Wednesday (4), (4 - 2 + 7) % 7 gives 2, and cell 6
        // is then the 16 - 2 = 14th.
        int weekday = (tenth.get(Calendar.DAY_OF_WEEK) - tenth.getFirstDayOfWeek() + 7) % 7;
        GridView strip = (GridView) day.findViewById(R.id.rest_hours_calendar_days_weekday_gridview);
        strip.performItemClick(null, 6, 0);
        assertTrue(text(day, R.id.rest_hours_calendar_days_day).startsWith((16 - weekday) + " "));
        // The cell at index weekday is the 10th itself, so tapping it returns to the starting day.
        strip.performItemClick(null, weekday, 0);
        assertTrue(text(day, R.id.rest_hours_calendar_days_day).startsWith("10 "));

        // Back from the day editor lands on the month. The saved 10th, within the rules, is green,
        // and the untouched 11th is white.
        activity.onBackPressed();
        idle();
        assertEquals(FragmentKind.MONTH_FRAGMENT, RestHoursListController.fragmentKind);
        assertEquals(R.color.calendar_roster_green, cellColour(activity, month, 10));
        assertEquals(R.color.white, cellColour(activity, month, 11));
        // Month rest is all the month's hours less 4.5 hours of work. For example, a 30-day month
        // has 720 hours, so rest reads 715.5, built here as (720 - 5) + ".5".
        int monthHours = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH) * 24;
        assertTrue(texts(calendar).endsWith("|Work hours: 4.5|Rest hours: " + (monthHours - 5) + ".5|Monthly report|"));

        // A second back leaves the month for the list, whose card now sums the stored work.
        activity.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewflipper).getVisibility());
        assertEquals("1.|Ship: Alpha|Work: 4.5 hours|", texts(card(activity, 0)));

        // After a restart, the card total, the green cell and the stored row all come back from
        // the database: 4.5 work hours and no error message.
        activity = start();
        openList(activity);
        assertEquals("1.|Ship: Alpha|Work: 4.5 hours|", texts(card(activity, 0)));
        month = openMonth(activity);
        assertEquals(R.color.calendar_roster_green, cellColour(activity, month, 10));
        VesselDay stored = storedDay(activity, 10);
        assertEquals(4.5f, stored.getWorkHours(), 0f);
        assertNull(stored.getErrorMessage());
    }

    @Test
    public void dayBreakingTheRulesShowsItsErrorsAndAnEmptiedDayIsDeleted() throws Exception {
        MainActivity activity = start();
        RestHoursMonthFragment month = monthOfNewShip(activity, "Alpha");
        View day = openDay(activity, month, 10);
        // Cells 0 to 29 run from 00:00 to 15:00, fifteen hours of work. That leaves 9 hours of
        // rest, under the 10-hour minimum, so saving shows the numbered error and stores it with
        // the day.
        drag(clock(day), 0, 29);
        toolbar(activity, R.id.action_save_toolbar);
        assertEquals("1. Rest in 24 hours under 10 hours: 9.0h\n", text(day, R.id.rest_hours_calendar_days_error));
        assertEquals("1. Rest in 24 hours under 10 hours: 9.0h\n", storedDay(activity, 10).getErrorMessage());

        // On the 11th, untouched first shows that a mark and its undoing leave no change. The
        // comment alone is then saved.
        day.findViewById(R.id.rest_hours_calendar_next_day).performClick();
        untouched(day);
        ((EditText) day.findViewById(R.id.rest_hours_calendar_days_comment)).setText("Bunkering");
        toolbar(activity, R.id.action_save_toolbar);
        assertEquals("Day saved", toast());
        assertEquals("Bunkering", storedDay(activity, 11).getComment());
        // On the 12th, one cell is saved, then cleared and saved again. A day left with no hours
        // and no comment is no longer stored.
        day.findViewById(R.id.rest_hours_calendar_next_day).performClick();
        tap(clock(day), 0);
        toolbar(activity, R.id.action_save_toolbar);
        tap(clock(day), 0);
        toolbar(activity, R.id.action_save_toolbar);
        assertNull(storedDay(activity, 12));
        // Back to the 10th and on to the 11th, which has a comment and no hours.
        day.findViewById(R.id.rest_hours_calendar_prev_day).performClick();
        day.findViewById(R.id.rest_hours_calendar_prev_day).performClick();
        // Arriving at the 11th again loads its saved comment without flagging a change.
        day.findViewById(R.id.rest_hours_calendar_next_day).performClick();
        untouched(day);

        activity.onBackPressed();
        idle();
        // The 10th is red for its error. The 11th is white but shows its comment marker. The
        // emptied 12th is white with no row behind it.
        assertEquals(R.color.caldroid_light_red, cellColour(activity, month, 10));
        assertEquals(R.color.white, cellColour(activity, month, 11));
        assertEquals(View.VISIBLE, cell(month, 11).findViewById(R.id.rest_hours_calendar_months_comments).getVisibility());
        assertEquals(R.color.white, cellColour(activity, month, 12));
    }

    @Test
    public void weekdayStripOpensTheTappedDayWhereTheLocaleStartsWeeksOnSaturday() {
        Locale device = Locale.getDefault();
        // Weeks start on Saturday in this locale, while the strip still begins on Monday. The
        // device default is restored in finally so other tests run with it.
        Locale.setDefault(Locale.forLanguageTag("en-GB-u-fw-sat"));
        try {
            MainActivity activity = start();
            View day = openDay(activity, monthOfNewShip(activity, "Alpha"), 10);
            // The strip starts on Monday, so its first cell is the Monday of the 10th's week.
            Calendar tenth = Calendar.getInstance();
            tenth.set(Calendar.DAY_OF_MONTH, 10);
            // Maps Calendar's DAY_OF_WEEK (Sunday 1 to Saturday 7) to days since Monday: Monday 2
            // gives 0 and Sunday 1 gives 6. For example, a Thursday 10th (5) gives (5 + 5) % 7 =
            // 3, so cell 0 is the 7th.
            int sinceMonday = (tenth.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            ((GridView) day.findViewById(R.id.rest_hours_calendar_days_weekday_gridview)).performItemClick(null, 0, 0);
            assertTrue(text(day, R.id.rest_hours_calendar_days_day).startsWith((10 - sinceMonday) + " "));
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void leavingAChangedDayAsksFirst() {
        MainActivity activity = start();
        RestHoursMonthFragment month = monthOfNewShip(activity, "Alpha");
        View day = openDay(activity, month, 10);
        // One tapped cell sets hoursChanged, so the back press below asks before leaving.
        tap(clock(day), 20);
        activity.onBackPressed();
        idle();
        AlertDialog confirm = (AlertDialog) dialog();
        assertEquals("Discard unsaved changes?", text(confirm.getWindow().getDecorView(), android.R.id.message));
        // The positive answer keeps the day editor open. The negative one below discards the
        // change and returns to the month, storing nothing for the 10th.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("DayFragment"));
        activity.onBackPressed();
        idle();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("DayFragment"));
        assertEquals(FragmentKind.MONTH_FRAGMENT, RestHoursListController.fragmentKind);
        assertNull(storedDay(activity, 10));

        day = openDay(activity, month, 10);
        tap(clock(day), 20);
        // Leaving through a drawer item asks too. Discarding opens window 11 and clears both the
        // day fragment and the fragment kind.
        drawer(activity, R.id.nav_notes);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(2000);
        closeHelp();
        assertEquals(11, window(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewflipper).getVisibility());
        assertNull(activity.getFragmentManager().findFragmentByTag("DayFragment"));
        assertEquals(FragmentKind.NOT_FRAGMENT, RestHoursListController.fragmentKind);
    }

    @Test
    public void monthlyReportIsWrittenToDownloadsOnlyForAMonthWithWork() throws Exception {
        MainActivity activity = start();
        openList(activity);
        // The ship is added by hand rather than with addShip, so the flag field can be filled
        // before saving.
        activity.findViewById(R.id.fab_rest_hours).performClick();
        idleFor(2000);
        closeHelp();
        ((EditText) activity.findViewById(R.id.ship_flag_edit)).setText("Bośnia");
        toolbarSaveWith(activity, "Alpha");
        RestHoursMonthFragment month = openMonth(activity);
        // With no work in the month, report returns null (no dialog followed the progress dialog)
        // and no file is written.
        assertNull(report(activity));
        assertTrue(downloadsEmpty());

        // Day 2 gets cells 16 to 23, four hours of work, and a comment with Polish letters.
        recordDay(activity, month, 2, "Załadunek", 16, 23);
        Dialog done = report(activity);
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        assertEquals(1, files.length);
        // The file name carries an eight-digit and a six-digit group. The done dialog names the
        // file's full path.
        assertTrue(files[0].getName().matches("report_\\d{8}_\\d{6}\\.pdf"));
        String message = texts(done.getWindow().getDecorView());
        assertTrue(message, message.startsWith("Monthly report|Report saved to ") && message.contains(files[0].getPath()));
        PDDocument pdf = PDDocument.load(files[0]);
        String text = new PDFTextStripper().getText(pdf);
        pdf.close();
        assertTrue(text, text.contains("Periods of work are shaded"));
        assertTrue(text, text.contains("\nAlpha\n"));
        // The flag and the comment appear in the PDF text with their accented letters replaced by
        // plain ones.
        assertTrue(text, text.contains("\nBosnia NO\n") && text.contains("(name of competent authority)\nBosnia\n"));
        // Day 2: work, rest, comment, least rest in any 24 hours, rest in the 7 days up to it.
        String monthYear = new SimpleDateFormat("MM.yy").format(new Date());
        // The 2nd's four hours lower the 7-day rest from 168 to 164 on every day from the 2nd to
        // the 8th, and the 9th, a full week later, is back to 168. Days before the month count as
        // full rest, so the 1st already shows 168.
        assertTrue(text, text.contains("\n01." + monthYear + " 0.0 24.0 24.0 168.0\n"));
        assertTrue(text, text.contains("\n02." + monthYear + " 4.0 20.0 Zaladunek 20.0 164.0\n"));
        assertTrue(text, text.contains("\n08." + monthYear + " 0.0 24.0 24.0 164.0\n"));
        assertTrue(text, text.contains("\n09." + monthYear + " 0.0 24.0 24.0 168.0\n"));
    }

    @Test
    public void monthlyReportTellsOfAShipNameThePdfFontCannotWrite() throws Exception {
        MainActivity activity = start();
        // A Cyrillic ship name with two cells of work recorded, so report gets as far as writing
        // the PDF.
        recordDay(activity, monthOfNewShip(activity, "Звезда"), 2, "", 16, 17);
        report(activity);
        // The sleep and the idle let the failed worker's toast reach the main looper. The failure
        // then shows as a toast alone, with no done dialog.
        Thread.sleep(300);
        idle();
        assertEquals("Could not create the PDF: unsupported characters", toast());
        assertNull(dialog());
    }

    /**
     * Opens the list, adds a ship with this name and opens its month. It relies on the new ship
     * showing as the first card.
     */
    private static RestHoursMonthFragment monthOfNewShip(MainActivity activity, String name) {
        openList(activity);
        addShip(activity, name);
        return openMonth(activity);
    }

    /** Marks work on a day of the month, with a comment, saves it and goes back to the month. */
    private static void recordDay(MainActivity activity, RestHoursMonthFragment month, int dayOfMonth, String comment, int first, int last) {
        // The back press comes right after a save, which clears hoursChanged, so no discard prompt
        // is raised.
        View day = openDay(activity, month, dayOfMonth);
        drag(clock(day), first, last);
        ((EditText) day.findViewById(R.id.rest_hours_calendar_days_comment)).setText(comment);
        toolbar(activity, R.id.action_save_toolbar);
        activity.onBackPressed();
        idle();
    }

    private static void openList(MainActivity activity) {
        // The drawer item starts the controller's loader threads. Each is joined before idling so
        // their posted results are on screen for the assertions. An interrupt is rethrown
        // unchecked.
        drawer(activity, R.id.nav_rest_hours);
        try {
            for (Thread loader : RestHoursListController.activeThreads) {
                loader.join();
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        idle();
    }

    /** The FAB opens an empty ship window; the name is typed and saved. */
    private static void addShip(MainActivity activity, String name) {
        // Each helper that opens a window waits 2000 ms and then calls closeHelp before touching
        // the form.
        activity.findViewById(R.id.fab_rest_hours).performClick();
        idleFor(2000);
        closeHelp();
        toolbarSaveWith(activity, name);
    }

    private static void toolbarSaveWith(MainActivity activity, String name) {
        ((EditText) activity.findViewById(R.id.ship_ship_name_edit)).setText(name);
        toolbar(activity, R.id.action_save_toolbar);
    }

    private static View card(MainActivity activity, int position) {
        // getChildAt counts the attached card views, which line up with adapter positions only
        // while the list shows from its top.
        return ((RecyclerView) activity.findViewById(R.id.main_recycler_view_rest_hours)).getChildAt(position);
    }

    /** Picks an item in the menu of a card. */
    private static void menu(MainActivity activity, int position, String item) {
        card(activity, position).findViewById(R.id.cardview_rest_hours_popupMenuButton).performClick();
        popup(item);
        idleFor(2000);
        closeHelp();
    }

    private static List<RestEntry> stored(MainActivity activity) {
        // Reads the ships straight from the database through DatabaseHelper.getVesselHours, not
        // from the screen.
        return AppDriver.stored(activity, DatabaseHelper::getVesselHours);
    }

    /** The stored row of the first ship for this day of the shown month, or null. */
    private static VesselDay storedDay(MainActivity activity, int dayOfMonth) {
        // Uses its own DatabaseHelper, closed in finally, and reads only the first ship. Day keys
        // are "dd-MM-yyyy" strings built from today's month and year; for example, day 10 of month
        // 3 in year y gives "10-03-y".
        DatabaseHelper database = new DatabaseHelper(activity);
        try {
            RestEntry ship = database.getVesselHours().get(0);
            database.loadVesselDays(ship);
            Calendar today = Calendar.getInstance();
            return ship.getDaysByDate().get(String.format("%02d-%02d-%d", dayOfMonth,
                    today.get(Calendar.MONTH) + 1, today.get(Calendar.YEAR)));
        } finally {
            database.close();
        }
    }

    private static RestHoursMonthFragment openMonth(MainActivity activity) {
        card(activity, 0).performClick();
        idleFor(2000);
        closeHelp();
        // The month is a support-library fragment tagged MonthFragment, while the day editor is
        // looked up in the framework fragment manager as DayFragment.
        return (RestHoursMonthFragment) activity.getSupportFragmentManager().findFragmentByTag("MonthFragment");
    }

    private static GridView monthGrid(RestHoursMonthFragment month) {
        // The fragment list is indexed by the pager's current item modulo 4 to reach the grid on
        // screen.
        return month.getFragments().get(month.getDateViewPager().getCurrentItem() % 4).getGridView();
    }

    private static int cellPosition(RestHoursMonthFragment month, int dayOfMonth) {
        CaldroidGridAdapter adapter = (CaldroidGridAdapter) monthGrid(month).getAdapter();
        // A day is found by matching a midnight date4j DateTime in the adapter's date list. A day
        // not in the grid gives -1.
        return adapter.getDatetimeList().indexOf(new DateTime(month.getYear(), month.getMonth(), dayOfMonth, 0, 0, 0, 0));
    }

    private static View cell(RestHoursMonthFragment month, int dayOfMonth) {
        return monthGrid(month).getChildAt(cellPosition(month, dayOfMonth));
    }

    /** The colour resource whose colour the day's cell shows. */
    private static int cellColour(MainActivity activity, RestHoursMonthFragment month, int dayOfMonth) {
        // The cell background must be a ColorDrawable. Its colour maps back to the first known
        // resource with that value, and an unknown colour is returned raw so a failing assertion
        // shows it.
        int colour = ((ColorDrawable) cell(month, dayOfMonth).getBackground()).getColor();
        int[] known = {R.color.calendar_roster_green, R.color.caldroid_light_red, R.color.white, R.color.calendar_disabled_day};
        for (int id : known) {
            if (activity.getResources().getColor(id) == colour) {
                return id;
            }
        }
        return colour;
    }

    /** Taps a day in the month calendar; the day editor opens over it. */
    private static View openDay(MainActivity activity, RestHoursMonthFragment month, int dayOfMonth) {
        GridView grid = monthGrid(month);
        int position = cellPosition(month, dayOfMonth);
        // Passing the cell's view and position fires the grid's item-click listener as a real tap
        // would.
        grid.performItemClick(grid.getChildAt(position), position, position);
        idleFor(2000);
        closeHelp();
        return activity.getFragmentManager().findFragmentByTag("DayFragment").getView();
    }

    private static ClockImage clock(View day) {
        return (ClockImage) day.findViewById(R.id.rest_hours_calendar_hours_image);
    }

    /** A finger taps one half-hour cell, and rests long enough for no double tap. */
    private static void tap(View clock, int cell) {
        // The 400 ms rest after ACTION_UP keeps a following tap on the same cell from counting as
        // a double tap.
        touch(clock, MotionEvent.ACTION_DOWN, cell);
        touch(clock, MotionEvent.ACTION_UP, cell);
        idleFor(400);
    }

    /** A cell marked and unmarked again leaves the shown day unchanged. */
    private static void untouched(View day) {
        // The same cell tapped twice is marked, then cleared.
        tap(clock(day), 5);
        tap(clock(day), 5);
        assertFalse(RestHoursDaysFragment.hoursChanged);
    }

    /** A finger goes down on the first cell and moves over the cells up to the last. */
    private static void drag(View clock, int first, int last) {
        touch(clock, MotionEvent.ACTION_DOWN, first);
        // One ACTION_MOVE per cell in index order. Since cells run 12 to a row, a drag past a
        // row's end carries on at the next row's first column.
        for (int cell = first + 1; cell <= last; cell++) {
            touch(clock, MotionEvent.ACTION_MOVE, cell);
        }
        touch(clock, MotionEvent.ACTION_UP, last);
        idleFor(400);
    }

    /**
     * Down time shared by all events of one gesture. It is set on ACTION_DOWN and reused for the
     * moves and the up, which arrive through separate touch calls.
     */
    private static long downTime;

    /** The cell's centre, on the 1050 x 900 grid the day editor scaled to the clock's size. */
    private static void touch(View clock, int action, int cell) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        // The column is cell % 12 and the row is cell / 12. Each cell is 87.5 wide and 225 high on
        // the 1050 x 900 grid, then scaled by the fragment's static factors. For example, cell 23
        // is column 11, row 1: x = 11.5 * 87.5 = 1006.25 and y = 1.5 * 225 = 337.5 before scaling.
        MotionEvent event = MotionEvent.obtain(downTime, now, action,
                (cell % 12 + 0.5f) * 87.5f * RestHoursDaysFragment.hoursScaleX,
                (cell / 12 + 0.5f) * 225 * RestHoursDaysFragment.hoursScaleY, 0);
        clock.dispatchTouchEvent(event);
        // The event is recycled only after dispatch, returning it to MotionEvent's pool.
        event.recycle();
        idleFor(50);
    }

    /** Draws the view as the screen would, then reads its texts. */
    private static String shown(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        return texts(view);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps the report button and waits for the worker thread; returns the dialog it ends with. */
    private static Dialog report(MainActivity activity) throws InterruptedException {
        activity.findViewById(R.id.rest_hours_calendar_generate_report).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Polls up to 600 times at 50 ms, about 30 seconds, while the progress dialog shows or is
        // still the latest one, running posted work between sleeps. It stops early once progress
        // is gone and Downloads is still empty, which is the no-report case.
        for (int i = 0; i < 600 && (progress.isShowing() || ShadowDialog.getLatestDialog() == progress); i++) {
            Thread.sleep(50);
            idle();
            if (!progress.isShowing() && downloadsEmpty()) {
                break;
            }
        }
        // Null means no dialog came after the progress one; otherwise the latest dialog is
        // returned.
        return ShadowDialog.getLatestDialog() == progress ? null : dialog();
    }

    private static boolean downloadsEmpty() {
        // list() gives null when the folder does not exist, which also counts as empty.
        String[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).list();
        return files == null || files.length == 0;
    }
}
