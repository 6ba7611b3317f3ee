/*
 * Builds a ServiceStatistics from a list of sea records, either directly through calculate or as a
 * Callable whose call delegates to it. The steps run in a fixed order: span, then served days,
 * then unused days as span minus served, then the rank looked up from served days. Both compute
 * steps pass the same records list to DocumentManager's sort methods. Service days rely on
 * join-date order, so they sort again after the span step's leave-date sort.
 */
package doc.freelance.droid.com.dokumenty.statistics;

import android.text.format.DateUtils;

import doc.freelance.droid.com.dokumenty.AppHelper;
import doc.freelance.droid.com.dokumenty.DocumentManager;
import doc.freelance.droid.com.dokumenty.SeaRecord;
import doc.freelance.droid.com.dokumenty.SeaRecordsListAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

class StatisticsCalculator implements Callable {
    private List<SeaRecord> records;

    @Override
    public Object call() {
        return calculate();
    }

    StatisticsCalculator(List<SeaRecord> records) {
        this.records = records;
    }

    public ServiceStatistics calculate() {
        ServiceStatistics serviceStatistics = new ServiceStatistics();

        // A null or empty list leaves every count at zero and the rank at the blank entry.
        if (records != null && !records.isEmpty()) {
            serviceStatistics.setRecordCount(records.size());
            computeSpanDays(serviceStatistics);
            computeServiceDays(serviceStatistics);
            computeUnusedDays(serviceStatistics);
            serviceStatistics.setRank(ServiceStatistics.Rank.findRank(serviceStatistics.getServiceDays()));
        }
        return serviceStatistics;
    }

    private void computeUnusedDays(ServiceStatistics serviceStatistics) {
        // This must run after both the span and the service-day steps, since it only subtracts
        // their stored results.
        serviceStatistics.setUnusedDays(serviceStatistics.getSpanDays() - serviceStatistics.getServiceDays());
    }

    private void computeServiceDays(ServiceStatistics serviceStatistics) {
        // This re-sort is needed because computeSpanDays last ordered the list by leave date,
        // descending, and the loop below compares each record with the next one to join.
        DocumentManager.sortByJoinDate(records);

        if (records.isEmpty()) {
            serviceStatistics.setServiceDays(0);
        } else if (records.size() == 1) {
            SeaRecord record = records.get(0);
            serviceStatistics.setServiceDays(SeaRecordsListAdapter.daysBetween(record.getJoinDate(), record.getLeaveDate()));
        } else {
            int serviceDays = 0, last;
            for (int i = 0; i < records.size() - 1; i++) {
                Date leaveDate = AppHelper.parseDefaultDate(records.get(i).getLeaveDate());
                // A leave date that does not parse is treated as today, as an ongoing service.
                if (leaveDate == null) leaveDate = new Date();
                Date nextJoinDate = AppHelper.parseDefaultDate(records.get(i + 1).getJoinDate());
                // overlapping records are cut off the day before the next one starts
                if (leaveDate.after(nextJoinDate) || leaveDate.equals(nextJoinDate)) {
                    String dayBeforeNextJoin = AppHelper.formatDefaultDate(new Date(nextJoinDate.getTime() - DateUtils.DAY_IN_MILLIS));
                    // Example: A joins 1 Jan and leaves 10 Jan, B joins 5 Jan; A is counted only
                    // from 1 Jan to 4 Jan, so the overlapping days are not counted twice.
                    serviceDays += SeaRecordsListAdapter.daysBetween(records.get(i).getJoinDate(), dayBeforeNextJoin);
                } else {
                    serviceDays += SeaRecordsListAdapter.daysBetween(records.get(i).getJoinDate(), records.get(i).getLeaveDate());
                }
            }
            last = records.size() - 1;
            // The last record has no successor to be clipped against, so it is always counted from
            // its join date to its leave date.
            serviceDays += SeaRecordsListAdapter.daysBetween(records.get(last).getJoinDate(), records.get(last).getLeaveDate());
            serviceStatistics.setServiceDays(serviceDays);
        }

    }

    private void computeSpanDays(ServiceStatistics serviceStatistics) {
        DocumentManager.sortByJoinDate(records);
        // The start of the span is the earliest join date; after the descending leave sort,
        // element 0 holds the latest leave date.
        String serviceStart = records.get(0).getJoinDate();
        DocumentManager.sortByLeaveDateDescending(records);
        String serviceEnd = records.get(0).getLeaveDate();

        Date serviceStartDate = AppHelper.parseDefaultDate(serviceStart);
        Date serviceEndDate = AppHelper.parseDefaultDate(serviceEnd);

        if (serviceEndDate == null) serviceEndDate = new Date();


        Calendar calendar = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();

        calendar.setTime(serviceStartDate);
        // The end is moved one day later so the breakdown counts the final day, which matches the
        // +1 in the day count below.
        calendar2.setTime(new Date(serviceEndDate.getTime() + DateUtils.DAY_IN_MILLIS));

        serviceStatistics.setParts(AppHelper.dateDifference(calendar, calendar2));
        // Whole days between the dates plus one, so both ends count: 1 Jan to 10 Jan gives 9 + 1 =
        // 10, and a single-day record gives 1.
        serviceStatistics.setSpanDays((int) TimeUnit.DAYS.convert((serviceEndDate.getTime() - serviceStartDate.getTime()), TimeUnit.MILLISECONDS) + 1);
    }

}
