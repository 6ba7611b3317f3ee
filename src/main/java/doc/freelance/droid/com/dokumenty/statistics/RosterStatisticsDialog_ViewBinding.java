/*
 * Connects the RosterStatisticsDialog's six count and title fields to views under a root view, and
 * hooks the next and previous year buttons to showNextYear and showPrevYear. yearView is left for
 * the dialog to find itself. The button views are kept in this object so that unbind can detach
 * their listeners. unbind clears its own target reference first, so a second call throws; it then
 * nulls the dialog's fields and removes both click listeners.
 */
package doc.freelance.droid.com.dokumenty.statistics;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import doc.freelance.droid.com.dokumenty.R;

public class RosterStatisticsDialog_ViewBinding implements Unbinder {
    private RosterStatisticsDialog target;

    private View nextYearButton;
    private View prevYearButton;

    public RosterStatisticsDialog_ViewBinding(RosterStatisticsDialog target, View source) {
        this.target = target;

        target.shipCount = Utils.findRequiredViewAsType(source, R.id.statistics_roster_ship_days_value, "field 'shipCount'", TextView.class);
        target.courseCount = Utils.findRequiredViewAsType(source, R.id.statistics_roster_course_value, "field 'courseCount'", TextView.class);
        target.otherCount = Utils.findRequiredViewAsType(source, R.id.statistics_roster_other_days_value, "field 'otherCount'", TextView.class);
        target.freeDaysCount = Utils.findRequiredViewAsType(source, R.id.statistics_roster_free_days_value, "field 'freeDaysCount'", TextView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.statistics_roster_title, "field 'title'", TextView.class);
        target.underline = Utils.findRequiredViewAsType(source, R.id.statistics_roster_horizontal_separator0, "field 'underline'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.statistics_roster_next_year_button, "method 'showNextYear'");
        nextYearButton = view;
        // ButterKnife's DebouncingOnClickListener ignores a click that comes right after another
        // handled click, so rapid taps do not each step the year.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.showNextYear();
            }
        });
        view = Utils.findRequiredView(source, R.id.statistics_roster_prev_year_button, "method 'showPrevYear'");
        prevYearButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.showPrevYear();
            }
        });
    }

    @Override
    public void unbind() {
        RosterStatisticsDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.shipCount = null;
        target.courseCount = null;
        target.otherCount = null;
        target.freeDaysCount = null;
        target.title = null;
        target.underline = null;

        // Removing the listeners stops a later tap from calling into the dialog after its fields
        // have been cleared.
        nextYearButton.setOnClickListener(null);
        nextYearButton = null;
        prevYearButton.setOnClickListener(null);
        prevYearButton = null;
    }
}
