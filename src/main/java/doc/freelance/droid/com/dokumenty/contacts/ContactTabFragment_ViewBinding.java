/*
 * Binds ContactTabFragment's recycler view and floating button from the inflated view, and sends
 * button clicks to onContactAdd through a debouncing listener. The button view is kept so unbind
 * can detach its listener after nulling both target fields. A second unbind throws
 * IllegalStateException.
 */
package doc.freelance.droid.com.dokumenty.contacts;

import android.support.design.widget.FloatingActionButton;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import doc.freelance.droid.com.dokumenty.R;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

public class ContactTabFragment_ViewBinding implements Unbinder {
  private ContactTabFragment target;

  private View viewSource;

  public ContactTabFragment_ViewBinding(final ContactTabFragment target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.tab_fragment_recyclerView, "field 'recyclerView'", IndexFastScrollRecyclerView.class);
    // The button is looked up once as a plain View and then cast, so a missing id reports both the
    // field and the click method in its error.
    view = Utils.findRequiredView(source, R.id.contacts_fab, "field 'fab' and method 'onContactAdd'");
    target.fab = Utils.castView(view, R.id.contacts_fab, "field 'fab'", FloatingActionButton.class);
    viewSource = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContactAdd();
      }
    });
  }

  @Override
  public void unbind() {
    ContactTabFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.fab = null;

    viewSource.setOnClickListener(null);
    viewSource = null;
  }
}
