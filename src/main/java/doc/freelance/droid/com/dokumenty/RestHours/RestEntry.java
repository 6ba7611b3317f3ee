/*
 * Holds one seafarer's rest-hours record for a vessel together with its per-day data. daysByDate
 * maps dd-MM-yyyy keys to day statuses, and rangesByMonth groups each day's work ranges under
 * MM-yyyy keys. saveDayRanges is the write path: it edits both maps, revalidates the changed day
 * and up to six later days through loadDayStatus, and recomputes the overall and per-month totals.
 * It persists all of this through DocumentManager in one transaction, which is committed only if
 * every step reports success. generateWorkHoursByMonth rebuilds every month's hours from
 * rangesByMonth, while updateMonthHours refreshes a single month.
 */
package doc.freelance.droid.com.dokumenty.RestHours;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import doc.freelance.droid.com.dokumenty.AppHelper;
import doc.freelance.droid.com.dokumenty.DocumentManager;
import doc.freelance.droid.com.dokumenty.R;
import doc.freelance.droid.com.dokumenty.model.RestHoursReport;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RestEntry{

    //region Members
    private String flag;
    //Unique entry id
    private int id;
    private String vesselName;
    private String imoNumber;
    private String seafarer;
    private String position;

    private boolean watchKeeper;

    /**
     * Outer key is a month key (MM-yyyy); inner key is a day key (dd-MM-yyyy) whose value is that
     * day's work ranges, kept in insertion order by the LinkedHashMap.
     */
    private HashMap<String, LinkedHashMap<String, List<Range>>> rangesByMonth = new HashMap<>();
    /**
     * Keyed by day key (dd-MM-yyyy); recalculateTotals sums the work hours of every value here.
     */
    private HashMap<String, VesselDay> daysByDate = new HashMap<>(30);
    /**
     * Hours, not milliseconds, per month key; filled by generateWorkHoursByMonth and
     * updateMonthHours.
     */
    private HashMap<String, Float> workHoursByMonth = new HashMap<>();
    private HashMap<String, Float> restHoursByMonth = new HashMap<>();
    //Sum of work hours of all days
    private float workHours;
    /**
     * Set by recalculateTotals as the full length in hours of every month present in rangesByMonth
     * minus workHours.
     */
    private float restHours;
    //endregion
    public RestEntry() {

    }

    public RestEntry(int id){
        this.id = id;
    }

    /**
     * Totals are taken as given and are not recomputed here; the day and month maps start empty.
     */
    public RestEntry(int id, String vesselName, String imoNumber, String flag, String seafarer, String position, float restHours, float workHours, boolean watchKeeper) {
        this.flag = flag;
        this.id = id;
        this.imoNumber = imoNumber;
        this.position = position;
        this.restHours = restHours;
        this.seafarer = seafarer;
        this.vesselName = vesselName;
        this.watchKeeper = watchKeeper;
        this.workHours = workHours;
    }

    /**
     * Equality rests on id alone, so two entries with the same id are equal whatever their other
     * fields hold.
     */
    @Override
    public boolean equals(Object other){
        boolean result = true;

        if(this == other){
            result = true;
        }else if(!(other instanceof RestEntry)){
            result = false;
        }else {
            RestEntry that = (RestEntry) other;
            if(this.id != that.id){
                result = false;
            }
        }

        return result;
    }

    @Override
    public int hashCode(){
        // Matches equals, which compares only the id.
        return this.id;
    }

    @Override
    public String toString() {
        return "VesselHours{" +
                "flag='" + flag + '\'' +
                ", id=" + id +
                ", vesselName='" + vesselName + '\'' +
                ", imoNumber='" + imoNumber + '\'' +
                ", seafearer='" + seafarer + '\'' +
                ", position='" + position + '\'' +
                ", restHours='" + restHours + '\'' +
                ", workHours='" + workHours + '\'' +
                ", watchKeeper=" + watchKeeper +
                '}';
    }

    /**
     * Manages day ranges. Adds, changes or deletes the day status and its ranges, reassesses
     * the day status and the following six days and updates this entry's totals.
     *
     * Database will be updated in one transaction. Updates the view-facing instances of data.
     *
     * @return false if any of the database operations failed
     */
    public boolean saveDayRanges(List<Range> dayRanges, Date date, VesselDay dayStatus, boolean isNewEntry, Context context){
        boolean result = true;
        //Save day status and ranges
        DocumentManager documentManager = DocumentManager.getInstance(context);

        // Once the transaction is open, every exit below either commits it or rolls it back.
        documentManager.beginTransaction();

        // For the 5th of March, monthKey is 03-<year> and dayKey is 05-03-<year>.
        String monthKey = monthKey(date);
        String dayKey = dayKey(date);

        String comment = dayStatus.getComment();

        //If there are no ranges and no comment, the day entry is deleted
        if(dayRanges.isEmpty() && (comment == null || comment.isEmpty())){
            documentManager.deleteVesselDay(dayStatus);
            //Remove day entry from rangesByMonth
            if(rangesByMonth.containsKey(monthKey)){
                // Only the day is removed; the month map stays in rangesByMonth, even when empty,
                // so recalculateTotals still counts that month's hours.
                rangesByMonth.get(monthKey).remove(dayKey);
            }
            //Remove day key entry from daysByDate
            daysByDate.remove(dayKey);
        }else {

            VesselDay replacedDayStatus = null;
            List<Range> previousRanges = null;

            //Save new information
            replacedDayStatus = daysByDate.put(dayKey, dayStatus);
            LinkedHashMap<String, List<Range>> monthAndRange;
            if(rangesByMonth.containsKey(monthKey)){
                monthAndRange = rangesByMonth.get(monthKey);
                previousRanges = monthAndRange.put(dayKey(date), dayRanges);
            }else {
                // Capacity 31 covers the longest month.
                monthAndRange = new LinkedHashMap<>(31);
                monthAndRange.put(dayKey, dayRanges);
                rangesByMonth.put(monthKey, monthAndRange);
            }

            // Must run after both maps hold the new data, because buildSummary is handed this
            // entry and reads the updated ranges from it.
            loadDayStatus(dayKey, dayStatus, context);

            if (isNewEntry){
                result = documentManager.addVesselDay(dayStatus, dayRanges);
            }else {
                result = documentManager.updateVesselDay(dayStatus, dayRanges);
            }

            //If operation failed, revert current changes to previous state
            if (!result){
                // In-memory maps are restored to what they held before this call, then the
                // database work is undone.
                if (replacedDayStatus != null) {
                    daysByDate.put(dayKey, replacedDayStatus);
                }else {
                    daysByDate.remove(dayKey);
                }

                if (previousRanges != null){
                    monthAndRange.put(dayKey, previousRanges);
                }else {
                    monthAndRange.remove(dayKey);
                }
                documentManager.rollbackTransaction();
                // Returning here skips revalidating later days and recomputing totals, since the
                // state was reverted.
                return false;
            }
        }

        //Reassess the 6 next days
        boolean nextDaysValid = validateNextDays(date, context, documentManager);

        // Totals must be recomputed before updateRestEntry so that the stored entry carries the
        // new values.
        recalculateTotals();
        updateMonthHours(date);
        //Vessel entry
        boolean entryUpdated = documentManager.updateRestEntry(this);

        // All three steps must succeed; if any one fails, the whole transaction is rolled back and
        // false is returned.
        if (result && nextDaysValid && entryUpdated){
            documentManager.commitTransaction();
        }else {
            documentManager.rollbackTransaction();
            result = false;
        }


        return result;
    }

    /**
     * Walks the six dates after date; Calendar rolls over month ends, so from the 30th of a 31-day
     * month it checks the 31st, then the 1st to the 5th of the next month. Only days already in
     * daysByDate are revalidated.
     */
    private boolean validateNextDays(Date date, Context context, DocumentManager documentManager) {
        boolean result = true;
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(date);
        //Iterate over highest number of days that will be affected by the change in data
        for (int i = 0; i < 6; i++){
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            final String key = dayKey(calendar.getTime());
            if (daysByDate.containsKey(key)){
                final VesselDay existingWorkDay = daysByDate.get(key);
                //Validate and alter day status
                loadDayStatus(key, existingWorkDay, context);
                // Because && short-circuits, once one update fails, later days still get their
                // in-memory status refreshed by loadDayStatus, but updateVesselDayError is no
                // longer called for them.
                result = result && documentManager.updateVesselDayError(existingWorkDay);

            }
        }
        return result;
    }

    private void recalculateTotals() {
        float monthHours;
        // Work hours come from the stored VesselDay values, while month lengths come from the keys
        // of rangesByMonth.
        workHours = 0f;

        for (Map.Entry<String, VesselDay> entry : daysByDate.entrySet()) {
            workHours += entry.getValue().getWorkHours();
        }

        Calendar calendar = Calendar.getInstance();
        monthHours = 0f;
        for(String monthKey : rangesByMonth.keySet()){
            String[] monthKeySplit = monthKey.split("-");
            //Sum the hours of every month that has ranges
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            // Month keys are 1-based (MM-yyyy) but Calendar months are 0-based, hence the -1.
            calendar.set(Calendar.MONTH, Integer.valueOf(monthKeySplit[0]) - 1);
            calendar.set(Calendar.YEAR,Integer.valueOf(monthKeySplit[1]));
            // Days times DAY_IN_MILLIS, converted to hours; a 30-day month gives 30 * 86400000 /
            // 3600000 = 720.
            monthHours += (calendar.getActualMaximum(Calendar.DAY_OF_MONTH) * DateUtils.DAY_IN_MILLIS / 1000f / 60f / 60f);
        }

        restHours = monthHours - workHours;
    }

    private String monthKey(Date date){
        return AppHelper.formatDate(date, "MM-yyyy");
    }

    private String dayKey(Date date){
        return AppHelper.formatDate(date, "dd-MM-yyyy");
    }

    /**
     * Generates work and rest hours per month based on rangesByMonth data, keyed by monthKey(date).
     * Should be run on every update of rangesByMonth.
     */
    public void generateWorkHoursByMonth() {
        // Overwrites the entries for every month key in rangesByMonth; keys already in the two
        // hour maps with no matching month stay untouched.
        long monthlyWorkTimeMillis;
        long monthTimeMillis;

        Iterator<String> iterator = rangesByMonth.keySet().iterator();
        Calendar calendar = Calendar.getInstance();
        while (iterator.hasNext()){
            monthlyWorkTimeMillis = 0;
            String monthAndYear = iterator.next();
            LinkedHashMap<String, List<Range>> rangesPerDay = rangesByMonth.get(monthAndYear);
            //To determine rest hours, total monthly hours(dependent on date showing) - workTimeMillis
            try {
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                // Characters 3 to 6 of an MM-yyyy key are the year and characters 0 to 1 are the
                // month.
                calendar.set(Calendar.YEAR, Integer.valueOf(monthAndYear.substring(3, 7)));
                calendar.set(Calendar.MONTH, Integer.valueOf(monthAndYear.substring(0, 2)) - 1);
                int monthDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                monthTimeMillis = DateUtils.DAY_IN_MILLIS * monthDays;
            }catch (Exception e){
                Log.e("VesselHours", "generateWorkHoursByMonth: Parsing monthKey to integer " +
                        "encountered an error, setting monthHour to default value", e);
                workHoursByMonth.put(monthAndYear, 0f);
                restHoursByMonth.put(monthAndYear, 0f);
                continue;
            }

            for (Map.Entry<String, List<Range>> dayAndRanges : rangesPerDay.entrySet()) {
                long dayMillis = 0;
                for (Range range : dayAndRanges.getValue()){
                    // Range values are milliseconds, so a 4-hour range adds 14,400,000.
                    dayMillis += (range.endMillis - range.startMillis);
                }
                monthlyWorkTimeMillis += dayMillis;
            }
            workHoursByMonth.put(monthAndYear, monthlyWorkTimeMillis / 1000f / 60f / 60f);
            // Rest is the month length minus work; a 30-day month with 100 work hours gives 720 -
            // 100 = 620.
            restHoursByMonth.put(monthAndYear, (monthTimeMillis - monthlyWorkTimeMillis) / 1000f / 60f / 60f);
        }
    }

    /**
     * Updates this entry's work and rest hours of the month of a specific date
     */
    private void updateMonthHours(Date date) {
        if(workHoursByMonth != null){
            String monthKey = monthKey(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // The month length comes from date itself, so no parsing of the key is needed here.
            long monthTimeMillis = calendar.getActualMaximum(Calendar.DAY_OF_MONTH) * DateUtils.DAY_IN_MILLIS;
            // When the month has no ranges entry, the stored hours for that month are left
            // unchanged.
            if (rangesByMonth.containsKey(monthKey)) {
                long monthlyWorkTimeMillis = 0;
                LinkedHashMap<String, List<Range>> daysAndRanges = rangesByMonth.get(monthKey);
                Iterator<List<Range>> iterator = daysAndRanges.values().iterator();

                while (iterator.hasNext()){
                    long currentDayMillis = 0;
                    Iterator<Range> rangeIterator = iterator.next().iterator();
                    while (rangeIterator.hasNext()){
                        Range range = rangeIterator.next();
                        currentDayMillis += (range.endMillis - range.startMillis);
                    }

                    monthlyWorkTimeMillis += currentDayMillis;
                }

                workHoursByMonth.put(monthKey, monthlyWorkTimeMillis / 1000f / 60f / 60f);
                restHoursByMonth.put(monthKey, (monthTimeMillis - monthlyWorkTimeMillis) / 1000f / 60f / 60f);
            }
        }
    }

    /**
     * Validates the ranges of a date and sets the error flag and error message of dayStatus
     * accordingly.
     *
     * @param dateName      Format dd-MM-yyyy
     * @param dayStatus     Day status to update
     */
    public void loadDayStatus(String dateName, VesselDay dayStatus, Context context){
        // A null summary is treated the same as one without errors: the flag and message are
        // cleared.
        RestHoursReport.RestHoursSummary summary = new RestHoursReport().buildSummary(context, this, dateName);
        if(summary != null && summary.hasError){
            dayStatus.setHasErrors(true);
            dayStatus.setErrorMessage(summary.errorsAsText());
        }else{
            dayStatus.setHasErrors(false);
            dayStatus.setErrorMessage(null);
        }
    }

    //region Getters and setters
    public String getFlag() {
        return flag;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSeafarer() {
        return seafarer;
    }

    public void setSeafarer(String seafarer) {
        this.seafarer = seafarer;
    }

    public String getImoNumber() {
        return imoNumber;
    }

    public String getPosition() {
        return position;
    }

    public float getRestHours() {
        return restHours;
    }

    public String getVesselName() {
        return vesselName;
    }

    public String getDisplayName(Context context) {
        // The prefix comes from a string resource, and the vessel name is appended as it is.
        return context.getString(R.string.rest_hours_cardview_ship_name_literal) + getVesselName();
    }

    public boolean isWatchKeeper() {
        return watchKeeper;
    }

    public int getWatchKeeperIndex(){
        // Maps true to 0 and false to 1.
        return watchKeeper ? 0 : 1;
    }

    public float getWorkHours() {
        return workHours;
    }

    public void setFlag(String flag){
        this.flag = flag;
    }

    public void setImoNumber(String imoNumber) {
        this.imoNumber = imoNumber;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setVesselName(String vesselName){
        this.vesselName = vesselName;
    }

    public void setWatchKeeper(boolean watchKeeper) {
        this.watchKeeper = watchKeeper;
    }

    /**
     * Returns the live map rather than a copy, so changes made by callers feed straight into later
     * total calculations.
     */
    public HashMap<String, LinkedHashMap<String, List<Range>>> getRangesByMonth(){
        return rangesByMonth;
    }

    public HashMap<String, VesselDay> getDaysByDate() {
        return daysByDate;
    }

    /**
     * Replaces the map wholesale; the totals are only recomputed on the next saveDayRanges call.
     */
    public void setDaysByDate(HashMap<String, VesselDay> daysByDate) {
        this.daysByDate = daysByDate;
    }

    public HashMap<String, Float> getWorkHoursByMonth() {
        return workHoursByMonth;
    }

    public HashMap<String, Float> getRestHoursByMonth() {
        return restHoursByMonth;
    }

    //endregion
}
