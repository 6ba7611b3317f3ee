/*
 * Shows and edits one vessel's rest hours for one day in a full-screen dialog. onCreateView finds
 * the vessel entry from the ship_name argument and the start day from ship_day, then wires up the
 * clock image, the weekday strip and the previous/next buttons; each of these changes selectedDate
 * and calls refreshDay. refreshDay reads the day's comment and time ranges from the entry's maps,
 * which use "dd-MM-yyyy" day keys and "MM-yyyy" month keys, and passes them to the clock. saveDay
 * works the other way: buildRanges and createRange turn the clock's checked slots into ranges, and
 * the entry stores them. The clock reports hour totals and unsaved edits back through the
 * ClockCallback methods.
 */
package doc.freelance.droid.com.dokumenty.RestHours;

import hirondelle.date4j.DateTime;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.roomorama.caldroid.CalendarHelper;

import doc.freelance.droid.com.dokumenty.DocumentManager;
import doc.freelance.droid.com.dokumenty.AppHelper;
import doc.freelance.droid.com.dokumenty.MainActivity;
import doc.freelance.droid.com.dokumenty.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * As a ClockCallback, the fragment receives hour totals and dirty state from the clock image.
 */
public class RestHoursDaysFragment extends DialogFragment implements ClockImage.ClockCallback{

    /**
     * Ratio of the clock image's measured width to a 1050-wide reference, set once in the pre-draw
     * listener; it is static, so all instances share it and other classes can read it.
     */
    public static float hoursScaleX = 0f;
    /**
     * Same ratio for height, against a 900-high reference.
     */
    public static float hoursScaleY = 0f;
    /**
     * True while the clock holds unsaved edits; it is reset to false when the view is created and
     * set through onDirtyChanged.
     */
    public static boolean hoursChanged = false;
    /**
     * The vessel entry whose name matches ship_name; dayRecords and rangesByMonth are taken from
     * it.
     */
    private RestEntry currentShip;
    /**
     * Day records keyed by "dd-MM-yyyy" strings.
     */
    private HashMap<String, VesselDay> dayRecords;
    /**
     * Ranges grouped first by an "MM-yyyy" month key, then by a "dd-MM-yyyy" day key.
     */
    private HashMap<String, LinkedHashMap<String, List<Range>>> rangesByMonth;
    private TextView workingHoursView, restHoursView, errorView;
    private TextView commentView;
    private ClockImage clockImage;
    private Date selectedDate = null;
    private GridView weekdayGrid;
    private DocumentManager shipRepository;
    private String shipName;
    /**
     * Called each time this fragment's view is destroyed.
     */
    interface DestroyCallback{
        void onMonthChanged();
    }
    private DestroyCallback destroyCallback;

    public static RestHoursDaysFragment newInstance(){
        return new RestHoursDaysFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame plus the app theme makes the dialog fill the screen, and the soft keyboard
        // stays hidden when the window takes focus, so the comment field does not raise it.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final SimpleDateFormat formatter = new SimpleDateFormat("d MMMM yyyy");
        View mainView = inflater.inflate(R.layout.calendar_rest_hours_days, null);
        Bundle bundle = this.getArguments();
        // A missing ship_name gives an empty name, and saveDay refuses to save with an empty name.
        shipName = bundle.getString("ship_name", "");
        shipRepository = DocumentManager.getInstance(getActivity());
        hoursChanged = false;
        // Takes the first entry whose vessel name equals shipName; the fields set here are later
        // used without null checks, so the name must match a stored entry.
        for(RestEntry ship : shipRepository.getRestEntries()){
            if (ship.getVesselName().equals(shipName)){
                rangesByMonth = ship.getRangesByMonth();
                currentShip = ship;
                dayRecords = ship.getDaysByDate();
                break;
            }
        }

        // selectedDate is formatted right away, so the ship_day argument must hold a Date.
        selectedDate = (Date) bundle.getSerializable("ship_day");
        clockImage = (ClockImage) mainView.findViewById(R.id.rest_hours_calendar_hours_image);

        final TextView dayText = (TextView) mainView.findViewById(R.id.rest_hours_calendar_days_day);
        final TextView shipNameText = (TextView) mainView.findViewById(R.id.rest_hours_calendar_days_shipname);
        weekdayGrid = (GridView) mainView.findViewById(R.id.rest_hours_calendar_days_weekday_gridview);
        // The adapter receives selectedDate; refreshDay builds a new one on every day change so
        // the strip follows it.
        weekdayGrid.setAdapter(new WeekdayAdapter(getActivity(),
               android.R.layout.simple_list_item_1, weekdayLabels(), R.style.CaldroidDefault, selectedDate));
        weekdayGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position is an offset from the strip's first day (Monday when
                // mondayFirst, else Sunday) of the week that contains selectedDate.
                Calendar newCalendarDate = Calendar.getInstance();
                newCalendarDate.setTime(selectedDate);
                newCalendarDate.setFirstDayOfWeek(RestHoursListAdapter.mondayFirst ? Calendar.MONDAY : Calendar.SUNDAY);
                newCalendarDate.set(Calendar.DAY_OF_WEEK, newCalendarDate.getFirstDayOfWeek());
                newCalendarDate.add(Calendar.DAY_OF_MONTH, position);
                selectedDate = newCalendarDate.getTime();
                dayText.setText(formatter.format(selectedDate));
                refreshDay();
            }
        });

        ScrollView dayScrollView = (ScrollView) mainView.findViewById(R.id.rest_hours_calendar_day_scrollView);
        workingHoursView = (TextView) mainView.findViewById(R.id.rest_hours_calendar_working_hours);
        restHoursView = (TextView) mainView.findViewById(R.id.rest_hours_calendar_rest_hours);
        commentView = (EditText) mainView.findViewById(R.id.rest_hours_calendar_days_comment);
        commentView.clearFocus();
        errorView = (TextView) mainView.findViewById(R.id.rest_hours_calendar_days_error);

        clockImage.setCallBack(this);
        dayText.setText(formatter.format(selectedDate));
        shipNameText.setText(getString(R.string.rest_hours_cardview_ship_name_literal) + " " + shipName);
        // Placeholder totals for an empty day until the clock reports real ones through
        // onHoursChanged.
        workingHoursView.setText(getResources().getText(R.string.rest_hours_calendar_work_hours) + " " + "0.0");
        restHoursView.setText(getResources().getText(R.string.rest_hours_calendar_rest_hours) + " " + "24" );

        updateErrorText();


        ViewTreeObserver viewTreeObserver = clockImage.getViewTreeObserver();
        // Runs before the first draw, when the measured size is known; for example, a 525 px wide
        // image gives hoursScaleX 0.5. refreshRects runs only after both ratios are set, and the
        // listener removes itself so the ratios are computed once.
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    hoursScaleX = (float) clockImage.getMeasuredWidth() / 1050;
                    hoursScaleY = (float) clockImage.getMeasuredHeight() / 900;
                    Log.d("RestHoursDaysFragment", "width image " + clockImage.getWidth() + " and ratio " + hoursScaleX);
                    Log.d("RestHoursDaysFragment", "height image " + clockImage.getHeight() + " and ratio " + hoursScaleY);
                    clockImage.refreshRects();

                    clockImage.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
        // Loads the starting day; this runs only after every view and the clock callback are
        // wired.
        refreshDay();

        ImageButton nextButton = (ImageButton) mainView.findViewById(R.id.rest_hours_calendar_next_day);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar newCalendarDate = Calendar.getInstance();
                newCalendarDate.setTime(selectedDate);
                // Calendar.add rolls over months and years, so 31 January moves to 1 February.
                newCalendarDate.add(Calendar.DAY_OF_MONTH, 1);
                selectedDate = newCalendarDate.getTime();
                dayText.setText(formatter.format(selectedDate));
                refreshDay();
            }
        });
        ImageButton prevButton = (ImageButton) mainView.findViewById(R.id.rest_hours_calendar_prev_day);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar newCalendarDate = Calendar.getInstance();
                newCalendarDate.setTime(selectedDate);
                newCalendarDate.add(Calendar.DAY_OF_MONTH, -1);
                selectedDate = newCalendarDate.getTime();
                dayText.setText(formatter.format(selectedDate));
                refreshDay();
            }
        });

        MainActivity activity = (MainActivity) getActivity();
        // Colours follow the activity's night mode only when it has a brightness changer;
        // otherwise the normal calendar background is used.
        if (activity.brightnessChanger != null && activity.brightnessChanger.isNightMode()) {
            dayScrollView.setBackgroundColor(getActivity().getResources().getColor(R.color.backgroundnight));
            prevButton.setBackgroundColor(getActivity().getResources().getColor(R.color.backgroundnight));
            nextButton.setBackgroundColor(getActivity().getResources().getColor(R.color.backgroundnight));
        } else {
            dayScrollView.setBackgroundColor(getActivity().getResources().getColor(R.color.calendar_background));
            prevButton.setBackgroundColor(getActivity().getResources().getColor(R.color.calendar_background));
            nextButton.setBackgroundColor(getActivity().getResources().getColor(R.color.calendar_background));
        }
        if (activity.brightnessChanger != null){
            activity.brightnessChanger.registerLayout(dayScrollView);
            activity.brightnessChanger.registerLayout(prevButton);
            activity.brightnessChanger.registerLayout(nextButton);
        }
        // Asks the activity to rebuild its options menu for this screen.
        getActivity().invalidateOptionsMenu();
        showHelpTip();
        return mainView;
    }

    /**
     * Merges checked half-hour slot indices into ranges: slot i covers i/2 to (i+1)/2 hours, and a
     * run of consecutive indices becomes one range. Example: {2, 3, 4, 7} starts at 1.0; 3 and 4
     * extend the run; 7 breaks it, which adds 1.0 to 2.5 and starts a new run at 3.5; the final
     * flush adds 3.5 to 4.0. The merge relies on the set giving indices in ascending order, and an
     * empty set gives an empty list.
     */
    private List<Range> buildRanges(Set<Integer> checkedHours){
        List<Range> ranges = new ArrayList<>();
        if (! checkedHours.isEmpty()){
            Integer first = 0;
            float startInterval = 0f;
            int currentHour;

            boolean startedChange = true;
            for(Iterator<Integer> i = checkedHours.iterator(); i.hasNext(); ){
                if (startedChange) {
                    first = i.next();
                    startInterval = (float) first / 2;
                    startedChange = false;
                    continue;
                }
                currentHour = i.next();
                // A gap closes the current run at the end of the previous slot and opens a new run
                // at this slot.
                if (currentHour != first + 1){
                    ranges.add(createRange(startInterval, ((float) first + 1) / 2));
                    startInterval = (float) currentHour / 2;

                }
                first = currentHour;
            }
            // flush last one
            ranges.add(createRange(startInterval, ((float) first + 1) / 2));
        }
        return ranges;
    }

    /**
     * Turns hours after midnight of selectedDate into epoch millis on a GMT calendar; fractional
     * hours become minutes, so 1.5 becomes 90 minutes, which is 01:30.
     */
    private Range createRange(float startHour, float endHour){
            // Creating range between the two given hours of the selected day
            String[] dateTokens = AppHelper.formatDate(selectedDate, "dd-MM-yyyy").split("-");
            // The date fields are copied one by one from the day key onto the GMT calendar, and
            // the time fields are zeroed, which gives midnight of that calendar day in GMT.
            Calendar startCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            startCalendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(dateTokens[0]));
            startCalendar.set(Calendar.MONTH, Integer.valueOf(dateTokens[1]) - 1);
            startCalendar.set(Calendar.YEAR, Integer.valueOf(dateTokens[2]));
            startCalendar.set(Calendar.HOUR_OF_DAY, 0);
            startCalendar.set(Calendar.SECOND, 0);
            startCalendar.set(Calendar.MILLISECOND, 0);
            startCalendar.set(Calendar.MINUTE, 0);
            startCalendar.add(Calendar.MINUTE, (int) (startHour * 60));
            long starts = startCalendar.getTimeInMillis();

            // endCalendar is the same object as startCalendar. starts has already been read, so
            // resetting the hour, minute and day returns it to that midnight before endHour is
            // added. Seconds and millis are still zero, and an endHour of 24 rolls into the next
            // day.
            Calendar endCalendar = startCalendar;
            endCalendar.set(Calendar.MINUTE, 0);
            endCalendar.set(Calendar.HOUR_OF_DAY, 0);
            endCalendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(dateTokens[0]));
            endCalendar.add(Calendar.MINUTE, (int) (endHour * 60));
            long ends = endCalendar.getTimeInMillis();

            return new Range(starts, ends);
    }

    private void updateErrorText(){
        // Reads the entry's day map again and shows the selected day's stored error; the view is
        // cleared when the day or its message is missing.
        String date = currentDayKey();
        String error;
        HashMap<String, VesselDay> dayRestInfoHashMap = currentShip.getDaysByDate();
        if ((dayRestInfoHashMap == null) || (!dayRestInfoHashMap.containsKey(date))) {
            errorView.setText("");
            return;
        }
        error = dayRestInfoHashMap.get(date).getErrorMessage();
        if ( (error == null) || error.isEmpty()) {errorView.setText("");
        } else { errorView.setText(error);}

    }

    private String currentDayKey(){
        return AppHelper.formatDate(selectedDate, "dd-MM-yyyy");
    }
    private String formatDayKey(Date date){
        return AppHelper.formatDate(date, "dd-MM-yyyy");
    }

    private String currentMonthKey(){
        return AppHelper.formatDate(selectedDate, "MM-yyyy");
    }

    /**
     * Shows selectedDate. For a stored day it loads the comment and the ranges from the month map,
     * using an empty list when the month or day has none; otherwise it clears the clock and
     * comment. The weekday strip is then rebuilt around selectedDate and the error text refreshed.
     */
    public void refreshDay(){

        if (dayRecords.containsKey(currentDayKey())) {

            // Filling comment if present
            String comment = dayRecords.get(currentDayKey()).getComment();
            if (comment != null) { commentView.setText(comment);
            } else { commentView.setText("");}
            List<Range> ranges = new ArrayList<>();
            if (rangesByMonth.containsKey(currentMonthKey())){
                LinkedHashMap<String, List<Range>> rangeByDayRecord = rangesByMonth.get(currentMonthKey());
                if (rangeByDayRecord.containsKey(currentDayKey())){
                    ranges = rangeByDayRecord.get(currentDayKey());
                }
            }
            clockImage.addRanges(ranges);

        } else {
            clockImage.clearAll();
            // The empty day is the clean baseline, not the day shown before.
            clockImage.initialPositions.clear();
            commentView.setText("");
        }
        weekdayGrid.setAdapter(new WeekdayAdapter(getActivity(),
                android.R.layout.simple_list_item_1, weekdayLabels(), R.style.CaldroidDefault, selectedDate));
        weekdayGrid.invalidate();
        updateErrorText();
    }

    @Override
    public void onHoursChanged(String hoursWork, String hoursRest) {
        workingHoursView.setText(getResources().getText(R.string.rest_hours_calendar_work_hours) + " " + hoursWork);
        restHoursView.setText(getResources().getText(R.string.rest_hours_calendar_rest_hours) + " " + hoursRest);
    }

    @Override
    public void onDirtyChanged(boolean dirty) {
        hoursChanged = dirty;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tells the registered callback, if there is one, that the day view is gone.
        if (destroyCallback != null){
            destroyCallback.onMonthChanged();
        }
    }

    /**
     * A RestHoursMonthFragment is stored as the DestroyCallback, so onDestroyView calls its
     * onMonthChanged.
     */
    public void setDestroyCallback(RestHoursMonthFragment destroyCallback) {
        this.destroyCallback = destroyCallback;
    }

    /**
     * Seven uppercase short weekday names in the default locale. The list starts on Monday when
     * mondayFirst is set, otherwise on Sunday.
     */
    protected ArrayList<String> weekdayLabels() {
        ArrayList<String> weekdayLabels = new ArrayList<String>();
        SimpleDateFormat formatter = new SimpleDateFormat("EEE",
                Locale.getDefault());
        Calendar calendar = Calendar.getInstance();

        // 17 Feb 2013 is a Sunday; moving one day ahead makes the week start on Monday.
        DateTime startDate = new DateTime(2013, 2, 17, 0, 0, 0, 0);

        DateTime date;
        if (RestHoursListAdapter.mondayFirst) {
            date = startDate.plusDays(1);
        } else {
            date = startDate;
        }

        for (int i = 0; i < 7; i++) {
            weekdayLabels.add(formatter.format(CalendarHelper.convertDateTimeToDate(date)).toUpperCase());
            date = date.plusDays(1);
        }
        return weekdayLabels;
    }

    /**
     * Asks the activity's ad controller to schedule the day-view help image; nothing happens when
     * the fragment is detached.
     */
    private void showHelpTip(){
        if (getActivity() != null){
            MainActivity activity = (MainActivity) getActivity();
            activity.adController.scheduleDisplay(R.drawable.help_rest_hours_day);
        }
    }

    /**
     * Stores the clock and comment for selectedDate. An existing record is updated in place;
     * otherwise a new VesselDay is built for this entry and marked as new. On success the clock
     * commits its state and the error text is read again from the entry; on failure the clock is
     * cleared. Without a ship name nothing is saved.
     */
    public void saveDay(){
        if ((shipName) == null || shipName.isEmpty()){
            Log.e("RestHoursDaysFragment", "VesselName or are null, cannot save Range for" + selectedDate);
            return;
        }
        String comment = commentView.getText().toString();
        // getPositionList returns the checked half-hour slots that buildRanges merges.
        List<Range> ranges = buildRanges(clockImage.getPositionList());
        boolean isNew = false;
        VesselDay dayRestInfo;
        String dateKey = formatDayKey(selectedDate);
        if (dayRecords.containsKey(dateKey)){
            dayRestInfo = dayRecords.get(dateKey);
            dayRestInfo.setComment(comment);
            dayRestInfo.setWorkHours(clockImage.getWorkHours());
            dayRestInfo.setRestHours(clockImage.getRestHours());

        } else {
            dayRestInfo = new VesselDay(currentShip.getId(), dateKey,
                    clockImage.getWorkHours(), clockImage.getRestHours(), comment,
                    null, false);
            isNew = true;
        }
        boolean saved = currentShip.saveDayRanges(ranges, selectedDate, dayRestInfo,
                isNew, getActivity().getBaseContext());
        if (saved) {
            Toast.makeText(getActivity().getBaseContext(), R.string.rest_hours_calendar_save, Toast.LENGTH_SHORT).show();
            clockImage.commit();
            updateErrorText();
        } else {
            Toast.makeText(getActivity().getBaseContext(), R.string.rest_hours_calendar_not_save, Toast.LENGTH_LONG).show();
            clockImage.clearAll();
        }
    }

}
