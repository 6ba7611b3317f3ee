/*
 * Counts a list of appraisals by score and is usable as a Callable, whose call simply returns
 * computeStatistics.
 */
package doc.freelance.droid.com.dokumenty.statistics;

import doc.freelance.droid.com.dokumenty.appraisal.Appraisal;

import java.util.List;
import java.util.concurrent.Callable;

class AppraisalStatisticsLoader implements Callable {

    private List<Appraisal> appraisals;

    public AppraisalStatisticsLoader(List<Appraisal> appraisals) {
        this.appraisals = appraisals;
    }

    @Override
    public Object call() {
        return computeStatistics();
    }

    public AppraisalStatistics computeStatistics() {
        AppraisalStatistics statistics = new AppraisalStatistics();
        // The total is the list size, taken before the loop, so every appraisal counts toward it
        // whatever its score.
        statistics.setTotal(appraisals.size());
        for (Appraisal appraisal : appraisals) {
            // Scores -1, 0 and 1 go to bad, mid and good. Any other score is counted only in the
            // total, so scores [1, 1, 5] give total 3, good 2 and no bad or mid.
            switch (appraisal.getScore()) {
                case -1:
                    statistics.addBad();
                    break;
                case 0:
                    statistics.addMid();
                    break;
                case 1:
                    statistics.addGood();
            }
        }
        return statistics;
    }


}
