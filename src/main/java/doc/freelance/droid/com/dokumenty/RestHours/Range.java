/*
 * Holds a time span as start and end milliseconds, carries it between Android components as a
 * Parcelable, and orders ranges by start time. invertWithinDay sorts a list of ranges and returns
 * the gaps between them within the GMT day of the first range's start.
 */
package doc.freelance.droid.com.dokumenty.RestHours;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class Range implements Parcelable, Comparable {

    public long startMillis;
    public long endMillis;


    /**
     * Collections.sort in invertWithinDay uses this, so ranges with earlier starts come first.
     */
    @Override
    public int compareTo(Object another) {
        return startDifference((Range)another);
    }

    public Range(long startMillis,long endMillis){
        this.startMillis=startMillis;
        this.endMillis=endMillis;
    }

    /**
     * The two longs are read in the same order writeToParcel writes them; changing one order
     * without the other would swap start and end.
     */
    protected Range(Parcel in) {
        startMillis = in.readLong();
        endMillis = in.readLong();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startMillis);
        dest.writeLong(endMillis);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Range> CREATOR
            = new Parcelable.Creator<Range>() {
        public Range createFromParcel(Parcel in) {
            return new Range(in);
        }

        public Range[] newArray(int size) {
            return new Range[size];
        }
    };

    /**
     * The millisecond difference is narrowed to int, and compareTo uses its sign.
     */
    public int startDifference(Range otherRange) {
        return (int)(startMillis - otherRange.startMillis);
    }

    /**
     * Equal lengths also count as longer.
     */
    public boolean isLongerThan(Range otherRange){
        return (endMillis-startMillis)>=(otherRange.endMillis-otherRange.startMillis);
    }

    /**
     * The caller's list is sorted in place. Null or empty input returns null, not an empty list.
     */
    public static List<Range> invertWithinDay(List<Range> ranges){
        if(ranges== null || ranges.size()<1)
            return null;
        Collections.sort(ranges);
        List<Range> toReturn = new ArrayList<>();
        long startMillis = ranges.get(0).startMillis;
        // The day starts at hour and minute zero in GMT, and its end is one day later.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setTimeInMillis(startMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        startMillis = calendar.getTimeInMillis();
        long endMillis = startMillis+DateUtils.DAY_IN_MILLIS; // doba w milisekundach
        long last = startMillis;
        // For ranges 06:00–08:00 and 12:00–14:00, the gaps are 00:00–06:00, 08:00–12:00 and 14:00
        // to the next midnight.
        for (Range range : ranges){
            long rangeStart=range.startMillis;
            // Ranges that touch or overlap leave no gap, and a range inside an earlier one does
            // not move back the end reached so far.
            if(last<rangeStart)
                toReturn.add(new Range(last, rangeStart));
            last = Math.max(last, range.endMillis);
        }
        // A range ending exactly at the next midnight leaves no trailing gap.
        if(last!=endMillis)
            toReturn.add(new Range(last, endMillis));

        return toReturn;
    }
}
