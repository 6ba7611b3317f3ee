/*
 * Holds a column label and width; PdfTableGenerator adds up the widths to place column lines, text
 * and shading.
 */
package doc.freelance.droid.com.dokumenty.model;

public class TableColumn {
    private String label;
    private float width;

    public TableColumn(String label, float width) {
        this.label = label;
        this.width = width;
    }

    public String getLabel() {
        return label;
    }

    public float getWidth() {
        return width;
    }
}
