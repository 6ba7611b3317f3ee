package doc.freelance.droid.com.dokumenty.model;

import java.util.List;

/**
 * Page layout and table content for one generated document. Margins and sizes are plain floats
 * with no unit conversion here. Columns must be set before the width, count or label methods are
 * called.
 */
public class Document {
	private b.a.c.g.a.e pageSize;
	private b.a.c.g.d.d style;
	private float marginTop;
	private float marginRight;
	private float marginBottom;
	private float marginLeft;
	private float footerHeight;
	private String[][] cells;
	private List<TableColumn> columns;
	private Integer rowsPerPage;
	private boolean landscape;

	public Integer getColumnCount() {
		return getColumns().size();
	}

	/**
	 * Sum of all column widths, e.g. widths 120, 80 and 200 give 400. An empty column list gives
	 * 0.
	 */
	public float getTotalWidth() {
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

	public b.a.c.g.a.e getPageSize() {
		return pageSize;
	}

	public void setPageSize(b.a.c.g.a.e pageSize) {
		this.pageSize = pageSize;
	}

	public b.a.c.g.d.d getStyle() {
		return style;
	}

	public void setStyle(b.a.c.g.d.d style) {
		this.style = style;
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
}
