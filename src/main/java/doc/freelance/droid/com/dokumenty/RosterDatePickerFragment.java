package doc.freelance.droid.com.dokumenty;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

/**
 * Writes the chosen date to a button inside the view given to setTarget instead of using targetId.
 */
public class RosterDatePickerFragment extends DatePickerFragment{

    private int buttonId = -1;
    private View targetView;

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Do something with the date chosen by the user
        Button button = (Button) targetView.findViewById(buttonId);

        String formattedDate = AppHelper.buildDate(year, month, day);

        Log.d("RosterList","Setdate: "+formattedDate);
        button.setText(formattedDate);
    }

    /**
     * Sets only buttonId, so the inherited dialog builder still sees targetId -1. Must be called
     * before a date is set, or targetView is null.
     */
    public DatePickerFragment setTarget(View targetView, int targetId){
        this.targetView = targetView;

        this.buttonId = targetId;

        return this;
    }
}
