package doc.freelance.droid.com.dokumenty;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

import doc.freelance.droid.com.dokumenty.RestHours.Range;
import doc.freelance.droid.com.dokumenty.RestHours.RestEntry;
import doc.freelance.droid.com.dokumenty.RestHours.VesselDay;
import doc.freelance.droid.com.dokumenty.model.RestHoursReport;

/**
 * The rest-hours rules the day editor stores as a day's error text: at least 10 hours of rest in
 * any 24 hours, rest in no more than two periods with one of at least 6 hours, and at least 77
 * hours in any 7 days; and the re-check of the six days after a saved day.
 */
@RunWith(RobolectricTestRunner.class)
public class RestHoursRulesTest {

    @Test
    public void summaryNamesEachBrokenRule() {
        RestEntry ship = new RestEntry(1);
        work(ship, "10-03-2025", 8, 12, 13, 17);
        assertEquals("", errors(ship, "10-03-2025"));
        assertNull(new RestHoursReport().buildSummary(RuntimeEnvironment.getApplication(), ship, "11-03-2025"));
        // Work from 0 to 16 with a stretch from 2 to 4 inside it, then from 0 to 14 the next day:
        // the 24 hours up to 14:00 hold only the rest from 16 to 24.
        work(ship, "14-03-2025", 0, 16, 2, 4);
        work(ship, "15-03-2025", 0, 14);
        assertEquals("1. Rest in 24 hours under 10 hours: 8.0h\n", errors(ship, "15-03-2025"));

        // Three rests of 4 hours a day.
        work(ship, "19-03-2025", 4, 8, 12, 16, 20, 24);
        work(ship, "20-03-2025", 4, 8, 12, 16, 20, 24);
        assertEquals("1. Longest rest period under 6 hours: 4.0h\n"
                + "2. Rest in 24 hours is not in one or two periods with one of at least 6 hours\n", errors(ship, "20-03-2025"));

        // 12 hours of rest a day, but in three periods: 6, 3 and 3 hours.
        work(ship, "24-03-2025", 0, 6, 12, 15, 18, 21);
        work(ship, "25-03-2025", 0, 6, 12, 15, 18, 21);
        assertEquals("1. Rest in 24 hours is not in one or two periods with one of at least 6 hours\n", errors(ship, "25-03-2025"));

        // 10 hours of rest on each of seven days, four of them in the month before.
        for (String day : new String[]{"25-02-2025", "26-02-2025", "27-02-2025", "28-02-2025", "01-03-2025", "02-03-2025", "03-03-2025"}) {
            work(ship, day, 0, 14);
        }
        assertEquals("1. Rest in 7 days under 77 hours: 70.0h\n", errors(ship, "03-03-2025"));
        assertEquals("", errors(ship, "02-03-2025"));
    }

    @Test
    public void savingADayRechecksTheSixDaysAfterItAndTheirErrorsAreStoredAndReloaded() {
        MainActivity activity = AppDriver.start();
        RestEntry ship = new RestEntry();
        ship.setVesselName("Alpha");
        DocumentManager.getInstance(activity).addRestEntry(ship);
        for (int day = 2; day <= 6; day++) {
            assertTrue(saveDay(activity, ship, day, 16));
        }
        // Two days off, with a comment only.
        assertTrue(saveDay(activity, ship, 7, 0));
        assertTrue(saveDay(activity, ship, 8, 0));
        assertNull(ship.getDaysByDate().get("07-03-2025").getErrorMessage());

        // A day update that fails is undone whole, and later saves are stored.
        Calendar date = Calendar.getInstance();
        date.set(2025, Calendar.MARCH, 20, 0, 0, 0);
        assertFalse(ship.saveDayRanges(new ArrayList<Range>(), date.getTime(),
                new VesselDay(ship.getId(), "20-03-2025", 0, 24, "Never stored", null, false), false, activity));
        assertNull(ship.getDaysByDate().get("20-03-2025"));

        assertTrue(saveDay(activity, ship, 1, 16));
        assertEquals("1. Rest in 7 days under 77 hours: 72.0h\n", ship.getDaysByDate().get("07-03-2025").getErrorMessage());
        DatabaseHelper database = new DatabaseHelper(activity);
        RestEntry stored = database.getVesselHours().get(0);
        database.loadVesselDays(stored);
        database.close();
        VesselDay dayOff = stored.getDaysByDate().get("07-03-2025");
        assertEquals("1. Rest in 7 days under 77 hours: 72.0h\n", dayOff.getErrorMessage());
        assertTrue(dayOff.getHasErrors());
        assertEquals("Day off", dayOff.getComment());
        assertFalse(stored.getDaysByDate().get("08-03-2025").getHasErrors());
        assertEquals(96f, stored.getWorkHours(), 0f);
    }

    /** Records work from hour to hour (pairs) on the day, as the day editor stores it. */
    private static void work(RestEntry ship, String day, int... hours) {
        List<Range> ranges = new ArrayList<>();
        long midnight = RestHoursReport.toEpochMillis(day.substring(3), Integer.parseInt(day.substring(0, 2)), 0, 0);
        for (int i = 0; i < hours.length; i += 2) {
            ranges.add(new Range(midnight + hours[i] * 3600000L, midnight + hours[i + 1] * 3600000L));
        }
        if (!ship.getRangesByMonth().containsKey(day.substring(3))) {
            ship.getRangesByMonth().put(day.substring(3), new LinkedHashMap<String, List<Range>>());
        }
        ship.getRangesByMonth().get(day.substring(3)).put(day, ranges);
    }

    private static String errors(RestEntry ship, String day) {
        return new RestHoursReport().buildSummary(RuntimeEnvironment.getApplication(), ship, day).errorsAsText();
    }

    /** Saves work from midnight on this day of March 2025, or a day off with a comment. */
    private static boolean saveDay(MainActivity activity, RestEntry ship, int dayOfMonth, int hours) {
        String day = String.format("%02d-03-2025", dayOfMonth);
        RestEntry scratch = new RestEntry();
        work(scratch, day, hours == 0 ? new int[0] : new int[]{0, hours});
        Calendar date = Calendar.getInstance();
        date.set(2025, Calendar.MARCH, dayOfMonth, 0, 0, 0);
        VesselDay record = new VesselDay(ship.getId(), day, hours, 24 - hours, hours == 0 ? "Day off" : "", null, false);
        return ship.saveDayRanges(scratch.getRangesByMonth().get("03-2025").get(day), date.getTime(), record, true, activity);
    }
}
