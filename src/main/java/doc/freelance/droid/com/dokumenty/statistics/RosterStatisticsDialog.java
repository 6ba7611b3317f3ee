/*
 * Shows roster counts one year at a time in a dialog that has next and previous year buttons. The
 * constructor stores the statistics, inflates and binds the layout, finds the year label directly,
 * and then shows the current calendar year. The year label's text is the only record of which year
 * is on screen: both buttons parse it and step it by one.
 */
package doc.freelance.droid.com.dokumenty.statistics;

import android.content.Context;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import doc.freelance.droid.com.dokumenty.R;

public class RosterStatisticsDialog extends StatisticsDialog {

    @BindView(R.id.statistics_roster_ship_days_value) public TextView shipCount;
    @BindView(R.id.statistics_roster_course_value) public TextView courseCount;
    @BindView(R.id.statistics_roster_other_days_value) public TextView otherCount;
    @BindView(R.id.statistics_roster_free_days_value) public TextView freeDaysCount;
    @BindView(R.id.statistics_roster_title) public TextView title;
    @BindView(R.id.statistics_roster_horizontal_separator0) public TextView underline;
    public TextView yearView;

    private RosterStatistics statistics;



    public RosterStatisticsDialog(Context context, RosterStatistics stats) {
        super(context);
        statistics = stats;
        setContentView(R.layout.roster_statistics);
        unbinder = ButterKnife.bind(this);
        adjustColumnWidth(title, underline);
        // yearView is not a bound field, so it is looked up here, after setContentView.
        // showDefaultYear relies on it being set first.
        yearView = findViewById(R.id.statistics_roster_year);
        showDefaultYear();
    }




    /**
     * The start year is the current one, whatever years the data holds. Nothing is shown
     * when the map is null.
     */
    private void showDefaultYear() {
        if (statistics.getYearStatistics() != null) {
            showYear(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR));
        }
    }




    private void showYear(int year) {
        RosterYearStatistics yearStatistics = statistics.getYearStatistics().get(year);
        // A year with no entry in the map shows zeros from a fresh RosterYearStatistics rather
        // than failing.
        if (yearStatistics == null) {
            yearStatistics = new RosterYearStatistics();
        }
        yearView.setText(String.valueOf(year));
        shipCount.setText(String.valueOf(yearStatistics.getShip()));
        courseCount.setText(String.valueOf(yearStatistics.getCourse()));
        otherCount.setText(String.valueOf(yearStatistics.getOther()));
        freeDaysCount.setText(String.valueOf(yearStatistics.getFreeDays()));
    }




    @OnClick public void showNextYear() {
        // Reads the shown year back from the label, so if it shows year Y then Y + 1 is displayed
        // next. The label has to hold digits only for parseInt to succeed.
        showYear(Integer.parseInt(yearView.getText().toString()) + 1);
    }




    @OnClick public void showPrevYear() {
        showYear(Integer.parseInt(yearView.getText().toString()) - 1);
    }

}
