/*
 * Binds the SeaRecordStatisticsDialog's seven TextView fields and its list of sixteen star
 * ImageViews to views under a root view, and clears them on unbind. Each view is found by id
 * through a required, type-checked lookup, which throws naming the field when the id is absent or
 * the view has the wrong type. unbind takes the stored target, clears this object's reference, and
 * then nulls each field, including the star list. A second unbind finds the reference already null
 * and throws IllegalStateException. No click listeners are set here, so unbind has none to remove.
 */
package doc.freelance.droid.com.dokumenty.statistics;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import doc.freelance.droid.com.dokumenty.R;

public class SeaRecordStatisticsDialog_ViewBinding implements Unbinder {
    private SeaRecordStatisticsDialog target;

    /**
     * The target is kept only so that unbind can reach the same dialog later.
     */
    public SeaRecordStatisticsDialog_ViewBinding(SeaRecordStatisticsDialog target, View source) {
        this.target = target;

        target.seaRecordCount = Utils.findRequiredViewAsType(source, R.id.statistics_searecord_count_value, "field 'seaRecordCount'", TextView.class);
        target.workDays = Utils.findRequiredViewAsType(source, R.id.statistics_searecord_work_days_value, "field 'workDays'", TextView.class);
        target.seaDays = Utils.findRequiredViewAsType(source, R.id.statistics_searecord_sea_days_value, "field 'seaDays'", TextView.class);
        target.leaveDays = Utils.findRequiredViewAsType(source, R.id.statistics_searecord_leave_days_value, "field 'leaveDays'", TextView.class);
        target.rank = Utils.findRequiredViewAsType(source, R.id.statistics_searecord_rank_value, "field 'rank'", TextView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.statistics_searecord_title, "field 'title'", TextView.class);
        target.underline = Utils.findRequiredViewAsType(source, R.id.statistics_searecord_horizontal_separator0, "field 'underline'", TextView.class);
        // Utils.listOf gathers the sixteen star lookups into one list in id order, and that order
        // is what lets the dialog light stars by index starting from the first. Every star reports
        // 'starList' as its field name, so an error for a missing star names the list rather than
        // the single star.
        target.starList = Utils.listOf(
                Utils.findRequiredViewAsType(source, R.id.statistics_searecord_star1, "field 'starList'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.statistics_searecord_star2, "field 'starList'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.statistics_searecord_star3, "field 'starList'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.statistics_searecord_star4, "field 'starList'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.statistics_searecord_star5, "field 'starList'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.statistics_searecord_star6, "field 'starList'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.statistics_searecord_star7, "field 'starList'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.statistics_searecord_star8, "field 'starList'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.statistics_searecord_star9, "field 'starList'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.statistics_searecord_star10, "field 'starList'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.statistics_searecord_star11, "field 'starList'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.statistics_searecord_star12, "field 'starList'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.statistics_searecord_star13, "field 'starList'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.statistics_searecord_star14, "field 'starList'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.statistics_searecord_star15, "field 'starList'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.statistics_searecord_star16, "field 'starList'", ImageView.class));
    }

    @Override
    public void unbind() {
        SeaRecordStatisticsDialog target = this.target;
        // Checking before clearing makes a repeat call fail with a clear message instead of a
        // NullPointerException on the first field.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.seaRecordCount = null;
        target.workDays = null;
        target.seaDays = null;
        target.leaveDays = null;
        target.rank = null;
        target.title = null;
        target.underline = null;
        // Nulling starList drops the list, and with it the dialog's reference to all sixteen star
        // views.
        target.starList = null;
    }
}
