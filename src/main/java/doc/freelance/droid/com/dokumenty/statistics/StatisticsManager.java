package doc.freelance.droid.com.dokumenty.statistics;

import doc.freelance.droid.com.dokumenty.DocumentManager;
import doc.freelance.droid.com.dokumenty.Roster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the latest result of each of the four calculators and works it out again whenever
 * DocumentManager adds, updates or deletes an item of that kind. DocumentManager takes the
 * instance while it is still being built, so the manager is always handed in and never looked up
 * through DocumentManager.getInstance.
 */
public class StatisticsManager {

    private static StatisticsManager instance = null;

    /**
     * Empty results until the first computation, so a dialog opened early shows zeros.
     */
    private DocumentStatistics documentStatistics = new DocumentStatistics();
    private ServiceStatistics recordStatistics = new ServiceStatistics();
    private RosterStatistics rosterStatistics = new RosterStatistics();
    private AppraisalStatistics appraisalStatistics = new AppraisalStatistics();

    public static StatisticsManager getInstance() {

        if (instance == null) {
            instance = new StatisticsManager();
        }

        return instance;
    }

    /**
     * Called each time the document list is built.
     */
    public void update(DocumentManager manager) {
        updateDocumentStatistics(manager);
    }

    /**
     * Called by both the record book list and the roster list, so it works out both results.
     */
    public void updateRecordAndRosterStatistics(DocumentManager manager) {
        updateSeaRecordStatistics(manager);
        updateRosterStatistics(manager);
    }

    public void initAppraisalStatistics(DocumentManager manager) {
        updateAppraisalStatistics(manager);
    }

    public void updateDocumentStatistics(DocumentManager manager) {
        documentStatistics = (DocumentStatistics) new DocumentStatisticsLoader(manager.getDocuments()).call();
    }

    /**
     * StatisticsCalculator re-sorts the list it is given, so it gets a copy and the records keep
     * their order on screen.
     */
    public void updateSeaRecordStatistics(DocumentManager manager) {
        recordStatistics = (ServiceStatistics) new StatisticsCalculator(new ArrayList<>(manager.getSeaRecords())).call();
    }

    /**
     * RosterStatisticsLoader adds to its own year map, so every computation needs a new loader.
     * It counts from the first entry on, so it gets a copy sorted by start date.
     */
    public void updateRosterStatistics(DocumentManager manager) {
        List<Roster> rosters = new ArrayList<>(manager.getRosters());
        Collections.sort(rosters);
        rosterStatistics = (RosterStatistics) new RosterStatisticsLoader(rosters).call();
    }

    public void updateAppraisalStatistics(DocumentManager manager) {
        appraisalStatistics = (AppraisalStatistics) new AppraisalStatisticsLoader(manager.getAppraisals()).call();
    }

    public DocumentStatistics getDocumentStatistics() {
        return documentStatistics;
    }

    public ServiceStatistics getRecordStatistics() {
        return recordStatistics;
    }

    public RosterStatistics getRosterStatistics() {
        return rosterStatistics;
    }

    public AppraisalStatistics getAppraisalStatistics() {
        return appraisalStatistics;
    }
}
