/*
 * Base for statistics dialogs shown without a title bar. Subclasses must assign unbinder when they
 * bind their views, because onStop unbinds it. adjustColumnWidth sets the right column to 150 dp
 * unless the left column reads "Summary".
 */
package doc.freelance.droid.com.dokumenty.statistics;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import butterknife.Unbinder;

import doc.freelance.droid.com.dokumenty.AppHelper;

public abstract class StatisticsDialog extends Dialog{
    protected Unbinder unbinder;

    public StatisticsDialog(Context context) {
        super(context);
        // The no-title feature has to be requested before any content is set, so it is done in the
        // constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    protected void adjustColumnWidth(TextView leftColumn, TextView rightColumn) {
        if (leftColumn != null && rightColumn != null) {
            if (!leftColumn.getText().toString().equals("Summary"))
                rightColumn.getLayoutParams().width = AppHelper.dpToPx(150);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        unbinder.unbind();
    }
}
