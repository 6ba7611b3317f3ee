/*
 * Lays out rows of strings as a plain-text table. addRow collects rows; render pads each cell to
 * its column's widest entry and draws a dashed line under the first row; saveToFile writes that
 * text to a file and asks the media scanner to index it.
 */
package doc.freelance.droid.com.dokumenty;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class TextTable {

	List<String[]> rows = new LinkedList<String[]>();
	int totalWidth = 0;
	boolean pending = false;

	public void addRow(String... cols) {
		rows.add(cols);
	}

	/**
	 * Each column's width is its longest cell, with null counting as 0. totalWidth adds two spaces
	 * per column, minus the last gap: widths 3 and 5 give 5 + 7 - 2 = 8. With no rows it is -2.
	 */
	private int[] computeColumnWidths() {
		int cols = 0;
		for (String[] row : rows)
			cols = Math.max(cols, row.length);
		int[] widths = new int[cols];
		for (String[] row : rows) {
			for (int colNum = 0; colNum < row.length; colNum++) {
				widths[colNum] = Math.max(widths[colNum],
						lengthOf(row[colNum]));
			}
		}
		totalWidth = 0;
		for (int width : widths) {
			totalWidth += width + 2;
		}
		totalWidth -= 2;
		return widths;
	}

	public StringBuilder render() {
		StringBuilder result = new StringBuilder();
		int rowNum = 0;
		// Must run before the loop, because appendSeparator reads the totalWidth it sets.
		int[] colWidths = computeColumnWidths();
		for (String[] row : rows) {
			if (rowNum == 1)
				appendSeparator(result);
			for (int colNum = 0; colNum < row.length; colNum++) {
				String col = row[colNum];
				int colWidth = colWidths[colNum];
				result.append(padRight(orEmpty(col), colWidth));
				// Every cell, the last one included, is followed by two spaces, so a full row runs
				// two characters past the separator.
				result.append("  ");
			}
			result.append("\r\n");
			rowNum++;
		}
		return result;
	}

	@Override
	public String toString() {
		return render().toString();
	}

	/**
	 * A string longer than the width is returned whole, never cut.
	 */
	private String padRight(String string, int length) {
		StringBuilder str = new StringBuilder();
		str.append(string);
		int spacesToAdd = length - string.length();
		while (spacesToAdd > 0) {
			str.append(' ');
			spacesToAdd--;
		}
		return str.toString();
	}

	private String orEmpty(String val) {
		if (val == null)
			val = "";
		return val;
	}

	private int lengthOf(String s) {
		return s == null ? 0 : s.length();
	}

	private StringBuilder appendSeparator(StringBuilder result) {
		for (int i = 0; i < totalWidth; i++)
			result.append("-");
		result.append("\r\n");
		return result;
	}


	//writes table string to file, returns path or null on failure
	public String saveToFile(Context context, String path) {
		try {
			// The false argument overwrites any existing file instead of appending.
			BufferedWriter writer = new BufferedWriter(new FileWriter(path, false));

			writer.append(render());

			writer.close();

			MediaScannerConnection.scanFile(context, new String[]{path}, null, null);



		} catch (FileNotFoundException e) {
			e.printStackTrace();
			path = null;
		} catch (IOException e) {
			e.printStackTrace();
			path = null;
		}

		return path;
	}

}
