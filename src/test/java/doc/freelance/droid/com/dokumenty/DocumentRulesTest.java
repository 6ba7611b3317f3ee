/*
 * Checks the date arithmetic the app's helpers use for document cards and forms. The first test
 * expects a years, months and days gap in which a short end day borrows from the month: 31 January
 * to 1 March counts as one month and one day. The second test covers several cases. The reminder
 * period is the whole days between two dd/MM/yyyy strings. "unlimited" or a date in another
 * pattern gives -1. A date one day either side of now counts as past or not past. An empty string
 * is never past.
 */
package doc.freelance.droid.com.dokumenty;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The date rules behind a document's card and form: the years, months and days left until expiry,
 * the reminder period read back from the stored dates, and what counts as past.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentRulesTest {

    @Test
    public void timeLeftBorrowsDaysFromTheMonthAndMonthsFromTheYear() {
        assertArrayEquals(new int[]{1, 0, 0}, difference(2024, Calendar.MARCH, 10, 2025, Calendar.MARCH, 10));
        // 10 March 2024 to 5 February 2025 is 10 months to 10 January, plus 31 − 10 + 5 = 26 days.
        assertArrayEquals(new int[]{0, 10, 26}, difference(2024, Calendar.MARCH, 10, 2025, Calendar.FEBRUARY, 5));
        assertArrayEquals(new int[]{0, 1, 1}, difference(2025, Calendar.JANUARY, 31, 2025, Calendar.MARCH, 1));
        // Crossing a year end borrows a year: 20 December to 5 January is 16 days and no months.
        assertArrayEquals(new int[]{0, 0, 16}, difference(2024, Calendar.DECEMBER, 20, 2025, Calendar.JANUARY, 5));
    }

    @Test
    public void reminderPeriodIsWholeDaysBeforeExpiryAndUnreadableDatesGiveMinusOne() {
        assertEquals(14, DocumentPreviewHelper.daysBetween("01/03/2020", "15/03/2020"));
        assertEquals(-1, DocumentPreviewHelper.daysBetween("unlimited", "unlimited"));
        // A year-first date fails to parse, so the pair has no period.
        assertEquals(-1, DocumentPreviewHelper.daysBetween("2020-03-01", "15/03/2020"));

        long day = 24L * 60 * 60 * 1000;
        assertTrue(AppHelper.isPastDate(AppHelper.formatDate(new Date(System.currentTimeMillis() - day), "dd/MM/yyyy")));
        assertFalse(AppHelper.isPastDate(AppHelper.formatDate(new Date(System.currentTimeMillis() + day), "dd/MM/yyyy")));
        // Dashes where the pattern wants slashes make parsing fail with null rather than an
        // exception.
        assertNull(AppHelper.parseDate("31-12-2020", "dd/MM/yyyy"));
        assertFalse(AppHelper.isPastDate(""));
    }

    /**
     * Months are zero-based Calendar constants, so a call passes Calendar.MARCH rather than 3.
     */
    private static int[] difference(int year, int month, int date, int year2, int month2, int date2) {
        return AppHelper.dateDifference(new GregorianCalendar(year, month, date), new GregorianCalendar(year2, month2, date2));
    }
}
