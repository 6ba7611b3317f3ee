/*
 * Builds a one-month rest-hours table and passes it to PdfTableGenerator for output. buildLayout
 * defines 54 columns: Date, 48 half-hour columns, then work, rest, comments and two rest totals.
 * buildCells fills a string grid with one row per day and a closing label-and-totals row, and both
 * go into a Document with A3 landscape settings. Each half hour covered by a stored range is
 * marked <fill_cell/>, which drawRow turns into a grey box.
 */
package doc.freelance.droid.com.dokumenty.model;

import android.content.Context;

import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.font.PDFont;
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;

import doc.freelance.droid.com.dokumenty.RestHours.Range;
import doc.freelance.droid.com.dokumenty.RestHours.RestEntry;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class RestRecordBuilder {

    /**
     * Treated as landscape, because buildLayout passes landscape(true).
     */
    private static final PDRectangle pageSize = PDRectangle.A3;
    /**
     * Standard Helvetica; note and header text is mapped to plain letters by sanitizeText and
     * validateCharacters before drawing.
     */
    private static final PDFont font = PDType1Font.HELVETICA;

    /**
     * Returns the written file name. Returns an empty string when an IOException is thrown; the
     * exception is only printed.
     */
    public static String generateRecord(Context context, final RestEntry restHours, final List<RestHoursReport.DayRest> report, Date date, String fileName) {

        String result = "";
        try {
            // Only IOException is caught here. Character problems surface as
            // IllegalArgumentException and are handled inside generate.
            result = new PdfTableGenerator().generate(context, buildLayout(restHours, report, date), restHours, date, fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The widths total 1131: 45 for the date, 48 × 12 for the half hours, then 55, 55, 250, 75 and
     * 75. Each hour has a labelled column and then an unlabelled one, so hour h covers columns
     * 2h+1 and 2h+2. restHours and its month map must be present, because cells.length is read
     * from buildCells' result.
     */
    private static Document buildLayout(RestEntry restHours, List<RestHoursReport.DayRest> report, Date date) {
        List<TableColumn> columns = new ArrayList<>();
        columns.add(new TableColumn("Date", 45f));

        columns.add(new TableColumn("00", 12f));
        columns.add(new TableColumn("", 12f));

        columns.add(new TableColumn("01", 12f));
        columns.add(new TableColumn("", 12f));

        columns.add(new TableColumn("02", 12f));
        columns.add(new TableColumn("", 12f));

        columns.add(new TableColumn("03", 12f));
        columns.add(new TableColumn("", 12f));

        columns.add(new TableColumn("04", 12f));
        columns.add(new TableColumn("", 12f));

        columns.add(new TableColumn("05", 12f));
        columns.add(new TableColumn("", 12f));

        columns.add(new TableColumn("06", 12f));
        columns.add(new TableColumn("", 12f));

        columns.add(new TableColumn("07", 12f));
        columns.add(new TableColumn("", 12f));

        columns.add(new TableColumn("08", 12f));
        columns.add(new TableColumn("", 12f));

        columns.add(new TableColumn("09", 12f));
        columns.add(new TableColumn("", 12f));

        columns.add(new TableColumn("10", 12f));
        columns.add(new TableColumn("", 12f));

        columns.add(new TableColumn("11", 12f));
        columns.add(new TableColumn("", 12f));

        columns.add(new TableColumn("12", 12f));
        columns.add(new TableColumn("", 12f));

        columns.add(new TableColumn("13", 12f));
        columns.add(new TableColumn("", 12f));

        columns.add(new TableColumn("14", 12f));
        columns.add(new TableColumn("", 12f));

        columns.add(new TableColumn("15", 12f));
        columns.add(new TableColumn("", 12f));

        columns.add(new TableColumn("16", 12f));
        columns.add(new TableColumn("", 12f));

        columns.add(new TableColumn("17", 12f));
        columns.add(new TableColumn("", 12f));

        columns.add(new TableColumn("18", 12f));
        columns.add(new TableColumn("", 12f));

        columns.add(new TableColumn("19", 12f));
        columns.add(new TableColumn("", 12f));

        columns.add(new TableColumn("20", 12f));
        columns.add(new TableColumn("", 12f));

        columns.add(new TableColumn("21", 12f));
        columns.add(new TableColumn("", 12f));

        columns.add(new TableColumn("22", 12f));
        columns.add(new TableColumn("", 12f));

        columns.add(new TableColumn("23", 12f));
        columns.add(new TableColumn("", 12f));

        columns.add(new TableColumn("", 55f));
        columns.add(new TableColumn("", 55f));
        columns.add(new TableColumn("", 250f));
        columns.add(new TableColumn("", 75f));
        columns.add(new TableColumn("", 75f));

        String[][] cells = buildCells(restHours, report, date);

        float tableWidth = pageSize.getWidth() - 40;
        float scale = 1f;

        // cells.length includes the closing label-and-totals row, so that row is paginated like a
        // day row.
        return new DocumentBuilder()
                .setScale(scale)
                .columns(columns)
                .cells(cells)
                .setTableWidth(tableWidth)
                .setRowCount(cells.length)
                .setHeaderHeight(15f)
                .setRowHeight(20f)
                .pageSize(pageSize)
                .landscape(true)
                .font(font)
                .setFontSize(10f)
                .build();
    }

    /**
     * Maps nine lowercase Polish letters, ł and ó among them, to ASCII and copies any other
     * character; null gives an empty string.
     */
    private static String sanitizeText(String text) {
        if (text == null) return "";

        StringBuilder str = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            switch (text.charAt(i)) {
                case 'ł':
                    str.append('l');
                    break;
                case 'ą':
                    str.append('a');
                    break;
                case 'ć':
                    str.append('c');
                    break;
                case 'ę':
                    str.append('e');
                    break;
                case 'ń':
                    str.append('n');
                    break;
                case 'ó':
                    str.append('o');
                    break;
                case 'ś':
                    str.append('s');
                    break;
                case 'ż':
                    str.append('z');
                    break;
                case 'ź':
                    str.append('z');
                    break;
                default:
                    str.append(text.charAt(i));
            }
        }
        return str.toString();
    }

    /**
     * Builds report.size() + 1 rows of 54 cells. Day rows come from the month entry under an
     * MM-yyyy key, in that map's iteration order. A running counter picks both the day number and
     * the report entry, so report needs one entry per map value. Returns null when restHours or
     * its month map is null.
     */
    private static String[][] buildCells(RestEntry restHours, List<RestHoursReport.DayRest> report, Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM.yy", Locale.US);
        String curDate = dateFormat.format(date);
        dateFormat = new SimpleDateFormat("MM-yyyy", Locale.US);

        String monthKey = dateFormat.format(date);

        String[][] cells = new String[report.size() + 1][54];

        if (restHours != null && restHours.getRangesByMonth() != null) {
            int row = 0;
            // The key must exist in the map, because values() is read from the result.
            HashMap<String, List<Range>> ranges = restHours.getRangesByMonth().get(monthKey);
            for (List<Range> rangesOneDay : ranges.values()) {
                RestHoursReport.DayRest day = report.get(row);
                // The counter plus one, zero-padded; row 4 gives 05, then a dot and the MM.yy
                // suffix. A negative rolling total below becomes NA.
                cells[row][0] = new DecimalFormat("00").format(row + 1) + "." + curDate;
                cells[row][53] = "" + (day.rest7Rolling < 0 ? "NA" : day.rest7Rolling);
                cells[row][52] = "" + (day.restAny24 < 0 ? "NA" : day.restAny24);
                if (day.note != null) {
                    // Notes longer than 60 characters are cut to 60 and end in "...", so they are
                    // 63 characters at most.
                    String shortNote = day.note.length() > 60 ? day.note.substring(0, 60) + ("...") : day.note;
                    cells[row][51] = sanitizeText(shortNote);
                } else {
                    cells[row][51] = "";
                }
                cells[row][50] = "" + day.rest;
                cells[row][49] = "" + day.work;

                if (rangesOneDay != null) {
                    // Time for this row's day at hour 0 and minute 0, used as the base for
                    // converting range times into columns.
                    long offset = RestHoursReport.toEpochMillis(monthKey, row + 1, 0, 0);
                    for (Range range : rangesOneDay) {
                        // one column per half hour, the first column holds the date
                        int colNr = (int) (range.startMillis - offset) / 30 / 60 / 1000;
                        // The cast applies to the difference before the divisions. A start 6.5
                        // hours after the base gives 23,400,000 / 1,800,000 = 13, plus 1 for the
                        // date column, which is column 14, the unlabelled half of hour 06.
                        colNr += 1;
                        // One cell per whole half hour of length: a 2-hour range from column 14
                        // fills 14 to 17, and a 45-minute range fills one cell.
                        for (int i = 0; i < (range.endMillis - range.startMillis) / 30 / 60 / 1000; i++) {
                            cells[row][colNr + i] = "<fill_cell/>";
                        }
                    }
                }
                row++;

            }
            // sums[0] and sums[1] go under the work and rest columns, 49 and 50.
            double[] sums = RestHoursReport.sumTotals(report);
            // Repeats the hour labels at the header positions, with 54 entries to match the row
            // width.
            cells[cells.length - 1] = new String[]{"", "00", "", "01", "", "02", "", "03", "", "04", "", "05", "", "06", "", "07", "", "08", "", "09", "", "10", "", "11",
                    "", "12", "", "13", "", "14", "", "15", "", "16", "", "17", "", "18", "", "19", "", "20", "", "21", "", "22", "", "23", "",
                    "" + sums[0], "" + sums[1], "", "", ""};
        } else
            cells = null;

        return cells;
    }
}
