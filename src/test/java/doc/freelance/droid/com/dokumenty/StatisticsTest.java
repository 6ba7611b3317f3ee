/*
 * Drives MainActivity under Robolectric with native graphics, so text is laid out and measured as
 * it would be on a device. Each test seeds data through the DocumentManager singleton, then opens
 * a statistics dialog with open(), which picks a drawer section and clicks that section's
 * statistics button. values() joins the dialog's figures into one string, and assertAllShown()
 * checks that nothing spills out of the window or is clipped. The purchase flag that PaidStore
 * holds is set by the tests that need it and reset after every test.
 */
package doc.freelance.droid.com.dokumenty;

import static doc.freelance.droid.com.dokumenty.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.PaidStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import doc.freelance.droid.com.dokumenty.appraisal.Appraisal;

/**
 * The four statistics buttons: the PRO info screen until the PRO item is bought, then each dialog
 * with the numbers DocumentManager keeps up to date as items are added and removed. Texts are
 * measured as drawn, so a dialog too narrow for its figures is seen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatisticsTest {

    /**
     * JUnit runs this after every test, so a buyPro() call cannot leak into the next test,
     * whatever order the tests run in.
     */
    @After
    public void unpaid() {
        PaidStore.reset();
    }

    @Test
    public void withoutThePurchaseEachStatisticsButtonOffersPro() {
        MainActivity activity = start();
        // Each pair holds a drawer item and the statistics button of that section, because a
        // button can only be clicked once its section is shown.
        int[][] fabs = {{R.id.nav_gallery, R.id.fab_statistics}, {R.id.nav_slideshow, R.id.fab_record_statistics},
                {R.id.nav_roster, R.id.fab_roster_statistics}, {R.id.nav_appraisals, R.id.fab_appraisal_statistics}};
        for (int[] fab : fabs) {
            Dialog dialog = open(activity, fab[0], fab[1]);
            // No purchase is made in this test, so each button is expected to show the PRO title
            // instead of any figures.
            assertTrue(texts(dialog.getWindow().getDecorView()).contains(activity.getString(R.string.paid_version_title)));
            closeDialogs();
        }
    }

    @Test
    public void documentStatisticsFollowAddedAndRemovedDocuments() {
        // The purchase is made before start(), so the activity already sees the PRO item when it
        // is created.
        PaidStore.buyPro();
        MainActivity activity = start();
        DocumentManager store = DocumentManager.getInstance(activity);
        // Dates are relative to today, so the buckets stay the same whatever day the test runs:
        // expiry in 100 days is valid, and expiry in 10 days with a past third date is expected to
        // count as expiring soon.
        store.addDocument(new Document(0, "Valid", "1", day(-10), day(100), day(50), null));
        store.addDocument(new Document(0, "Soon", "2", day(-10), day(10), day(-1), null));
        Document expired = new Document(0, "Expired", "3", day(-10), day(-1), day(-20), null);
        store.addDocument(expired);
        store.addDocument(new Document(0, "Forever", "4", day(-10), "unlimited", day(-20), null));

        Dialog dialog = open(activity, R.id.nav_gallery, R.id.fab_statistics);
        // Expected total 4, then one document each as valid, expiring soon, expired and unlimited:
        // every document falls in exactly one bucket.
        assertEquals("4 1 1 1 1", values(dialog, R.id.statistics_documents_count_value, R.id.statistics_documents_valid_value,
                R.id.statistics_documents_expiring_soon_value, R.id.statistics_documents_expired_value,
                R.id.statistics_documents_unlimited_value));
        assertAllShown(dialog);
        closeDialogs();

        // Deleting through the store and then reopening the dialog checks that the figures are
        // recomputed and not cached from the first opening.
        store.deleteDocument(expired);
        dialog = open(activity, R.id.nav_gallery, R.id.fab_statistics);
        assertEquals("3 0", values(dialog, R.id.statistics_documents_count_value, R.id.statistics_documents_expired_value));
    }

    @Test
    public void seaServiceStatisticsShowDaysAndTheRankAsStars() {
        PaidStore.buyPro();
        MainActivity activity = start();
        DocumentManager store = DocumentManager.getInstance(activity);
        // 1 to 30 June is 30 days aboard, and 1 to 10 August is 10 more.
        store.addSeaRecord(record("First", "01/06/2020", "30/06/2020"));
        store.addSeaRecord(record("Second", "01/08/2020", "10/08/2020"));

        Dialog dialog = open(activity, R.id.nav_slideshow, R.id.fab_record_statistics);
        // From 1 June to 10 August is 30 + 31 + 10 = 71 days, shown as 2 months 10 days; 40 of
        // those days are at sea and the 31 days of July are leave. Forty days sit below the
        // Ordinary Seaman threshold, so the rank is Junior/Boy Seaman.
        assertEquals("2 71 ( 2 months 10 days ) 40 31 Junior/Boy Seaman", values(dialog, R.id.statistics_searecord_count_value,
                R.id.statistics_searecord_work_days_value, R.id.statistics_searecord_sea_days_value,
                R.id.statistics_searecord_leave_days_value, R.id.statistics_searecord_rank_value));
        // Only the first star is yellow for the lowest rank; star() reads which drawable resource
        // each image was built from.
        assertEquals(R.drawable.ic_star_yellow_24dp, star(dialog, R.id.statistics_searecord_star1));
        assertNotEquals(R.drawable.ic_star_yellow_24dp, star(dialog, R.id.statistics_searecord_star2));
        assertAllShown(dialog);
    }

    @Test
    public void rosterStatisticsOpenOnThisYearAndStepYears() {
        PaidStore.buyPro();
        MainActivity activity = start();
        // Rosters are dated in the current year, because the dialog is expected to open on that
        // year.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        DocumentManager store = DocumentManager.getInstance(activity);
        store.addRoster(new Roster(0, "Ship", Roster.RosterType.Ship, "01/02/" + year, "10/02/" + year, ""));
        store.addRoster(new Roster(0, "Course", Roster.RosterType.Course, "11/02/" + year, "15/02/" + year, ""));
        store.addRoster(new Roster(0, "Other", Roster.RosterType.Other, "20/02/" + year, "21/02/" + year, ""));

        Dialog dialog = open(activity, R.id.nav_roster, R.id.fab_roster_statistics);
        int[] values = {R.id.statistics_roster_year, R.id.statistics_roster_ship_days_value, R.id.statistics_roster_course_value,
                R.id.statistics_roster_other_days_value, R.id.statistics_roster_free_days_value};
        // Ship days 1 to 10 February give 10, the course 11 to 15 February gives 5, other 20 to 21
        // February gives 2. From 1 January to 21 February is 31 + 21 = 52 days, and 52 − 17 = 35
        // are free.
        assertEquals(year + " 10 5 2 35", values(dialog, values));
        assertAllShown(dialog);
        closeDialogs();

        // added while the list shows, before all the others
        store.addRoster(new Roster(0, "Last year", Roster.RosterType.Ship, "30/12/" + (year - 1), "31/12/" + (year - 1), ""));
        // The roster list is still shown, so the button is clicked directly instead of going
        // through open(), which would select the drawer item again.
        activity.findViewById(R.id.fab_roster_statistics).performClick();
        idle();
        dialog = dialog();
        // the free days of a year count from its New Year's Day, of the latest year up to its last roster
        int lastYearDays = new java.util.GregorianCalendar(year - 1, 0, 1).getActualMaximum(Calendar.DAY_OF_YEAR);
        tap(dialog, R.id.statistics_roster_prev_year_button);
        // Last year holds only the two days of 30 and 31 December, both on a ship, and no course
        // or other days.
        assertEquals((year - 1) + " 2 0 0 " + (lastYearDays - 2), values(dialog, values));
        tap(dialog, R.id.statistics_roster_next_year_button);
        tap(dialog, R.id.statistics_roster_next_year_button);
        // Two steps forward from last year lands on next year, which has no rosters, so every
        // figure, free days included, is 0.
        assertEquals((year + 1) + " 0 0 0 0", values(dialog, values));
    }

    @Test
    public void appraisalStatisticsCountScores() {
        PaidStore.buyPro();
        MainActivity activity = start();
        DocumentManager store = DocumentManager.getInstance(activity);
        int[] scores = {1, 1, 0, -1};
        for (int score : scores) {
            // day(-score) dates a score of 1 to yesterday and −1 to tomorrow, and the two scores
            // of 1 share a date. The expected figures count 1 as good, 0 as mid and −1 as bad.
            store.addAppraisal(new Appraisal(0, "Appraisal " + score, day(-score), "", null, score));
        }
        Dialog dialog = open(activity, R.id.nav_appraisals, R.id.fab_appraisal_statistics);
        assertEquals("4 2 1 1", values(dialog, R.id.statistics_appraisal_count_value, R.id.statistics_appraisal_good_value,
                R.id.statistics_appraisal_mid_value, R.id.statistics_appraisal_bad_value));
        assertAllShown(dialog);
        closeDialogs();

        // Only the total is checked afterwards, because which appraisal comes first in
        // getAppraisals() depends on the store's ordering.
        store.deleteAppraisal(store.getAppraisals().get(0));
        dialog = open(activity, R.id.nav_appraisals, R.id.fab_appraisal_statistics);
        assertEquals("3", values(dialog, R.id.statistics_appraisal_count_value));
    }

    /**
     * Selects the drawer section, clicks its button and lets the main looper run. The dialog must
     * exist before the caller reads its views.
     */
    private static Dialog open(MainActivity activity, int drawerItem, int fab) {
        drawer(activity, drawerItem);
        activity.findViewById(fab).performClick();
        idle();
        Dialog dialog = dialog();
        assertNotNull(dialog);
        return dialog;
    }

    private static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /**
     * Joins the texts of the given views with single spaces in argument order. For example, the
     * ids of a count showing 4 and a valid figure showing 1 give "4 1".
     */
    private static String values(Dialog dialog, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            sb.append(sb.length() > 0 ? " " : "").append(((TextView) dialog.findViewById(id)).getText());
        }
        return sb.toString();
    }

    /** Fails when a text or image of the dialog lies outside its window, or is cut by its own view. */
    private static void assertAllShown(Dialog dialog) {
        // The content view is the dialog's visible area; its position in the window is the
        // reference for every child's right edge.
        View window = dialog.findViewById(android.R.id.content);
        int[] frame = new int[2];
        window.getLocationInWindow(frame);
        List<View> views = new ArrayList<>();
        collect(window, views);
        for (View view : views) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            // Views without an id are named by their text so a failure message still points at
            // them.
            String name = view.getId() == View.NO_ID ? texts(view) : view.getResources().getResourceEntryName(view.getId());
            // Only the right edge is checked: a view starting at x = 10 with width 300 fails if
            // the content ends before 310.
            assertTrue(name + " beyond the window", at[0] + view.getWidth() <= frame[0] + window.getWidth());
            if (view instanceof TextView && ((TextView) view).length() > 0) {
                TextView text = (TextView) view;
                // The laid-out text must fit the view's height minus its top and bottom padding; a
                // longer layout means lines are cut off.
                assertTrue(name + " cut", text.getLayout().getHeight() <= text.getHeight() - text.getTotalPaddingTop() - text.getTotalPaddingBottom());
            }
        }
    }

    /**
     * Walks the tree depth first. Groups are never checked themselves, and only leaf views that
     * are VISIBLE are collected.
     */
    private static void collect(View view, List<View> views) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        } else if (view.getVisibility() == View.VISIBLE) {
            views.add(view);
        }
    }

    private static int star(Dialog dialog, int id) {
        // Robolectric's shadow remembers the resource id a drawable was created from, which tells
        // the yellow star from the empty one.
        return shadowOf(((ImageView) dialog.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static SeaRecord record(String ship, String join, String leave) {
        // Only the ship name and the join and leave dates are filled in; the sea statistics are
        // computed from the two dates.
        return new SeaRecord(0, ship, "Tanker", "", "", "", "", "", "", join, "", leave, "", "", "");
    }

    /** The date the given number of days from today, as the forms write it. */
    private static String day(int offset) {
        // The long constant keeps the product from overflowing: 100 days is 8,640,000,000 ms, more
        // than an int holds.
        return AppHelper.formatDefaultDate(new Date(System.currentTimeMillis() + offset * 86400000L));
    }
}
