/*
 * Supplies the day cells of a Caldroid month grid and colours each one from the VesselDay stored
 * under its date key. getView reuses a recycled cell through MonthCellHolder and builds a key of
 * the form dd-MM-yyyy with buildMonthKey and buildDayKey. It then picks red for days with errors,
 * green for days with work hours, a disabled colour for days outside the shown month, and white
 * otherwise. The comment marker shows only for a non-empty comment. All colours are read from
 * resources once, in the constructor.
 */
package doc.freelance.droid.com.dokumenty.RestHours;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidGridAdapter;

import doc.freelance.droid.com.dokumenty.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import hirondelle.date4j.DateTime;

/**
 * Adapter skada się z cell-i, które są wykorzystywane do wyświetlenia części calendarza-miesiąca.
 *
 */
public class MonthCellAdapter extends CaldroidGridAdapter {

    public MonthCellAdapter(Context context, int month, int year, Map<String, Object> caldroidData, Map<String, Object> extraData,
                            HashMap<String, LinkedHashMap<String, List<Range>>> rangesByMonth,
                            HashMap<String, VesselDay> dayInfoByDate){
        super(context, month, year, caldroidData, extraData);
        this.month = month;
        this.rangesByMonth = rangesByMonth;
        this.dayInfoByDate = dayInfoByDate;

        this.greenColor = context.getResources().getColor(R.color.calendar_roster_green);
        this.redColor = context.getResources().getColor(R.color.caldroid_light_red);
        this.whiteColor = context.getResources().getColor(R.color.white);
        this.disabledColor = context.getResources().getColor(R.color.calendar_disabled_day);
        this.blackColor = context.getResources().getColor(R.color.black);
    }


    /**
     * This field is separate from CaldroidGridAdapter's own month, which getView reads as
     * super.month to decide which days are disabled.
     */
    private int month = 0;
    HashMap<String, LinkedHashMap<String, List<Range>>> rangesByMonth;
    /**
     * Entries are looked up by the key from buildDayKey; a day with no entry gets no data colour
     * and no comment marker.
     */
    HashMap<String, VesselDay> dayInfoByDate;

    /**
     * This holds the last month key built and is reused while consecutive cells have the month
     * number stored in cachedMonth.
     */
    private StringBuilder cachedMonthKeyBuilder;
    private int cachedMonth;
    
    private int greenColor;
    private int redColor;
    private int whiteColor;
    private int disabledColor;
    private int blackColor;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DateTime calendarDate = datetimeList.get(position);
        MonthCellHolder holder;
        // A recycled view keeps the colours and comment visibility of the day it last showed, so
        // every path below sets background, text colour and visibility again.
        View cellView = convertView;
        if(cellView==null){
            cellView = localInflater.inflate(R.layout.calendar_rest_hours_month_cell, parent, false);
            holder = new MonthCellHolder();
            holder.dayNumberView = (TextView)cellView.findViewById(R.id.calendar_rest_hours_month_cell_day_number);
            holder.commentView = (TextView) cellView.findViewById(R.id.rest_hours_calendar_months_comments);
            cellView.setTag(holder);
        }else{
            holder = (MonthCellHolder)cellView.getTag();
        }
        holder.dayNumberView.setText(String.valueOf(calendarDate.getDay()));
        String monthKey = buildMonthKey(calendarDate);
        String dayKey = buildDayKey(calendarDate, monthKey);

        boolean hasGreenOrRedColor = false;
        boolean hasComment = false;
        // Only days with stored info can turn red or green, and errors take priority over work
        // hours.
        if(dayInfoByDate!=null && dayInfoByDate.containsKey(dayKey)){
            VesselDay info = dayInfoByDate.get(dayKey);
            String comment = info.getComment();
            hasComment = comment!=null && !comment.isEmpty();
            if(hasComment){
                holder.commentView.setVisibility(View.VISIBLE);
            }else{
                holder.commentView.setVisibility(View.INVISIBLE);
            }
            if(info.getHasErrors()){
                cellView.setBackgroundColor(redColor);
                hasGreenOrRedColor = true;
            }else if(info.getWorkHours()!=0){
                cellView.setBackgroundColor(greenColor);
                hasGreenOrRedColor = true;
            }
        }
        // This is checked after the data colours, so a day from a neighbouring month always ends
        // up grey with white text, even if it has errors or work.
        boolean disabled = calendarDate.getMonth()!=super.month;
        if(disabled){//dni spoza bieżącego miesiąca wyszarzam
            cellView.setBackgroundColor(disabledColor);
            holder.dayNumberView.setTextColor(whiteColor);
        }
        if(!hasGreenOrRedColor && !disabled){//at white day in month normal
            resetCell(cellView, holder.dayNumberView);
        }else if(!disabled){
            holder.dayNumberView.setTextColor(blackColor);
        }
        // This is needed because the visibility above is set only when the day has info; otherwise
        // a recycled cell for a day without info would keep its old comment marker.
        if(!hasComment){//ukrywam komentarz, gdy go brak
            holder.commentView.setVisibility(View.INVISIBLE);
        }
        return cellView;
    }

    /**
     * The day is padded to two digits and joined to the month key, so day 7 gives "07-" followed
     * by the month key.
     */
    private String buildDayKey(DateTime calendarDate, String monthKey) {
        StringBuilder dayKeyBuilder = new StringBuilder();
        int day = calendarDate.getDay();
        if(day>9){
            dayKeyBuilder.append(day).append("-").append(monthKey);
        }else {
            dayKeyBuilder.append("0").append(day).append("-").append(monthKey);
        }
        return dayKeyBuilder.toString();
    }

    /**
     * The month is padded the same way and followed by "-" and the year. The cached builder is
     * reused when the month number equals cachedMonth; otherwise a new key is built and cached.
     */
    private String buildMonthKey(DateTime calendarDate) {
        StringBuilder monthKeyBuilder;
        int month = calendarDate.getMonth();
        int year = calendarDate.getYear();
        if(cachedMonth == calendarDate.getMonth()){
            monthKeyBuilder = cachedMonthKeyBuilder;
        }else {
            monthKeyBuilder = new StringBuilder();
            if (month > 9) {
                monthKeyBuilder.append(month).append("-").append(year);
            } else {
                monthKeyBuilder.append("0").append(month).append("-").append(year);
            }
            cachedMonthKeyBuilder = monthKeyBuilder;
            cachedMonth = month;
        }
        return monthKeyBuilder.toString();
    }

    /**
     * This is the plain look for an in-month day without data: white background and black day
     * number.
     */
    private void resetCell(View view, TextView dayView) {
        view.setBackgroundColor(whiteColor);
        dayView.setTextColor(blackColor);
    }

    private static class MonthCellHolder{
        TextView dayNumberView;
        TextView commentView;
    }
}
