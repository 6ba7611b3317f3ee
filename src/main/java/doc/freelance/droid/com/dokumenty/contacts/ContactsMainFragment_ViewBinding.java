/*
 * Binds ContactsMainFragment's view pager from the inflated view and loads the three tab title
 * strings from the view's resources. unbind releases the target and nulls only the pager, leaving
 * the strings in place. A second call throws IllegalStateException.
 */
package doc.freelance.droid.com.dokumenty.contacts;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import doc.freelance.droid.com.dokumenty.R;

public class ContactsMainFragment_ViewBinding implements Unbinder {
  private ContactsMainFragment target;

  public ContactsMainFragment_ViewBinding(ContactsMainFragment target, View source) {
    this.target = target;

    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
    // Strings come from the inflated view's context, so they follow that context's locale and
    // configuration.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.trainingCenter = res.getString(R.string.contacts_training_center);
    target.crewingAgency = res.getString(R.string.contacts_crewing_agency);
    target.other = res.getString(R.string.contacts_other);
  }

  @Override
  public void unbind() {
    ContactsMainFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewpager = null;
  }
}
