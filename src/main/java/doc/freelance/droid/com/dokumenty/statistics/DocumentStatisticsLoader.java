/*
 * Sorts a list of documents into validity groups and is usable as a Callable, whose call returns
 * computeStatistics. A null list gives statistics whose counts are all zero.
 */
package doc.freelance.droid.com.dokumenty.statistics;

import doc.freelance.droid.com.dokumenty.AppHelper;
import doc.freelance.droid.com.dokumenty.Document;

import java.util.List;
import java.util.concurrent.Callable;

class DocumentStatisticsLoader implements Callable {

    private List<Document> documents;

    @Override
    public Object call() {
        return computeStatistics();
    }

    DocumentStatisticsLoader(List<Document> documents) {
        this.documents = documents;
    }


    public DocumentStatistics computeStatistics() {
        DocumentStatistics statistics = new DocumentStatistics();
        if (documents != null) {
            statistics.setTotal(documents.size());
            for (Document document : documents) {
                // A document whose expiration or notification date is the literal "unlimited"
                // counts as unlimited and skips the date checks through continue.
                if (document.getExpirationDate().equals("unlimited") ||
                        document.getNotificationDate().equals("unlimited")) {
                    statistics.addUnlimited();
                    continue;
                }
                boolean notificationDatePassed = AppHelper.isPastDate(document.getNotificationDate());
                boolean expirationDatePassed = AppHelper.isPastDate(document.getExpirationDate());
                // Expiry is checked first. A past expiration date means expired even when the
                // notification date has also passed, and only a past notification date with a
                // future expiration date means expiring soon.
                if (expirationDatePassed) {
                    statistics.addExpired();
                } else if (notificationDatePassed) {
                    statistics.addExpiringSoon();
                } else {
                    statistics.addValid();
                }
            }
        }
        return statistics;
    }



}
