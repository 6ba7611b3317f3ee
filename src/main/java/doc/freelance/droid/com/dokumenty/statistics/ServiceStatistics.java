/*
 * Holds the figures computed for a list of sea service records: how many records there are, the
 * calendar span they cover, the days actually served, the days not served, a three-value breakdown
 * of the span, and a rank. Every value is filled in from outside through the setters. The only
 * logic here is Rank.findRank, which walks the fixed RANKS list in order and picks a rank from a
 * day count.
 */
package doc.freelance.droid.com.dokumenty.statistics;

import java.util.Arrays;
import java.util.List;

public class ServiceStatistics {
    /**
     * The list must stay in ascending order of days, because findRank returns the first entry
     * whose threshold is above the count. Each threshold is therefore an upper bound: 500 days is
     * not below 486 but is below 972, so it gives "Ordinary Seaman". The blank first entry covers
     * counts below 1.
     */
    static final List<Rank> RANKS = Arrays.asList(new Rank(" ", 1),
            new Rank("Junior/Boy Seaman", 486), new Rank("Ordinary Seaman", 972), new Rank("Able Seaman", 1458),
            new Rank("Leading Seaman", 1944), new Rank("Boatswain", 2430), new Rank("Petty Officer", 2916),
            new Rank("Chief Petty Officer", 3402), new Rank("Warrant Officer", 3888), new Rank("Midshipman", 4374),
            new Rank("Ensign", 4860), new Rank("Sub-lieutenant", 5346), new Rank("Lieutenant", 5832),
            new Rank("Commander", 6318), new Rank("Captain", 6804), new Rank("Commodore", 7290),
            new Rank("Admiral", 100000));
    private int recordCount;
    private int spanDays;
    private int serviceDays;
    private int unusedDays;
    /**
     * Starts as three zeros. setParts replaces the whole array, and getParts hands out that same
     * array rather than a copy.
     */
    private int[] parts = new int[3];

    /**
     * An object that is never filled in keeps the blank first rank.
     */
    private Rank rank = RANKS.get(0);

    public int getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    public int getSpanDays() {
        return spanDays;
    }

    public int getServiceDays() {
        return serviceDays;
    }

    public void setServiceDays(int serviceDays) {
        this.serviceDays = serviceDays;
    }

    public int getUnusedDays() {
        return unusedDays;
    }

    public void setUnusedDays(int unusedDays) {
        this.unusedDays = unusedDays;
    }

    public void setSpanDays(int spanDays) {
        this.spanDays = spanDays;
    }

    public Rank getRank() {
        return rank;
    }

    public void setRank(Rank rank) {
        this.rank = rank;
    }

    public int[] getParts() {
        return parts;
    }

    public void setParts(int[] parts) {
        this.parts = parts;
    }

    /**
     * Ordering uses only the day threshold, while equals also compares the name, so two ranks with
     * equal days but different names compare as 0 yet are not equal.
     */
    public static class Rank implements Comparable {
        private String name;
        private int days;

        public Rank(String name, int days) {
            this.name = name;
            this.days = days;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Rank)) return false;

            Rank rank = (Rank) o;

            if (days != rank.days) return false;
            return name != null ? name.equals(rank.name) : rank.name == null;

        }

        @Override
        public int hashCode() {
            int result = name != null ? name.hashCode() : 0;
            result = 31 * result + days;
            return result;
        }

        @Override
        public int compareTo(Object object) {
            // A non-Rank argument throws ClassCastException, as the Comparable contract expects.
            if (!(object instanceof Rank)) {
                throw new ClassCastException();
            }

            Rank rank = (Rank) object;
            if (this.getDays() > rank.getDays()) return 1;
            else if (this.getDays() == rank.getDays()) return 0;
            else return -1;
        }

        public String getName() {
            return name;
        }

        public int getDays() {
            return days;
        }

        /** Returns the first rank whose day threshold is above the given number of days. */
        public static Rank findRank(int days) {
            for (Rank rank : RANKS) {
                if (days < rank.getDays()) {
                    return rank;
                }

            }

            // Counts of 100000 or more match no entry and fall back to the blank first rank, not
            // to the last one.
            return RANKS.get(0);
        }
    }
}
