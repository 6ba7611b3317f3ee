/*
 * Holds one year's roster tallies: counters for ship, course and other days, a free-day count, and
 * a set of the distinct dates that entries covered. The date set backs getDateCount, which the
 * loader subtracts from the year's day count to set the free days.
 */
package doc.freelance.droid.com.dokumenty.statistics;

import hirondelle.date4j.DateTime;

import java.util.HashSet;

public class RosterYearStatistics {
    private int ship;
    private int course;
    private int other;
    private int freeDays;

    /**
     * The set relies on DateTime equality, so adding the same day twice keeps the count unchanged.
     */
    private HashSet<DateTime> dates = new HashSet<>();



    public void addShip() {
        ship++;
    }

    public void addCourse() {
        course++;
    }

    public void addOther() {
        other++;
    }

    public void addFreeDay() {
        freeDays++;
    }

    public int getShip() {
        return ship;
    }

    public int getCourse() {
        return course;
    }

    public int getOther() {
        return other;
    }

    public int getFreeDays() {
        return freeDays;
    }

    public int getDateCount() {
        return dates.size();
    }

    public void setFreeDays(int freeDays) {
        // A negative value is stored as zero.
        if (freeDays < 0) {
            freeDays = 0;
        }
        this.freeDays = freeDays;
    }

    public void addDate(DateTime date) {
        dates.add(date);
    }
}
