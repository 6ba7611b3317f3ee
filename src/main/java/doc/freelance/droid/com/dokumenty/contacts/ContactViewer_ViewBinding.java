/*
 * Extends the detail-form binder for ContactViewer. The parent constructor binds all the shared
 * fields and listeners, then this one collects seventeen views into fieldsList in the order of the
 * annotation's id list. unbind clears its own target and fieldsList first and then delegates to
 * the parent, which clears the shared fields and listeners.
 */
package doc.freelance.droid.com.dokumenty.contacts;

import android.view.View;

import butterknife.internal.Utils;

import doc.freelance.droid.com.dokumenty.R;

public class ContactViewer_ViewBinding extends ContactDetails_ViewBinding {
  /**
   * Kept apart from the parent's target so this class's unbind can null fieldsList; both refer to
   * the same fragment.
   */
  private ContactViewer target;

  public ContactViewer_ViewBinding(ContactViewer target, View source) {
    super(target, source);
    this.target = target;

    // Each id is required, so a missing one throws. Most of these views are also parent fields;
    // the photo and file add controls appear only here.
    target.fieldsList = Utils.listOf(Utils.findRequiredView(source, R.id.contact_new_contact_name, "field 'fieldsList'"), Utils.findRequiredView(source, R.id.contact_new_contact_phone1, "field 'fieldsList'"), Utils.findRequiredView(source, R.id.contact_new_contact_phone2, "field 'fieldsList'"), Utils.findRequiredView(source, R.id.contact_new_contact_email1, "field 'fieldsList'"), Utils.findRequiredView(source, R.id.contact_new_contact_email2, "field 'fieldsList'"), Utils.findRequiredView(source, R.id.contact_new_contact_skype, "field 'fieldsList'"), Utils.findRequiredView(source, R.id.contact_new_contact_website, "field 'fieldsList'"), Utils.findRequiredView(source, R.id.contact_new_contact_street, "field 'fieldsList'"), Utils.findRequiredView(source, R.id.contact_new_contact_city, "field 'fieldsList'"), Utils.findRequiredView(source, R.id.contact_new_contact_country, "field 'fieldsList'"), Utils.findRequiredView(source, R.id.contact_new_contact_comment, "field 'fieldsList'"), Utils.findRequiredView(source, R.id.contact_new_other_button, "field 'fieldsList'"), Utils.findRequiredView(source, R.id.contact_new_training_course_button, "field 'fieldsList'"), Utils.findRequiredView(source, R.id.contact_new_crewing_center_button, "field 'fieldsList'"), Utils.findRequiredView(source, R.id.contact_photo_tumb_row, "field 'fieldsList'"), Utils.findRequiredView(source, R.id.contact_photo_plus, "field 'fieldsList'"), Utils.findRequiredView(source, R.id.contact_file_plus, "field 'fieldsList'"));
  }

  @Override
  public void unbind() {
    ContactViewer target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fieldsList = null;

    // The parent's unbind runs last, after this target is released; its own target check throws if
    // the parent was already cleared.
    super.unbind();
  }
}
