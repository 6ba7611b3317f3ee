package doc.freelance.droid.com.dokumenty.statistics;

import a.a.a_2;

import doc.freelance.droid.com.dokumenty.Roster;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

class RosterStatisticsLoader implements Callable {

    private List<Roster> entries;
    /**
     * yearMap and latestDate persist across calls, so each build adds to what earlier builds left
     * behind.
     */
    private Map<Integer, RosterYearStatistics> yearMap;
    private a_2 latestDate;

    @Override
    public Object call() {
        return buildStatistics();
    }

    RosterStatisticsLoader(List<Roster> roster) {
        entries = roster;
        yearMap = new HashMap<>();
    }


    /**
     * An empty or null list returns statistics holding an empty map, never a null one.
     */
    public RosterStatistics buildStatistics() {
        RosterStatistics statistics = new RosterStatistics();
        if (entries != null && !entries.isEmpty()) {
            for (Roster entry : entries) {
                String fromDate = entry.getDateFrom();
                String toDate = entry.getDateTill();
                a_2 calFrom = parseDate(fromDate);
                a_2 calTo = parseDate(toDate);
                // Each date the loop passes is added to its year's set, and one type counter rises
                // for it.
                while (calFrom.b(calTo)) {
                    recordEntry(entry, calFrom);
                    calFrom = calFrom.a(1);
                }
                // latestDate is carried across entries and bounds the walk in assignFreeDays.
                if (latestDate == null || latestDate.b(calTo)) {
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
        // Starts from the first entry in list order, which need not be the earliest.
        a_2 firstDate = parseDate(entries.get(0).getDateFrom());
        int yearOfFirstDate = firstDate.a();
        int yearDays = firstDate.j() - 1;
        while (firstDate.b(latestDate)) {
            if (firstDate.a() == yearOfFirstDate) {
                yearDays++;
            } else {
                updateYearFreeDays(yearDays, yearOfFirstDate);
                yearOfFirstDate = firstDate.a();
                yearDays = 1;
            }
            firstDate = firstDate.a(1);
        }
        updateYearFreeDays(yearDays, yearOfFirstDate);
    }

    /**
     * Years with no entries are skipped. For example, 31 days walked in a year with 10 distinct
     * dates gives 21 free days.
     */
    private void updateYearFreeDays(int days, int year) {
        RosterYearStatistics yearStats = yearMap.get(year);
        if (yearStats != null) {
            yearStats.setFreeDays(days - yearStats.getDateCount());
        }
    }

    private void recordEntry(Roster entry, a_2 date) {
        RosterYearStatistics yearStatistics = yearMap.get(date.a());
        if (yearStatistics == null) {
            yearStatistics = new RosterYearStatistics();
            yearMap.put(date.a(), yearStatistics);
        }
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
            // Any other entry type counts as a free day.
            default:
                yearStatistics.addFreeDay();
        }
    }

    // Dates are stored as day/month/year.
    private a_2 parseDate(String dateString) {
        // "05/03/2019" gives year 2019, month 3, day 5. A null string, fewer than three fields or
        // a non-numeric field returns null after the trace is printed.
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
        return new a_2(year, month, day, 0,0,0,0);
    }
}
