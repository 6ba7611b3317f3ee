/*
 * Shows one rest-hours entry as a Caldroid month calendar, extended with the vessel name, a work
 * and rest hours summary for the shown month, and a report button. onCreate picks the entry from
 * the store's list by the ship_position argument; if that fails, the fragment dismisses itself and
 * onCreateView returns no view. Tapping a date opens a RestHoursDaysFragment for that day, guarded
 * by the static dateSelecting flag until onMonthChanged clears it. Each tap also counts towards an
 * interstitial ad for users without the full version. The static adsCounter is loaded from
 * AppHelper once and saved back when the view is destroyed or the fragment stops.
 */
package doc.freelance.droid.com.dokumenty.RestHours;

import android.app.FragmentTransaction;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CaldroidListener;

import doc.freelance.droid.com.dokumenty.MainActivity;
import doc.freelance.droid.com.dokumenty.DocumentManager;
import doc.freelance.droid.com.dokumenty.AppHelper;
import doc.freelance.droid.com.dokumenty.R;
import doc.freelance.droid.com.dokumenty.model.RestHoursReport;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class RestHoursMonthFragment extends CaldroidFragment implements RestHoursDaysFragment.DestroyCallback {
    private static final String TAG = "RestHoursMonthFragment";
    private TextView workHoursView;
    private TextView restHoursView;
    InterstitialAd interstitialAd;
    RestEntry vesselHours;
    /**
     * Refers to this fragment so the inner date listener can hand it to the day fragment as its
     * destroy callback.
     */
    RestHoursMonthFragment monthFragment;
    int shipPosition;
    /**
     * Set on the first date tap and cleared in onMonthChanged, so further taps open no second day
     * fragment in between.
     */
    public static boolean dateSelecting = false;
    /**
     * -1 means the value has not yet been loaded from AppHelper. The field is static, so the count
     * carries over between fragment instances, and it is written back in both onDestroyView() and onStop().
     */
    public static int adsCounter = -1;

    @Override
    public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
        // Each month's grid gets a MonthCellAdapter fed with the entry's ranges by month and days
        // by date.
        return new MonthCellAdapter(getActivity(), month, year, getCaldroidData(), extraData,vesselHours.getRangesByMonth(), vesselHours.getDaysByDate());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.AppTheme);

        monthFragment = this;
        DocumentManager documentManager = DocumentManager.getInstance(getActivity());
        // Index into the store's list, as set by the list adapter's card tap. The month, year and
        // week-start arguments in the same bundle are read by Caldroid itself.
        this.shipPosition = getArguments().getInt("ship_position");
        try {
            vesselHours = documentManager.getRestEntries().get(shipPosition);
        }catch (ArrayIndexOutOfBoundsException e) {
            Log.e(TAG, "No such position on vesselHoursList" + shipPosition, e);
            Toast.makeText(getActivity(), R.string.calendar_error_month_display, Toast.LENGTH_SHORT).show();
            dismiss();
            return;
        } catch (Exception e) {
            Log.e(TAG, "Cannot retrieve VesselHour from list ", e);
            Toast.makeText(getActivity(), R.string.calendar_error_month_display, Toast.LENGTH_SHORT).show();
            dismiss();
            return;
        }
        Log.d(TAG, "selected vesselHour from list: " + vesselHours.toString());
        // The date listener is installed only when an entry was found.
        setCaldroidListener(new MonthCalendarListener());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without an entry onCreate has already dismissed this fragment.
        if (vesselHours == null) {
            return null;
        }
        View view = super.onCreateView(inflater, container, savedInstanceState);
        final MainActivity activity = getMainActivity();

        // Caldroid's title view sits inside the calendar's vertical layout, so its parent is the
        // layout that the label and summary are added to.
        LinearLayout monthCalendar = (LinearLayout) view.findViewById(R.id.calendar_title_view).getParent();
        //Stretch the calendar layout to the full height
        ((FrameLayout.LayoutParams) monthCalendar.getLayoutParams()).height = ViewGroup.LayoutParams.MATCH_PARENT;

        //Use own adapter for the weekday header
        GridView weekdayGridView =  (GridView) monthCalendar.findViewById(R.id.weekday_gridview);

        // Replaces Caldroid's weekday header with WeekdayAdapter over the same getDaysOfWeek()
        // labels. Taps on the header do nothing.
        WeekdayAdapter weekdayAdapter = new WeekdayAdapter(getActivity(), android.R.layout.simple_list_item_1, getDaysOfWeek(), R.style.CaldroidDefault, null);
        weekdayGridView.setAdapter(weekdayAdapter);
        weekdayGridView.setOnItemClickListener(null);
        // Night mode gives the calendar the night background; otherwise it gets the calendar
        // background.
        if (activity.brightnessChanger !=null && activity.brightnessChanger.isNightMode()) {
            monthCalendar.setBackgroundColor(getActivity().getResources().getColor(R.color.backgroundnight));
        } else{
            monthCalendar.setBackgroundColor(getActivity().getResources().getColor(R.color.calendar_background));
        }

        // Registered so brightness changes reach this layout; onDestroyView() unregisters all layouts.
        activity.brightnessChanger.registerLayout(monthCalendar);

        // The label is inserted at index 1, just after the layout's first child, and the summary
        // is appended at the end.
        addShipNameLabel(monthCalendar);
        addSummary(inflater, monthCalendar);

        setupAds();

        showHelpButton();

        return view;
    }

    private TextView addShipNameLabel(LinearLayout monthCalendar) {
        // Bold 16 sp black text: the ship-name literal followed by the vessel name.
        TextView shipName = new TextView(getContext(), null, R.style.CalendarLabelsText);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.rest_hours_calendar_ship_name_bottom_margin);
        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.rest_hours_calendar_ship_name_top_margin);
        layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.rest_hours_calendar_ship_name_left_margin);
        shipName.setText(getString(R.string.rest_hours_cardview_ship_name_literal) + vesselHours.getVesselName());
        shipName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        shipName.setTypeface(Typeface.DEFAULT_BOLD);
        shipName.setTextColor(getResources().getColor(R.color.black));
        monthCalendar.addView(shipName, 1, layoutParams);

        return shipName;
    }

    private void addSummary(LayoutInflater inflater, LinearLayout monthCalendar) {
        // Inflated without a parent, so the root's layout parameters from XML are dropped and
        // addView later gives it default ones.
        View summaryLayout = inflater.inflate(R.layout.calendar_rest_hours_month_summary, null);
        workHoursView = ((TextView) summaryLayout.findViewById(R.id.rest_hours_calendar_working_hours));
        restHoursView = ((TextView) summaryLayout.findViewById(R.id.rest_hours_calendar_rest_hours));
        Button reportButton = ((Button) summaryLayout.findViewById(R.id.rest_hours_calendar_generate_report));
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                generateReport();
            }
        });
        // The text views are assigned above, before this first update, so the summary is filled as
        // soon as it is added.
        updateSummary();
        monthCalendar.addView(summaryLayout);
    }

    public void generateReport() {
        // Builds the first day of the shown month in GMT. month is one-based, so 3 becomes Calendar
        // value 2. The time of day stays the current time.
        Calendar monthStart = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        monthStart.set(Calendar.MONTH, month - 1);
        monthStart.set(Calendar.DAY_OF_MONTH, 1);
        monthStart.set(Calendar.YEAR, year);
        // Noon GMT stays on the 1st in every time zone, where the report's month key is read.
        monthStart.set(Calendar.HOUR_OF_DAY, 12);
        // The report receives the entry and a Date inside the shown month.
        new RestHoursReport().exportReport(getActivity(), vesselHours, new Date(monthStart.getTimeInMillis()));
    }

    public void updateSummary() {
        // The key is getMonth() zero-padded to two digits, a dash, then getYear(). For example, 5 and 12 give
        // "05-12".
        String key = String.format("%02d",getMonth()) + "-" + getYear();
        // Real values need the key in both maps. If either map lacks it, both lines show 0.0, and
        // nothing is written while the views are still unset.
        HashMap<String, Float> hoursMap = vesselHours.getWorkHoursByMonth();
        HashMap<String, Float> restHoursByMonth = vesselHours.getRestHoursByMonth();
        if(hoursMap != null && restHoursByMonth != null
                && hoursMap.containsKey(key) && restHoursByMonth.containsKey(key)
                && workHoursView != null && restHoursView != null) {

            float workHours = hoursMap.get(key);
            float restHours = restHoursByMonth.get(key);
            // The "0.0" pattern gives one decimal place, and the comma replacement means a locale
            // with a decimal comma shows 7,5 as 7.5.
            DecimalFormat oneDecimalFormat = new DecimalFormat("0.0");

            String formattedWork = oneDecimalFormat.format(workHours).replace(',', '.');
            String formattedRest = oneDecimalFormat.format(restHours).replace(',', '.');

            workHoursView.setText(getResources().getText(R.string.rest_hours_calendar_work_hours) + " " + formattedWork);
            restHoursView.setText(getResources().getText(R.string.rest_hours_calendar_rest_hours) + " " + formattedRest);
        } else if(workHoursView != null && restHoursView != null) {
            workHoursView.setText(getResources().getText(R.string.rest_hours_calendar_work_hours) + " 0.0");
            restHoursView.setText(getResources().getText(R.string.rest_hours_calendar_rest_hours) + " 0.0");
        }
    }

    @Override
    public void onMonthChanged() {
        // Re-reads the summary and redraws the grid from the entry's current data, then lets date
        // taps open a day again.
        updateSummary();
        refreshView();
        dateSelecting = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        MainActivity activity = getMainActivity();
        if (activity != null) {
            // Lets the list rebind its cards and drops the layouts registered for brightness
            // changes.
            activity.refreshRestHoursList();
            activity.brightnessChanger.unregisterLayouts();
        }
        AppHelper.setOpeningCounter(getActivity(), adsCounter);
    }

    @Override
    public void onStop() {
        super.onStop();

        AppHelper.setOpeningCounter(getActivity(), adsCounter);
    }

    private void showHelpButton() {
        final MainActivity activity = getMainActivity();
        if(activity != null) {
            // Queues the month view's help image for later display.
            activity.adController.scheduleDisplayLater(R.drawable.help_rest_hours_month);
        }
    }

    private void setupAds() {
        final MainActivity activity = getMainActivity();
        // Ads are set up only when the activity is missing or is not the full version.
        if(activity == null || ! activity.isFullVersion()) {
            interstitialAd = new InterstitialAd(getActivity());
            interstitialAd.setAdUnitId(getActivity().getResources().getString(R.string.interstitial_rest_hours_fragment));
            // onAdClosed() requests a fresh ad, so the next one is loading as soon as it fires.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    loadAd();
                }
            });
            loadAd();
            if(adsCounter == -1) {
                // Read from AppHelper only while still -1, so later instances keep the count held
                // in memory.
                adsCounter = AppHelper.getOpeningCounter(getActivity());
            }
        }
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private class MonthCalendarListener extends CaldroidListener {

        @Override
        public void onSelectDate(Date date, View view) {

            // The ad counting and the day fragment below run at most once until dateSelecting is
            // cleared again.
            if(! dateSelecting) {
                dateSelecting = true;
                //show an interstitial ad once the opening counter exceeds 10
                Log.d(TAG, "onSelectDate Ads counter: " + adsCounter);
                MainActivity activity = getMainActivity();
                // An ad needs all four conditions, and showing one resets the count to 0. Example:
                // a tap at count 10 is not above 10, so the count becomes 11, and the next tap
                // shows a loaded ad and resets it. While no ad is loaded, the count keeps rising.
                if (adsCounter > 10 && interstitialAd != null && interstitialAd.isLoaded() && activity != null && !activity.isFullVersion()) {
                    interstitialAd.show();
                    adsCounter = 0;
                } else {
                    // Full-version users never change the count.
                    if(activity != null && !activity.isFullVersion()) {
                        adsCounter++;
                        Log.d(TAG, "Opening counter: " + adsCounter);
                    }
                }

                // The day fragment gets the vessel name, the tapped date and this fragment as its
                // destroy callback.
                RestHoursDaysFragment calendarDayFragment = RestHoursDaysFragment.newInstance();
                calendarDayFragment.setDestroyCallback(monthFragment);
                Bundle args = new Bundle();
                args.putString("ship_name", vesselHours.getVesselName());
                args.putSerializable("ship_day", date);
                calendarDayFragment.setArguments(args);

                RestHoursListController.fragmentKind = RestHoursListController.FragmentKind.DAY_FRAGMENT;
                // Uses the framework FragmentManager and replaces what it holds in
                // fragment_container, with a fade, adding the change to the back stack.
                FragmentTransaction t = getActivity().getFragmentManager().beginTransaction();

                t.replace(R.id.fragment_container, calendarDayFragment, "DayFragment");
                t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                t.addToBackStack(null);
                t.commit();
            }
        }

        @Override
        public void onChangeMonth(int month, int year) {
            // The summary follows the month Caldroid has just moved to.
            updateSummary();
        }
    }

    /**
     * Returns null instead of throwing when the fragment is detached or the host is not a
     * MainActivity; a failed cast is logged.
     */
    private MainActivity getMainActivity() {
        MainActivity activity = null;
        FragmentActivity fragmentActivity = getActivity();
        if(fragmentActivity != null) {
            try {
                activity = (MainActivity) fragmentActivity;
            } catch (Exception e) {
                Log.e(TAG, "getMainActivity: exception parsing", e );
            }
        }

        return activity;
    }
}
