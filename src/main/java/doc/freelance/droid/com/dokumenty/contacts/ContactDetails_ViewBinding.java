/*
 * Binds a ContactDetails fragment's fields to views in an inflated layout and wires its click
 * handlers. Each text field, button, photo row and icon is looked up by resource id and cast to
 * its expected type. Eight views get debouncing click listeners that call the matching method on
 * the target. The binder keeps the target and the clickable views so that unbind can null every
 * bound field and detach each listener, and unbind may run only once.
 */
package doc.freelance.droid.com.dokumenty.contacts;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import doc.freelance.droid.com.dokumenty.R;

public class ContactDetails_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind; a null value marks the bindings as already released.
   */
  private ContactDetails target;

  /**
   * Held only so unbind can remove its click listener; the same holds for each view field below.
   */
  private View trainingCourseButtonView;

  private View crewingCenterButtonView;

  private View otherButtonView;

  private View mailImageView;

  private View mail2ImageView;

  private View callImageView;

  private View call2ImageView;

  private View skypeImageView;

  /**
   * Every lookup uses a required-view helper, so a missing id or a view of the wrong type fails
   * here with an error naming the field or method given in the quoted description.
   */
  public ContactDetails_ViewBinding(final ContactDetails target, View source) {
    this.target = target;

    // Reused for each clickable view: the view is looked up once, cast into the target field where
    // there is one, stored for unbind and given its listener.
    View view;
    target.name = Utils.findRequiredViewAsType(source, R.id.contact_new_contact_name, "field 'name'", EditText.class);
    target.phone1 = Utils.findRequiredViewAsType(source, R.id.contact_new_contact_phone1, "field 'phone1'", EditText.class);
    target.phone2 = Utils.findRequiredViewAsType(source, R.id.contact_new_contact_phone2, "field 'phone2'", EditText.class);
    target.email1 = Utils.findRequiredViewAsType(source, R.id.contact_new_contact_email1, "field 'email1'", EditText.class);
    target.email2 = Utils.findRequiredViewAsType(source, R.id.contact_new_contact_email2, "field 'email2'", EditText.class);
    target.skype = Utils.findRequiredViewAsType(source, R.id.contact_new_contact_skype, "field 'skype'", EditText.class);
    target.website = Utils.findRequiredViewAsType(source, R.id.contact_new_contact_website, "field 'website'", EditText.class);
    target.street = Utils.findRequiredViewAsType(source, R.id.contact_new_contact_street, "field 'street'", EditText.class);
    target.city = Utils.findRequiredViewAsType(source, R.id.contact_new_contact_city, "field 'city'", EditText.class);
    target.country = Utils.findRequiredViewAsType(source, R.id.contact_new_contact_country, "field 'country'", EditText.class);
    target.comment = Utils.findRequiredViewAsType(source, R.id.contact_new_contact_comment, "field 'comment'", EditText.class);
    view = Utils.findRequiredView(source, R.id.contact_new_training_course_button, "field 'trainingCourseButton' and method 'trainingCoursePressed'");
    target.trainingCourseButton = Utils.castView(view, R.id.contact_new_training_course_button, "field 'trainingCourseButton'", Button.class);
    trainingCourseButtonView = view;
    // ButterKnife's debouncing listener ignores clicks that arrive while an earlier one is still
    // being handled, so a fast double tap calls trainingCoursePressed once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.trainingCoursePressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.contact_new_crewing_center_button, "field 'crewingCenterButton' and method 'crewingCenterPressed'");
    target.crewingCenterButton = Utils.castView(view, R.id.contact_new_crewing_center_button, "field 'crewingCenterButton'", Button.class);
    crewingCenterButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.crewingCenterPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.contact_new_other_button, "field 'otherButton' and method 'otherPressed'");
    target.otherButton = Utils.castView(view, R.id.contact_new_other_button, "field 'otherButton'", Button.class);
    otherButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.otherPressed();
      }
    });
    // The photo container, both photo rows and the default icon are plain field bindings with no
    // listeners.
    target.contactPhotoThumbContainer = Utils.findRequiredViewAsType(source, R.id.contact_photo_tumb_container, "field 'contactPhotoThumbContainer'", RelativeLayout.class);
    target.photoThumbRow = Utils.findRequiredViewAsType(source, R.id.contact_photo_tumb_row, "field 'photoThumbRow'", TableRow.class);
    target.contactPhotoButtonsRow = Utils.findRequiredViewAsType(source, R.id.contact_photo_buttons_row, "field 'contactPhotoButtonsRow'", TableRow.class);
    target.defaultIconImage = Utils.findRequiredViewAsType(source, R.id.contacts_default_image_icon, "field 'defaultIconImage'", ImageView.class);
    // The mail, call and Skype icons are bound only for their click methods. No target field
    // receives them, so the binder's own fields are the only references kept here.
    view = Utils.findRequiredView(source, R.id.contacts_new_image_button_mail_image, "method 'sendEmail1'");
    mailImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendEmail1();
      }
    });
    view = Utils.findRequiredView(source, R.id.contacts_new_image_button_mail2_image, "method 'sendEmail2'");
    mail2ImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendEmail2();
      }
    });
    view = Utils.findRequiredView(source, R.id.contacts_new_image_button_call_image, "method 'dialPhone1'");
    callImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dialPhone1();
      }
    });
    view = Utils.findRequiredView(source, R.id.contacts_new_image_button_call2_image, "method 'dialPhone2'");
    call2ImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dialPhone2();
      }
    });
    view = Utils.findRequiredView(source, R.id.contacts_new_image_button_skype_image, "method 'skype'");
    skypeImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.skype();
      }
    });
  }

  @Override
  public void unbind() {
    ContactDetails target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.phone1 = null;
    target.phone2 = null;
    target.email1 = null;
    target.email2 = null;
    target.skype = null;
    target.website = null;
    target.street = null;
    target.city = null;
    target.country = null;
    target.comment = null;
    target.trainingCourseButton = null;
    target.crewingCenterButton = null;
    target.otherButton = null;
    target.contactPhotoThumbContainer = null;
    target.photoThumbRow = null;
    target.contactPhotoButtonsRow = null;
    target.defaultIconImage = null;

    // Each anonymous listener captures the target fragment, so removing them stops the views from
    // holding the fragment.
    trainingCourseButtonView.setOnClickListener(null);
    trainingCourseButtonView = null;
    crewingCenterButtonView.setOnClickListener(null);
    crewingCenterButtonView = null;
    otherButtonView.setOnClickListener(null);
    otherButtonView = null;
    mailImageView.setOnClickListener(null);
    mailImageView = null;
    mail2ImageView.setOnClickListener(null);
    mail2ImageView = null;
    callImageView.setOnClickListener(null);
    callImageView = null;
    call2ImageView.setOnClickListener(null);
    call2ImageView = null;
    skypeImageView.setOnClickListener(null);
    skypeImageView = null;
  }
}
