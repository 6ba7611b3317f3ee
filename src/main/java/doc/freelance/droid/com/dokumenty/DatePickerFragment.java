/*
 * Date picker dialog that seeds itself from the text of a target view in the activity and writes
 * the picked date back into that view. onCreateDialog parses the text as dd/MM/yyyy, optionally
 * followed by ", " and a time kept in timeString. onDateSet then recomputes the sea time or opens
 * a TimePickerFragment seeded with that time, depending on the ViewFlipper page shown.
 */
package doc.freelance.droid.com.dokumenty;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Calendar;

public class DatePickerFragment extends android.support.v7.app.AppCompatDialogFragment implements DatePickerDialog.OnDateSetListener
{

	/**
	 * Set this through setTargetId before a date is set, because onDateSet writes into the view
	 * found with this id.
	 */
	private int targetId = -1;
	String timeString = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, 0);
	}

	// builds the date picker dialog
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{

		TextView tView = (TextView) getActivity().findViewById(targetId);

		// Use the current date as the default date in the picker
		int year = 0, month = 0, day = 0;

		if (tView == null)
		{
			int[] date = currentDate();
			year = date[0];
			month = date[1];
			day = date[2];
		} else
		{
			String dateStr = (String) tView.getText();
			// For example, "05/11/2019, 14:30" yields the date "05/11/2019" and the time "14:30";
			// text without ", " leaves timeString null.
			String[] arr = dateStr.split(", ");
			// check weather time has been set
			if (arr.length == 2)
			{
				dateStr = arr[0];
				timeString = arr[1];
			}
			arr = dateStr.split("/");
			if (arr.length > 2)
			{
				year = Integer.parseInt(arr[2]);
				// DatePickerDialog months are 0-based, so "11" becomes 10; a non-numeric part
				// makes parseInt throw NumberFormatException.
				month = Integer.parseInt(arr[1]) - 1;
				day = Integer.parseInt(arr[0]);
			}
		}

		Log.d("Dokumenty", "Data: " + year + "." + month + "." + day);
		// This covers unparsed text, where year is still 0, and any year before 1970; both fall
		// back to today.
		if (year < 1970)
		{
			int[] date = currentDate();
			year = date[0];
			month = date[1];
			day = date[2];
		}
		// Create a new instance of DatePickerDialog and return it
		return new DatePickerDialog(getActivity(), R.style.AppTheme_DatePicker, this, year, month, day);
	}

	private int[] currentDate()
	{
		final Calendar c = Calendar.getInstance();
		int[] ret = {c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)};
		return ret;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day)
	{
		// Do something with the date chosen by the user
		TextView button = (TextView) getActivity().findViewById(targetId);

		String formattedDate = AppHelper.buildDate(year, month, day);

		Log.d("Dokumenty", "Setdate: " + formattedDate);
		button.setText(formattedDate);

        // update sea time if processing sea records
		ViewFlipper flipper = (ViewFlipper) getActivity().findViewById(R.id.viewflipper);
		// Page 6 shows sea records, so the duration is recomputed from the join and leave buttons,
		// one of which may be the view just set.
		if (flipper.getDisplayedChild() == 6)
		{
			TextView seaTimeView = (TextView) getActivity().findViewById(R.id.book_sea_time);

			Button joinDateBtn = (Button) getActivity().findViewById(R.id.book_join_date_edit);
			Button leaveDateBtn = (Button) getActivity().findViewById(R.id.book_leave_date_edit);
			CharSequence startDate = joinDateBtn.getText();
			CharSequence endDate = leaveDateBtn.getText();

			seaTimeView.setText(SeaRecordsListAdapter.durationText(startDate, endDate, getActivity().getResources()));
		} else if (flipper.getDisplayedChild() == 12)
		{
			// Page 12 goes straight on to a time picker for the same view, seeded with the time
			// parsed in onCreateDialog.
			new TimePickerFragment().setButtonId(targetId).setTime(timeString).show(getActivity().getSupportFragmentManager(), "Time Picker");
		}
	}

	public DatePickerFragment setTargetId(int id)
	{
		this.targetId = id;
		return this;
	}

}
