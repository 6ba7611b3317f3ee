/*
 * Holds one roster period: an id, a type of Ship, Course or Other, a name, start and end dates as
 * "dd/MM/yyyy" strings, and optional notes. Equality and hashing use only the id, while compareTo
 * orders periods by their parsed start date. buildShareText formats the dates and notes for
 * sharing, with labels taken from string resources.
 */
package doc.freelance.droid.com.dokumenty;

import android.content.Context;

import java.util.Date;

public class Roster implements Comparable {

    public enum RosterType {

        /**
         * These type ids are what getTypeId returns and what typeFromId maps back to the enum.
         */
        Ship(0), Course(1), Other(2);

        private int typeId = 0;

        RosterType(int val) {
            typeId = val;
        }


        public int getTypeId() {
            return typeId;
        }
    }

    private int id;
    private RosterType type;
    private String name;
    private String dateFrom;
    private String dateTill;
    private String notes;

    public Roster(int id, String name, RosterType type, String dateFrom,
                  String dateTill, String notes) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.dateFrom = dateFrom;
        this.dateTill = dateTill;
        this.notes = notes;
    }

    public Roster(int id, String name, RosterType type, String dateFrom, String dateTill) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.dateFrom = dateFrom;
        this.dateTill = dateTill;
        this.notes = null;
    }

    public Roster() {
        type = null;
        name = "";
        // The no-arg constructor sets both dates to today and leaves the type null, so getTypeId
        // throws until setType is called.
        dateFrom = AppHelper.formatDate(new Date(), "dd/MM/yyyy");
        dateTill = AppHelper.formatDate(new Date(), "dd/MM/yyyy");
        notes = "";
    }

    /**
     * Builds a Ship roster with only the id set and empty strings for every text field.
     */
    public Roster(int id) {
        this.id = id;
        this.type = RosterType.Ship;
        this.name = "";
        this.dateFrom = "";
        this.dateTill = "";
        this.notes = "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Roster)) return false;

        Roster that = (Roster) o;

        return id == that.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public RosterType getType() {
        return type;
    }

    public int getTypeId() {
        // Requires a non-null type.
        return type.getTypeId();
    }

    //ret from int to enum
    public static RosterType typeFromId(int id) {
        // Any id other than 0, 1 or 2 returns null.
        RosterType type = null;

        switch (id) {

            case 0:
                type = RosterType.Ship;
                break;
            case 1:
                type = RosterType.Course;
                break;
            case 2:
                type = RosterType.Other;
                break;
        }

        return type;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int i) {
        this.id = i;
    }

    public void setType(RosterType type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(String dateFrom) {
        this.dateFrom = dateFrom;
    }

    public String getDateTill() {
        return dateTill;
    }

    public void setDateTill(String dateTill) {
        this.dateTill = dateTill;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    @Override
    public String toString() {
        return "Roster{" +
                "id= " + id +
                ", rosterType=" + type +
                ", name='" + name + '\'' +
                ", dateFromString='" + dateFrom + '\'' +
                ", dateTillString='" + dateTill + '\'' +
                ", notes='" + notes + '\'' +
                '}';
    }

    public String buildShareText(Context appContext) {

        // Starts with a newline, then the "from" label and start date on one line, and the "till"
        // label and end date on the next.
        String msg = "\n"
                + appContext.getString(R.string.share_from) + dateFrom
                + "\n"
                + appContext.getString(R.string.share_till) + dateTill;

        // Null and empty notes are treated the same. Non-empty notes add a comma, a new line, the
        // notes label, the notes text and a single-quote character. Either branch ends the text
        // with a blank line.
        if(notes != null && !notes.isEmpty()) {
            msg += "," + "\n" + appContext.getString(R.string.share_notes_literal)
                    + notes + "'\n\n";
        } else {
            msg += "\n\n";
        }

        return msg;
    }

    @Override
    public int compareTo(Object o) {
        int ret = 0;
        Date savedDate;

        // A non-Roster argument, including null, throws ClassCastException.
        if (!(o instanceof Roster) || null == o) {
            throw new ClassCastException();
        }

        savedDate = AppHelper.parseDate(getDateFrom(), "dd/MM/yyyy");

        Date objDate = AppHelper.parseDate(((Roster) o).getDateFrom(), "dd/MM/yyyy");

        // Only the start dates are compared; end dates are ignored. Two rosters that start on the
        // same day compare as 0.
        if(savedDate.before(objDate)) {
            ret = -1;
        } else if(savedDate.after(objDate)) {
            ret = 1;
        }

        return ret;
    }
}
