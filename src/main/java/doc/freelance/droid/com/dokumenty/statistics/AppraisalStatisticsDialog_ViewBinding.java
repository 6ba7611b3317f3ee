/*
 * Connects the dialog's view fields to views found under a root view, and clears them later. The
 * constructor looks up each view by id and casts it to TextView. unbind first drops its own target
 * reference and then nulls every field, so a second unbind call fails instead of touching the
 * dialog again.
 */
package doc.freelance.droid.com.dokumenty.statistics;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import doc.freelance.droid.com.dokumenty.R;

public class AppraisalStatisticsDialog_ViewBinding implements Unbinder {
    private AppraisalStatisticsDialog target;

    public AppraisalStatisticsDialog_ViewBinding(AppraisalStatisticsDialog target, View source) {
        this.target = target;

        // Each lookup throws an exception naming the quoted field when the id is missing or the
        // view is not a TextView.
        target.appraisalCount = Utils.findRequiredViewAsType(source, R.id.statistics_appraisal_count_value, "field 'appraisalCount'", TextView.class);
        target.good = Utils.findRequiredViewAsType(source, R.id.statistics_appraisal_good_value, "field 'good'", TextView.class);
        target.mid = Utils.findRequiredViewAsType(source, R.id.statistics_appraisal_mid_value, "field 'mid'", TextView.class);
        target.bad = Utils.findRequiredViewAsType(source, R.id.statistics_appraisal_bad_value, "field 'bad'", TextView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.statistics_appraisal_title, "field 'title'", TextView.class);
        target.underline = Utils.findRequiredViewAsType(source, R.id.statistics_appraisal_horizontal_separator0, "field 'underline'", TextView.class);
    }

    @Override
    public void unbind() {
        AppraisalStatisticsDialog target = this.target;
        // The target is null only after an earlier unbind, so this check turns a repeat call into
        // a clear error.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.appraisalCount = null;
        target.good = null;
        target.mid = null;
        target.bad = null;
        target.title = null;
        target.underline = null;
    }
}
