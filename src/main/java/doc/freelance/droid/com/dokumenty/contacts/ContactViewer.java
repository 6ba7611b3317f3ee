/*
 * Read-only contact screen on the shared detail form. onCreate takes the contact from the
 * "contact_view" argument, puts the contacts manager into view mode, refreshes the options menu
 * and schedules the view-mode help image. Once the form is built, every input, type button, photo
 * row and add control is disabled, the contact is shown and the photo buttons row is hidden.
 * Deletion goes through the repository only for a contact whose id is at least 1.
 */
package doc.freelance.droid.com.dokumenty.contacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindViews;
import butterknife.ButterKnife;

import doc.freelance.droid.com.dokumenty.MainActivity;
import doc.freelance.droid.com.dokumenty.R;

import java.util.List;

public class ContactViewer extends ContactDetails {

    private Contact contact;

    /**
     * Every control that could change the contact; fieldAction is applied to each of them when the
     * view is created.
     */
    @BindViews({R.id.contact_new_contact_name,
            R.id.contact_new_contact_phone1,
            R.id.contact_new_contact_phone2,
            R.id.contact_new_contact_email1,
            R.id.contact_new_contact_email2,
            R.id.contact_new_contact_skype,
            R.id.contact_new_contact_website,
            R.id.contact_new_contact_street,
            R.id.contact_new_contact_city,
            R.id.contact_new_contact_country,
            R.id.contact_new_contact_comment,
            R.id.contact_new_other_button,
            R.id.contact_new_training_course_button,
            R.id.contact_new_crewing_center_button,
            R.id.contact_photo_tumb_row,
            R.id.contact_photo_plus,
            R.id.contact_file_plus
    })
    List<View> fieldsList;

    public static ContactViewer newInstance() {
        ContactViewer fragment = new ContactViewer();
        return fragment;
    }

    /**
     * Disables each view and turns off its clickability, so neither typing nor taps reach it.
     */
    final ButterKnife.Action<View> fieldAction = new ButterKnife.Action<View>() {
        @Override
        public void apply(View view, int index) {
            view.setEnabled(false);
            view.setClickable(false);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // With no arguments, contact stays null and the form is left empty.
        if(args != null){
            contact = args.getParcelable("contact_view");
        }
        ContactsManager.getInstance().setModeView();
        getActivity().invalidateOptionsMenu();
        showHelp();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.apply(fieldsList, fieldAction);
        if(contact != null) {
            showContact(contact);
        }
        contactPhotoButtonsRow.setVisibility(View.GONE);
        // With exactly one child, the default icon is shown. With any other count, such as three
        // after showContact added two thumbnails, the icon is removed from the container.
        if(contactPhotoThumbContainer.getChildCount() == 1) {
            defaultIconImage.setVisibility(View.VISIBLE);
        }else {
            contactPhotoThumbContainer.removeView(defaultIconImage);
        }
        return view;
    }

    public Contact getContact() {
        return contact;
    }

    /**
     * A null contact or an id below 1 gives false without touching the repository; otherwise the
     * repository's delete result is returned.
     */
    public boolean deleteContact() {
        boolean result = false;
        if(contact != null && contact.getId() >= 1) {
            result = ContactRepository.getInstance(getActivity()).deleteContact(contact);
        }
        return result;
    }

    @Override
    protected void showHelp() {
        MainActivity activity = ((MainActivity)getActivity());
        if(activity != null && activity.adController != null) {
            activity.adController.scheduleDisplay(R.drawable.help_contact_view);
        }
    }
}
