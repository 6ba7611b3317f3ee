/*
 * DocumentBuilder is a fluent builder for Document: each setter writes straight into one Document
 * instance and returns the builder, so calls can be chained. build returns that same instance, so
 * later builder calls still change a document that was already returned. The table width stays on
 * the builder alone and becomes the page margins only when build runs.
 */
package doc.freelance.droid.com.dokumenty.model;

import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.font.PDFont;

import java.util.List;

public class DocumentBuilder {

	/**
	 * Created once per builder and handed out by every call to build.
	 */
	private Document document;
	private float tableWidth;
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

	public DocumentBuilder pageSize(PDRectangle pageSize) {
		document.setPageSize(pageSize);
		return this;
	}
	public DocumentBuilder landscape(boolean landscape) {
		document.setLandscape(landscape);
		return this;
	}

	public DocumentBuilder font(PDFont font) {
		document.setFont(font);
		return this;
	}

	public DocumentBuilder marginBottom(float marginBottom) {
		document.setMarginBottom(marginBottom);
		return this;
	}

	public DocumentBuilder setScale(float scale) {
		document.setScale(scale);
		return this;
	}

	/**
	 * The page width less a margin on each side; build turns it into the page margins.
	 */
	public DocumentBuilder setTableWidth(float tableWidth) {
		this.tableWidth = tableWidth;
		return this;
	}

	public DocumentBuilder setRowCount(int rowCount) {
		document.setRowCount(rowCount);
		return this;
	}

	public DocumentBuilder setHeaderHeight(float headerHeight) {
		document.setHeaderHeight(headerHeight);
		return this;
	}

	public DocumentBuilder setRowHeight(float rowHeight) {
		document.setRowHeight(rowHeight);
		return this;
	}

	public DocumentBuilder setFontSize(float fontSize) {
		document.setFontSize(fontSize);
		return this;
	}

	public Document build() {
		// With the default width of 0, margins set earlier are kept; a positive width overwrites
		// all four margins and needs pageSize to be set already. For example, a page width of 842
		// with a table width of 800 gives a margin of 21 on every side.
		if (tableWidth > 0) {
			// Half of what the table width leaves of the page width, the same on every side.
			float margin = (document.getPageSize().getWidth() - tableWidth) / 2;
			marginTop(margin).marginRight(margin).marginBottom(margin).marginLeft(margin);
		}
		return document;
	}
}
