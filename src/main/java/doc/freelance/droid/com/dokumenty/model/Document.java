package doc.freelance.droid.com.dokumenty.model;

import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.font.PDFont;

import java.util.List;

/**
 * Page layout and table content for one generated document. Margins and sizes are plain floats
 * with no unit conversion here. Columns must be set before the width, count or label methods are
 * called.
 */
public class Document {
	private PDRectangle pageSize;
	private PDFont font;
	private float marginTop;
	private float marginRight;
	private float marginBottom;
	private float marginLeft;
	private float footerHeight;
	private String[][] cells;
	private List<TableColumn> columns;
	private Integer rowsPerPage;
	private boolean landscape;
	private float scale;
	private float rowHeight;
	private float headerHeight;
	private float fontSize;
	private int rowCount;

	public Integer getColumnCount() {
		return getColumns().size();
	}

	/**
	 * Sum of all column widths, e.g. widths 120, 80 and 200 give 400. An empty column list gives
	 * 0.
	 */
	public float getContentWidth() {
		float width = 0;
		for (TableColumn column : columns) {
			width += column.getWidth();
		}
		return width;
	}

	public float getMarginLeft() {
		return marginLeft;
	}

	public void setMarginLeft(float marginLeft) {
		this.marginLeft = marginLeft;
	}

	public PDRectangle getPageSize() {
		return pageSize;
	}

	public void setPageSize(PDRectangle pageSize) {
		this.pageSize = pageSize;
	}

	public PDFont getFont() {
		return font;
	}

	public void setFont(PDFont font) {
		this.font = font;
	}

	public float getMarginBottom() {
		return marginBottom;
	}

	public void setMarginBottom(float marginBottom) {
		this.marginBottom = marginBottom;
	}

	/**
	 * One label per column, in the same order as the columns list.
	 */
	public String[] getLabels() {
		String[] labels = new String[getColumnCount()];
		for (int i = 0; i < getColumnCount(); i++) {
			labels[i] = columns.get(i).getLabel();
		}
		return labels;
	}

	public List<TableColumn> getColumns() {
		return columns;
	}

	public void setColumns(List<TableColumn> columns) {
		this.columns = columns;
	}

	public Integer getRowsPerPage() {
		return rowsPerPage;
	}

	public void setRowsPerPage(Integer rowsPerPage) {
		this.rowsPerPage = rowsPerPage;
	}

	public float getMarginTop() {
		return marginTop;
	}

	public void setMarginTop(float marginTop) {
		this.marginTop = marginTop;
	}

	public float getMarginRight() {
		return marginRight;
	}

	public void setMarginRight(float marginRight) {
		this.marginRight = marginRight;
	}

	public String[][] getCells() {
		return cells;
	}

	public void setCells(String[][] cells) {
		this.cells = cells;
	}

	public float getFooterHeight() {
		return footerHeight;
	}

	public void setFooterHeight(float footerHeight) {
		this.footerHeight = footerHeight;
	}

	public boolean isLandscape() {
		return landscape;
	}

	public void setLandscape(boolean landscape) {
		this.landscape = landscape;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	/**
	 * Height of one table row: the row height times the scale, e.g. 20 at scale 1.
	 */
	public float getLineHeight() {
		return rowHeight * scale;
	}

	public void setRowHeight(float rowHeight) {
		this.rowHeight = rowHeight;
	}

	public void setHeaderHeight(float headerHeight) {
		this.headerHeight = headerHeight;
	}

	/**
	 * The table text size: the font size times the scale.
	 */
	public float getFontSize() {
		return fontSize * scale;
	}

	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}

	/**
	 * How far a cell's text starts right of the cell's left line: 2 points at scale 1, the inset of
	 * the shaded fill, so that a two-digit hour label in the smaller font fits its 12-point column.
	 */
	public float getFirstColumnOffset() {
		return 2 * scale;
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	/**
	 * Height one page leaves for the table rows, header row included. It is the page height (the
	 * short side when landscape) less the margins, less the title block PdfTableGenerator draws
	 * above the table (80 plus two line heights, measured from the left margin as drawTable does)
	 * and less the footer below it, whose last text line sits 11.1 line heights under the table,
	 * plus one font size for its descenders. A3 landscape with 20-point margins, 20-point lines and
	 * 10-point text leaves about 450, which is 21 data rows per page.
	 */
	public float getUsableHeight() {
		float pageHeight = landscape ? pageSize.getWidth() : pageSize.getHeight();
		float titleHeight = 80 + 2 * getLineHeight();
		float footer = 11.1f * getLineHeight() + getFontSize();
		return pageHeight - marginLeft - marginBottom - titleHeight - footer;
	}
}
