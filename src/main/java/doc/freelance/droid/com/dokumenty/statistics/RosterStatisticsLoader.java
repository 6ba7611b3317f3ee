/*
 * Builds per-year roster counts from a list of roster entries and is usable as a Callable, whose
 * call returns buildStatistics. Each entry's from and till dates are walked day by day. Each day
 * raises its year's counter for the entry type and is added to that year's set of covered dates.
 * While walking, the loop tracks the latest till date, which assignFreeDays then uses as the end
 * of its count. yearMap and latestDate are fields shared by these steps, so a second build on the
 * same loader would add onto the same map.
 */
package doc.freelance.droid.com.dokumenty.statistics;

import hirondelle.date4j.DateTime;

import doc.freelance.droid.com.dokumenty.Roster;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

class RosterStatisticsLoader implements Callable {

    private List<Roster> entries;
    private Map<Integer, RosterYearStatistics> yearMap;
    private DateTime latestDate;

    @Override
    public Object call() {
        return buildStatistics();
    }

    RosterStatisticsLoader(List<Roster> roster) {
        entries = roster;
        yearMap = new HashMap<>();
    }


    public RosterStatistics buildStatistics() {
        RosterStatistics statistics = new RosterStatistics();
        // A null or empty list returns a RosterStatistics with an empty map. Otherwise the result
        // wraps yearMap itself.
        if (entries != null && !entries.isEmpty()) {
            for (Roster entry : entries) {
                String fromDate = entry.getDateFrom();
                String toDate = entry.getDateTill();
                DateTime calFrom = parseDate(fromDate);
                DateTime calTo = parseDate(toDate);
                // Both ends are inclusive, so an entry from the 1st to the 3rd of a month records
                // three days. An entry whose till date comes before its from date records none,
                // but it can still move latestDate.
                while (calFrom.lteq(calTo)) {
                    recordEntry(entry, calFrom);
                    calFrom = calFrom.plusDays(1);
                }
                if (latestDate == null || latestDate.lteq(calTo)) {
                    latestDate = calTo;
                }
            }
            assignFreeDays();
            statistics = new RosterStatistics(yearMap);
        }
        return statistics;
    }




    // Free days of a year: its days from the first entry up to the latest date, minus the days covered by entries.
    private void assignFreeDays() {
        // The start date comes from the list's first entry, whatever order the entries are in.
        DateTime firstDate = parseDate(entries.get(0).getDateFrom());
        int yearOfFirstDate = firstDate.getYear();
        // Starting from the day of year minus one makes the count include that year's earlier
        // days. If the first entry starts on day 10, yearDays starts at 9, becomes 10 on the first
        // pass, and so counts from the year's first day.
        int yearDays = firstDate.getDayOfYear() - 1;
        while (firstDate.lteq(latestDate)) {
            // When the walk crosses into a new year, the finished year's total is stored and
            // counting restarts at 1 for the new year's first day. The last year is stored after
            // the loop ends.
            if (firstDate.getYear() == yearOfFirstDate) {
                yearDays++;
            } else {
                updateYearFreeDays(yearDays, yearOfFirstDate);
                yearOfFirstDate = firstDate.getYear();
                yearDays = 1;
            }
            firstDate = firstDate.plusDays(1);
        }
        updateYearFreeDays(yearDays, yearOfFirstDate);
    }

    private void updateYearFreeDays(int days, int year) {
        RosterYearStatistics yearStats = yearMap.get(year);
        if (yearStats != null) {
            // Free days are the counted days minus the distinct covered dates, floored at zero by
            // setFreeDays. This replaces any free days that recordEntry added. Years without a map
            // entry get nothing. For example, 365 counted days and 200 covered dates give 165 free
            // days.
            yearStats.setFreeDays(days - yearStats.getDateCount());
        }
    }

    private void recordEntry(Roster entry, DateTime date) {
        RosterYearStatistics yearStatistics = yearMap.get(date.getYear());
        if (yearStatistics == null) {
            yearStatistics = new RosterYearStatistics();
            yearMap.put(date.getYear(), yearStatistics);
        }
        // Dates go into a set, so overlapping entries count a day only once among covered dates,
        // while each type counter still grows once per entry.
        yearStatistics.addDate(date);
        switch (entry.getType()) {
            case Ship:
                yearStatistics.addShip();
                break;
            case Course:
                yearStatistics.addCourse();
                break;
            case Other:
                yearStatistics.addOther();
                break;
            // Any type other than Ship, Course or Other adds a free day here.
            default:
                yearStatistics.addFreeDay();
        }
    }

    // Dates are stored as day/month/year.
    private DateTime parseDate(String dateString) {
        // Expects day, month and year separated by slashes. A null string, fewer than three parts
        // or a non-numeric part is caught by the catch below, which prints the stack trace and
        // returns null.
        String [] parts = null;
        if (dateString != null) {
            parts = dateString.split("/");
        }

        int year;
        int month;
        int day;
        try {
            year = Integer.parseInt(parts[2]);
            month = Integer.parseInt(parts[1]);
            day = Integer.parseInt(parts[0]);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return new DateTime(year, month, day, 0,0,0,0);
    }
}
