/*
 * Checks the counting classes behind the statistics dialogs directly, without any UI. Each test
 * builds a loader or calculator from a fixed list, computes once and compares the figures joined
 * into one string, so a mismatch shows every figure at once. Dates are fixed, far in the past or
 * far ahead, so results do not depend on the day the test runs.
 */
package doc.freelance.droid.com.dokumenty.statistics;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import doc.freelance.droid.com.dokumenty.Document;
import doc.freelance.droid.com.dokumenty.Roster;
import doc.freelance.droid.com.dokumenty.SeaRecord;
import doc.freelance.droid.com.dokumenty.appraisal.Appraisal;

/**
 * The counting rules behind the four statistics dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsRulesTest {

    @Test
    public void eachDocumentLandsInOneBucket() {
        // The first document is unlimited through its third date, the second has both dates
        // passed, and the third lies in 2999.
        DocumentStatistics statistics = new DocumentStatisticsLoader(Arrays.asList(
                new Document(1, "Unlimited by its reminder", "", "01/01/2010", "01/01/2011", "unlimited", null),
                new Document(2, "Past both dates", "", "01/01/2010", "01/01/2011", "01/12/2010", null),
                new Document(3, "Valid", "", "01/01/2010", "01/01/2999", "01/12/2998", null))).computeStatistics();
        assertEquals("3 1 0 1 1", statistics.getTotal() + " " + statistics.getUnlimited() + " " + statistics.getExpiringSoon()
                + " " + statistics.getExpired() + " " + statistics.getValid());
        // A null list is accepted and gives a total of 0.
        assertEquals(0, new DocumentStatisticsLoader(null).computeStatistics().getTotal());
    }

    @Test
    public void overlappingSeaServiceCountsOnceAndGapsAreAshore() {
        // Records are given out of order. After the cut, June runs 1 to 19 June (19 days), the
        // second ship 20 June to 31 July (42) and August 10 to 19 (10): 71 service days over an
        // 80-day span, leaving 9.
        ServiceStatistics statistics = new StatisticsCalculator(new ArrayList<SeaRecord>(Arrays.asList(
                record("10/08/2020", "19/08/2020"), record("01/06/2020", "30/06/2020"), record("20/06/2020", "31/07/2020"))))
                .calculate();
        // June is cut to end on the 19th, the day before the next ship; 1 to 9 August are ashore
        assertEquals("3 80 71 9", statistics.getRecordCount() + " " + statistics.getSpanDays() + " "
                + statistics.getServiceDays() + " " + statistics.getUnusedDays());
        // An empty list gives zero records without failing.
        assertEquals(0, new StatisticsCalculator(new ArrayList<SeaRecord>()).calculate().getRecordCount());
    }

    @Test
    public void theRankIsTheFirstWhoseThresholdIsNotYetReached() {
        assertEquals(" ", ServiceStatistics.Rank.findRank(0).getName());
        // 485 days is the last day below the Ordinary Seaman threshold, and 486 reaches it.
        assertEquals("Junior/Boy Seaman", ServiceStatistics.Rank.findRank(485).getName());
        assertEquals("Ordinary Seaman", ServiceStatistics.Rank.findRank(486).getName());
        assertEquals("Admiral", ServiceStatistics.Rank.findRank(7290).getName());
    }

    @Test
    public void rosterDaysCountPerTypeAndOverlapsFreeNoDayTwice() {
        // The course lies inside the ship's days, so it adds 2 course days but no extra day to the
        // roster total.
        RosterStatistics statistics = new RosterStatisticsLoader(Arrays.asList(
                new Roster(1, "Ship", Roster.RosterType.Ship, "01/03/2020", "10/03/2020", ""),
                new Roster(2, "Course aboard", Roster.RosterType.Course, "05/03/2020", "06/03/2020", ""))).buildStatistics();
        RosterYearStatistics year = statistics.getYearStatistics().get(2020);
        // 1 January to 10 March 2020 are 70 days, 10 of them on the roster
        assertEquals("10 2 0 60", year.getShip() + " " + year.getCourse() + " " + year.getOther() + " " + year.getFreeDays());
    }

    @Test
    public void appraisalsCountByScoreAndOtherScoresOnlyInTheTotal() {
        AppraisalStatistics statistics = new AppraisalStatisticsLoader(
                Arrays.asList(scored(1), scored(1), scored(0), scored(-1), scored(5))).computeStatistics();
        // A score of 5 is neither 1, 0 nor −1, so it is counted only in the total.
        assertEquals("5 2 1 1", statistics.getTotal() + " " + statistics.getGood() + " " + statistics.getMid() + " " + statistics.getBad());
    }

    private static SeaRecord record(String join, String leave) {
        return new SeaRecord(0, "Ship", "", "", "", "", "", "", "", join, "", leave, "", "", "");
    }

    private static Appraisal scored(int score) {
        Appraisal appraisal = new Appraisal();
        appraisal.setScore(score);
        return appraisal;
    }
}
