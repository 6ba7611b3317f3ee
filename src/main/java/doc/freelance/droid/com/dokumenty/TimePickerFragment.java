package doc.freelance.droid.com.dokumenty;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Button;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimePickerFragment extends AppCompatDialogFragment implements TimePickerDialog.OnTimeSetListener {

	private int buttonId = -1;
	private String time = null;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the given time, or the current time if none was set, as the default values for the picker
		final Calendar c = Calendar.getInstance();
		int hour = 0;
		int minute = 0;

		if (time!=null) {
			// time is expected as "H:mm" or "HH:mm". If a part fails to parse, values already read
			// are kept and the rest stay 0.
			String[] sp = time.split(":");

			try{
				hour = Integer.parseInt(sp[0]);
				minute = Integer.parseInt(sp[1]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		else {
			hour = c.get(Calendar.HOUR_OF_DAY);
			minute = c.get(Calendar.MINUTE);
		}

		// Create a new instance of TimePickerDialog and return it
		return new TimePickerDialog(getActivity(),  R.style.AppTheme_DatePicker, this, hour, minute,
				DateFormat.is24HourFormat(getActivity()));
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

		// Append the chosen time to the button's text
		Button button = (Button) getActivity().findViewById(buttonId);

		Log.d("Dokumenty", "SetTime: "+hourOfDay+":"+minute);

		// Appends the time to the button's current text. For example, 9:05 turns "X" into "X,
		// 09:05".
		button.setText(String.format("%s, %02d:%02d", button.getText(), hourOfDay, minute));
	}

	/**
	 * Must be called before the dialog is shown, because onTimeSet looks the button up by this id.
	 */
	public TimePickerFragment setButtonId(int id){
		this.buttonId = id;
		return this;
	}

	public TimePickerFragment setTime(String time) {
		this.time = time;
		return this;
	}

}
