/*
 * Keeps the app's records in memory as one shared instance and writes every change through
 * DatabaseHelper. Construction or reload reads all lists from the database, sorts appraisals and
 * applies the user's saved sort modes to documents and sea records. Each add, update or delete
 * runs its database call and changes the in-memory list only when that call succeeds; for
 * documents, sea records, rosters and appraisals it then refreshes StatisticsManager. Vessel days
 * and their ranges go straight to the database, and callers can group such writes with
 * beginTransaction followed by commitTransaction or rollbackTransaction.
 */
package doc.freelance.droid.com.dokumenty;

import android.content.Context;
import android.util.Log;

import doc.freelance.droid.com.dokumenty.RestHours.Range;
import doc.freelance.droid.com.dokumenty.RestHours.RestEntry;
import doc.freelance.droid.com.dokumenty.RestHours.VesselDay;
import doc.freelance.droid.com.dokumenty.appraisal.Appraisal;
import doc.freelance.droid.com.dokumenty.statistics.StatisticsManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class DocumentManager {

    /**
     * Single shared instance, created by the first getInstance call and never reset to null in
     * this class; reload refreshes it in place.
     */
    private static DocumentManager instance = null;

    /**
     * The lists below are filled by load and returned as is by the getters, so a caller that edits
     * one changes the manager's state without any database write.
     */
    private List<Document> documents;
    private List<Notification> reminders;
    private List<SeaRecord> seaRecords;
    private List<Roster> rosters;
    private List<Note> notes;
    private List<RestEntry> restEntries;
    private List<Appraisal> appraisals;
    private StatisticsManager statistics;

    private int counter = 0;

    /**
     * Context from the first construction; applySortOrder reads the sort preferences through it
     * even when reload is given a different context.
     */
    private final Context context;

    /**
     * Package-visible helper; load creates a new one each time, and the transaction methods use
     * its db field directly.
     */
    DatabaseHelper database;

    /**
     * Private, so the lists are loaded only through getInstance on first use.
     */
    private DocumentManager(Context context) {
        this.context = context;
        load(context);
    }

    /**
     * Creates a fresh DatabaseHelper and replaces every list with what it returns, so lists taken
     * earlier from the getters may no longer be the ones this manager edits. Sorting runs only
     * after all lists are read, and the statistics object is fetched last.
     */
    void load(Context context) {

        database = new DatabaseHelper(context);

        documents = database.getDocuments();
        reminders = database.getNotifications();
        seaRecords  = database.getSeaRecords();
        rosters = database.getRosters();
        notes = database.getNotes();
        restEntries = database.getVesselHours();
        appraisals = database.getAppraisals();

        // Appraisals are kept in their natural order. The list is sorted here and again after
        // each add.
        java.util.Collections.sort(appraisals);

        // Documents and sea records get the orders chosen in the settings; reminders, rosters,
        // notes and rest entries keep the order the database returned.
        applySortOrder();

        statistics = StatisticsManager.getInstance();
    }

    /**
     * Lazy creation with no synchronization; the context argument matters only on the first call,
     * and later calls return the existing instance unchanged.
     */
    public static DocumentManager getInstance(Context context) {

        if (instance == null) {
            instance = new DocumentManager(context);
        }

        return instance;
    }

    /**
     * Closes the current helper before load opens a new one, then returns this same object, so the
     * singleton keeps its identity.
     */
    public DocumentManager reload(Context context) {
        database.close();
        load(context);
        return this;
    }

    /**
     * Mode 0 sorts documents by issue date, 1 by expiry and 2 by name; any other value leaves the
     * list as loaded.
     */
    void applySortOrder() {

        switch (AppHelper.getSortMode(context)) {
            case 0:
                sortDocumentsByDate();
                break;
            case 1:
                sortDocumentsByExpiry();
                break;
            case 2:
                sortDocumentsByName();
                break;
            default:
                break;
        }

        // Sea records follow the separate search sort preference: 0 is ship name, 1 join date
        // oldest first, 2 join date newest first.
        switch (AppHelper.getSearchSortMode(context)) {
            case 0:
                sortSeaRecordsByName();
                break;
            case 1:
                sortSeaRecordsByJoinDate();
                break;
            case 2:
                sortSeaRecordsByJoinDateDescending();
                break;
            default:
                break;
        }

    }

    public List<Document> getDocuments() {
        return documents;
    }

    public List<Notification> getReminders(){
        return reminders;
    }

    public List<SeaRecord> getSeaRecords() {
        return seaRecords;
    }

    public List<Roster> getRosters() {
        return rosters;
    }

    public List<Note> getNotes() {
        return notes;
    }

    public List<RestEntry> getRestEntries() {
        return restEntries;
    }

    public List<Appraisal> getAppraisals() {
        return appraisals;
    }

    /**
     * Refuses a document already in the list by equals and adds it only when the database returns
     * an id other than -1; that id is stored on the document before it joins the list. The
     * document is appended at the end, so the list stays unsorted until applySortOrder or a sort
     * method runs.
     */
    public boolean addDocument(Document document) {

        boolean result = false;

        if (!documents.contains(document)) {

            final int id = database.addDocument(document);

            if (id != -1) {
                document.setId(id);
                documents.add(document);

                // Statistics are recomputed from the whole manager after the list change, so they
                // include the new document.
                statistics.updateDocumentStatistics(instance);

                result = true;
            }

        }

        return result;
    }

    /**
     * Replaces the matching element in place: the loop counts the index of the first equal
     * element, removes it and inserts the new object there. Example: with [A, B, C] and an update
     * equal to B, o stops at 1 and the list becomes [A, B', C]. With no match o ends at the list
     * size and the document is appended.
     */
    public boolean updateDocument(Document document) {

        boolean result = false;

        if (database.updateDocument(document)) {

            Iterator <Document> iterator = documents.iterator();

            int o = 0;

            while (iterator.hasNext()) {
                Document dc = iterator.next();
                if (dc.equals(document)) {
                    iterator.remove();
                    break;
                }
                ++o;
            }

            documents.add(o, document);

            statistics.updateDocumentStatistics(instance);

            return true;
        }

        return result;
    }

    public boolean deleteDocument(Document document) {

        boolean result = false;

        // After a successful database delete, every equal element is removed, not just the first,
        // and each file named in its paths is deleted from storage.
        if (database.deleteDocument(document)) {

            Iterator<Document> iterator = documents.iterator();

            while (iterator.hasNext()) {
                Document dc = iterator.next();
                if (dc.equals(document)) {

                    String[]paths = dc.getPaths();

                    if (paths != null)

                        for (String path : paths ){
                            try {
                                // File.delete returns false rather than throwing for a missing
                                // file, so only errors such as a null path reach the catch; each
                                // is printed and the remaining paths are still tried.
                                new File(path).delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    iterator.remove();
                }
            }

            statistics.updateDocumentStatistics(instance);

            result = true;
        }

        return result;
    }

    /**
     * Same add rule as documents, but reminders are put back into their natural order after each
     * insert.
     */
    public boolean addReminder(Notification notification) {

        boolean result = false;

        if (!reminders.contains(notification)){

            final int id = database.addNotification(notification);

            if (id != -1) {
                notification.setNotificationId(id);
                reminders.add(notification);
                Collections.sort(reminders);
                result = true;
            }
        }

        return result;
    }

    /**
     * In-place replacement as in updateDocument; unlike addReminder it does not re-sort, so the
     * list can leave natural order after an update.
     */
    public boolean updateReminder(Notification notification) {

        boolean result = false;

        Log.d("Storage", "updte noti id: "+notification.getNotificationId()+", size: "+ reminders.size());

        if (database.updateNotification(notification)) {

            Iterator <Notification> iterator = reminders.iterator();
            int o = 0;
            while (iterator.hasNext()) {
                Notification no = iterator.next();
                if (no.equals(notification)) {
                    iterator.remove();
                    break;
                }
                ++o;
            }
            reminders.add(o, notification);
            return true;
        }

        return result;
    }

    /**
     * Removes every equal reminder and returns true whenever the database delete succeeded, even
     * if none was in the list.
     */
    public boolean deleteReminder(Notification notification) {

        boolean result = false;

        if (database.deleteNotification(notification)) {
            Iterator <Notification> iterator = reminders.iterator();

            while (iterator.hasNext()) {
                Notification no = iterator.next();
                if (no.equals(notification)) {
                    Log.d("Storage", "delete: " + notification.getNotificationId());
                    iterator.remove();
                }
            }

            result = true;
        }

        return result;
    }

    /**
     * The in-memory list is cleared only after the database reports success; on failure the list
     * is left untouched.
     */
    public boolean clearReminders() {

        boolean result = false;

        if (database.deleteAllNotifications()) {
            reminders.clear();
            result = true;
        }

        return result;
    }

    /**
     * Creation dates are expected as dd/MM/yyyy, for example 05/03/2021. A date that fails to
     * parse falls back to the current moment, as in the SeaRecord sorts.
     */
    public void sortDocumentsByDate() {
        // A new SimpleDateFormat is built and both dates are parsed on every comparison. Because
        // an unparseable date becomes the current moment, it sorts after every past date and
        // before any future one.
        Collections.sort(documents, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                Document d1 = (Document) o1;
                Document d2 = (Document) o2;

                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

                String time1 = d1.getIssueDate();
                String time2 = d2.getIssueDate();

                Date date1 = null;
                try {
                    date1 = sdf.parse(time1);
                } catch (ParseException e) {
                    Log.d("Storage", "Error while parsing date " + time1);
                    date1 = new Date();
                }

                Date date2 = null;
                try {
                    date2 = sdf.parse(time2);
                } catch (ParseException e) {
                    Log.d("Storage", "Error while parsing date " + time2);
                    date2 = new Date();
                }

                return date1.compareTo(date2);
            }
        });
    }

    /**
     * Does nothing when the list is null.
     */
    public void sortDocumentsByExpiry() {
        if (documents != null) {
            Collections.sort(documents, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    Document d1 = (Document) o1;
                    Document d2 = (Document) o2;

                    // Starts at 1. Equal strings give 0, a left unlimited against anything else
                    // keeps 1, and a right unlimited gives -1. Otherwise both are parsed:
                    // 01/02/2020 against 15/06/2019 gives a positive result, so the 2019 document
                    // comes first.
                    int result = 1;

                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

                    String time1 = d1.getExpirationDate();
                    String time2 = d2.getExpirationDate();

                    // "unlimited" documents are placed after all dated ones
                    if (time1.equals(time2)) {
                        result = 0;
                    } else if (!time1.equals("unlimited")) {
                        if (time2.equals("unlimited")) {
                            result = -1;
                        } else {
                            Date date1;
                            try {
                                date1 = sdf.parse(time1);
                                Log.d("Storage", "Lexpiration date " + date1.toString());
                            } catch (ParseException e) {
                                Log.d("Storage", "Error while parsing date " + time1);
                                // Returning -1 here and the starting 1 below both move the
                                // document whose date fails to parse ahead of the other one.
                                return -1;
                            }

                            Date date2;
                            try {
                                date2 = sdf.parse(time2);
                                Log.d("Storage", "Rexpiration date " + date2.toString());
                            } catch (ParseException e) {
                                Log.d("Storage", "Error while parsing date " + time2);
                                return result;
                            }

                            result = date1.compareTo(date2);
                        }
                    }

                    return result;
                }
            });
        }
    }

    /**
     * Case-insensitive, so "passport" and "Passport" compare equal and keep their relative order,
     * since Collections.sort is stable.
     */
    public void sortDocumentsByName() {
        Collections.sort(documents, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                Document d1 = (Document) o1;
                Document d2 = (Document) o2;

                return d1.getName().compareToIgnoreCase(d2.getName());
            }
        });
    }

    /**
     * Linear scan by database id; returns null when no document in the list has that id.
     */
    public Document findDocument(int id) {

        for (Document document : documents)
            if (document.getId()==id) return document;

        return null;
    }

    /**
     * Counts reminders whose isRead is false.
     */
    public int countUnreadReminders() {
        int result = 0;
        for (Notification notification : reminders)
            if (!notification.isRead()) ++result;
        return result;
    }

    /**
     * Same add rule as documents; the new record is appended and the list is not re-sorted.
     */
    public boolean addSeaRecord(SeaRecord seaRecord) {

        boolean result = false;

        if (!seaRecords.contains(seaRecord)) {

            final int id = database.addSeaRecord(seaRecord);

            if (id != -1) {
                seaRecord.setId(id);
                seaRecords.add(seaRecord);

                statistics.updateSeaRecordStatistics(instance);

                result = true;
            }
        }

        return result;
    }

    /**
     * In-place replacement at the old index, with statistics refreshed afterwards.
     */
    public boolean updateSeaRecord(SeaRecord seaRecord) {

        boolean result = false;

        if (database.updateSeaRecord(seaRecord)) {

            Iterator <SeaRecord> iterator = seaRecords.iterator();
            int o = 0;
            while (iterator.hasNext()) {
                SeaRecord no = iterator.next();
                if (no.equals(seaRecord)) {
                    iterator.remove();
                    break;
                }
                ++o;
            }

            seaRecords.add(o, seaRecord);

            statistics.updateSeaRecordStatistics(instance);

            return true;
        }

        return result;
    }

    /**
     * Removes every equal record after the database delete; unlike documents, no files are
     * touched.
     */
    public boolean deleteSeaRecord(SeaRecord seaRecord) {

        boolean result = false;

        if (database.deleteSeaRecord(seaRecord)) {

            Iterator <SeaRecord> iterator = seaRecords.iterator();

            while (iterator.hasNext()) {
                SeaRecord no = iterator.next();

                if (no.equals(seaRecord)) {
                    Log.d("Storage", "delete: " + seaRecord.getId());
                    iterator.remove();
                }
            }

            statistics.updateSeaRecordStatistics(instance);

            result = true;
        }

        return result;
    }

    /**
     * Orders by ship name, ignoring case.
     */
    public void sortSeaRecordsByName() {

        Collections.sort(seaRecords, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                SeaRecord s1 = (SeaRecord) o1;
                SeaRecord s2 = (SeaRecord) o2;

                return s1.getShipName().compareToIgnoreCase(s2.getShipName());
            }
        });
    }

    public void sortSeaRecordsByJoinDate() {
        sortByJoinDate(seaRecords);
    }

    /**
     * Static so any list of sea records can be ordered by join date, oldest first; an unparseable
     * join date counts as the current moment.
     */
    public static void sortByJoinDate(List<SeaRecord> list) {
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                SeaRecord s1 = (SeaRecord) o1;
                SeaRecord s2 = (SeaRecord) o2;

                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

                String time1 = s1.getJoinDate();
                String time2 = s2.getJoinDate();

                Date date1 = null;
                try {
                    date1 = sdf.parse(time1);
                } catch (ParseException e) {
                    Log.d("Storage", "Error while parsing date " + time1);
                    date1 = new Date();
                }

                Date date2 = null;
                try {
                    date2 = sdf.parse(time2);
                } catch (ParseException e) {
                    Log.d("Storage", "Error while parsing date " + time2);
                    date2 = new Date();
                }

                return date1.compareTo(date2);
            }
        });
    }

    public void sortSeaRecordsByJoinDateDescending() {
        sortByJoinDateDescending(seaRecords);
    }

    /**
     * Newest join date first; an unparseable join date counts as now and so sorts ahead of every
     * past date.
     */
    public static void sortByJoinDateDescending(List<SeaRecord> list) {
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                SeaRecord s1 = (SeaRecord) o1;
                SeaRecord s2 = (SeaRecord) o2;

                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

                String time1 = s1.getJoinDate();
                String time2 = s2.getJoinDate();

                Date date1 = null;
                try {
                    date1 = sdf.parse(time1);
                } catch (ParseException e) {
                    Log.d("Storage", "Error while parsing date " + time1);
                    date1 = new Date();
                }

                Date date2 = null;
                try {
                    date2 = sdf.parse(time2);
                } catch (ParseException e) {
                    Log.d("Storage", "Error while parsing date " + time2);
                    date2 = new Date();
                }

                // Arguments are swapped relative to sortByJoinDate, giving newest join dates
                // first.
                return date2.compareTo(date1);
            }
        });
    }

    /**
     * Newest leave date first by comparing in reverse; an unparseable leave date counts as now, so
     * it sorts ahead of every past leave date.
     */
    public static void sortByLeaveDateDescending(List<SeaRecord> list) {
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                SeaRecord s1 = (SeaRecord) o1;
                SeaRecord s2 = (SeaRecord) o2;

                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

                String time1 = s1.getLeaveDate();
                String time2 = s2.getLeaveDate();

                Date date1 = null;
                try {
                    date1 = sdf.parse(time1);
                } catch (ParseException e) {
                    Log.d("Storage", "Error while parsing date " + time1);
                    date1 = new Date();
                }

                Date date2 = null;
                try {
                    date2 = sdf.parse(time2);
                } catch (ParseException e) {
                    Log.d("Storage", "Error while parsing date " + time2);
                    date2 = new Date();
                }

                return date2.compareTo(date1);
            }
        });
    }

    /**
     * Same add rule as documents; rosters are not sorted here, only by sortRosters.
     */
    public boolean addRoster(Roster roster) {

        boolean result = false;

        if (!rosters.contains(roster)) {

            final int id = database.addRoster(roster);

            if (id != -1) {
                roster.setId(id);
                rosters.add(roster);

                Log.d("Storage", "Roster added " + roster.toString());

                statistics.updateRosterStatistics(this);

                result = true;
            }
        }

        return result;
    }

    /**
     * In-place replacement at the old index, then roster statistics are refreshed.
     */
    public boolean updateRoster(Roster roster) {

        boolean result = false;

        Log.d("Storage", "updte noti id: "+roster.getId()+", size: "+ rosters.size());

        if (database.updateRoster(roster)) {

            Iterator <Roster> iterator = rosters.iterator();
            int o = 0;
            while (iterator.hasNext()) {
                Roster no = iterator.next();
                if (no.equals(roster)) {
                    iterator.remove();
                    break;
                }
                ++o;
            }

            rosters.add(o, roster);

            statistics.updateRosterStatistics(this);

            return true;
        }

        return result;
    }

    /**
     * Removes every equal roster after the database delete and refreshes statistics.
     */
    public boolean deleteRoster(Roster roster) {

        boolean result = false;

        if (database.deleteRoster(roster)) {

            Iterator <Roster> iterator = rosters.iterator();

            while (iterator.hasNext()) {
                Roster no = iterator.next();

                if (no.equals(roster)) {
                    Log.d("Storage", "delete: " + roster.getId());
                    iterator.remove();
                }
            }

            statistics.updateRosterStatistics(this);

            result = true;
        }

        return result;
    }

    /**
     * Removes every equal note after the database delete; notes have no statistics.
     */
    public boolean deleteNote(Note note) {

        boolean result = false;

        if (database.deleteNote(note)) {

            Iterator <Note> iterator = notes.iterator();

            while (iterator.hasNext()) {
                Note no = iterator.next();

                if (no.equals(note)) {
                    Log.d("Storage", "delete: " + note.getId());
                    iterator.remove();
                }
            }

            result = true;
        }

        return result;
    }

    /**
     * Same add rule as documents, with a display position assigned before the note is appended.
     */
    public boolean addNote(Note note) {

        boolean result = false;

        if (!notes.contains(note)) {

            final int id = database.addNote(note);

            if (id != -1) {
                note.setId(id);

                // Position is one more than the last note in the list, or 1 for the first note.
                // Example: a list ending with position 4 gives 5. It uses the last element, not
                // the highest position, so the list order decides the number.
                if (notes.size()==0) note.setPosition(1);
                else
                    note.setPosition(notes.get(notes.size()-1).getPosition() + 1);

                notes.add(note);

                Log.d("Storage", "Note added " + note.toString());
                result = true;
            }
        }

        return result;
    }

    /**
     * In-place replacement at the old index, with no re-sort.
     */
    public boolean updateNote(Note note) {

        boolean result = false;

        Log.d("Storage", "updte note id: "+note.getId()+", size: "+ notes.size());

        if (database.updateNote(note)) {

            Iterator <Note> iterator = notes.iterator();
            int o = 0;
            while (iterator.hasNext()) {
                Note no = iterator.next();
                if (no.equals(note)) {
                    iterator.remove();
                    break;
                }
                ++o;
            }

            notes.add(o, note);

            return true;
        }

        return result;
    }

    /**
     * Linear scan by id; returns null when no note in the list has that id.
     */
    public Note findNote(int id) {

        for (Note note : notes)
            if (note.getId()==id) return note;

        return null;
    }

    /**
     * Natural-order sort, the only place in this class that sorts rosters.
     */
    public void sortRosters() {
        Collections.sort(rosters);
    }

    /**
     * Same add rule as documents, through the database's vessel-hours calls; no statistics are
     * kept for rest entries.
     */
    public boolean addRestEntry(RestEntry restEntry) {

        boolean result = false;

        if (!restEntries.contains(restEntry)) {

            final int id = database.addVesselHours(restEntry);

            if (id != -1) {
                restEntry.setId(id);
                restEntries.add(restEntry);

                result = true;
            }
        }

        return result;
    }

    /**
     * In-place replacement at the old index after the database update succeeds.
     */
    public boolean updateRestEntry(RestEntry restEntry) {

        boolean result = false;

        Log.d("Storage", "updte noti id: "+restEntry.getId());

        if (database.updateVesselHours(restEntry)) {

            Iterator <RestEntry> iterator = restEntries.iterator();
            int o = 0;
            while (iterator.hasNext()) {
                RestEntry no = iterator.next();
                if (no.equals(restEntry)) {
                    iterator.remove();
                    break;
                }
                ++o;
            }

            restEntries.add(o, restEntry);

            return true;
        }

        return result;
    }


    /**
     * Removes every equal entry once the database delete succeeds; the entry's days and ranges are
     * not deleted here.
     */
    public boolean deleteRestEntry(RestEntry restEntry) {

        boolean result = false;

        if (database.deleteVesselHours(restEntry)) {

            Iterator <RestEntry> iterator = restEntries.iterator();

            while (iterator.hasNext()) {
                RestEntry no = iterator.next();

                if (no.equals(restEntry)) {
                    Log.d("Storage", "delete: " + restEntry.getId());
                    iterator.remove();
                }
            }

            result = true;
        }

        return result;
    }

    /**
     * Writes the day, then, if it was stored, its ranges linked by the returned day id. Returns
     * false if either step fails, and the day's id is set only when both succeed.
     */
    public boolean addVesselDay(VesselDay day, List<Range> ranges) {


        int dayId = database.addVesselDay(day);
        // The && short-circuits, so ranges are written only after the day row got an id.
        boolean rangesSuccessful = dayId != -1 && database.addRanges(ranges, dayId);

        if (dayId == -1 || !rangesSuccessful) return false;

        Log.d("Storage", "New vesselDay and range added to db: " + day.toString());

        day.setId(dayId);

        return  true;
    }

    /**
     * Existing ranges are deleted first, and that result is not checked; the new ranges are added
     * only if the day update returns true, because && stops at the first false.
     */
    public boolean updateVesselDay(VesselDay day, List<Range> ranges) {

        Log.d("Storage", "updte VesselDay id: " + day.getId());

        database.deleteRanges(day);

        return database.updateVesselDay(day) && database.addRanges(ranges, day.getId());
    }

    /**
     * Writes the day row only and leaves its ranges as they are.
     */
    public boolean updateVesselDayError(VesselDay day) {

        Log.d("Storage", "updte VesselDayError id: " + day.getId());

        return database.updateVesselDay(day);
    }

    /**
     * Ranges are deleted only when the day delete succeeds.
     */
    public boolean deleteVesselDay(VesselDay day) {
        return database.deleteVesselDay(day) && database.deleteRanges(day);
    }


    /**
     * Runs database.loadVesselDays on the entry, then generateWorkHoursByMonth; nothing is
     * returned, so the results stay on the entry object.
     */
    public void loadRestEntry(RestEntry restEntry) {

        loadVesselDays(restEntry);

        restEntry.generateWorkHoursByMonth();

    }

    public void loadVesselDays(RestEntry entry) {

        database.loadVesselDays(entry);

    }


    /**
     * Starts a transaction on the helper's db; each call needs exactly one matching
     * commitTransaction or rollbackTransaction.
     */
    public void beginTransaction() {
        database.db.beginTransaction();
    }

    /**
     * Marks the work successful before ending, which keeps the changes made since
     * beginTransaction.
     */
    public void commitTransaction() {
        database.db.setTransactionSuccessful();
        database.db.endTransaction();
    }

    /**
     * Ends without marking success, so the changes made since beginTransaction are discarded.
     */
    public void rollbackTransaction() {
        database.db.endTransaction();
    }

    /**
     * Same add rule as documents; the database id is set before the appraisal joins the list, and
     * statistics are refreshed last.
     */
    public boolean addAppraisal(Appraisal appraisal) {

        boolean result = false;

        if (!appraisals.contains(appraisal)) {

            final int id = database.addAppraisal(appraisal);

            if (id != -1) {
                appraisal.setId(id);

                appraisals.add(appraisal);

                java.util.Collections.sort(appraisals);

                statistics.updateAppraisalStatistics(instance);

                result = true;
            }
        }

        return result;
    }

    public boolean updateAppraisal(Appraisal appraisal) {

        boolean result = false;

        if (database.updateAppraisal(appraisal)) {

            Iterator <Appraisal> iterator = appraisals.iterator();
            int o = 0;
            while (iterator.hasNext()) {
                Appraisal ap = iterator.next();
                if (ap.equals(appraisal)) {
                    iterator.remove();
                    break;
                }
                ++o;
            }

            // Kept at the old index with no re-sort, unlike addAppraisal. The natural order can
            // drift after an update until the next load or add.
            appraisals.add(o, appraisal);

            statistics.updateAppraisalStatistics(instance);

            return true;
        }

        return result;
    }

    /**
     * Like deleteDocument: every equal appraisal is removed and the files named in its paths are
     * deleted.
     */
    public boolean deleteAppraisal(Appraisal appraisal) {

        boolean result = false;

        if (database.deleteAppraisal(appraisal)) {

            Iterator<Appraisal> iterator = appraisals.iterator();

            while (iterator.hasNext()) {
                Appraisal ap = iterator.next();
                if (ap.equals(appraisal)) {

                    String[]paths = ap.getPaths();

                    if (paths != null)

                        for (String path : paths ){
                            try {
                                // One failing path is printed and does not stop the others.
                                new File(path).delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    iterator.remove();
                }
            }

            statistics.updateAppraisalStatistics(instance);

            result = true;
        }

        return result;
    }
}
