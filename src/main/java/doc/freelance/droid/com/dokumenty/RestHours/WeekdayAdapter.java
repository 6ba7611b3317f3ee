/*
 * Fills the weekday header of a Caldroid calendar, drawing each name in black and giving the
 * column of the supplied date's weekday the primary colour. The constructor builds a themed
 * inflater and a Calendar set to that date. getView compares the column position with
 * Calendar.DAY_OF_WEEK, shifted according to RestHoursListAdapter.mondayFirst.
 */
package doc.freelance.droid.com.dokumenty.RestHours;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.roomorama.caldroid.WeekdayArrayAdapter;

import doc.freelance.droid.com.dokumenty.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WeekdayAdapter extends WeekdayArrayAdapter {
    /**
     * These colours are static, so each new adapter overwrites them for every instance.
     */
    private static int textColor;
    private static int highlightColor;
    LayoutInflater inflater;
    /**
     * The Calendar uses the device's default time zone. Without a date it holds the current time,
     * but no column is highlighted.
     */
    Calendar calendar;
    Date date;

    public WeekdayAdapter(Context context, int resourceId,
                          List<String> weekdays, int themeResource, Date date) {
        super(context, resourceId, weekdays, themeResource);
              // UŻYWAM TUTAJ TYLKO OPOWIEDNIEGO INFLATERA...
        inflater = createInflater(getContext(), themeResource);
        calendar = Calendar.getInstance();
        if (date != null)
            calendar.setTime(date);
        textColor = context.getResources().getColor(R.color.black);
        highlightColor=context.getResources().getColor(R.color.colorPrimary);
        this.date = date;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call, and convertView is never reused.
        TextView textView = (TextView) inflater.inflate(R.layout.weekday_textview, null);
        textView.setText(getItem(position));
        textView.setTextColor(textColor);
        if (date != null) {
            // podświetlam dzień tygodnia podanej daty
            if ((RestHoursListAdapter.mondayFirst ? 2 : 1) + position == calendar.get(Calendar.DAY_OF_WEEK)) {
                // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. With Monday first, position 0
                // plus 2 matches Monday, so a Wednesday date lights position 2. With Sunday first,
                // the offset is 1.
                textView.setBackgroundColor(highlightColor);
            }
            // przy tygodniu od poniedziałku niedziela jest ostatnia
            if (RestHoursListAdapter.mondayFirst && position == 6 && calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                // With Monday first, position 6 plus 2 gives 8, which DAY_OF_WEEK never returns,
                // so Sunday needs this separate check.
                textView.setBackgroundColor(highlightColor);
            }
        }
        return textView;
    }

    private LayoutInflater createInflater(Context context, int themeResource) {
        // The theme wrapper makes the inflated views take their attributes from themeResource.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, themeResource);
        return ((LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            .cloneInContext(wrapper);
  }
}
