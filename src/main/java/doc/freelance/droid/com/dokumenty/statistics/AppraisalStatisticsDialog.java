/*
 * Shows an AppraisalStatistics snapshot in a dialog. The constructor inflates the layout, binds
 * the view fields, lines the title up with its underline through the parent's adjustColumnWidth,
 * and then writes each count as text. Binding has to come first because bindStatistics writes into
 * fields that stay null until ButterKnife fills them.
 */
package doc.freelance.droid.com.dokumenty.statistics;

import android.content.Context;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import doc.freelance.droid.com.dokumenty.R;

public class AppraisalStatisticsDialog extends StatisticsDialog {

    @BindView(R.id.statistics_appraisal_count_value) public TextView appraisalCount;
    @BindView(R.id.statistics_appraisal_good_value) public TextView good;
    @BindView(R.id.statistics_appraisal_mid_value) public TextView mid;
    @BindView(R.id.statistics_appraisal_bad_value) public TextView bad;
    @BindView(R.id.statistics_appraisal_title) public TextView title;
    @BindView(R.id.statistics_appraisal_horizontal_separator0) public TextView underline;



    public AppraisalStatisticsDialog(Context context, AppraisalStatistics appraisalStatistics) {
        super(context);
        setContentView(R.layout.appraisal_statistics);
        // The binder goes into the inherited unbinder field. Binding fills all six view fields and
        // throws if the layout lacks any of their ids.
        unbinder = ButterKnife.bind(this);

        adjustColumnWidth(title, underline);
        bindStatistics(appraisalStatistics);
    }



    /**
     * String.valueOf is needed here, since TextView.setText with a bare int would treat the number
     * as a string resource id.
     */
    private void bindStatistics(AppraisalStatistics appraisalStatistics) {
        appraisalCount.setText(String.valueOf(appraisalStatistics.getTotal()));
        good.setText(String.valueOf(appraisalStatistics.getGood()));
        mid.setText(String.valueOf(appraisalStatistics.getMid()));
        bad.setText(String.valueOf(appraisalStatistics.getBad()));
    }


}
