/*
 * Shows sea service statistics in a dialog: the record count, work days with a years, months and
 * days breakdown, service days, unused days, the attained rank, and a row of sixteen star images.
 * The constructor inflates and binds the layout, aligns the title with its underline, and then
 * fills the views from the ServiceStatistics. Stars before the rank's position in
 * ServiceStatistics.RANKS are switched to a yellow star drawable.
 */
package doc.freelance.droid.com.dokumenty.statistics;

import android.content.Context;
import android.content.res.Resources;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import doc.freelance.droid.com.dokumenty.R;

import java.util.List;

public class SeaRecordStatisticsDialog extends StatisticsDialog {

    @BindView(R.id.statistics_searecord_count_value) public TextView seaRecordCount;
    @BindView(R.id.statistics_searecord_work_days_value) public TextView workDays;
    @BindView(R.id.statistics_searecord_sea_days_value) public TextView seaDays;
    @BindView(R.id.statistics_searecord_leave_days_value) public TextView leaveDays;
    @BindView(R.id.statistics_searecord_rank_value) public TextView rank;
    @BindView(R.id.statistics_searecord_title) public TextView title;
    @BindView(R.id.statistics_searecord_horizontal_separator0) public TextView underline;
    /**
     * The sixteen star views are bound in this order, so list index i holds the star with id
     * number i + 1.
     */
    @BindViews({R.id.statistics_searecord_star1, R.id.statistics_searecord_star2, R.id.statistics_searecord_star3,
            R.id.statistics_searecord_star4, R.id.statistics_searecord_star5, R.id.statistics_searecord_star6,
            R.id.statistics_searecord_star7, R.id.statistics_searecord_star8, R.id.statistics_searecord_star9,
            R.id.statistics_searecord_star10, R.id.statistics_searecord_star11, R.id.statistics_searecord_star12,
            R.id.statistics_searecord_star13, R.id.statistics_searecord_star14, R.id.statistics_searecord_star15,
            R.id.statistics_searecord_star16}) List<ImageView> starList;


    public SeaRecordStatisticsDialog(Context context, ServiceStatistics statistics) {
        super(context);
        setContentView(R.layout.sea_record_statistics);
        unbinder = ButterKnife.bind(this);

        adjustColumnWidth(title, underline);
        bindStatistics(statistics);
    }



    private void bindStatistics(ServiceStatistics statistics) {
        seaRecordCount.setText(String.valueOf(statistics.getRecordCount()));
        workDays.setText(formatWorkDays(statistics.getParts(), statistics.getSpanDays()));
        seaDays.setText(String.valueOf(statistics.getServiceDays()));
        leaveDays.setText(String.valueOf(statistics.getUnusedDays()));
        ServiceStatistics.Rank rankAttained = statistics.getRank();
        // With no rank, the rank text is left as the layout sets it.
        if (rankAttained != null) {
            rank.setText(String.valueOf(rankAttained.getName()));
        }

        // A rank that is not in RANKS gives -1 and lights no stars. A rank at position 3 lights
        // stars 0 to 2, so a position must not exceed the sixteen stars in the list.
        int rankIndex = ServiceStatistics.RANKS.indexOf(rankAttained);

        for (int i=0; i<rankIndex; i++) {
            starList.get(i).setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_star_yellow_24dp));
        }
    }




    /**
     * Writes the span, then the non-zero parts inside parentheses. With spanDays 400 and parts {1,
     * 1, 5}, it appends "400 (", then the years, months and days plural strings with no separator
     * between them, then " )". parts must have at least three elements, read as years, months and
     * days. If all three are zero the result is "400 ( )".
     */
    private String formatWorkDays(int[] parts, int spanDays) {
        Resources resources = getContext().getResources();
        StringBuilder builder = new StringBuilder();
        builder.append(spanDays).append(" (");
        if (parts[0] > 0) {
            // getQuantityString picks the plural form that matches the count and puts the count
            // into it.
            String years = String.format(resources.getQuantityString(R.plurals.years, parts[0], parts[0]));
            builder.append(years);
        }
        if (parts[1] > 0) {
            String months = String.format(resources.getQuantityString(R.plurals.months, parts[1], parts[1]));
            builder.append(months);
        }
        if (parts[2] > 0) {
            String days = String.format(resources.getQuantityString(R.plurals.days, parts[2], parts[2]));
            builder.append(days);
        }
        builder.append(" )");
        return builder.toString();
    }


}
