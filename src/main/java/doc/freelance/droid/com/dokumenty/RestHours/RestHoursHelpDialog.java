/*
 * Full-screen help dialog that fills its text view with the rest-hours help string, parsed as HTML
 * and drawn in white.
 */
package doc.freelance.droid.com.dokumenty.RestHours;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.widget.TextView;

import doc.freelance.droid.com.dokumenty.FullScreenDialog;
import doc.freelance.droid.com.dokumenty.R;

public class RestHoursHelpDialog extends FullScreenDialog{

    public RestHoursHelpDialog(Context context){
        super(context);
        this.setContentView(R.layout.help_rest_hours_activity);
        TextView help = (TextView) findViewById(R.id.rest_hours_help);
        // Html.fromHtml turns the string's markup into styled text.
        help.setText(Html.fromHtml(context.getResources().getString(R.string.help_rest_hours_text)));
        help.setTextColor(Color.WHITE);
    }
}
