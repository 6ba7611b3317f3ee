/*
 * Builds a monthly rest-hours report and per-day rest summaries from the work ranges a RestEntry
 * keeps, keyed first by month as MM-yyyy and then by day as dd-MM-yyyy, with dates worked out in
 * GMT. exportReport runs on a background thread and pads the month so every day has a list.
 * generate7DayRest then fills one DayRest per day with work, rest and a rolling 7-day rest sum,
 * generateAny24Rest adds the least rest in any 24 h window, and applyDayNotes attaches day
 * comments. A logo PDF and a record file are written before a dialog shows the path. buildSummary
 * instead checks a single day, combining computeWorkAndRest, sumWeeklyRest and computeBreakStats
 * into a RestHoursSummary with localized error lines, and the sliding-window methods join the
 * previous day's ranges to the current day's so that work or rest spanning midnight counts as one
 * period.
 */
package doc.freelance.droid.com.dokumenty.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory;

import doc.freelance.droid.com.dokumenty.AppHelper;
import doc.freelance.droid.com.dokumenty.DocumentListController;
import doc.freelance.droid.com.dokumenty.R;
import doc.freelance.droid.com.dokumenty.RestHours.Range;
import doc.freelance.droid.com.dokumenty.RestHours.RestEntry;
import doc.freelance.droid.com.dokumenty.RestHours.VesselDay;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class RestHoursReport {

    // indices into the work/rest arrays
    private static final int WORK = 0;
    private static final int REST = 1;

    /**
     * Writes a one-page A4 PDF holding only the logo image into the public Downloads directory,
     * named report_ plus AppHelper.currentTimestamp(), replacing any file already at that path.
     * The path is returned even when writing failed; on IOException the stack trace is printed and
     * the document is closed quietly, and the media scanner is told about the file only after a
     * successful save.
     */
    private String generatePdf(Context context) {
        // PDFBox on Android needs its resource loader initialised with a Context before documents
        // are built.
        PDFBoxResourceLoader.init(context);
        String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/report_"+AppHelper.currentTimestamp()+".pdf";
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        PDDocument pdfDocument = new PDDocument();
        PDPage pdfPage = new PDPage(PDRectangle.A4);
        pdfDocument.addPage(pdfPage);
        try {
            PDPageContentStream pdfPageContentStream = new PDPageContentStream(pdfDocument, pdfPage);
            DocumentListController.placeImage(pdfPageContentStream, pdfPage,
                    JPEGFactory.createFromStream(pdfDocument, context.getResources().openRawResource(R.drawable.cmate_logo)), 1, 0);
            // The content stream is closed before save so the drawn image is flushed into the
            // page.
            pdfPageContentStream.close();
            pdfDocument.save(filePath);
            pdfDocument.close();
            MediaScannerConnection.scanFile(context, new String[]{filePath}, null, null);
        } catch (IOException e) {
            e.printStackTrace();
            com.tom_roush.pdfbox.io.IOUtils.closeQuietly(pdfDocument);
        }

        return filePath;
    }

    /**
     * Runs the whole export off the UI thread. The progress dialog is dismissed on every early
     * return (no month map, no data for the month of date, or no any-24 results) and before the
     * saved dialog is shown. date picks the month, and the record builder receives both the
     * generated list and the logo PDF path.
     */
    public void exportReport(final Context context, final RestEntry restEntry, final Date date) {
        final ProgressDialog progress = AppHelper.showProgressDialog(context, R.string.progres_title_pdf, 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This calendar starts at date itself. Filling runs up to one
                // calendar month later, so with date on the 1st it covers exactly the days of that
                // month.
                Calendar currentDay = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                currentDay.setTime(date);
                // Exclusive end of the fill loop: date plus one calendar month, in GMT like
                // currentDay.
                Calendar startOfNextMonth = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                startOfNextMonth.setTime(date);
                startOfNextMonth.add(Calendar.MONTH, 1);

                HashMap<String, LinkedHashMap<String, List<Range>>> rangesByMonth = restEntry.getRangesByMonth();
                if (rangesByMonth == null) {
                    dismissProgress(progress);
                    return;
                }

                LinkedHashMap<String, List<Range>> rangesByDay;
                // Month keys are MM-yyyy; a month with no stored ranges ends the export.
                rangesByDay = rangesByMonth.get(formatMonthKey(date));
                if (rangesByDay == null) {
                    dismissProgress(progress);
                    return;
                }

                // Rebuilds the month with one entry per day in calendar order, inserting an empty
                // list for days without ranges. generate7DayRest, generateAny24Rest and
                // applyDayNotes walk days by position rather than by key, so a gap would shift
                // every later day. For a 30-day month starting on the 1st this yields 30 keys, 01
                // to 30.
                LinkedHashMap<String, List<Range>> rangesByDayWithEmpty = new LinkedHashMap<String, List<Range>>();
                String currentDayKey = formatDayKey(currentDay);
                while (currentDay.before(startOfNextMonth)) {
                    List<Range> currentDayRangeList = rangesByDay.get(currentDayKey);
                    if (currentDayRangeList == null) {
                        currentDayRangeList = new ArrayList<Range>();
                    }
                    rangesByDayWithEmpty.put(currentDayKey, currentDayRangeList);
                    currentDay.add(Calendar.DATE, 1);
                    currentDayKey = formatDayKey(currentDay);
                }

                // Stores the padded map under the same month key in the map returned by
                // getRangesByMonth, where both generators look the month up again.
                rangesByMonth.put(formatMonthKey(date), rangesByDayWithEmpty);

                // The 7-day pass creates the per-day list; the any-24 pass writes restAny24 into
                // that same list and returns it, or null when the month has no days.
                List<DayRest> generated7DayRestList = generate7DayRest(restEntry, formatMonthKey(date));
                List<DayRest> generatedAnyRestList = generateAny24Rest(restEntry, generated7DayRestList, formatMonthKey(date));
                if (generatedAnyRestList == null) {
                    dismissProgress(progress);
                    return;
                }
                int i = 0;
                for (DayRest dayRest : generatedAnyRestList) {
                    Log.d("RestHoursPDF", i++ + ", a:" + dayRest.restStart + ". W24:" + dayRest.work + ", R24:" + dayRest.rest + ", R-Any24:" + dayRest.restAny24 + ", rest7:" + dayRest.rest7Rolling);
                }

                long startPDF = System.currentTimeMillis();
                Log.d("RestHoursPDF", "generatePDF start: " + startPDF);
                // The logo PDF is written first because its path is handed to
                // RestRecordBuilder.generateRecord, whose returned path is the one shown to the
                // user.
                String dataFilePath = generatePdf(context);
                // Notes are applied after the any-24 pass so each DayRest carries its day's
                // comment into the record.
                applyDayNotes(restEntry, generatedAnyRestList, formatMonthKey(date));
                String recordFilePath = RestRecordBuilder.generateRecord(
                        context,
                        restEntry,
                        generatedAnyRestList,
                        date,
                        dataFilePath);
                long endPDF = System.currentTimeMillis();
                long diffPDF = endPDF - startPDF;
                Log.d("RestHoursPDF", "generatePDF execute time ms: " + diffPDF);

                dismissProgress(progress);
                // An empty record path means no saved dialog is shown.
                if (!recordFilePath.isEmpty())
                    showSavedDialog(context, recordFilePath);
            }
        }).start();
    }

    /**
     * Copies each VesselDay comment into the matching DayRest, rebuilding the day key from list
     * position: the first non-null entry gets 01-monthKey, the next 02-monthKey, and so on. Null
     * entries are skipped without advancing the day number. Days with no VesselDay get an empty
     * note, and when getDaysByDate returns null every note keeps its constructor value.
     */
    private void applyDayNotes(RestEntry restEntry, List<DayRest> dailyRestList, String monthKey) {
        HashMap<String, VesselDay> daysByDate = restEntry.getDaysByDate();
        if (daysByDate != null) {
            int day = 1;
            for (DayRest dayRest : dailyRestList) {
                if (dayRest == null) {
                    continue;
                }
                String dayKey = String.format("%02d", day) + "-" + monthKey;
                VesselDay vesselDay = daysByDate.get(dayKey);
                if (vesselDay != null) {
                    dayRest.note = vesselDay.getComment();
                } else {
                    dayRest.note = "";
                }
                day++;
            }
        }
    }

    /**
     * Shows the finished dialog on the UI thread, so context must be an Activity. The storage
     * label is internal storage only when the path lies under the external storage directory and
     * that storage is emulated; otherwise it is external storage. The two environment variables
     * are read only for the debug log.
     */
    private static void showSavedDialog(final Context context, String filePath) {
        String downloads = Environment.getExternalStorageDirectory().getAbsolutePath();
        String ext = System.getenv("EXTERNAL_STORAGE");
        String sec = System.getenv("SECONDARY_STORAGE");
        final String storageName = filePath.contains(downloads) && Environment.isExternalStorageEmulated() ? context.getResources().getString(R.string.internal_storage) : context.getResources().getString(R.string.external_storage);
        Log.d("RestHoursPDF", "getExternalStorageDirectory: " + downloads + ", " + Environment.isExternalStorageEmulated() + "\n" + "ext: " + ext + "\n" + "sec: " + sec);
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder myDialog = new AlertDialog.Builder(context, R.style.DialogTheme);
                // The OK button is coloured after show(), because AlertDialog returns its buttons
                // only once the dialog has been created.
                myDialog.setTitle(context.getResources().getString(R.string.monthly_report))
                        .setMessage(context.getResources().getString(R.string.report_finished, storageName, filePath))
                        .setPositiveButton(R.string.ok, null)
                        .show().getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.colorPrimary));
            }
        });
    }

    /**
     * Dismisses only a dialog that is still showing, so a second call does nothing.
     */
    private void dismissProgress(ProgressDialog progress) {
        if (progress.isShowing()) {
            progress.dismiss();
        }
    }

    /**
     * Returns {work, rest} in hours for one day: work is the summed duration of every range and
     * rest is 24 minus work. A null or empty list means a full rest day, {0, 24}. Example: ranges
     * 08:00–12:00 and 13:00–17:00 give 4 + 4 = 8 h work and 16 h rest.
     */
    double[] computeWorkAndRest(List<Range> ranges) {
        double[] retVal = {0, 24};
        if (ranges == null || ranges.size() == 0) {
            return retVal;
        }
        double workHours = 0;
        for (Range range : ranges) {
            double workTime = range.endMillis - range.startMillis;//millis
            workTime /= 1000;//secs
            workTime /= 60;//mins
            workTime /= 60;//hours;
            workHours += workTime;
        }
        retVal[WORK] = workHours;
        retVal[REST] = 24 - workHours;
        return retVal;
    }

    /**
     * Checks one day given as dd-MM-yyyy and returns null when the month map, the month or the day
     * has no entry. Each failed threshold adds one localized error with the value in hours and
     * sets hasError: a break under 6 h, under 10 h of rest in some 24 h window, a flagged short
     * break combined with either of those, or under 77 h of rest over 7 days.
     */
    public RestHoursSummary buildSummary(Context context, RestEntry restEntry, String specificDay) {
        RestHoursSummary restHoursSummary = new RestHoursSummary(specificDay);


        HashMap<String, LinkedHashMap<String, List<Range>>> rangesByMonth = restEntry.getRangesByMonth();
        if (rangesByMonth == null) {
            return null;
        }

        // Day keys are dd-MM-yyyy, so dropping the first three characters leaves the MM-yyyy month
        // key.
        String specificMonth = specificDay.substring(3);
        LinkedHashMap<String, List<Range>> rangesByDay = rangesByMonth.get(specificMonth);
        if (rangesByDay == null) {
            return null;
        }

        List<Range> rangesThisDay = rangesByDay.get(specificDay);
        if (rangesThisDay == null) {
            return null;
        }

        double[] workAndRest = computeWorkAndRest(rangesThisDay);

        restHoursSummary.work = workAndRest[WORK];
        restHoursSummary.rest = workAndRest[REST];
        restHoursSummary.rest7 = sumWeeklyRest(restEntry, specificDay);
        // Fills minBreak, minDailyRest, hasShortBreak, restAny24, breakCount and longestWork,
        // which the checks below read.
        computeBreakStats(restEntry, specificDay, restHoursSummary);
        if (restHoursSummary.minBreak < 6) {
            restHoursSummary.errors.add(context.getString(R.string.rest_hours_error_break_duration) + restHoursSummary.minBreak + "h");
            restHoursSummary.hasError = true;
        }
        if (restHoursSummary.minDailyRest < 10) {
            restHoursSummary.errors.add(context.getString(R.string.rest_hours_error_rest_any24) + restHoursSummary.minDailyRest + "h");
            restHoursSummary.hasError = true;
        }
        if (restHoursSummary.hasShortBreak && (restHoursSummary.minBreak < 6 || restHoursSummary.restAny24 < 10)) {
            restHoursSummary.errors.add(context.getString(R.string.rest_hours_error_break));
            restHoursSummary.hasError = true;
        }
        if (restHoursSummary.rest7 < 77) {
            restHoursSummary.errors.add(context.getString(R.string.rest_hours_error_rest7) + restHoursSummary.rest7 + "h");
            restHoursSummary.hasError = true;
        }
        return restHoursSummary;
    }

    /**
     * Sums rest over specificDay and the six days before it, counting 24 h for any day without
     * ranges. After the day numbered 01 is added, lookups switch to the previous month's map, or
     * to an empty map when that month is absent. Example: for day 03 it adds days 03, 02 and 01 of
     * the month, then the last four days of the previous month; seven empty days give 168 h.
     */
    double sumWeeklyRest(RestEntry restEntry, String specificDay) {
        String month = specificDay.substring(3);

        HashMap<String, LinkedHashMap<String, List<Range>>> rangesByMonth = restEntry.getRangesByMonth();

        HashMap<String, List<Range>> rangesByDay = rangesByMonth.get(month);
        HashMap<String, List<Range>> rangesByDayLastMonth = rangesByMonth.get(previousMonthKey(month));
        if (rangesByDayLastMonth == null) {
            rangesByDayLastMonth = new HashMap<>();
        }

        double wholeRest = 0;
        for (int i = 0; i < 7; i++) {
            List<Range> rangesThisDay = rangesByDay.get(specificDay);
            wholeRest += computeWorkAndRest(rangesThisDay)[REST];

            // The switch happens before stepping back, so the next key, the previous month's last
            // day, is looked up in the previous month.
            rangesByDay = specificDay.substring(0, 3).contains("01") ? rangesByDayLastMonth : rangesByDay;
            specificDay = previousDay(specificDay);//move to previous day
        }

        return wholeRest;
    }

    /**
     * Computes daily rest and 7 days rest
     *
     * @param restEntry restEntry root
     * @return fulfilled List<DayRest> with rest fields
     */
    List<DayRest> generate7DayRest(RestEntry restEntry, String specificMonth) {
        // Returns null when the month has no days. The list is seeded with entries for the six
        // days before the 1st, each holding that day's rest in restStart (24 when the day has no
        // ranges). For month day n (0-based) the loop writes rest and work into entry n and
        // appends an entry whose restStart is day n's rest. It keeps wholeRest as the rest of days
        // n-6 to n by subtracting the restStart of entry n-1, which holds day n-7.
        long startTime = System.currentTimeMillis();
        Log.d("RestHoursPDF", "generate7dayRest start: " + startTime);

        HashMap<String, LinkedHashMap<String, List<Range>>> rangesByMonth = restEntry.getRangesByMonth();
        LinkedHashMap<String, List<Range>> rangesByDayMap = rangesByMonth.get(specificMonth);
        if (rangesByDayMap == null || rangesByDayMap.size() < 1) {
            return null;
        }

        LinkedHashMap<String, List<Range>> rangesByDayLastMonth = rangesByMonth.get(previousMonthKey(specificMonth));

        // When the month has at least six days the finished list is exactly as long as the month,
        // so entry n describes day n+1.
        List<DayRest> restHours = new ArrayList<>(rangesByDayMap.size());

        // Collects the six days before the 1st in chronological order: the last day of the
        // previous month first, then five more inserted at the front.
        String day = lastDayOfPreviousMonth(specificMonth);
        List<String> previous6DaysOfCurrentMonth = new ArrayList<>(6);
        previous6DaysOfCurrentMonth.add(day);//last day form previous month
        for (int i = 1; i < 6; i++) {//6 days before 0, of which the first was calculated in line above
            day = previousDay(day);
            previous6DaysOfCurrentMonth.add(0, day);
        }
        double restHoursLast6Days = 0;
        for (String d : previous6DaysOfCurrentMonth) {
            List<Range> rangesPreviousMonth = (rangesByDayLastMonth != null) ? rangesByDayLastMonth.get(d) : null;
            double previousMonthDayRest = rangesPreviousMonth != null ? computeWorkAndRest(rangesPreviousMonth)[REST] : 24;  //set 24 to any previous month days with no ranges
            restHoursLast6Days += previousMonthDayRest;
            // restStart carries that day's rest until the rolling window drops it; rest7Rolling
            // stays -1 until the entry is reused for a month day.
            restHours.add(new DayRest(previousMonthDayRest, -1));
        }

        // wholeRest starts as the rest of the six preceding days, so adding month day n already
        // gives a 7-day sum on the first iteration.
        double wholeRest = restHoursLast6Days;
        int i = 0;
        for (List<Range> ranges : rangesByDayMap.values()) {
            double[] workAndRest = computeWorkAndRest(ranges);
            wholeRest += workAndRest[REST];

            // Entry n is reused for month day n: its rest and work are overwritten, while its
            // restStart still holds the rest of day n-6 for a later subtraction.
            DayRest currentDayRest = restHours.get(i++);
            currentDayRest.rest = workAndRest[REST];
            currentDayRest.work = workAndRest[WORK];

            // Appends the entry that will carry day n's rest as restStart; appending stops once
            // the list is as long as the month.
            if (restHours.size() < rangesByDayMap.size()){
                restHours.add(new DayRest(workAndRest[REST], -1));
            }
            // An entry whose restStart is -1 keeps rest7Rolling at -1.
            if (currentDayRest.restStart == -1) {
                continue;
            }

            // At iteration n, i is n+1, so i-2 is entry n-1, whose restStart is the rest of day
            // n-7, the day leaving the window. Example: on the 2nd (n = 1) it removes the first
            // seeded day, six days before the 1st, leaving the five days before the 1st plus the
            // 1st and 2nd.
            if (i - 2 < restHours.size() && i - 2 >= 0) {
                DayRest dayToRemove = restHours.get(i - 2);

                if (dayToRemove.restStart != -1) {
                    wholeRest -= dayToRemove.restStart;
                }
            }

            currentDayRest.rest7Rolling = wholeRest;

        }//whole month iterating

        long endTime = System.currentTimeMillis();
        long diffTime = endTime - startTime;
        Log.d("RestHoursPDF", "generate7dayRest execute time: " + diffTime);
        return restHours;
    }

    /**
     * Computes the rest and break statistics of one day and stores them in the summary.
     *
     * @return double array with:
     * [0] - minimal rest in any 24 hours,
     * [1] - greatest number of breaks in any 24 hours
     */
    double[] computeBreakStats(RestEntry restEntry, String specificDay, RestHoursSummary restHoursSummary) {
        // 9999 marks that no window has been checked yet; if no 24 h window ends inside a work
        // range, restAny24, minDailyRest and minBreak stay 9999 and breakCount stays 0.
        double minBreakAny24 = 9999;
        double minDailyRest = 9999;
        String month = specificDay.substring(3);

        HashMap<String, LinkedHashMap<String, List<Range>>> rangesByMonth = restEntry.getRangesByMonth();
        List<Range> rangesThisDay;
        List<Range> restTimes;
        List<Range> rangesOnDay;
        HashMap<String, List<Range>> rangesByDayLastMonth;

        // The day's month must be in the map; a missing previous month becomes an empty map, so
        // its days read as having no ranges.
        HashMap<String, List<Range>> rangesByDay = rangesByMonth.get(month);
        rangesByDayLastMonth = rangesByMonth.get(previousMonthKey(month));
        if (rangesByDayLastMonth == null) {
            rangesByDayLastMonth = new HashMap<>();
        }

        rangesThisDay = rangesByDay.get(specificDay);
        // When invertWithinDay returns null, the whole day from its 00:00 GMT for 24 h is taken as
        // one rest period.
        restTimes = Range.invertWithinDay(rangesThisDay);
        if (restTimes == null) {
            restTimes = new ArrayList<>();
            long dayStart = toEpochMillis(specificDay.substring(3), Integer.parseInt(specificDay.substring(0, 2), 10), 0, 0);
            restTimes.add(new Range(dayStart, 24 * 60 * 60 * 1000L + dayStart));
        }
        //move to previous day
        rangesByDay = specificDay.substring(0, 3).contains("01") ? rangesByDayLastMonth : rangesByDay;
        // For a 01 day the previous day is looked up in the previous month's map, as in
        // sumWeeklyRest.
        String previousDay = previousDay(specificDay);
        List<Range> rangesPreviousDay = rangesByDay.get(previousDay);
        List<Range> restTimesOneDay = Range.invertWithinDay(rangesPreviousDay);
        // Without rest periods for the previous day, that whole day, from its 00:00 to this day's
        // 00:00, counts as rest.
        if (restTimesOneDay == null) {
            restTimesOneDay = new ArrayList<>();
            restTimesOneDay.add(new Range(toEpochMillis(previousDay.substring(3), Integer.parseInt(previousDay.substring(0, 2), 10), 0, 0),
                    toEpochMillis(specificDay.substring(3), Integer.parseInt(specificDay.substring(0, 2), 10), 0, 0)));
        }
        if (rangesPreviousDay == null) {
            rangesPreviousDay = new ArrayList<>();
        }
        // Joins the previous day's and this day's work ranges. When the last previous range ends
        // exactly where this day's first range starts, the two become one range, so a shift across
        // midnight counts as one continuous work period. Example: 20:00–24:00 followed by
        // 00:00–04:00 becomes a single 8 h range.
        List<Range> rangesTwoDays = new ArrayList<>();
        if (rangesPreviousDay != null && rangesPreviousDay.size() > 0) {
            Range lastRangePreviousDay = rangesPreviousDay.get(rangesPreviousDay.size() - 1);
            Range firstRangePresentDay = null;
            if (rangesThisDay.size() > 0) {
                firstRangePresentDay = rangesThisDay.get(0);
            }
            if (firstRangePresentDay != null && lastRangePreviousDay.endMillis == firstRangePresentDay.startMillis) {
                rangesTwoDays.addAll(rangesPreviousDay);
                rangesTwoDays.remove(rangesTwoDays.size() - 1);
                rangesTwoDays.add(new Range(lastRangePreviousDay.startMillis, firstRangePresentDay.endMillis));
                rangesTwoDays.addAll(rangesThisDay);
                rangesTwoDays.remove(firstRangePresentDay);
            } else {
                rangesTwoDays.addAll(rangesPreviousDay);
                rangesTwoDays.addAll(rangesThisDay);
            }
        } else {
            rangesTwoDays = rangesThisDay;
        }

        rangesOnDay = rangesTwoDays;


        //longest work time range over the previous and the current day
        for (Range range : rangesOnDay) {
            // longestWork is the longest joined work range in hours, so it can include work from
            // the previous day.
            restHoursSummary.longestWork = Math.max((range.endMillis - range.startMillis) / 3600000d, restHoursSummary.longestWork);
        }

        Range longestTime = new Range(0, 0);
        Range secondLongest = new Range(0, 0);
        int totalBreaks = 0;

        // A day with no ranges is a full rest day: 24 h for every rest figure, one break, and
        // longestWork reset to 0.
        if (rangesThisDay == null || rangesThisDay.size() < 1) {
            restHoursSummary.restAny24 = 24;
            restHoursSummary.minDailyRest = 24;
            restHoursSummary.breakCount = 1;
            restHoursSummary.minBreak = 24;
            restHoursSummary.longestWork = 0;
            return new double[]{restHoursSummary.restAny24, 0};
        }
        Range firstRangeThisDay = rangesThisDay.get(0);
        // The first 24 h window ends where this day's first work range starts and begins 24 h
        // earlier. Both ends advance together in 30-minute steps until the end passes the end of
        // the last work range.
        long firstTimeToCheck = firstRangeThisDay.startMillis - 24 * 60 * 60 * 1000;
        long moveBy = firstRangeThisDay.startMillis;

        long lastTimeToCheck = rangesThisDay.get(rangesThisDay.size() - 1).endMillis;
        List<Range> restTimesMerged = new ArrayList<Range>();
        // Applies the same midnight join to rest periods: the previous day's last rest and this
        // day's first rest merge when they meet, so rest spanning midnight is one break rather
        // than two.
        if (restTimesOneDay != null && restTimesOneDay.size() > 0) {
            Range lastRestRangePreviousDay = restTimesOneDay.get(restTimesOneDay.size() - 1);
            Range firstRestRangePresentDay = null;
            if (restTimes.size() > 0) {
                firstRestRangePresentDay = restTimes.get(0);
            }
            if (firstRestRangePresentDay != null && lastRestRangePreviousDay.endMillis == firstRestRangePresentDay.startMillis) {
                restTimesMerged.addAll(restTimesOneDay);
                restTimesMerged.remove(restTimesMerged.size() - 1);
                restTimesMerged.add(new Range(lastRestRangePreviousDay.startMillis, firstRestRangePresentDay.endMillis));
                restTimesMerged.addAll(restTimes);
                restTimesMerged.remove(firstRestRangePresentDay);
            } else {
                restTimesMerged.addAll(restTimesOneDay);
                restTimesMerged.addAll(restTimes);
            }
            restTimes = restTimesMerged;
        }

        double minMaxBreakTime = 9999;
        // slide a 24h window [firstTimeToCheck, moveBy] in 30 minute steps
        while (firstTimeToCheck <= lastTimeToCheck - 24 * 60 * 60 * 1000) {
            // only windows ending inside a work range are checked
            if (!isInsideRest(rangesOnDay, moveBy)) {
                moveBy += 30 * 60 * 1000;
                firstTimeToCheck += 30 * 60 * 1000;
                continue;
            }
            int breaks = 0;
            double maxBreakTime = 0;
            double totalRestAny24 = 0;
            // Periods are read in list order; the first one starting at or after the window end
            // stops the scan, and periods ending at or before the window start are skipped.
            for (Range period : restTimes) {


                if (period.startMillis >= moveBy) {// treat it as if end of working day
                    break;
                }
                if (period.endMillis <= firstTimeToCheck) {// do not add days before
                    continue;
                }
                // The three checks clip the period to the window [firstTimeToCheck, moveBy]. After
                // the first clip its start equals the window start, so a period covering the whole
                // window is then cut at moveBy by the third check.
                if (firstTimeToCheck > period.startMillis && firstTimeToCheck < period.endMillis) {//summary starts inside rest period, shorten rest period to summary start
                    period = new Range(firstTimeToCheck, period.endMillis);
                }
                if (firstTimeToCheck > period.startMillis && firstTimeToCheck <= period.endMillis && moveBy <= period.endMillis) {//summary starts and ends with same rest period, shorten rest period to summary borders
                    period = new Range(firstTimeToCheck, moveBy);
                }
                if (firstTimeToCheck <= period.startMillis && moveBy <= period.endMillis) {//summary ends with rest period, shorten rest period to summary end
                    period = new Range(period.startMillis, moveBy);
                }

                // totalRestAny24 sums the clipped rest in the window, maxBreakTime keeps its
                // longest single period, and longestTime and secondLongest track the two longest
                // periods.
                totalRestAny24 += (period.endMillis - period.startMillis) / 3600000d;

                maxBreakTime = Math.max(maxBreakTime, (period.endMillis - period.startMillis) / 3600000d);
                if (period.isLongerThan(longestTime)) {
                    secondLongest = longestTime.isLongerThan(secondLongest) ? longestTime : secondLongest;
                    longestTime = period;
                } else if (period.isLongerThan(secondLongest)) {
                    secondLongest = period;
                }
                // breaks counts the rest periods overlapping this window; breakCount keeps the
                // maximum over all windows.
                ++breaks;
            }
            // With under 10 h of rest in the window, secondLongest is replaced by a 10 h span, so
            // this window's pair sum is the longest period plus 10 h.
            if (totalRestAny24 < 10) {
                secondLongest = new Range(0, 10 * 60 * 60 * 1000);
            }
            // minBreakAny24 keeps the smallest sum of the two longest periods over all checked
            // windows. Example: periods of 12 h and 1 h give 13 h.
            if ((longestTime.endMillis - longestTime.startMillis + secondLongest.endMillis
                    - secondLongest.startMillis) / 3600000d < minBreakAny24) {
                minBreakAny24 = (longestTime.endMillis - longestTime.startMillis + secondLongest.endMillis
                        - secondLongest.startMillis) / 3600000d;
            }
            // hasShortBreak is set once any window with at least 10 h of rest has its longest
            // break under 6 h or the running pair minimum under 10 h.
            if (totalRestAny24 >= 10 && (maxBreakTime < 6 || minBreakAny24 < 10)) {
                restHoursSummary.hasShortBreak = true;
            }
            // minDailyRest is the smallest total rest seen in any checked window.
            minDailyRest = Math.min(minDailyRest, totalRestAny24);

            // clear periods
            longestTime = new Range(0, 0);
            secondLongest = new Range(0, 0);

            moveBy += 30 * 60 * 1000;
            totalBreaks = Math.max(totalBreaks, breaks);
            // minBreak ends up as the smallest of the per-window longest breaks.
            minMaxBreakTime = Math.min(minMaxBreakTime, maxBreakTime);
            firstTimeToCheck += 30 * 60 * 1000;
        }//while
        // Rounds the pair minimum to one decimal; the replace turns a locale comma separator into
        // a dot so Double.valueOf can parse it. Example: 12.96 formats as 13.0.
        restHoursSummary.restAny24 = Double.valueOf(new DecimalFormat("#.0").format(minBreakAny24).replace(',', '.'));
        restHoursSummary.minDailyRest = minDailyRest;
        restHoursSummary.breakCount = totalBreaks;
        restHoursSummary.minBreak = minMaxBreakTime;
        return new double[]{restHoursSummary.restAny24, totalBreaks};
    }

    /**
     * Fills restAny24 of entry n with the smallest sum of the two longest rest periods in any 24 h
     * window ending inside day n's work, capped at 24. It returns the same list, or null when the
     * month has no days. Entries are addressed by iteration position, so the list needs at least
     * one entry per day, as generate7DayRest produces. Each window starts 24 h before the day's
     * first work, so the previous day's ranges, carried in rangesPreviousDay and
     * restTimesOneDayOld, are read too.
     */
    List<DayRest> generateAny24Rest(RestEntry restEntry, List<DayRest> dailyRestList, String specificMonth) {
        long startTime = System.currentTimeMillis();
        Log.d("RestHoursPDF", "generateAny24Rest start: " + startTime);

        HashMap<String, LinkedHashMap<String, List<Range>>> rangesByMonth = restEntry.getRangesByMonth();
        LinkedHashMap<String, List<Range>> rangesByDayMap = rangesByMonth.get(specificMonth);
        if (rangesByDayMap == null || rangesByDayMap.size() < 1) {
            return null;
        }

        LinkedHashMap<String, List<Range>> rangesByDayLastMonth = rangesByMonth.get(previousMonthKey(specificMonth));

        List<Range> restTimesOneDayOld = null;
        // Before the loop the previous day is the last day of the previous month; without its rest
        // periods, that whole day up to 00:00 on the 1st counts as rest.
        String previousDayLastMonth = lastDayOfPreviousMonth(specificMonth);
        List<Range> rangesPreviousDay = null;
        if (rangesByDayLastMonth != null) {
            rangesPreviousDay = rangesByDayLastMonth.get(previousDayLastMonth);
            restTimesOneDayOld = Range.invertWithinDay(rangesPreviousDay);
        }
        if (restTimesOneDayOld == null) {
            restTimesOneDayOld = new ArrayList<>();
            restTimesOneDayOld.add(new Range(toEpochMillis(previousDayLastMonth.substring(3), Integer.parseInt(previousDayLastMonth.substring(0, 2), 10), 0, 0),
                    toEpochMillis(("01-" + specificMonth).substring(3), Integer.parseInt(("01-" + specificMonth).substring(0, 2), 10), 0, 0)));
        }
        if (rangesPreviousDay == null) {
            rangesPreviousDay = new ArrayList<>();
        }

        int dayCount = 0;
        for (List<Range> rangesThisDay : rangesByDayMap.values()) {


            // Work ranges of the previous day and this day, used to decide whether a window end
            // falls inside work.
            List<Range> rangesOnDayOld = new ArrayList<>();
            rangesOnDayOld.addAll(rangesPreviousDay);
            rangesOnDayOld.addAll(rangesThisDay);

            List<Range> restTimesOneDay = Range.invertWithinDay(rangesThisDay);
            // A day without rest periods counts as 24 h of rest from 00:00 of day dayCount+1 to
            // 00:00 of the next day. SimpleDateFormat parses leniently by default, so day 32 of a
            // 31-day month lands on the 1st of the next month.
            if (restTimesOneDay == null) {
                restTimesOneDay = new ArrayList<>();
                restTimesOneDay.add(new Range(toEpochMillis(specificMonth, dayCount + 1, 0, 0),
                        toEpochMillis(specificMonth, dayCount + 2, 0, 0)));
            }
            if (restTimesOneDayOld == null) {
                restTimesOneDayOld = new ArrayList<>();
                int prevMonthLastDay = 30;
                try {
                    prevMonthLastDay = Integer.parseInt(lastDayOfPreviousMonth(specificMonth).substring(0, 2));
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
                restTimesOneDayOld.add(new Range(toEpochMillis(previousMonthKey(specificMonth), prevMonthLastDay, 0, 0),
                        toEpochMillis(previousMonthKey(specificMonth), prevMonthLastDay + 1, 0, 0)));
            }
            // A day with no ranges gets the full 24 h and still becomes the previous day for the
            // next iteration.
            if (rangesThisDay == null || rangesThisDay.size() < 1) {
                dailyRestList.get(dayCount).restAny24 = 24;
                rangesPreviousDay = rangesThisDay;
                restTimesOneDayOld = restTimesOneDay;
                dayCount++;

                continue;
            }

            double minBreakAny24 = 9999;

            long moveBy = rangesThisDay.get(0).startMillis;

            // The window ends at moveBy and starts 24 h earlier. Both ends advance 30 minutes per
            // step, including steps skipped because moveBy is not inside work, until the end
            // passes the day's last work range.
            long firstTimeToCheckOld = rangesThisDay.get(0).startMillis - 24 * 60 * 60 * 1000;
            long firstTimeToCheck = moveBy;
            if (!rangesOnDayOld.isEmpty()) {
                firstTimeToCheck = rangesOnDayOld.get(0).startMillis;
            }
            long lastTimeToCheck = rangesThisDay.get(rangesThisDay.size() - 1).endMillis;

            List<Range> restTimesOld = new ArrayList<>();

            // Merges the previous day's rest periods with this day's, joining the two that meet at
            // midnight into one period, as computeBreakStats does.
            if (restTimesOneDayOld != null && restTimesOneDayOld.size() > 0) {
                Range lastRangePreviousDay = restTimesOneDayOld.get(restTimesOneDayOld.size() - 1);
                Range firstRangePresentDay = null;
                if (restTimesOneDay.size() > 0) {
                    firstRangePresentDay = restTimesOneDay.get(0);
                }
                if (firstRangePresentDay != null && lastRangePreviousDay.endMillis == firstRangePresentDay.startMillis) {
                    restTimesOld.addAll(restTimesOneDayOld);
                    restTimesOld.remove(restTimesOld.size() - 1);
                    restTimesOld.add(new Range(lastRangePreviousDay.startMillis, firstRangePresentDay.endMillis));
                    restTimesOld.addAll(restTimesOneDay);
                    restTimesOld.remove(firstRangePresentDay);
                } else {
                    restTimesOld.addAll(restTimesOneDayOld);
                    restTimesOld.addAll(restTimesOneDay);
                }
            } else {
                restTimesOld = restTimesOneDay;
            }

            Range longest = new Range(0, 0);
            Range secondLongest = new Range(0, 0);
            // slide a 24h window [firstTimeToCheckOld, moveBy] in 30 minute steps
            while (firstTimeToCheckOld <= lastTimeToCheck - 24 * 60 * 60 * 1000) {
                // only windows ending inside a work range are checked
                if (isInsideRest(rangesOnDayOld, moveBy)) {
                    // Uses the same clipping and two-longest tracking as computeBreakStats,
                    // without counting breaks or totals and without the 10 h substitution.
                    for (Range period : restTimesOld) {
                        if (period.startMillis >= moveBy) {
                            break;
                        }
                        if (period.endMillis <= firstTimeToCheckOld) {
                            continue;
                        }
                        if (firstTimeToCheckOld > period.startMillis && firstTimeToCheckOld < period.endMillis) {//summary starts inside rest period, shorten rest period to summary start
                            period = new Range(firstTimeToCheckOld, period.endMillis);
                        }
                        if (firstTimeToCheckOld > period.startMillis && firstTimeToCheckOld <= period.endMillis && moveBy <= period.endMillis) {//summary starts and ends with same rest period, shorten rest period to summary borders
                            period = new Range(firstTimeToCheckOld, moveBy);
                        }
                        if (firstTimeToCheckOld <= period.startMillis && moveBy <= period.endMillis) {//summary ends with rest period, shorten rest period to summary end
                            period = new Range(period.startMillis, moveBy);
                        }

                        if (period.isLongerThan(longest)) {
                            secondLongest = longest.isLongerThan(secondLongest) ? longest : secondLongest;
                            longest = period;
                        } else if (period.isLongerThan(secondLongest)) {
                            secondLongest = period;
                        }
                    }
                    if ((longest.endMillis - longest.startMillis + secondLongest.endMillis
                            - secondLongest.startMillis) / 3600000d < minBreakAny24) {
                        minBreakAny24 = (longest.endMillis - longest.startMillis + secondLongest.endMillis
                                - secondLongest.startMillis) / 3600000d;
                    }
                    // clear periods
                    longest = new Range(0, 0);
                    secondLongest = new Range(0, 0);

                    moveBy += 30 * 60 * 1000;
                } else {
                    moveBy += 30 * 60 * 1000;
                }
                firstTimeToCheckOld += 30 * 60 * 1000;
            }//while

            // A day whose windows were all skipped keeps 9999, which the cap turns into 24; a pair
            // minimum of 13 h gives restAny24 13.
            dailyRestList.get(dayCount).restAny24 = Math.min(minBreakAny24, 24);
            dayCount++;

            // This day becomes the previous day for the next iteration.
            rangesPreviousDay = rangesThisDay;
            restTimesOneDayOld = restTimesOneDay;

        }//for


        long endTime = System.currentTimeMillis();
        long diffTime = endTime - startTime;
        Log.d("RestHoursPDF", "generateAny24Rest execute time ms: " + diffTime);
        Log.d("RestHoursPDF", "generateAny24Rest end: " + System.currentTimeMillis());
        return dailyRestList;
    }

    /**
     * Returns true when timeToCheck lies in some range, start exclusive and end inclusive. The
     * callers pass work ranges, so a window ending exactly at a work start does not count, while
     * one ending exactly at a work end does.
     */
    boolean isInsideRest(List<Range> ranges, long timeToCheck) {
        for (Range range : ranges) {
            if (range.startMillis < timeToCheck && range.endMillis >= timeToCheck) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the MM-yyyy key one month earlier, computed in GMT; month 01 gives month 12 of the
     * previous year. An unparsable key yields the string error.
     */
    String previousMonthKey(String specificMonth) {
        DateFormat dateFormat = new SimpleDateFormat("MM-yyyy");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date currentMonthDate;
        try {
            currentMonthDate = dateFormat.parse(specificMonth);

        } catch (ParseException e) {
            e.printStackTrace();
            return "error";
        }

        Calendar firstDayOfCurrentMonth = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        firstDayOfCurrentMonth.setTime(currentMonthDate);
        firstDayOfCurrentMonth.add(Calendar.MONTH, -1);

        return dateFormat.format(firstDayOfCurrentMonth.getTime());
    }

    /**
     * Returns the dd-MM-yyyy day before, in GMT, crossing month and year ends through Calendar; an
     * unparsable day yields the string error.
     */
    private String previousDay(String specificDay) {
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date currentDayDate;
        try {
            currentDayDate = dateFormat.parse(specificDay);

        } catch (ParseException e) {
            e.printStackTrace();
            return "error";
        }

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setTime(currentDayDate);
        calendar.add(Calendar.DAY_OF_YEAR, -1);

        return dateFormat.format(calendar.getTime());
    }

    /**
     * Day key of the last day of the month before specificMonth, found by stepping back from its
     * 01 day.
     */
    private String lastDayOfPreviousMonth(String specificMonth) {
        return previousDay("01-" + specificMonth);
    }

    /**
     * Builds dd-MM-yyyy_HHmm from the parts, with day, hour and minute zero-padded to two digits,
     * and parses it in GMT to epoch milliseconds. Returns 0 when parsing fails.
     */
    public static long toEpochMillis(String specificMonth, int day, int hour, int minute) {

        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy_HHmm");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date currentHourDate;
        try {
            currentHourDate = dateFormat.parse(String.format("%02d", day) + "-" + specificMonth + "_" + String.format("%02d", hour) + String.format("%02d", minute));

        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }

        return currentHourDate.getTime();
    }

    /**
     * Adds up the work and rest of every entry into {work, rest}, indexed like the result of
     * computeWorkAndRest.
     */
    public static double[] sumTotals(List<DayRest> dailyRestList) {
        double[] totalsWorkRest24 = {0, 0};

        for (DayRest dayRest : dailyRestList) {
            totalsWorkRest24[WORK] += dayRest.work;
            totalsWorkRest24[REST] += dayRest.rest;
        }

        return totalsWorkRest24;
    }

    /**
     * Month key in MM-yyyy, the format used for the outer keys of getRangesByMonth.
     */
    private String formatMonthKey(Date date) {
        return AppHelper.formatDate(date, "MM-yyyy");
    }

    /**
     * Day key in dd-MM-yyyy taken from a GMT Calendar, the form used to look days up in the month
     * map.
     */
    private String formatDayKey(Calendar dayDate) {
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormat.format(dayDate.getTime());
    }

    /**
     * Result of buildSummary for one day. Values are in hours except breakCount, and errors holds
     * one localized message per failed check, mirrored by hasError.
     */
    public static class RestHoursSummary {

        public List<String> errors = new LinkedList<>();
        public boolean hasError = false;
        String label;
        double work = 0;
        double rest = 0;
        double rest7 = 0;
        /**
         * Smallest total rest in any checked 24 h window.
         */
        double minDailyRest = 0;
        /**
         * Set when some window had enough total rest but too short a longest break or pair of
         * breaks.
         */
        boolean hasShortBreak = false;
        /**
         * Smallest sum of the two longest rest periods in a 24 h window, rounded to one decimal.
         */
        double restAny24 = 0;
        int breakCount = 0;
        /**
         * Smallest of the per-window longest breaks.
         */
        double minBreak = 0;
        /**
         * Longest work range in hours across the previous and current day.
         */
        double longestWork = 0;

        public RestHoursSummary(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("W:").append(work)
                    .append(", R:").append(rest)
                    .append(", R7:").append(rest7)
                    .append(", RAny24:").append(restAny24)
                    .append(", B:").append(breakCount)
                    .append(", lB:").append(minBreak).append(", lW:").append(longestWork).append('\n');
            for (String error : errors) {
                stringBuilder.append(error).append('\n');
            }

            return stringBuilder.toString();
        }

        /**
         * Numbers the errors from 1, one per line, for display.
         */
        public String errorsAsText() {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < errors.size(); i++) {
                stringBuilder.append(i + 1).append(". ");
                stringBuilder.append(errors.get(i));
                stringBuilder.append("\n");
            }

            return stringBuilder.toString();
        }
    }

    /**
     * Per-day row of the monthly report; -1 in work, rest, restAny24 or rest7Rolling means the
     * value was never filled.
     */
    static class DayRest {

        /**
         * Holds the rest of the day that drops out of generate7DayRest's rolling window when this
         * entry is subtracted, not the rest of the day the entry reports.
         */
        double restStart;
        /**
         * Rest over the 7 days ending with this entry's day.
         */
        double rest7Rolling;

        double work, rest, restAny24;
        /**
         * Comment of the matching VesselDay, set by applyDayNotes.
         */
        public String note;

        DayRest(double rest24, double rest7Rolling) {
            this.restStart = rest24;
            this.rest7Rolling = rest7Rolling;
            work = -1;
            rest = -1;
            restAny24 = -1;
            note = "";
        }
    }


}
