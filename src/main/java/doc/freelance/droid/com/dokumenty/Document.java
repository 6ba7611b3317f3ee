package doc.freelance.droid.com.dokumenty;

import java.util.Arrays;

/**
 * Certificate document with its dates and image file paths.
 */
public class Document {

    /**
     * An id of -1 marks a document that has none yet. equals() treats such a document as equal
     * only to itself.
     */
    private int id;
    private String name;
    private String certNumber;
    private String issueDate;
    private String expirationDate;
    private String notificationDate;
    /**
     * Stored exactly as passed to the constructor or setPaths, not copied, and may be null.
     */
    private String[] paths;

    public void setName(String s) {
        name = s;
    }

    public void setCertNumber(String s) {
        certNumber = s;
    }

    public void setNotificationDate(String s) {
        notificationDate = s;
    }

    public void setIssueDate(String s) {
        issueDate = s;
    }

    public void setExpirationDate(String s) {
        expirationDate = s;
    }

    public void setPaths(String apath[]) {
        paths = apath;
    }


    /**
     * Default constructor: no id (-1) and empty texts.
     */


    public Document() {
        // Unlike Document(int), the texts start empty rather than null. In both constructors paths
        // stays null.
        id = -1;
        name = "";
        notificationDate = "";
        certNumber = "";
        issueDate = "";
        expirationDate = "";
    }

    ;

    /**
     * Constructor that sets all fields.
     *
     * @param key the id
     * @param n   the name
     * @param cn  the certificate number
     * @param i   the issue date
     * @param ex  the expiration date
     * @param np  the notification date
     * @param fp  the file paths
     */

    public Document(int key, String n, String cn, String i, String ex,String np, String[] fp) {
        id = key;
        name = n;
        certNumber = cn;
        notificationDate = np;
        issueDate = i;
        expirationDate = ex;
        paths = fp;
    }


    public Document(int key) {
        id = key;
        // Every field but the id is null here.
        name = null;
        certNumber = null;
        notificationDate = null;
        expirationDate = null;
        issueDate = null;
        paths = null;
    }

    ;

    @Override
    public String toString() {
        return "Document{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", certNumber='" + certNumber + '\'' +
                ", issueDate='" + issueDate + '\'' +
                ", expirationDate='" + expirationDate + '\'' +
                ", notificationDate='" + notificationDate + '\'' +
                ", paths=" + Arrays.toString(paths) +
                '}';
    }

    /**
     * Equality is by id alone. A document with id -1 is equal only to the same instance, never to
     * another document with id -1.
     */
    @Override
    public boolean equals(Object other) {
        boolean equal = true;

        // identity
        if (this == other) {
            equal = true;
        }
        // compatible class
        else if (!(other instanceof Document)) {
            equal = false;
        }
        // fields
        else {
            Document doc = (Document) other;

            // id
            if (this.id == -1) {
                equal = false;
            } else if (id != doc.id) {
                equal = false;
            }
        }

        return equal;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id) {
        this.id = id;
    }


    @Override
    public int hashCode() {
        // By id alone, as equals() is. Example: id 3 gives 377 * 3 = 1131.
        return 377 * id;
    }

    /**
     * Returns null when this document's paths are null. Otherwise it returns each element of s
     * followed by ';', so {"a", "b"} gives "a;b;".
     */
    public String joinPaths(String[] s) {
        if (paths == null) {
            return null;
        } else {
            StringBuilder b = new StringBuilder();

            for (String p : s) {
                b.append(p).append(";");
            }

            return b.toString();
        }

    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }


    /**
     * @return the certNumber
     */
    public String getCertNumber() {
        return certNumber;
    }

    /**
     * @return the notificationDate
     */
    public String getNotificationDate() {
        return notificationDate;
    }
    /**
     * @return the issueDate
     */
    public String getIssueDate() {
        return issueDate;
    }

    /**
     * @return the expirationDate
     */
    public String getExpirationDate() {
        return expirationDate;
    }

    /**
     * Get documents file paths.
     *
     * @return the paths
     */
    public String[] getPaths() {
        // Returns the stored array itself, which may be null.
        return paths;
    }

}
