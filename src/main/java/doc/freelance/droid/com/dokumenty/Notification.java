/*
 * Holds one reminder entry: the id of the document or note it refers to, its title, date, message
 * and read flag, plus its own notificationId. Equality, hashing and ordering all use
 * notificationId alone. compareTo subtracts this id from the other's, so sorting puts higher ids
 * first.
 */
package doc.freelance.droid.com.dokumenty;

public class Notification implements Comparable {
    private int certId;
    private String date;
    private String title;
    private String message;
    private boolean read;
    private int notificationId;

    /**
     * Leaves notificationId at 0 until setNotificationId is called.
     */
    public Notification(int certId, String title, String date, String message, boolean read) {
        this.certId = certId;
        this.title = title;
        this.date = date;
        this.message = message;
        this.read = read;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public Notification(int id, int certId, String title, String date, String message, boolean read) {
        this.notificationId = id;
        this.certId = certId;
        this.title = title;
        this.date = date;
        this.message = message;
        this.read = read;
    }

    /**
     * Builds an entry that carries only its notificationId. All other fields stay null, 0 or
     * false.
     */
    public Notification(int notificationId) {
        this.notificationId = notificationId;
    }

    public int getCertId() {
        return certId;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    @Override
    public String toString() {
        return "Notification{id=" + notificationId + "cert id=" + certId +
                ", title='" + title +
                "', date='" + date +
                "', message='" + message + "'}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An object that is not a Notification, including null, is never equal.
        if (!(o instanceof Notification)) return false;

        Notification that = (Notification) o;

        return notificationId == that.notificationId;

    }

    @Override
    public int hashCode() {
        // By notificationId alone, as equals() is.
        return notificationId;
    }

    public String getMessage() {

        return message;
    }

    @Override
    public int compareTo(Object obj) {
        // Any object that is not a Notification compares as -1, whatever it is.
        if (!(obj instanceof Notification)) {
            return -1;
        }

        // Example: this id 3, other id 5 gives 5 - 3 = 2, so this entry sorts after the one with
        // id 5. Sorting therefore runs in descending id order.
        return ((Notification) obj).notificationId - notificationId;
    }
}
