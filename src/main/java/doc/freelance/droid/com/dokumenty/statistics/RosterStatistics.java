/*
 * Wraps a map from calendar year to that year's roster counts. The no-argument constructor starts
 * with an empty map; the other keeps the given map as is, and that map may be null.
 */
package doc.freelance.droid.com.dokumenty.statistics;

import java.util.HashMap;
import java.util.Map;

public class RosterStatistics {
    private Map<Integer, RosterYearStatistics> yearStatistics;


    public RosterStatistics(Map<Integer, RosterYearStatistics> stats) {
        yearStatistics = stats;
    }


    public RosterStatistics() {
        yearStatistics = new HashMap<>();
    }


    public Map<Integer, RosterYearStatistics> getYearStatistics() {
        return yearStatistics;
    }
}
