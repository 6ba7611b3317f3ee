package doc.freelance.droid.com.dokumenty.model;

import java.util.List;

/**
 * Fluent setter chain over a single Document. Fields never set keep Java defaults: 0 for the
 * floats, false for landscape, null for the rest.
 */
public class DocumentBuilder {

	private Document document;
	public DocumentBuilder() {
		document = new Document();
	}

	public DocumentBuilder marginTop(float marginTop) {
		document.setMarginTop(marginTop);
		return this;
	}
	public DocumentBuilder rowsPerPage(Integer rowsPerPage) {
		document.setRowsPerPage(rowsPerPage);
		return this;
	}

	public DocumentBuilder marginRight(float marginRight) {
		document.setMarginRight(marginRight);
		return this;
	}

	public DocumentBuilder cells(String[][] cells) {
		document.setCells(cells);
		return this;
	}

	public DocumentBuilder columns(List<TableColumn> columns) {
		document.setColumns(columns);
		return this;
	}

	public DocumentBuilder footerHeight(float footerHeight) {
		document.setFooterHeight(footerHeight);
		return this;
	}

	public DocumentBuilder marginLeft(float marginLeft) {
		document.setMarginLeft(marginLeft);
		return this;
	}

	public DocumentBuilder pageSize(b.a.c.g.a.e pageSize) {
		document.setPageSize(pageSize);
		return this;
	}
	public DocumentBuilder landscape(boolean landscape) {
		document.setLandscape(landscape);
		return this;
	}

	public DocumentBuilder style(b.a.c.g.d.d style) {
		document.setStyle(style);
		return this;
	}

	public DocumentBuilder marginBottom(float marginBottom) {
		document.setMarginBottom(marginBottom);
		return this;
	}

	/**
	 * Returns the same instance every time, so setters called after build change documents already
	 * handed out.
	 */
	public Document build() {
		return document;
	}
}
