/*
 * Stores the app's records in one SQLite database of nine tables and converts between model
 * objects and rows. Each record kind follows the same pattern: an add method copies getters into
 * ContentValues and returns the new row id, a get method walks a cursor and rebuilds objects, and
 * update and delete match on the id column. All methods share one writable connection opened in
 * the constructor, and none of them opens or closes the database itself. Rest-hours data spans
 * three linked tables (entry, day and time range), and loadVesselDays joins the last two to fill
 * an entry's per-day and per-month maps.
 */
package doc.freelance.droid.com.dokumenty;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import doc.freelance.droid.com.dokumenty.RestHours.Range;
import doc.freelance.droid.com.dokumenty.RestHours.RestEntry;
import doc.freelance.droid.com.dokumenty.RestHours.VesselDay;
import doc.freelance.droid.com.dokumenty.appraisal.Appraisal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the version stored in the file
 * is below the one passed to the superclass constructor.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Log tag taken from the runtime class name; the parse-error logs in most read methods use a
     * fixed tag instead.
     */
    private final String tag = this.getClass().getSimpleName();
    /**
     * Single writable connection used by every method below; it is public, so callers can also
     * reach the same handle.
     */
    public SQLiteDatabase db;
    public DatabaseHelper(Context context) {
        // Version 4 is compared with the version stored in the file, and a lower stored version
        // sends the first open through onUpgrade.
        super(context, "documents.db", null, 4);
        // Opening here makes onCreate or onUpgrade run inside the constructor, so db is ready
        // before any other method is called; the call throws if the file cannot be opened for
        // writing.
        db = this.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(tag, "Table onCreate");
        // documents already has cert_number here, so a fresh install never needs the column that
        // onUpgrade adds.
        db.execSQL("create table documents( id integer primary key autoincrement, name text not null, " +
                "cert_number text not null, notification_date text not null, release_date text not null," +
                " expiry_date text not null, paths text)");
        // readen holds a boolean as 0 or 1; addNotification and updateNotification write it, and
        // getNotifications reads any nonzero value as read.
        db.execSQL("create table notifications( id integer primary key autoincrement, cert_id integer not null, " +
                "title text not null, date text not null, message text not null, readen integer not null)");
        // engine_pow and dwt_grt each hold a value and its unit joined by a colon, as written by
        // addSeaRecord and updateSeaRecord.
        db.execSQL("create table sea_records( id integer primary key autoincrement, ship_name text not null, ship_type text not null," +
                " sign text, imo text, port text, engine_pow text, dwt_grt text, owner text, date_join text not null, place_join text," +
                " date_leave text, place_leave text, voyage_type text, rank text)");
        // roster_type holds a numeric id that getRosters maps back through Roster.typeFromId.
        db.execSQL("create table roster( id integer primary key autoincrement, roster_name text not null, roster_type integer not null," +
                " date_from text not null, date_till text not null, notes text not null)");
        db.execSQL("create table notes( id integer primary key autoincrement, title text not null, message text, date text not null," +
                " notification_date text, paths text)");
        // The rest-hours tables link by id: vessel_day.vessel_day_vessel_id points to
        // vessel_hours.id, and vessel_day_range.vessel_day_id points to vessel_day.id. No foreign
        // keys are declared, so deleting a row removes nothing from the other tables.
        db.execSQL("create table if not exists vessel_hours( id integer primary key autoincrement," +
                " vessel_name text not null, vessel_imo_number text, vessel_flag text, vessel_seafarer text," +
                " vessel_position text, vessel_rest_hours integer, vessel_work_hours integer, vessel_watch_keeper integer not null)");
        db.execSQL("create table if not exists vessel_day( id integer primary key autoincrement," +
                " vessel_day_vessel_id integer not null, vessel_day_date text not null, vessel_day_work_hours text, " +
                "vessel_day_rest_hours text, vessel_day_comment text, vessel_day_message text)");
        // Range start and end are integers, written by addRange from a Range's startMillis and
        // endMillis.
        db.execSQL("create table if not exists vessel_day_range( id integer primary key autoincrement," +
                " vessel_day_id integer not null, vessel_day_range_start integer not null, vessel_day_range_end integer not null)");
        db.execSQL("create table if not exists appraisals( id integer primary key autoincrement, ship_name text not null," +
                " issue_date text not null, comment text, photo_paths text, score integer not null)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(tag, "Table onUpgrade from "+ oldVersion+" to "+newVersion);

        // These four tables use if not exists, so an upgrade from any older version creates only
        // the ones that are missing and leaves existing rows in place.
        db.execSQL("create table if not exists vessel_hours( id integer primary key autoincrement," +
                " vessel_name text not null, vessel_imo_number text, vessel_flag text, vessel_seafarer text," +
                " vessel_position text, vessel_rest_hours integer, vessel_work_hours integer, vessel_watch_keeper integer not null)");

        db.execSQL("create table if not exists vessel_day( id integer primary key autoincrement," +
                " vessel_day_vessel_id integer not null, vessel_day_date text not null, vessel_day_work_hours text, " +
                "vessel_day_rest_hours text, vessel_day_comment text, vessel_day_message text)");

        db.execSQL("create table if not exists vessel_day_range( id integer primary key autoincrement," +
                " vessel_day_id integer not null, vessel_day_range_start integer not null, vessel_day_range_end integer not null)");

        db.execSQL("create table if not exists appraisals( id integer primary key autoincrement, ship_name text not null," +
                " issue_date text not null, comment text, photo_paths text, score integer not null)");

        // Only files at version 3 or below get the column; a version 4 file made by onCreate
        // already has it, and adding it again would fail with a duplicate column error.
        if (oldVersion <= 3) {
            Log.d(tag, "Adding new column certificate_number for CertificateDB");
            // SQLite only lets a not null column be added with a non-null default, so existing
            // rows get a single space as their certificate number.
            db.execSQL("Alter table documents add cert_number text not null default ' '");
        }
    }

    /**
     * Returns the row id from insert cast to int, or -1 when the insert fails; id is not put, so
     * SQLite assigns it.
     */
    public int addDocument(Document document) {
        ContentValues values = new ContentValues();
        values.put("name", document.getName());
        values.put("cert_number", document.getCertNumber());
        values.put("notification_date", document.getNotificationDate());
        values.put("release_date", document.getIssueDate());
        values.put("expiry_date", document.getExpirationDate());
        // joinPaths flattens the path array to one string, and getDocuments splits it back on
        // semicolons.
        values.put("paths", document.joinPaths(document.getPaths()));
        Log.d(tag, "Inserting new document " + document.toString());
        return (int) db.insert("documents", null, values);
    }

    public List<Document> getDocuments() {

        List<Document> list = new ArrayList<>();
        // Rows come sorted by notification_date compared as text, and the cursor indices below
        // follow this projection's order, not the table's column order.
        Cursor cursor = db.query("documents", new String[]{"id", "name", "release_date", "expiry_date", "notification_date", "paths", "cert_number"}, null, null, null, null, "notification_date");
        if (cursor.moveToFirst()) {
            do {
                int id;
                try {
                    // id is read as a string and parsed; a value that is not a number falls back
                    // to 23128755 and the row is still added.
                    id = Integer.parseInt(cursor.getString(0));
                } catch (NumberFormatException e) {
                    Log.e("Dokumenty", "Error parsing id from DB: ");
                    id = 23128755;
                }
                String name = cursor.getString(1);
                String releaseDate = cursor.getString(2);
                String expiryDate = cursor.getString(3);
                String nextDate = cursor.getString(4);
                String pathString = cursor.getString(5);
                String certNumber = cursor.getString(6);
                // A null paths column gives the Document a null array, not an empty one.
                String[] paths = null;
                if (pathString != null) {
                    paths = pathString.split(";");
                }
                list.add(new Document(id, name, certNumber, releaseDate, expiryDate, nextDate, paths));
            }
            while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();

        return list;
    }

    /**
     * Writes every column from the object and returns true only when exactly one row matched the
     * id, so an id that is not in the table gives false.
     */
    public boolean updateDocument(Document document) {
        boolean result;
        ContentValues values = new ContentValues();
        values.put("name", document.getName());
        values.put("cert_number", document.getCertNumber());
        values.put("notification_date", document.getNotificationDate());
        values.put("release_date", document.getIssueDate());
        values.put("expiry_date", document.getExpirationDate());
        values.put("paths", document.joinPaths(document.getPaths()));
        int i = db.update("documents", values, "id= ?", new String[]{document.getId() + ""});
        if (i == 1) {
            Log.d(tag, "updated 1 row in db");
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public boolean deleteDocument(Document document) {
        boolean result = false;
        // Matches on id alone, so the other fields of the passed Document play no part; a missing
        // id gives false.
        int i = db.delete("documents", "id = ?", new String[]{document.getId() + ""});
        if (i == 1) {
            result = true;
            Log.d(tag, "Deleted doc from DB");
        }

        return result;
    }

    public List<Notification> getNotifications() {

        List<Notification> list = new ArrayList<>();
        // select * takes its indices from the table's declared column order, and the newest
        // notifications come first because autoincrement ids grow with each insert.
        Cursor cursor = db.rawQuery("select * from notifications ORDER BY id DESC;", new String[] {});
        if (cursor.moveToFirst()) {
            do {
                int id, certId;
                boolean read;
                // All three values are parsed in one try, so a failure in any of them resets id,
                // certId and read together; a bad certId after a good id still replaces that id.
                try {
                    id = Integer.parseInt(cursor.getString(0));
                    certId = Integer.parseInt(cursor.getString(1));
                    read = Integer.parseInt(cursor.getString(5))!=0;
                } catch (NumberFormatException e) {
                    Log.e("Dokumenty", "Error parsing id from DB: ");
                    id = 23128755;
                    certId = 23128755;
                    read = false;
                }
                String title = cursor.getString(2);
                String date = cursor.getString(3);
                String message = cursor.getString(4);
                list.add(new Notification(id, certId, title, date, message, read));
            }
            while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();

        return list;
    }

    public int addNotification(Notification notification) {
        ContentValues values = new ContentValues();
        values.put("cert_id", notification.getCertId());
        values.put("title", notification.getTitle());
        values.put("date", notification.getDate());
        values.put("message", notification.getMessage());
        values.put("readen", notification.isRead()? 1 : 0);
        Log.d(tag, "Inserting new notification");
        return (int) db.insert("notifications", null, values);
    }

    public boolean updateNotification(Notification notification) {
        boolean result;
        ContentValues values = new ContentValues();
        values.put("cert_id", notification.getCertId());
        values.put("title", notification.getTitle());
        values.put("date", notification.getDate());
        values.put("message", notification.getMessage());
        values.put("readen", notification.isRead()? 1 : 0);
        // Matches on the notification's own id; cert_id is rewritten like the other columns, not
        // used to select rows.
        int i = db.update("notifications", values, "id= ?", new String[]{notification.getNotificationId() + ""});
        if (i == 1) {
            Log.d(tag, "updated 1 row in db");
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public boolean deleteNotification(Notification notification) {
        boolean result = false;
        int i = db.delete("notifications", "id = ?", new String[]{notification.getNotificationId() + ""});
        if (i == 1) {
            result = true;
            Log.d(tag, "Deleted noti from DB: " + notification.getNotificationId());
        }

        return result;
    }

    /**
     * Returns true whatever the delete removes, and an empty table is not an error because the
     * removed-row count is discarded.
     */
    public boolean deleteAllNotifications() {
        boolean result = true;
        db.delete("notifications", null, null);
        return result;
    }

    /**
     * Returns the row id or -1, as in addDocument.
     */
    public int addSeaRecord(SeaRecord seaRecord) {
        ContentValues values = new ContentValues();
        values.put("ship_name", seaRecord.getShipName());
        values.put("ship_type", seaRecord.getShipType());
        values.put("sign", seaRecord.getSign());
        values.put("imo", seaRecord.getImo());
        values.put("port", seaRecord.getPort());
        // Power and its unit share one column as "power:unit". For example, 1200 in hp is
        // stored as "1200:hp". getSeaRecords hands this string back unsplit.
        values.put("engine_pow", seaRecord.getPower() + ":" + (seaRecord.isHp()? "hp" : "kW"));
        // Weight uses the same layout, with the unit "dwt" when isDwt is true.
        values.put("dwt_grt", seaRecord.getWeight() + ":" + (seaRecord.isDwt()? "dwt" : "grt"));
        values.put("owner", seaRecord.getOwner());
        values.put("date_join", seaRecord.getJoinDate());
        values.put("place_join", seaRecord.getJoinPlace());
        values.put("date_leave", seaRecord.getLeaveDate());
        values.put("place_leave", seaRecord.getLeavePlace());
        values.put("voyage_type", seaRecord.getVoyageType());
        values.put("rank", seaRecord.getRank());
        Log.d(tag, "Inserting new Sea record");
        return (int) db.insert("sea_records", null, values);
    }

    public List<SeaRecord> getSeaRecords() {

        List<SeaRecord> list = new ArrayList<>();
        // Sorted by ship_name; the indices below follow this projection's order.
        Cursor cursor = db.query("sea_records", new String[]{"id", "ship_name", "ship_type", "sign", "imo", "port", "engine_pow", "dwt_grt", "owner", "date_join", "place_join", "date_leave", "place_leave", "voyage_type", "rank"}, null, null, null, null, "ship_name");
        if (cursor.moveToFirst()) {
            do {
                int id;
                try {
                    id = Integer.parseInt(cursor.getString(0));
                } catch (NumberFormatException e) {
                    Log.e("Dokumenty", "Error parsing id from DB: ");
                    id = 23128755;
                }
                String name = cursor.getString(1);
                String type = cursor.getString(2);
                String sign = cursor.getString(3);
                String imo = cursor.getString(4);
                String port = cursor.getString(5);
                String engine = cursor.getString(6);
                String dwt = cursor.getString(7);
                String owner = cursor.getString(8);
                String joinDate = cursor.getString(9);
                String joinPlace = cursor.getString(10);
                String leaveDate = cursor.getString(11);
                String leavePlace = cursor.getString(12);
                String voyageType = cursor.getString(13);
                String rank = cursor.getString(14);
                list.add(new SeaRecord(id, name, type, sign, imo, port, engine, dwt, owner,
                        joinDate, joinPlace, leaveDate, leavePlace, voyageType, rank));
            }
            while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();

        return list;
    }

    public boolean updateSeaRecord(SeaRecord seaRecord) {
        boolean result;
        ContentValues values = new ContentValues();
        values.put("ship_name", seaRecord.getShipName());
        values.put("ship_type", seaRecord.getShipType());
        values.put("sign", seaRecord.getSign());
        values.put("imo", seaRecord.getImo());
        values.put("port", seaRecord.getPort());
        // Uses the same value:unit layout as addSeaRecord, so rows written by either method share
        // one format.
        values.put("engine_pow", seaRecord.getPower() + ":" + (seaRecord.isHp()? "hp" : "kW"));
        values.put("dwt_grt", seaRecord.getWeight() + ":" + (seaRecord.isDwt()? "dwt" : "grt"));
        values.put("owner", seaRecord.getOwner());
        values.put("date_join", seaRecord.getJoinDate());
        values.put("place_join", seaRecord.getJoinPlace());
        values.put("date_leave", seaRecord.getLeaveDate());
        values.put("place_leave", seaRecord.getLeavePlace());
        values.put("voyage_type", seaRecord.getVoyageType());
        values.put("rank", seaRecord.getRank());
        Log.d(tag, "Updating Sea record");
        // True only when exactly one sea_records row has this id.
        int i = db.update("sea_records", values, "id= ?", new String[]{seaRecord.getId() + ""});
        if (i == 1) {
            Log.d(tag, "updated 1 sea record in db");
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public boolean deleteSeaRecord(SeaRecord seaRecord) {
        boolean result = false;
        int i = db.delete("sea_records", "id = ?", new String[]{seaRecord.getId() + ""});
        if (i == 1) {
            result = true;
            Log.d(tag, "Deleted sea record from DB");
        }

        return result;
    }

    public int addRoster(Roster roster) {
        ContentValues values = new ContentValues();
        values.put("roster_name", roster.getName());
        // roster_type gets the numeric id of the type, not its name.
        values.put("roster_type", roster.getTypeId());
        values.put("date_from", roster.getDateFrom());
        values.put("date_till", roster.getDateTill());
        values.put("notes", roster.getNotes());
        Log.d(tag, "Inserting new Roster");
        return (int) db.insert("roster", null, values);
    }

    public List<Roster> getRosters() {

        List<Roster> list = new ArrayList<>();
        // Sorted by roster_name; roster_type is at index 2 in this projection.
        Cursor cursor = db.query("roster", new String[]{"id", "roster_name", "roster_type", "date_from", "date_till", "notes"}, null, null, null, null, "roster_name");
        if (cursor.moveToFirst()) {
            // keeps the previous row's type when parsing fails
            int typeId = 0;
            do {
                int id;
                try {
                    id = Integer.parseInt(cursor.getString(0));
                    // id is parsed before typeId in the same try, so a bad id also skips the
                    // typeId parse, and a bad typeId after a good id still ends with the fallback
                    // id.
                    typeId = Integer.parseInt(cursor.getString(2));
                } catch (NumberFormatException e) {
                    Log.e("Dokumenty", "Error parsing id or rosterType from DB: ");
                    id = 23128755;
                }
                String name = cursor.getString(1);
                String dateFrom = cursor.getString(3);
                String dateTill = cursor.getString(4);
                String notes = cursor.getString(5);
                // Rows whose typeId gives a null type are left out of the list, and a null notes
                // value picks the constructor that takes no notes.
                Roster.RosterType rosterType = Roster.typeFromId(typeId);
                if (rosterType != null && notes != null)
                    list.add(new Roster(id, name, rosterType, dateFrom, dateTill, notes));
                else if (rosterType != null)
                    list.add(new Roster(id, name, rosterType, dateFrom, dateTill));
            }
            while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();

        return list;
    }

    public boolean updateRoster(Roster roster) {
        boolean result;
        ContentValues values = new ContentValues();
        values.put("roster_name", roster.getName());
        values.put("roster_type", roster.getTypeId());
        values.put("date_from", roster.getDateFrom());
        values.put("date_till", roster.getDateTill());
        values.put("notes", roster.getNotes());
        int i = db.update("roster", values, "id= ?", new String[]{roster.getId() + ""});
        if (i == 1) {
            Log.d(tag, "updated 1 row in db");
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public boolean deleteRoster(Roster roster) {
        boolean result = false;
        int i = db.delete("roster", "id = ?", new String[]{roster.getId() + ""});
        if (i == 1) {
            result = true;
            Log.d(tag, "Deleted roster from DB");
        }

        return result;
    }

    public boolean deleteNote(Note note) {
        boolean result = false;
        int i = db.delete("notes", "id = ?", new String[]{note.getId() + ""});
        if (i == 1) {
            result = true;
            Log.d(tag, "Deleted note from DB");
        }

        return result;
    }

    public int addNote(Note note) {
        ContentValues values = new ContentValues();
        values.put("title", note.getTitle());
        values.put("message", note.getBody());
        values.put("date", note.getDate());
        values.put("notification_date", note.getRemindDate());
        // Note.joinPaths takes no argument, unlike the Document and Appraisal versions; getNotes
        // splits the stored string on semicolons.
        values.put("paths", note.joinPaths());
        Log.d(tag, "Inserting new Note");
        return (int) db.insert("notes", null, values);
    }

    public boolean updateNote(Note note) {
        boolean result;
        ContentValues values = new ContentValues();
        values.put("title", note.getTitle());
        values.put("message", note.getBody());
        values.put("date", note.getDate());
        values.put("notification_date", note.getRemindDate());
        values.put("paths", note.joinPaths());
        int i = db.update("notes", values, "id= ?", new String[]{note.getId() + ""});
        if (i == 1) {
            Log.d(tag, "updated 1 row in db");
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public List<Note> getNotes() {

        List<Note> list = new ArrayList<>();
        // Ordered by id, so the row order follows insertion order.
        Cursor cursor = db.query("notes", new String[]{"id", "title", "message", "date", "notification_date", "paths"}, null, null, null, null, "id");
        if (cursor.moveToFirst()) {
            // position counts rows from 1 in query order and goes into each Note. With three notes
            // the positions are 1, 2 and 3; after the middle one is deleted, the last note has
            // position 2 on the next load.
            int position = 0;
            do {
                position++;
                int id;
                try {
                    id = Integer.parseInt(cursor.getString(0));
                } catch (NumberFormatException e) {
                    Log.e("Dokumenty", "Error parsing id from DB: ");
                    id = 23128755;
                }
                String title = cursor.getString(1);
                String message = cursor.getString(2);
                String date = cursor.getString(3);
                String remindDate = cursor.getString(4);
                String pathString = cursor.getString(5);
                String[] paths = null;
                if (pathString != null)
                    paths = pathString.split(";");
                list.add(new Note(id, position, title, message, date, remindDate, paths));
            }
            while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();

        return list;
    }

    // ############3--------------   Vessel Rest Hours -------------##########
    public int addVesselHours(RestEntry restEntry) {
        // vessel_watch_keeper gets the entry's watch-keeper index, which getVesselHours turns back
        // into a boolean.
        ContentValues values = new ContentValues();
        values.put("vessel_name", restEntry.getVesselName());
        values.put("vessel_imo_number", restEntry.getImoNumber());
        values.put("vessel_flag", restEntry.getFlag());
        values.put("vessel_seafarer", restEntry.getSeafarer());
        values.put("vessel_position", restEntry.getPosition());
        values.put("vessel_rest_hours", restEntry.getRestHours());
        values.put("vessel_work_hours", restEntry.getWorkHours());
        values.put("vessel_watch_keeper", restEntry.getWatchKeeperIndex());
        Log.d(tag, "Inserting new VesselHours " + restEntry.toString());
        return (int) db.insert("vessel_hours", null, values);
    }

    public boolean updateVesselHours(RestEntry restEntry) {
        boolean result;
        ContentValues values = new ContentValues();
        values.put("vessel_name", restEntry.getVesselName());
        values.put("vessel_imo_number", restEntry.getImoNumber());
        values.put("vessel_flag", restEntry.getFlag());
        values.put("vessel_seafarer", restEntry.getSeafarer());
        values.put("vessel_position", restEntry.getPosition());
        values.put("vessel_rest_hours", restEntry.getRestHours());
        values.put("vessel_work_hours", restEntry.getWorkHours());
        values.put("vessel_watch_keeper", restEntry.getWatchKeeperIndex());
        // True only when exactly one vessel_hours row has the entry's id; the entry's day and
        // range rows are not written here.
        int i = db.update("vessel_hours", values, "id= ?", new String[]{restEntry.getId() + ""});
        if (i == 1) {
            Log.d(tag, "updated 1 row in VesselHours table");
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public boolean deleteVesselHours(RestEntry restEntry) {
        boolean result = false;
        // Removes only the vessel_hours row; vessel_day rows that carry this id stay in their
        // table.
        int i = db.delete("vessel_hours", "id = ?", new String[]{restEntry.getId() + ""});
        if (i == 1) {
            result = true;
            Log.d(tag, "Deleted VesselHours from DB with id= " + restEntry.getId());
        }
        return result;
    }

    public List<RestEntry> getVesselHours() {

        List<RestEntry> list = new ArrayList<>();
        // keeps the previous row's value when parsing fails
        boolean watchKeeper = false;
        // Sorted by vessel_name; index 8 is the watch-keeper index.
        Cursor cursor = db.query("vessel_hours", new String[]{"id", "vessel_name", "vessel_imo_number", "vessel_flag", "vessel_seafarer", "vessel_position", "vessel_rest_hours", "vessel_work_hours", "vessel_watch_keeper"}, null, null, null, null, "vessel_name");
        if (cursor.moveToFirst()) {
            do {
                int id;
                try {
                    id = Integer.parseInt(cursor.getString(0));
                    // watchKeeper becomes true when the stored index is 0 and false for any other
                    // number, so an index of 1 gives false.
                    watchKeeper = Integer.parseInt(cursor.getString(8)) == 0;
                } catch (NumberFormatException e) {
                    Log.e(tag, "Error parsing id or watchkeeper from DB: ");
                    id = 23128755;
                }
                String name = cursor.getString(1);
                String imo = cursor.getString(2);
                String flag = cursor.getString(3);
                String seafarer = cursor.getString(4);
                String position = cursor.getString(5);
                // Hours are read with getFloat straight from the cursor, so they need no parse or
                // fallback.
                float rest = cursor.getFloat(6);
                float work = cursor.getFloat(7);

                // Rows with a null or empty vessel name are left out of the list.
                if (name != null && !name.isEmpty())
                    list.add(new RestEntry(id, name, imo, flag, seafarer, position, rest, work, watchKeeper));
            }
            while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();

        return list;
    }

    //######################## -------------  VesselDay -----------#############

    public int addVesselDay(VesselDay vesselDay) {

        ContentValues values = new ContentValues();
        // vessel_day_vessel_id ties this day to its vessel_hours row, and loadVesselDays selects
        // days by that value.
        values.put("vessel_day_vessel_id", vesselDay.getVesselId());
        // The date string is stored as is; loadVesselDays uses it as a map key and storeRanges
        // cuts a month key from it.
        values.put("vessel_day_date", vesselDay.getDateString());
        values.put("vessel_day_work_hours", vesselDay.getWorkHours());
        values.put("vessel_day_rest_hours", vesselDay.getRestHours());
        values.put("vessel_day_comment", vesselDay.getComment());
        // A non-empty error message here makes loadVesselDays mark the day as having errors.
        values.put("vessel_day_message", vesselDay.getErrorMessage());

        Log.d(tag, "Inserting new VesselDay " + vesselDay.toString());
        return (int) db.insert("vessel_day", null, values);
    }

    public boolean updateVesselDay(VesselDay vesselDay) {
        boolean result;
        ContentValues values = new ContentValues();
        values.put("vessel_day_vessel_id", vesselDay.getVesselId());
        values.put("vessel_day_date", vesselDay.getDateString());
        values.put("vessel_day_work_hours", vesselDay.getWorkHours());
        values.put("vessel_day_rest_hours", vesselDay.getRestHours());
        values.put("vessel_day_comment", vesselDay.getComment());
        values.put("vessel_day_message", vesselDay.getErrorMessage());
        // Ranges live in their own table and are not changed by this update; deleteRanges and
        // addRanges handle them.
        int i = db.update("vessel_day", values, "id= ?", new String[]{vesselDay.getId() + ""});
        if (i == 1) {
            Log.d(tag, "updated 1 row in VesselDay table " + vesselDay.getDateString());
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public boolean deleteVesselDay(VesselDay vesselDay) {
        boolean result = false;
        // Removes only the day row; its ranges stay in vessel_day_range unless deleteRanges is
        // called for the same day.
        int i = db.delete("vessel_day", "id = ?", new String[]{vesselDay.getId() + ""});
        if (i == 1) {
            result = true;
            Log.d(tag, "Deleted VesselHours from DB with id= " + vesselDay.getId());
        }
        return result;
    }

    /**
     * Rebuilds every day of one rest entry from a join that gives one row per range, or one row
     * with empty range columns for a day that has no ranges. Consecutive rows with the same day id
     * fold into one VesselDay and one list of ranges, and when the id changes the finished list
     * goes to storeRanges under the previous date. Days go into a map keyed by date, which
     * replaces the entry's day map at the end, while ranges are added to the entry's existing
     * monthly map.
     */
    public void loadVesselDays(RestEntry restEntry) {
        String date = null;
        // work and rest are declared outside the loop, so a day whose hours fail to parse keeps
        // the values from the day before.
        float work = 0, rest;
        rest = work;
        boolean hasErrors = false;
        String comment = null;
        String message = null;
        // id is reassigned on every row; this start value only matters if the cursor is empty.
        int id = 23128755;
        List<Range> dayRanges = new ArrayList<>();
        HashMap<String, VesselDay> vesselDays = new HashMap<>();
        // SELECT * puts the seven vessel_day columns first and the four vessel_day_range columns
        // after them, so index 0 is the day id, 2 to 6 are date, work, rest, comment and message,
        // and 9 and 10 are range start and end.
        Cursor cursor = db.rawQuery("SELECT * FROM vessel_day A LEFT JOIN vessel_day_range B ON A.id=B.vessel_day_id WHERE vessel_day_vessel_id=?", new String[]{String.valueOf(restEntry.getId())});
        if (cursor.moveToFirst()) {
            String prevDate = null;
            // prevId starts at 0, which no autoincrement id takes, so the first row always opens a
            // new day.
            int prevId = 0;
            do {
                try {
                    id = Integer.parseInt(cursor.getString(0));
                } catch (NumberFormatException e) {
                    Log.e(tag, "Error parsing id or vesselId, workHours or RestHours from DB: ");
                    id = 23128755;
                }
                // A repeated day id means another range for the day already built, so only the
                // range columns are read. Grouping relies on each day's rows arriving next to each
                // other in the join output.
                if (id == prevId) {
                    long start = cursor.getLong(9);
                    long end = cursor.getLong(10);
                    dayRanges.add(new Range(start, end));
                } else {
                    // Before a new day starts, the ranges collected for the previous one are
                    // stored under prevDate and a fresh list is made, because storeRanges keeps
                    // the list object itself.
                    if (!dayRanges.isEmpty()) {
                        storeRanges(restEntry, dayRanges, prevDate);
                        dayRanges = new ArrayList<>();
                    }
                    hasErrors = false;
                    try {
                        work = Float.parseFloat(cursor.getString(3));
                        rest = Float.parseFloat(cursor.getString(4));
                    } catch (NumberFormatException e) {
                        Log.e(tag, "Error parsing id or vesselId, workHours or RestHours from DB: ");
                        id = 23128755;
                    }
                    date = cursor.getString(2);
                    comment = cursor.getString(5);
                    message = cursor.getString(6);
                    long start = cursor.getLong(9);
                    long end = cursor.getLong(10);
                    // A day without ranges comes from the left join with empty range columns; a
                    // range is added only when start or end reads as nonzero.
                    if (start !=0 || end != 0)
                        dayRanges.add(new Range(start, end));
                    // hasErrors was reset above, so the flag set here applies to this day only and
                    // does not carry over from the previous one.
                    if (message != null && !message.isEmpty())
                        hasErrors = true;
                    // Keyed by date, so two day rows with the same date leave only the later one
                    // in the map.
                    vesselDays.put(date, new VesselDay(id, restEntry.getId(), date, work, rest, comment, message, hasErrors));
                }
                // prevDate takes this row's date, which is where storeRanges will file the
                // collected ranges once the id changes.
                prevId = id;
                prevDate = date;
            }
            while (cursor.moveToNext());
        }
        // The last day's ranges are not stored inside the loop, since storing only happens on an
        // id change; date still holds that day's date here.
        if (cursor != null) {
            if (!dayRanges.isEmpty()) {
                storeRanges(restEntry, dayRanges, date);
            }
            cursor.close();
        }
        // The entry's day map is replaced, and gets an empty map when the entry has no days.
        restEntry.setDaysByDate(vesselDays);
    }

    /**
     * Files one day's range list in the entry's month map, keyed by the date with its first three
     * characters removed; with a two-digit day and one separator in front, what remains is the
     * month and year part. A null date stores nothing, a date shorter than three characters makes
     * substring throw, and a date already present has its list replaced.
     */
    private void storeRanges(RestEntry restEntry, List<Range> dayRanges, String prevDate) {
        if (prevDate != null) {
            HashMap<String, LinkedHashMap<String, List<Range>>> monthlyRanges = restEntry.getRangesByMonth();
            String monthKey = prevDate.substring(3);
            if (monthlyRanges.containsKey(monthKey)) {
                monthlyRanges.get(monthKey).put(prevDate, dayRanges);
            } else {
                // A new month map is made with room for 31 days and keeps days in the order they
                // are filed.
                LinkedHashMap<String, List<Range>> dayRangeMap = new LinkedHashMap<>(31);
                dayRangeMap.put(prevDate, dayRanges);
                monthlyRanges.put(monthKey, dayRangeMap);
            }
        }
    }

    // ####################  VesselDayRange  #######################

    public boolean addRanges(List<Range> dayRanges, int vesselDayId){
        // Starts true, so an empty list returns true.
        boolean result = true;
        for (Range range : dayRanges)
            result = result && addRange(range, vesselDayId) != -1;
        return result;
    }

    public int addRange(Range dayRange, int vesselDayId) {
        ContentValues values = new ContentValues();
        values.put("vessel_day_id", vesselDayId);
        values.put("vessel_day_range_start", dayRange.startMillis);
        values.put("vessel_day_range_end", dayRange.endMillis);

        Log.d(tag, "Inserting new VesselDayRange " + dayRange.toString() + " with vesselId "+vesselDayId);
        // Returns the row id or -1 on failure, which is what addRanges checks for.
        return (int) db.insert("vessel_day_range", null, values);
    }

    public boolean deleteRanges(VesselDay vesselDay) {
        boolean result = false;
        // Removes every range of the day in one statement; true when at least one row went, false
        // when the day had none.
        int i = db.delete("vessel_day_range", "vessel_day_id = ?", new String[]{vesselDay.getId() + ""});
        if (i > 0) {
            result = true;
            Log.d(tag, "Deleted VesselHoursDayRange from DB with id= " + vesselDay.getId());
        }
        return result;
    }

    // ############3--------------   Appraisal table -------------##########

    public int addAppraisal(Appraisal appraisal) {
        // photo_paths gets the joined path string, which getAppraisals splits on semicolons.
        ContentValues values = new ContentValues();
        values.put("ship_name", appraisal.getName());
        values.put("issue_date", appraisal.getIssueDate());
        values.put("comment", appraisal.getComment());
        values.put("score", appraisal.getScore());
        values.put("photo_paths", appraisal.joinPaths(appraisal.getPaths()));
        Log.d(tag, "Inserting new document " + appraisal.toString());
        return (int) db.insert("appraisals", null, values);
    }

    public List<Appraisal> getAppraisals() {

        List<Appraisal> list = new ArrayList<>();
        // Sorted by ship_name; the indices below follow this projection.
        Cursor cursor = db.query("appraisals", new String[]{"id", "ship_name", "issue_date", "comment", "photo_paths", "score"}, null, null, null, null, "ship_name");
        if (cursor.moveToFirst()) {
            do {
                // id and score are read with getInt directly, so there is no parse step and no
                // fallback value here.
                int id = cursor.getInt(0);
                String name = cursor.getString(1);
                String issueDate = cursor.getString(2);
                String comment = cursor.getString(3);
                String pathString = cursor.getString(4);
                int score = cursor.getInt(5);
                String[] paths = null;
                // A null photo_paths column leaves paths null rather than empty.
                if (pathString != null) {
                    paths = pathString.split(";");
                }
                list.add(new Appraisal(id, name, issueDate, comment, paths, score));
            }
            while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();

        return list;
    }

    public boolean updateAppraisal(Appraisal appraisal) {
        boolean result;
        ContentValues values = new ContentValues();
        values.put("ship_name", appraisal.getName());
        values.put("issue_date", appraisal.getIssueDate());
        values.put("comment", appraisal.getComment());
        values.put("score", appraisal.getScore());
        values.put("photo_paths", appraisal.joinPaths(appraisal.getPaths()));
        // True only when exactly one appraisals row has this id.
        int i = db.update("appraisals", values, "id= ?", new String[]{appraisal.getId() + ""});
        if (i == 1) {
            Log.d(tag, "updated 1 appraisal row in db");
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public boolean deleteAppraisal(Appraisal appraisal) {
        boolean result = false;
        // Returns true only when exactly one row with this id was removed.
        int i = db.delete("appraisals", "id = ?", new String[]{appraisal.getId() + ""});
        if (i == 1) {
            result = true;
            Log.d(tag, "Deleted appraisal from DB");
        }

        return result;
    }


}
