/*
 * Shows a DocumentStatistics snapshot in a dialog. The constructor inflates the
 * document_statistics layout, binds the seven view fields and aligns the title with its underline
 * through the parent's adjustColumnWidth. Only after that does it copy the five counts into their
 * text views, because the fields are null until binding has run.
 */
package doc.freelance.droid.com.dokumenty.statistics;

import android.content.Context;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import doc.freelance.droid.com.dokumenty.R;

public class DocumentStatisticsDialog extends StatisticsDialog {

    @BindView(R.id.statistics_documents_count_value) public TextView documentCount;
    @BindView(R.id.statistics_documents_valid_value) public TextView valid;
    @BindView(R.id.statistics_documents_expired_value) public TextView expired;
    @BindView(R.id.statistics_documents_expiring_soon_value) public TextView expiringSoon;
    @BindView(R.id.statistics_documents_unlimited_value) public TextView unlimited;
    @BindView(R.id.statistics_documents_title) public TextView title;
    @BindView(R.id.statistics_documents_horizontal_separator0) public TextView underline;


    public DocumentStatisticsDialog(Context context, DocumentStatistics statistics) {
        super(context);
        setContentView(R.layout.document_statistics);
        // Binding throws if any of the seven ids is missing from the layout. The returned binder
        // is kept in the inherited unbinder field.
        unbinder = ButterKnife.bind(this);

        adjustColumnWidth(title, underline);

        bindStatistics(statistics);
    }

    /**
     * Each count goes through String.valueOf, because TextView.setText with an int would look the
     * number up as a string resource id.
     */
    private void bindStatistics(DocumentStatistics statistics) {

        documentCount.setText(String.valueOf(statistics.getTotal()));
        valid.setText(String.valueOf(statistics.getValid()));
        expired.setText(String.valueOf(statistics.getExpired()));
        expiringSoon.setText(String.valueOf(statistics.getExpiringSoon()));
        unlimited.setText(String.valueOf(statistics.getUnlimited()));
    }
}
