package doc.freelance.droid.com.dokumenty.statistics;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import doc.freelance.droid.com.dokumenty.appraisal.Appraisal;

public class AppraisalStatisticsLoaderTest {

    private static Appraisal scored(int score) {
        Appraisal appraisal = new Appraisal();
        appraisal.setScore(score);
        return appraisal;
    }

    @Test
    public void countsEachScoreAndOthersOnlyInTheTotal() {
        AppraisalStatistics statistics = new AppraisalStatisticsLoader(
                Arrays.asList(scored(1), scored(1), scored(0), scored(-1), scored(5))).computeStatistics();
        assertEquals(5, statistics.getTotal());
        assertEquals(2, statistics.getGood());
        assertEquals(1, statistics.getMid());
        assertEquals(1, statistics.getBad());
    }
}
