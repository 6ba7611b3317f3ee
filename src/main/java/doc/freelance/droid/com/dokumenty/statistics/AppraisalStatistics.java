/*
 * Holds appraisal counts: a total that is set once, plus good, mid and bad tallies that each grow
 * by one per add call. The total is stored apart from the three tallies, so they need not add up
 * to it.
 */
package doc.freelance.droid.com.dokumenty.statistics;

public class AppraisalStatistics {
    private int total;
    private int good;
    private int mid;
    private int bad;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getGood() {
        return good;
    }

    public void addGood() {
        good++;
    }

    public int getMid() {
        return mid;
    }

    public void addMid() {
        mid++;
    }

    public int getBad() {
        return bad;
    }

    public void addBad() {
        bad++;
    }
}
