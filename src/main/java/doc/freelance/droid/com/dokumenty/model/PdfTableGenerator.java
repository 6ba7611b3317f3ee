/*
 * Renders a prepared rest-hours table into a PDF file with PDFBox. generate stores the entry and
 * month in fields, and writePages cuts the cell grid into page-sized slices. For each slice,
 * createPage and createContent open a page and its stream, rotated when the layout is landscape.
 * drawTable then draws the grid, header, column titles, footer and rows, and closes that stream.
 * The document is saved only after every page is drawn. Inside a text block, newLineAtOffset moves
 * relative to the previous line start, so labels form chains and one changed offset shifts all the
 * labels that follow it.
 */
package doc.freelance.droid.com.dokumenty.model;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.util.Log;
import android.widget.Toast;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;

import doc.freelance.droid.com.dokumenty.R;
import doc.freelance.droid.com.dokumenty.RestHours.RestEntry;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class PdfTableGenerator {

    /**
     * Supplies the vessel, seafarer and flag values for the header and footer; set by generate and
     * read by drawTable on every page.
     */
    private RestEntry restHours;
    private Date recordDate;

    /**
     * Deletes any existing file at fileName before writing. Returns fileName, or an
     * empty string when writing stopped on an IllegalArgumentException. The document is closed in
     * every case.
     */
    public String generate(Context context, Document document, RestEntry restHours, Date date, String fileName) throws IOException {
        // Loads PDFBox's bundled resources for Android before any document or font is used.
        PDFBoxResourceLoader.init(context);
        // These fields must be set before writePages runs, because drawTable reads them for each
        // page.
        this.restHours = restHours;
        this.recordDate = date;
        PDDocument pdfDocument = null;
        File actualDocument = new File(fileName);
        if (actualDocument.exists())
            actualDocument.delete();

        try {
            Log.e("PDFTableGenerator", "Pdf generation start");
            pdfDocument = new PDDocument();

            writePages(pdfDocument, document);

            // Saving comes after writePages, by which point drawTable has closed every page's
            // content stream.
            pdfDocument.save(fileName);
            // Asks Android's media scanner to index the new file; no completion callback is used.
            MediaScannerConnection.scanFile(context, new String[]{fileName}, null, null);

        } catch (IllegalArgumentException e) {
            ((Activity) context).runOnUiThread(new Runnable() {
                // This path casts context to Activity, so callers must pass an Activity.
                @Override
                public void run() {
                    Toast.makeText(context, context.getResources().getString(R.string.pdf_font_missing), Toast.LENGTH_LONG).show();
                    Log.e("PDFTableGenerator", "generatePDF: Font or character problem, skip pdf creating");
                }
            });
            // PDFBox's showText throws IllegalArgumentException for a character the font cannot
            // encode, which is the case the toast reports; the finally block still closes the
            // document before this empty result is returned.
            return "";

        } finally {
            if (pdfDocument != null)
                pdfDocument.close();
        }
        return fileName;
    }

    /**
     * Reserves one line for the label row. With a usable height of 500 and a line height of 20,
     * floor(25) - 1 gives 24 data rows per page. Then 32 rows need ceil(32 / 24) = 2 pages, and
     * the second page holds 8 rows. A row count of zero adds no page.
     */
    public void writePages(PDDocument pdfDocument, Document document) throws IOException {
        int rowsPerPage = new Double(Math.floor(document.getUsableHeight() / document.getLineHeight())).intValue() - 1;
        int pageCount = new Double(Math.ceil(Float.valueOf(document.getRowCount()) / rowsPerPage)).intValue();

        for (int curPage = 0; curPage < pageCount; curPage++) {
            PDPage page = createPage(pdfDocument, document);
            PDPageContentStream contentStream = createContent(pdfDocument, page, document);

            String[][] pageData = pageSlice(document, rowsPerPage, curPage);
            drawTable(document, pageData, contentStream);
        }
    }


    /**
     * Draws the boxed column header from two line heights above y down to one line below it, and
     * writes its titles. The fixed x steps follow RestRecordBuilder's widths: 621 is the Date
     * column of 45 plus 48 half-hour columns of 12, followed by 55, 55, 250 and 75. They are not
     * read from document.getColumns(), so a changed column layout must be changed here too.
     */
    private void drawGrid(PDPageContentStream contentStream, Document document, float y) throws IOException {

        y += document.getLineHeight() * 2;

        contentStream.drawLine( /*from*/document.getMarginLeft(), /*top*/y,/*to*/  document.getContentWidth() + document.getMarginLeft(),y);
        // At y the box is closed only over the 621 units of date and hour columns; the header
        // cells of the other columns run on down through the label row.
        contentStream.drawLine( /*from*/document.getMarginLeft(), /*top*/y - document.getLineHeight()*2,/*to*/  document.getMarginLeft()+ 621, y - document.getLineHeight()*2);
        contentStream.drawLine( /*from*/document.getMarginLeft(), /*top*/y - document.getLineHeight()*3,/*to*/  document.getContentWidth() + document.getMarginLeft(),y- document.getLineHeight()*3);


        // Splits the last 150 units, the two 75-wide total columns, at mid-height so they share
        // one upper heading cell.
        contentStream.drawLine( /*from*/document.getContentWidth() + document.getMarginLeft() - 150, /*top*/y - document.getLineHeight()*1.5f,/*to*/  document.getContentWidth() + document.getMarginLeft(), y - document.getLineHeight()*1.5f);


        contentStream.drawLine( /*from*/document.getMarginLeft(), /*top*/y, document.getMarginLeft(),/*to*/  y - document.getLineHeight()*3);

        contentStream.drawLine( /*from*/document.getMarginLeft() + 621, /*top*/y, document.getMarginLeft()+ 621,/*to*/  y - document.getLineHeight()*3);
        contentStream.drawLine( /*from*/document.getMarginLeft() + 621 + 55, /*top*/y, document.getMarginLeft()+ 621+ 55,/*to*/  y - document.getLineHeight()*3);

        contentStream.drawLine( /*from*/document.getMarginLeft() + 621 + 55 + 55, /*top*/y, document.getMarginLeft()+ 621 + 55 + 55,/*to*/  y - document.getLineHeight()*3);

        contentStream.drawLine( /*from*/document.getMarginLeft() + 621 + 55+55+ 250, /*top*/y, document.getMarginLeft()+ 621+55+ 55+ 250,/*to*/  y - document.getLineHeight()*3);


        contentStream.drawLine( /*from*/document.getMarginLeft() + 621 + 55+55+ 250 + 75, /*top*/y - document.getLineHeight()*1.5f, document.getMarginLeft()+ 621+55+ 55+ 250+ 75,/*to*/  y - document.getLineHeight()*3);

        contentStream.drawLine( /*from*/document.getContentWidth() + document.getMarginLeft(), /*top*/y, document.getContentWidth()+ document.getMarginLeft(),/*to*/  y - document.getLineHeight()*3);


        contentStream.setNonStrokingColor(0,0,0);

        // No setFont precedes this title, so it uses the font drawHeader set last, and drawHeader
        // must run before drawGrid.
        contentStream.beginText();
        contentStream.newLineAtOffset(document.getMarginLeft() + 225, y - document.getLineHeight()*1.2f);
        contentStream.showText("Periods of work are shaded");
        contentStream.endText();

        contentStream.beginText();
        // From here on, every offset chains from the previous label's line start.
        contentStream.setFont(document.getFont(), document.getFontSize()-2);
        contentStream.newLineAtOffset(document.getMarginLeft() + 623, y - document.getLineHeight()*1f);
        contentStream.showText("Hours of work");

        contentStream.newLineAtOffset(13, -0.6f*document.getLineHeight());
        contentStream.showText("in 24h");

        contentStream.newLineAtOffset(0, -0.6f*document.getLineHeight());
        contentStream.showText("period");

        // Climbing 1.2 lines undoes the two 0.6 steps taken for the previous title, so each column
        // title starts on the same baseline; x reaches 623 + 13 + 42 = 678, two units past the
        // column edge at 676.
        contentStream.newLineAtOffset(42, 1.2f*document.getLineHeight());
        contentStream.showText("Hours of rest");

        contentStream.newLineAtOffset(13, -0.6f*document.getLineHeight());
        contentStream.showText("in 24h");

        contentStream.newLineAtOffset(0, -0.6f*document.getLineHeight());
        contentStream.showText("period");


        contentStream.newLineAtOffset(140, .6f*document.getLineHeight());
        contentStream.showText("Comments");

        contentStream.newLineAtOffset(175, document.getLineHeight());
        contentStream.showText("NOT TO BE COMPLETED");
        contentStream.newLineAtOffset(10, -0.6f*document.getLineHeight());
        contentStream.showText("BY THE SEAFARER");

        // Returns left and down into the lower half, where each total column gets its own two-line
        // title.
        contentStream.newLineAtOffset(-25, -0.9f*document.getLineHeight());
        contentStream.showText("Hours of rest in");
        contentStream.newLineAtOffset(0, -0.6f*document.getLineHeight());
        contentStream.showText("any 24h period");

        contentStream.newLineAtOffset(75, 0.6f*document.getLineHeight());
        contentStream.showText("Hours of rest in");
        contentStream.newLineAtOffset(0, -0.6f*document.getLineHeight());
        contentStream.showText("any 7 day period");


        contentStream.endText();

    }

    /**
     * Draws one page. The table top y is the top edge of the drawing area, less the margin, two
     * line heights for the header box and 80 for the title block. drawRowLines returns the table
     * bottom, which drawFooter starts from. The label row and the data rows follow one line height
     * apart, and the stream is closed at the end, so nothing more can be drawn on this page.
     */
    private void drawTable(Document document, String[][] pageData, PDPageContentStream contentStream) throws IOException {
        // In landscape, createContent rotates the drawing coordinates, so the page width becomes
        // the vertical extent.
        float y = document.isLandscape() ? (document.getPageSize().getWidth() - document.getMarginLeft()) : (document.getPageSize().getHeight() - document.getMarginLeft());
        y = y - (document.getLineHeight() * 2);
        y = y - 80;
        float nexty = drawRowLines(document, pageData, contentStream, y);

        drawHeader(contentStream, document, y, restHours, formatMonthYear(recordDate));

        drawGrid(contentStream, document, y);
        drawFooter(contentStream, restHours.getFlag(), document, nexty);

        float nextX = document.getMarginLeft() + document.getFirstColumnOffset();
        // move the text baseline down by half a line and a font-dependent offset
        y -= document.getLineHeight() / 2;
        // Bounding-box height is in thousandths of the font size, and a quarter of it is
        // subtracted. A box of 1000 at size 10 lowers the baseline by 2.5. drawRow adds this same
        // amount back to find a cell's bottom when shading.
        y -= (((document.getFont().getFontDescriptor().getFontBoundingBox().getHeight() / 1000f) * document.getFontSize()) / 4f);

        drawRow(document.getLabels(), contentStream, nextX, y, document);
        y -= document.getLineHeight();

        nextX = document.getMarginLeft() + document.getFirstColumnOffset();
        for (int i = 0; i < pageData.length; i++) {
            drawRow(pageData[i], contentStream, nextX, y, document);
            y -= document.getLineHeight();
            nextX = document.getMarginLeft() + document.getFirstColumnOffset();
        }

        // The stream belongs to this page only and must be closed before the document is saved.
        contentStream.close();
    }

    /**
     * Writes the title, the month and two columns of bold labels, then the matching values in
     * regular Helvetica in a second text block. y is measured from getPageSize().getWidth(), the
     * top of the landscape drawing area. The two-line climb after each third entry returns to the
     * first row of the next column. The text fields go through validateCharacters, so they must be
     * non-null.
     */
    private void drawHeader(PDPageContentStream contentStream, Document document, float y, RestEntry restHours, String dateText) throws IOException {
        contentStream.beginText();
        contentStream.setNonStrokingColor(0, 0, 0);
        contentStream.setFont(PDType1Font.HELVETICA_BOLD, document.getFontSize()+8);
        contentStream.newLineAtOffset(document.getMarginLeft(), document.getPageSize().getWidth() - document.getMarginLeft() -20);
        contentStream.showText("RECORD OF HOURS OF REST");

        contentStream.setFont(PDType1Font.HELVETICA_BOLD, document.getFontSize()+4);
        contentStream.newLineAtOffset(0,-1.5f* document.getLineHeight());
        contentStream.showText(dateText);

        contentStream.setFont(PDType1Font.HELVETICA_BOLD, document.getFontSize()+2);
        // Climbs 1.5 lines back to the title baseline and moves right by 0.388 of the content
        // width for the vessel labels.
        contentStream.newLineAtOffset(0.388f*document.getContentWidth(),1.5f*document.getLineHeight());
        contentStream.showText("Vessel:");
        contentStream.newLineAtOffset(0,-1f*document.getLineHeight());
        contentStream.showText("IMO no.:");
        contentStream.newLineAtOffset(0,-1f*document.getLineHeight());
        contentStream.showText("Flag:");

        contentStream.newLineAtOffset(0.2231f*document.getContentWidth(),2f*document.getLineHeight());
        contentStream.showText("Seafarer (Full Name):");
        contentStream.newLineAtOffset(0,-1f*document.getLineHeight());
        contentStream.showText("Position (Rank):");
        contentStream.newLineAtOffset(0,-1f*document.getLineHeight());
        contentStream.showText("Watchkeeper:");
        contentStream.endText();

        contentStream.setFont(PDType1Font.HELVETICA, document.getFontSize()+2);
        contentStream.beginText();
        // Values start 80 past the first label column on the title's baseline, so they align row
        // for row with their labels.
        contentStream.newLineAtOffset(0.388f*document.getContentWidth() + 80 ,document.getPageSize().getWidth() - document.getMarginLeft() - 20);
        contentStream.showText(validateCharacters(restHours.getVesselName()));
        contentStream.newLineAtOffset(0,-1f*document.getLineHeight());
        contentStream.showText(validateCharacters(restHours.getImoNumber()));
        contentStream.newLineAtOffset(0,-1f*document.getLineHeight());
        contentStream.showText(validateCharacters(restHours.getFlag()));
        contentStream.newLineAtOffset(0.2231f*document.getContentWidth() + 70,2f*document.getLineHeight());
        contentStream.showText(validateCharacters(restHours.getSeafarer()));
        contentStream.newLineAtOffset(0,-1f*document.getLineHeight());
        contentStream.showText(validateCharacters(restHours.getPosition()));
        contentStream.newLineAtOffset(0,-1f*document.getLineHeight());
        contentStream.showText(restHours.isWatchKeeper()?"YES":"NO");
        contentStream.endText();

    }

    /**
     * Writes the footer text block, starting one line below the table bottom y, then draws the
     * underlines. In the block, the -0.7 width step at the authority note undoes the earlier 0.4
     * and 0.3 steps, which returns to the left margin. Three of the underlines use fixed x values
     * of 170, 400 and 350 instead of the margin.
     */
    private void drawFooter(PDPageContentStream contentStream, String flag, Document document, float y) throws IOException {
        y -= document.getLineHeight();

        contentStream.setNonStrokingColor(0, 0, 0);
        contentStream.beginText();
        contentStream.setFont(PDType1Font.HELVETICA_BOLD_OBLIQUE, document.getFontSize());
        contentStream.newLineAtOffset(document.getMarginLeft() ,y);
        contentStream.showText("Generated with C mate. Mobile app for Seafarers.");

        contentStream.setFont(PDType1Font.HELVETICA_BOLD, document.getFontSize());
        contentStream.newLineAtOffset(0,-2.5f* document.getLineHeight());
        contentStream.showText("The following national laws, regulations and/or collective agreements governing limitations on working hours or minimum rest periods apply to this ship:");
        contentStream.newLineAtOffset(0,-2f* document.getLineHeight());
        contentStream.showText("I AGREE THAT THIS RECORD IS AN ACCURATE REFLECTION OF THE HOURS OF WORK OR REST OF THE SEAFARER CONCERNED.");
        contentStream.newLineAtOffset(0,-1.5f* document.getLineHeight());

        contentStream.showText("Name of master or person authorized");
        contentStream.newLineAtOffset(0,-1f* document.getLineHeight());
        contentStream.showText("by master to sign this record:");

        contentStream.newLineAtOffset(0.4f * document.getContentWidth(),1f* document.getLineHeight());
        contentStream.showText("Signature of master or");
        contentStream.newLineAtOffset(0,-1f* document.getLineHeight());
        contentStream.showText("authorized person:");

        contentStream.newLineAtOffset(0.3f * document.getContentWidth(),0);
        contentStream.showText("Signature of seafarer:");

        contentStream.newLineAtOffset(-0.7f * document.getContentWidth(),-1.5f* document.getLineHeight());
        contentStream.showText("A copy of this record is to be given to the seafarer. This form is subject");
        contentStream.newLineAtOffset(0,-1f* document.getLineHeight());
        contentStream.showText("to examination and endorsement under procedures established by:");
        contentStream.newLineAtOffset(0.5666f * document.getContentWidth(),-0.6f* document.getLineHeight());
        contentStream.showText("(name of competent authority)");


        contentStream.setFont(PDType1Font.HELVETICA, document.getFontSize());
        contentStream.newLineAtOffset(50,0.9f*document.getLineHeight());
        // The flag ends up 0.3 line above the underline drawn at y - 9.5 line heights, because the
        // note sits at y - 10.1 lines and this step adds 0.9.
        contentStream.showText(validateCharacters(flag));

        contentStream.endText();

        // UNDERSCORE LINES DRAWING

        contentStream.drawLine( /*left*/document.getMarginLeft(), /* top*/y - 3.5f * document.getLineHeight(),  document.getContentWidth() + document.getMarginLeft(), /* bottom*/y - 3.5f * document.getLineHeight());
        // Lines at y - 7 line heights share the baseline of the last signature label row, with one
        // line per signature field.
        contentStream.drawLine( /*left*/170, /* top*/y - document.getLineHeight()*7,  400, /* bottom*/y - document.getLineHeight()*7);
        contentStream.drawLine( /*left*/document.getMarginLeft() + 0.4f * document.getContentWidth() + 100, /* top*/y - document.getLineHeight()*7, document.getMarginLeft() + 0.4f * document.getContentWidth() + 300, /* bottom*/y - document.getLineHeight()*7);
        contentStream.drawLine( /*left*/ document.getMarginLeft() + 0.7f * document.getContentWidth() + 115, /* top*/y - document.getLineHeight()*7, document.getMarginLeft() + 1f * document.getContentWidth(), /* bottom*/y - document.getLineHeight()*7);

        contentStream.drawLine( /*left*/350, /* top*/y - 9.5f * document.getLineHeight(), document.getMarginLeft() + 1f * document.getContentWidth(), /* bottom*/y - 9.5f * document.getLineHeight());

    }

    // draws one row; cells marked "<fill_cell/>" are shaded instead of written
    private void drawRow(String[] rowData, PDPageContentStream contentStream, float nextX, float y, Document document) throws IOException {

        // rowData needs at least getColumnCount() entries. nextX starts at the column's left edge
        // plus getFirstColumnOffset and grows by each column's width.
        for (int i = 0; i < document.getColumnCount(); i++) {

            // Two-character values starting with 0, 1 or 2, such as the hour labels 00 to 23, and
            // every cell of column 51 use a font 2 points smaller.
            if ((rowData[i] != null && rowData[i].matches("[012].")) || i == 51) {
                contentStream.setFont(document.getFont(), document.getFontSize() - 2);
            } else{
                contentStream.setFont(document.getFont(), document.getFontSize());
            }

            if("<fill_cell/>".equals(rowData[i])){
                // Adds back drawTable's baseline drop of half a line plus the bounding-box
                // quarter, then goes down one line, which gives the row's bottom edge. For the
                // label row under a table top T, the result is T minus one line height.
                float fillY = document.getLineHeight() / 2 + (((document.getFont().getFontDescriptor().getFontBoundingBox().getHeight() / 1000f) * document.getFontSize()) / 4f) + y - document.getLineHeight();
                // The inset of 2 on each side, with width and height reduced by 4, keeps the grey
                // fill off the grid lines.
                contentStream.addRect(nextX - document.getFirstColumnOffset() + 2, fillY + 2, document.getColumns().get(i).getWidth() - 4, document.getLineHeight() - 4);
                contentStream.setNonStrokingColor(161,161,161);
                contentStream.fill();
            }else {
                String text = rowData[i];

                contentStream.setNonStrokingColor(0, 0, 0);
                contentStream.beginText();
                contentStream.newLineAtOffset(nextX, y);
                // A failing showText, for example on a character the font cannot encode, is
                // printed and leaves this cell blank instead of aborting the page; endText still
                // runs.
                try {
                    if (text == null) {
                        text = "";
                    }
                    contentStream.showText(text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                contentStream.endText();

            }
            nextX += document.getColumns().get(i).getWidth();

        }
    }

    /**
     * Draws the body grid and returns its bottom y. Horizontal lines start one line below headerY,
     * one under the label row and one under each data row, and no line is drawn at headerY here.
     * Vertical lines run at each column's left edge, plus one closing line at the right end. With
     * 24 data rows and a line height of 20, the bottom is headerY - 500.
     */
    private float drawRowLines(Document document, String[][] pageData, PDPageContentStream contentStream, float y) throws IOException {

        float headerY = y;

        // draw horizontal lines
        float nextY = headerY - document.getLineHeight();
        for (int i = 1; i <= pageData.length + 1; i++) {
            contentStream.drawLine( /*left*/document.getMarginLeft(), /* top*/nextY,  document.getMarginLeft() + document.getContentWidth(), /* bottom*/nextY);
            nextY -= document.getLineHeight();
        }

        // draw vertical lines
        float nextX = document.getMarginLeft();
        float marginY = headerY - (document.getLineHeight() + (document.getLineHeight() * pageData.length));

        for (int i = 0; i < document.getColumnCount(); i++) {
            contentStream.drawLine( /*left*/nextX, /* top*/headerY,  nextX, /* bottom*/marginY);
            nextX += document.getColumns().get(i).getWidth();
        }
        contentStream.drawLine( /*left*/nextX, /* top*/headerY,  nextX, /* bottom*/marginY);

        return marginY;
    }

    /**
     * Takes rows from curPage * rowsPerPage up to rowsPerPage further, clamped to getRowCount().
     * With 24 rows per page and 32 rows, page 1 gets rows 24 to 31. The row arrays are shared with
     * document.getCells(), not copied.
     */
    private String[][] pageSlice(Document document, Integer rowsPerPage, int curPage) {
        int startRow = curPage * rowsPerPage;
        int endRow = (curPage * rowsPerPage) + rowsPerPage;
        endRow = ((endRow > document.getRowCount())) ? document.getRowCount() : endRow;
        return Arrays.copyOfRange(document.getCells(), startRow, endRow);
    }

    /**
     * The media box keeps the layout's page size, and landscape comes from a 90 degree page
     * rotation that createContent's transform matches.
     */
    private PDPage createPage(PDDocument pdfDocument, Document document) {
        PDPage page = new PDPage();
        page.setMediaBox(document.getPageSize());
        page.setRotation(document.isLandscape()?90:0);
        pdfDocument.addPage(page);
        return page;
    }

    private PDPageContentStream createContent(PDDocument pdfDocument, PDPage page, Document document) throws IOException {
        // The two false arguments mean the page's content is replaced rather than appended to, and
        // the stream is not compressed.
        PDPageContentStream contentStream = new PDPageContentStream(pdfDocument, page, false, false);
        if(document.isLandscape()){
            // Maps a drawing point (x, y) to page point (width - y, x), so the drawing is done in
            // landscape coordinates on the rotated page.
            contentStream.concatenate2CTM(0.0, 1.0f, -1.0f, 0.0, document.getPageSize().getWidth(), 0.0);
        }
        contentStream.setFont(document.getFont(), document.getFontSize());
        return contentStream;
    }

    private String formatMonthYear(Date date){
        // Full English month name and four-digit year, whatever the device locale.
        return new SimpleDateFormat("MMMM yyyy", Locale.US).format(date);
    }

    /**
     * Replaces seven lowercase Polish letters with plain ones and keeps the length. Every other
     * character, capitals included, reaches showText unchanged. input must not be null, because
     * toCharArray is called on it.
     */
    private String validateCharacters(String input){

        char[] chars = input.toCharArray();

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
