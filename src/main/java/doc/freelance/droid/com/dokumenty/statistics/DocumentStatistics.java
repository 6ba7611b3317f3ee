/*
 * Holds document counts: a total that is set once, plus tallies for valid, expiring-soon, expired
 * and unlimited documents, each raised by one per add call. DocumentStatisticsLoader puts each
 * listed document into exactly one tally, so from that loader the four tallies add up to the
 * total.
 */
package doc.freelance.droid.com.dokumenty.statistics;

public class DocumentStatistics {
    private int total;
    private int valid;
    private int expiringSoon;
    private int expired;
    private int unlimited;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getValid() {
        return valid;
    }

    public void addValid() {
        valid++;
    }

    public int getExpiringSoon() {
        return expiringSoon;
    }

    public void addExpiringSoon() {
        expiringSoon++;
    }

    public int getExpired() {
        return expired;
    }

    public void addExpired() {
        expired++;
    }

    public int getUnlimited() {
        return unlimited;
    }

    public void addUnlimited() {
        unlimited++;
    }
}
