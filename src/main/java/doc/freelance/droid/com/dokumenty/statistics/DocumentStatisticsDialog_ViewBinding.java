/*
 * Wires the DocumentStatisticsDialog's seven TextView fields to views under a root view, and
 * clears them again. The constructor keeps the dialog as its target and fills each field from a
 * required, type-checked lookup. unbind takes the target, clears the stored reference and then
 * nulls each field, so calling unbind twice throws IllegalStateException.
 */
package doc.freelance.droid.com.dokumenty.statistics;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import doc.freelance.droid.com.dokumenty.R;

public class DocumentStatisticsDialog_ViewBinding implements Unbinder {
    private DocumentStatisticsDialog target;

    public DocumentStatisticsDialog_ViewBinding(DocumentStatisticsDialog target, View source) {
        this.target = target;

        // If an id is missing or its view is not a TextView, the lookup throws, and the message
        // carries the quoted field name.
        target.documentCount = Utils.findRequiredViewAsType(source, R.id.statistics_documents_count_value, "field 'documentCount'", TextView.class);
        target.valid = Utils.findRequiredViewAsType(source, R.id.statistics_documents_valid_value, "field 'valid'", TextView.class);
        target.expired = Utils.findRequiredViewAsType(source, R.id.statistics_documents_expired_value, "field 'expired'", TextView.class);
        target.expiringSoon = Utils.findRequiredViewAsType(source, R.id.statistics_documents_expiring_soon_value, "field 'expiringSoon'", TextView.class);
        target.unlimited = Utils.findRequiredViewAsType(source, R.id.statistics_documents_unlimited_value, "field 'unlimited'", TextView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.statistics_documents_title, "field 'title'", TextView.class);
        target.underline = Utils.findRequiredViewAsType(source, R.id.statistics_documents_horizontal_separator0, "field 'underline'", TextView.class);
    }

    @Override
    public void unbind() {
        DocumentStatisticsDialog target = this.target;
        // The stored target is null only after a previous unbind, so this check makes a repeat
        // call fail with a clear message.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.documentCount = null;
        target.valid = null;
        target.expired = null;
        target.expiringSoon = null;
        target.unlimited = null;
        target.title = null;
        target.underline = null;
    }
}
