/*
 * Shows the roster calendar as a Caldroid fragment and adds a summary of the shown month below the
 * calendar's title area. Each month page gets a CalendarAdapter that shares entriesByDate.
 * buildSummary walks the days of the shown month through that same map and counts entries in three
 * groups of type codes. onCreateView builds the summary views once, and CalendarListener rebuilds
 * the text and puts the views back at the end of the title's parent on each month change.
 */
package doc.freelance.droid.com.dokumenty;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import hirondelle.date4j.DateTime;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RosterCalendarFragment extends com.roomorama.caldroid.CaldroidFragment {

    /**
     * Lookups build new DateTime keys, so a hit needs DateTime keys that are equal by
     * value, not by identity.
     */
    Map<DateTime, List<CalendarAdapter.CellLine>> entriesByDate = new HashMap<>();

    /**
     * Totals for the month last summarised; buildSummary resets all three to zero before counting,
     * so counts never carry over from one month to the next.
     */
    int shipCount = 0;
    int courseCount = 0;
    int otherCount = 0;

    @Override
    public com.roomorama.caldroid.CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
        // Called for each month page, and every adapter gets the same entriesByDate map, so the
        // grid cells and the summary read identical data.
        return new CalendarAdapter(
                getActivity(), month, year,
                getCaldroidData(),
                extraData,
                entriesByDate);
    }

    ViewGroup calendarParent;
    TextView summaryView;
    TextView footerView;

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the earliest allowed date to the first of February 2016, before the base view is
        // built.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, 2016);
        c.set(Calendar.MONTH, Calendar.FEBRUARY);
        c.set(Calendar.DAY_OF_MONTH, 1);
        setMinDate(c.getTime());

        // Registered before super.onCreateView, so the listener is already in place when the base
        // view is created.
        setCaldroidListener(new CalendarListener());

        View calendarView = super.onCreateView(inflater, container, savedInstanceState);

        View title = calendarView.findViewById(R.id.calendar_title_view);
        String summary = buildSummary();

        summaryView = new TextView(getContext());
        TextView label = new TextView(getContext());
        footerView = new TextView(getContext());
        label.setText(R.string.roster_calendar_month_summary);
        // The title's parent is cast to LinearLayout, so the label, summary and footer stack after
        // the title in that order; if that parent is another kind of ViewGroup, the cast throws
        // ClassCastException.
        calendarParent = (ViewGroup) title.getParent();
        summaryView.setText(summary);
        summaryView.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        ((LinearLayout) calendarParent).addView(label);
        ((LinearLayout) calendarParent).addView(summaryView);
        ((LinearLayout) calendarParent).addView(footerView);

        return calendarView;
    }

    // Counts the shown month's entries per roster kind and builds the summary line
    private String buildSummary() {
        if(entriesByDate != null) {
            shipCount = 0;
            courseCount = 0;
            otherCount = 0;
            // Example: month 2 and year 2016 give a start of 2016-02-01 00:00 and an end of
            // 2016-03-01 00:00, so the loop visits 29 days and stops before the end.
            DateTime startDate = new DateTime(year, month, 1, 0, 0, 0, 0);
            DateTime endDate = startDate.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.FirstDay);

            while(startDate.lt(endDate)) {
                // The key carries a zero time of day, so only entries stored under keys with the
                // same date and the same zero time fields are found.
                List<CalendarAdapter.CellLine> items = entriesByDate.get(startDate);
                if(items != null) {
                    for(CalendarAdapter.CellLine item : items) {
                        // Codes 1 to 3 count as ship, 6 to 8 as course and 11 to 13 as other; any
                        // other code is skipped.
                        switch(item.getType()) {
                            case 1:
                            case 2:
                            case 3:
                                shipCount++;
                                break;
                            case 6:
                            case 7:
                            case 8:
                                courseCount++;
                                break;
                            case 11:
                            case 12:
                            case 13:
                                otherCount++;
                                break;
                        }
                    }
                }
                startDate = startDate.plus(0, 0, 1, 0, 0, 0, 0, DateTime.DayOverflow.FirstDay);
            }
        }

        // getActivity() must be non-null here, so the fragment has to be attached when the summary
        // is built.
        Resources r = getActivity().getResources();
        // Example: 3 ship, 0 course and 2 other entries give two leading spaces, then each phrase
        // followed by its count, with twelve spaces between the three groups.
        return "  " + r.getString(R.string.roster_ship_phrase) + " " + shipCount
                + "            " + r.getString(R.string.roster_course_phrase) + " " + courseCount
                + "            " + r.getString(R.string.roster_other_phrase) + " " + otherCount;
    }

    public class CalendarListener extends com.roomorama.caldroid.CaldroidListener {
        @Override
        public void onSelectDate(Date date, View v) {}

        @Override
        public void onChangeMonth(int newMonth, int newYear) {
            Log.d("Dokumenty", "Date changed to month " + newMonth + " and year " + newYear);

            // Month changes that arrive before onCreateView has created the views are skipped.
            if(calendarParent != null && summaryView != null) {
                // Re-add the summary views so they show the counts of the new month
                ((LinearLayout) calendarParent).removeViewInLayout(summaryView);
                ((LinearLayout) calendarParent).removeViewInLayout(footerView);
                // buildSummary reads the inherited month and year fields; newMonth and newYear are
                // used here only for the log line.
                String summary = buildSummary();

                summaryView.setText(summary);
                ((LinearLayout) calendarParent).addView(summaryView);
                ((LinearLayout) calendarParent).addView(footerView);
            }
        }
    }
}
