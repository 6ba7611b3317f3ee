package doc.freelance.droid.com.dokumenty.model;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.util.Log;
import android.widget.Toast;

import b.a.c.g.c_2;
import b.a.c.g.d.g;
import b.a.c.g.d_2;

import doc.freelance.droid.com.dokumenty.R;
import doc.freelance.droid.com.dokumenty.RestHours.RestEntry;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Writes a Document as a multi-page PDF table, with the rest-hours header, grid and footer on
 * every page. Keeps the entry and date of the current generate call for the per-page drawing.
 */
public class PdfTableGenerator {

    private RestEntry restHours;
    private Date recordDate;

    /**
     * Deletes any existing file at inputFileName before writing. Always returns inputFileName,
     * even when writing stopped on an IllegalArgumentException. The document is closed in every
     * case.
     */
    public String generate(Context context1, Document document, RestEntry restHours, Date date, String inputFileName) throws IOException, b.a.c.b.a_2 {
        b.a.c.h.d.a(context1);
        this.restHours = restHours;
        this.recordDate = date;
        b.a.c.g.a_2 pdfDocument = null;
        File actualDocument = new File(inputFileName);
        if (actualDocument.exists())
            actualDocument.delete();

        try {
            Log.e("PDFTableGenerator", "Pdf generation start");
            pdfDocument = new b.a.c.g.a_2();

            writePages(pdfDocument, document);

            pdfDocument.a(inputFileName);
            MediaScannerConnection.scanFile(context1, new String[]{inputFileName}, null, null);

        } catch (IllegalArgumentException e) {
            ((Activity) context1).runOnUiThread(new Runnable() {
                // This path casts context1 to Activity, so callers must pass an Activity.
                @Override
                public void run() {
                    Toast.makeText(context1, context1.getResources().getString(R.string.pdf_font_missing), Toast.LENGTH_LONG).show();
                    Log.e("PDFTableGenerator", "generatePDF: Font or character problem, skip pdf creating");
                }
            });

        } finally {
            if (pdfDocument != null)
                pdfDocument.close();
        }
        return inputFileName;
    }

    public void writePages(b.a.c.g.a_2 pdfDocument, Document document) throws IOException {
        // One line height per page is held back for the header row. Example: a usable height of
        // 400 and a line height of 20 give 20 - 1 = 19 rows.
        int rowsPerPage = new Double(Math.floor(document.getUsableHeight() / document.getLineHeight())).intValue() - 1;
        // Example: 32 rows (31 days plus totals) at 19 rows per page give 2 pages.
        int pageCount = new Double(Math.ceil(Float.valueOf(document.getRowCount()) / rowsPerPage)).intValue();

        for (int curPage = 0; curPage < pageCount; curPage++) {
            c_2 page = createPage(pdfDocument, document);
            d_2 contentStream = createContent(pdfDocument, page, document);

            String[][] pageData = pageSlice(document, rowsPerPage, curPage);
            drawTable(document, pageData, contentStream);
        }
    }


    /**
     * y is the table top passed in from drawTable. The header box spans from two line heights
     * above y to one line height below it, where drawRowLines draws its first line.
     */
    private void drawGrid(d_2 contentStream, Document document, float y) throws IOException {

        y += document.getLineHeight() * 2;

        contentStream.b( /*from*/document.getMarginLeft(), /*top*/y,/*to*/  document.getContentWidth() + document.getMarginLeft(),y);
        // This line stops at offset 621 (45 + 48 × 12), the end of the date and hour columns. The
        // five right-hand columns therefore keep one heading cell three line heights tall.
        contentStream.b( /*from*/document.getMarginLeft(), /*top*/y - document.getLineHeight()*2,/*to*/  document.getMarginLeft()+ 621, y - document.getLineHeight()*2);
        contentStream.b( /*from*/document.getMarginLeft(), /*top*/y - document.getLineHeight()*3,/*to*/  document.getContentWidth() + document.getMarginLeft(),y- document.getLineHeight()*3);


        // The half-height line covers the last 150 points, the two 75-wide columns, which share
        // the upper heading.
        contentStream.b( /*from*/document.getContentWidth() + document.getMarginLeft() - 150, /*top*/y - document.getLineHeight()*1.5f,/*to*/  document.getContentWidth() + document.getMarginLeft(), y - document.getLineHeight()*1.5f);


        contentStream.b( /*from*/document.getMarginLeft(), /*top*/y, document.getMarginLeft(),/*to*/  y - document.getLineHeight()*3);

        // Offsets 621, 676, 731, 981 and 1056 are running sums of the column widths. The right
        // edge uses the content width instead, so the two agree only while the content width is
        // 1131.
        contentStream.b( /*from*/document.getMarginLeft() + 621, /*top*/y, document.getMarginLeft()+ 621,/*to*/  y - document.getLineHeight()*3);
        contentStream.b( /*from*/document.getMarginLeft() + 621 + 55, /*top*/y, document.getMarginLeft()+ 621+ 55,/*to*/  y - document.getLineHeight()*3);

        contentStream.b( /*from*/document.getMarginLeft() + 621 + 55 + 55, /*top*/y, document.getMarginLeft()+ 621 + 55 + 55,/*to*/  y - document.getLineHeight()*3);

        contentStream.b( /*from*/document.getMarginLeft() + 621 + 55+55+ 250, /*top*/y, document.getMarginLeft()+ 621+55+ 55+ 250,/*to*/  y - document.getLineHeight()*3);


        // Starts at mid-height so the two last columns stay merged in the upper half.
        contentStream.b( /*from*/document.getMarginLeft() + 621 + 55+55+ 250 + 75, /*top*/y - document.getLineHeight()*1.5f, document.getMarginLeft()+ 621+55+ 55+ 250+ 75,/*to*/  y - document.getLineHeight()*3);

        contentStream.b( /*from*/document.getContentWidth() + document.getMarginLeft(), /*top*/y, document.getContentWidth()+ document.getMarginLeft(),/*to*/  y - document.getLineHeight()*3);


        contentStream.a(0,0,0);

        contentStream.a();
        contentStream.a(document.getMarginLeft() + 225, y - document.getLineHeight()*1.2f);
        contentStream.a("Periods of work are shaded");
        contentStream.b();

        contentStream.a();
        // Headings use a font size 2 smaller than the table text.
        contentStream.a(document.getFont(), document.getFontSize()-2);
        contentStream.a(document.getMarginLeft() + 623, y - document.getLineHeight()*1f);
        contentStream.a("Hours of work");

        contentStream.a(13, -0.6f*document.getLineHeight());
        contentStream.a("in 24h");

        contentStream.a(0, -0.6f*document.getLineHeight());
        contentStream.a("period");

        // These label offsets are fixed numbers, not derived from the column widths, so they do
        // not follow a width change.
        contentStream.a(42, 1.2f*document.getLineHeight());
        contentStream.a("Hours of rest");

        contentStream.a(13, -0.6f*document.getLineHeight());
        contentStream.a("in 24h");

        contentStream.a(0, -0.6f*document.getLineHeight());
        contentStream.a("period");


        contentStream.a(140, .6f*document.getLineHeight());
        contentStream.a("Comments");

        contentStream.a(175, document.getLineHeight());
        contentStream.a("NOT TO BE COMPLETED");
        contentStream.a(10, -0.6f*document.getLineHeight());
        contentStream.a("BY THE SEAFARER");

        contentStream.a(-25, -0.9f*document.getLineHeight());
        contentStream.a("Hours of rest in");
        contentStream.a(0, -0.6f*document.getLineHeight());
        contentStream.a("any 24h period");

        contentStream.a(75, 0.6f*document.getLineHeight());
        contentStream.a("Hours of rest in");
        contentStream.a(0, -0.6f*document.getLineHeight());
        contentStream.a("any 7 day period");


        contentStream.b();

    }

    /**
     * Draws one page in this order: row lines, header, grid, footer, header row, data rows. The
     * content stream is closed at the end, so each page needs a fresh one.
     */
    private void drawTable(Document document, String[][] pageData, d_2 contentStream) throws IOException {
        // The landscape branch reads a different page-size value than portrait, matching the
        // quarter turn set in createPage and createContent.
        float y = document.isLandscape() ? (document.getPageSize().g() - document.getMarginLeft()) : (document.getPageSize().h() - document.getMarginLeft());
        y = y - (document.getLineHeight() * 2);
        // Two line heights plus 80 leave room for the title and the header box. The box top lands
        // 80 below the page top minus margin, which is 60 below the title at minus 20.
        y = y - 80;
        // Row lines come first because their bottom y positions the footer.
        float nexty = drawRowLines(document, pageData, contentStream, y);

        drawHeader(contentStream, document, y, restHours, formatMonthYear(recordDate));

        drawGrid(contentStream, document, y);
        drawFooter(contentStream, restHours.getFlag(), document, nexty);

        float nextX = document.getMarginLeft() + document.getFirstColumnOffset();
        // move the text baseline down by half a line and a font-dependent offset
        y -= document.getLineHeight() / 2;
        y -= (((document.getFont().a().c().h() / 1000f) * document.getFontSize()) / 4f);

        // The header row uses the Document column labels: "Date", the hours, and five empty
        // labels.
        drawRow(document.getHeaderRow(), contentStream, nextX, y, document);
        y -= document.getLineHeight();

        nextX = document.getMarginLeft() + document.getFirstColumnOffset();
        for (int i = 0; i < pageData.length; i++) {
            drawRow(pageData[i], contentStream, nextX, y, document);
            y -= document.getLineHeight();
            nextX = document.getMarginLeft() + document.getFirstColumnOffset();
        }

        contentStream.close();
    }

    /**
     * The labels are written as one block and the values as another. The value block repeats the
     * label fractions 0.388 and 0.2231 of the content width, plus 80 and 70 points, so the two
     * blocks must be changed together.
     */
    private void drawHeader(d_2 contentStream, Document document, float y, RestEntry restHours, String dateText) throws IOException {
        contentStream.a();
        contentStream.a(0, 0, 0);
        contentStream.a(g.j, document.getFontSize()+8);
        contentStream.a(document.getMarginLeft(), document.getPageSize().g() - document.getMarginLeft() -20);
        contentStream.a("RECORD OF HOURS OF REST");

        contentStream.a(g.j, document.getFontSize()+4);
        contentStream.a(0,-1.5f* document.getLineHeight());
        contentStream.a(dateText);

        contentStream.a(g.j, document.getFontSize()+2);
        contentStream.a(0.388f*document.getContentWidth(),1.5f*document.getLineHeight());
        contentStream.a("Vessel:");
        contentStream.a(0,-1f*document.getLineHeight());
        contentStream.a("IMO no.:");
        contentStream.a(0,-1f*document.getLineHeight());
        contentStream.a("Flag:");

        contentStream.a(0.2231f*document.getContentWidth(),2f*document.getLineHeight());
        contentStream.a("Seafarer (Full Name):");
        contentStream.a(0,-1f*document.getLineHeight());
        contentStream.a("Position (Rank):");
        contentStream.a(0,-1f*document.getLineHeight());
        contentStream.a("Watchkeeper:");
        contentStream.b();

        contentStream.a(g.i, document.getFontSize()+2);
        contentStream.a();
        contentStream.a(0.388f*document.getContentWidth() + 80 ,document.getPageSize().g() - document.getMarginLeft() - 20);
        // validateCharacters calls length() on its argument, so each of these getters must return
        // a non-null string.
        contentStream.a(validateCharacters(restHours.getVesselName()));
        contentStream.a(0,-1f*document.getLineHeight());
        contentStream.a(validateCharacters(restHours.getImoNumber()));
        contentStream.a(0,-1f*document.getLineHeight());
        contentStream.a(validateCharacters(restHours.getFlag()));
        contentStream.a(0.2231f*document.getContentWidth() + 70,2f*document.getLineHeight());
        contentStream.a(validateCharacters(restHours.getSeafarer()));
        contentStream.a(0,-1f*document.getLineHeight());
        contentStream.a(validateCharacters(restHours.getPosition()));
        contentStream.a(0,-1f*document.getLineHeight());
        contentStream.a(restHours.isWatchKeeper()?"YES":"NO");
        contentStream.b();

    }

    /**
     * The footer starts one line height below the table bottom returned by drawRowLines, so its
     * position follows the page's row count.
     */
    private void drawFooter(d_2 contentStream, String flag, Document document, float y) throws IOException {
        y -= document.getLineHeight();

        contentStream.a(0, 0, 0);
        contentStream.a();
        contentStream.a(g.l, document.getFontSize());
        contentStream.a(document.getMarginLeft() ,y);
        contentStream.a("Generated with C mate. Mobile app for Seafarers.");

        contentStream.a(g.j, document.getFontSize());
        contentStream.a(0,-2.5f* document.getLineHeight());
        contentStream.a("The following national laws, regulations and/or collective agreements governing limitations on working hours or minimum rest periods apply to this ship:");
        contentStream.a(0,-2f* document.getLineHeight());
        contentStream.a("I AGREE THAT THIS RECORD IS AN ACCURATE REFLECTION OF THE HOURS OF WORK OR REST OF THE SEAFARER CONCERNED.");
        contentStream.a(0,-1.5f* document.getLineHeight());

        contentStream.a("Name of master or person authorized");
        contentStream.a(0,-1f* document.getLineHeight());
        contentStream.a("by master to sign this record:");

        contentStream.a(0.4f * document.getContentWidth(),1f* document.getLineHeight());
        contentStream.a("Signature of master or");
        contentStream.a(0,-1f* document.getLineHeight());
        contentStream.a("authorized person:");

        contentStream.a(0.3f * document.getContentWidth(),0);
        contentStream.a("Signature of seafarer:");

        // -0.7 equals the 0.4 and 0.3 steps above combined; keep the three in step.
        contentStream.a(-0.7f * document.getContentWidth(),-1.5f* document.getLineHeight());
        contentStream.a("A copy of this record is to be given to the seafarer. This form is subject");
        contentStream.a(0,-1f* document.getLineHeight());
        contentStream.a("to examination and endorsement under procedures established by:");
        contentStream.a(0.5666f * document.getContentWidth(),-0.6f* document.getLineHeight());
        contentStream.a("(name of competent authority)");


        contentStream.a(g.i, document.getFontSize());
        contentStream.a(50,0.9f*document.getLineHeight());
        // The flag is printed again here, beside the authority line.
        contentStream.a(flag);

        contentStream.b();

        // UNDERSCORE LINES DRAWING

        contentStream.b( /*left*/document.getMarginLeft(), /* top*/y - 3.5f * document.getLineHeight(),  document.getContentWidth() + document.getMarginLeft(), /* bottom*/y - 3.5f * document.getLineHeight());
        // The x values 170 and 400 here, and 350 below, are absolute rather than margin-based.
        contentStream.b( /*left*/170, /* top*/y - document.getLineHeight()*7,  400, /* bottom*/y - document.getLineHeight()*7);
        // The 0.4 and 0.7 fractions of the content width match the signature label steps above.
        contentStream.b( /*left*/document.getMarginLeft() + 0.4f * document.getContentWidth() + 100, /* top*/y - document.getLineHeight()*7, document.getMarginLeft() + 0.4f * document.getContentWidth() + 300, /* bottom*/y - document.getLineHeight()*7);
        contentStream.b( /*left*/ document.getMarginLeft() + 0.7f * document.getContentWidth() + 115, /* top*/y - document.getLineHeight()*7, document.getMarginLeft() + 1f * document.getContentWidth(), /* bottom*/y - document.getLineHeight()*7);

        contentStream.b( /*left*/350, /* top*/y - 9.5f * document.getLineHeight(), document.getMarginLeft() + 1f * document.getContentWidth(), /* bottom*/y - 9.5f * document.getLineHeight());

    }

    // draws one row; cells marked "<fill_cell/>" are shaded instead of written
    private void drawRow(String[] rowData, d_2 contentStream, float nextX, float y, Document document) throws IOException {

        // rowData needs at least getColumnCount() entries. nextX is the text x, which sits
        // firstColumnOffset to the right of the cell's left line.
        for (int i = 0; i < document.getColumnCount(); i++) {

            // Uses the smaller font for two-character values starting with 0, 1 or 2, such as the
            // hour labels, and for comment column 51.
            if ((rowData[i] != null && rowData[i].matches("[012].")) || i == 51) {
                contentStream.a(document.getFont(), document.getFontSize() - 2);
            } else{
                contentStream.a(document.getFont(), document.getFontSize());
            }

            if("<fill_cell/>".equals(rowData[i])){
                // Undoes the baseline shift from drawTable (half a line plus the font offset) and
                // drops one line, giving the row's bottom. Example: with a line height of 20 this
                // is y + 10 + font offset - 20.
                float fillY = document.getLineHeight() / 2 + (((document.getFont().a().c().h() / 1000f) * document.getFontSize()) / 4f) + y - document.getLineHeight();
                // Inset 2 points on every side so the grid lines stay visible.
                contentStream.a(nextX - document.getFirstColumnOffset() + 2, fillY + 2, document.getColumns().get(i).getWidth() - 4, document.getLineHeight() - 4);
                contentStream.a(161,161,161);
                contentStream.f();
            }else {
                String text = rowData[i];

                contentStream.a(0, 0, 0);
                contentStream.a();
                contentStream.a(nextX, y);
                try {
                    if (text == null) {
                        text = "";
                    }
                    contentStream.a(text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                contentStream.b();

            }
            // The advance applies to shaded and text cells alike.
            nextX += document.getColumns().get(i).getWidth();

        }
    }

    /**
     * Returns the table bottom: headerY minus (rows + 1) line heights. Example: 19 rows at 20 each
     * put it 400 below headerY.
     */
    private float drawRowLines(Document document, String[][] pageData, d_2 contentStream, float y) throws IOException {

        float headerY = y;

        // draw horizontal lines
        float nextY = headerY - document.getLineHeight();
        // Draws rows + 1 lines: the header row's bottom, then one under each data row. The line at
        // headerY comes from drawGrid.
        for (int i = 1; i <= pageData.length + 1; i++) {
            contentStream.b( /*left*/document.getMarginLeft(), /* top*/nextY,  document.getMarginLeft() + document.getContentWidth(), /* bottom*/nextY);
            nextY -= document.getLineHeight();
        }

        // draw vertical lines
        float nextX = document.getMarginLeft();
        float marginY = headerY - (document.getLineHeight() + (document.getLineHeight() * pageData.length));

        for (int i = 0; i < document.getColumnCount(); i++) {
            contentStream.b( /*left*/nextX, /* top*/headerY,  nextX, /* bottom*/marginY);
            nextX += document.getColumns().get(i).getWidth();
        }
        // Closing line at the right edge of the last column, making columnCount + 1 vertical lines
        // in all.
        contentStream.b( /*left*/nextX, /* top*/headerY,  nextX, /* bottom*/marginY);

        return marginY;
    }

    /**
     * Takes rows from startRow up to endRow, exclusive, capped at the row count. Example: 32 rows
     * at 19 per page give rows 0–18, then 19–31, so the totals row always lands on the last page.
     */
    private String[][] pageSlice(Document document, Integer rowsPerPage, int curPage) {
        int startRow = curPage * rowsPerPage;
        int endRow = (curPage * rowsPerPage) + rowsPerPage;
        endRow = ((endRow > document.getRowCount())) ? document.getRowCount() : endRow;
        return Arrays.copyOfRange(document.getCells(), startRow, endRow);
    }

    private c_2 createPage(b.a.c.g.a_2 pdfDocument, Document document) {
        b.a.c.g.c_2 page = new b.a.c.g.c_2();
        page.a(document.getPageSize());
        page.a(document.isLandscape()?90:0);
        pdfDocument.a(page);
        return page;
    }

    private d_2 createContent(b.a.c.g.a_2 pdfDocument, b.a.c.g.c_2 page, Document document) throws IOException {
        b.a.c.g.d_2 contentStream = new b.a.c.g.d_2(pdfDocument, page, false, false);
        if(document.isLandscape()){
            // The six numbers are a quarter turn shifted back onto the page by the page-size
            // value. This pairs with the 90-degree rotation set in createPage.
            contentStream.a(0.0, 1.0f, -1.0f, 0.0, document.getPageSize().g(), 0.0);
        }
        contentStream.a(document.getFont(), document.getFontSize());
        return contentStream;
    }

    /**
     * Locale.US keeps the month name in English whatever the device locale.
     */
    private String formatMonthYear(Date date){
        return new SimpleDateFormat("MMMM yyyy", Locale.US).format(date);
    }

    /**
     * Replaces the listed lowercase letters with ASCII ones; every other character passes through.
     * The input must not be null. The result is also logged.
     */
    private String validateCharacters(String input){

        char[] chars = new char[input.length()];
        chars = input.toCharArray();

        for(int i = 0; i < input.length(); i++){

            switch(chars[i]) {

                case 'ą':
                    chars[i] = 'a';
                    break;
                case 'ć':
                    chars[i] = 'c';
                    break;
                case 'ę':
                    chars[i] = 'e';
                    break;
                case 'ń':
                    chars[i] = 'n';
                    break;
                case 'ś':
                    chars[i] = 's';
                    break;
                case 'ż':
                    chars[i] = 'z';
                    break;
                case 'ź':
                    chars[i] = 'z';
                    break;
            }
        }
        Log.e("PDFTableGenerator", "validateCharacters: " + String.valueOf(chars));
        return String.valueOf(chars);
    }

}
