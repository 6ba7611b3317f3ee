/*
 * Shows the edit form for an existing contact and writes the changes back to the database.
 * onCreate switches the shared ContactsManager into EDIT mode and loads the contact from saved
 * state first, then from the arguments, both under the key "contact_view"; onCreateView fills the
 * inherited form from it. ContactsManager later calls saveContact or deleteContact. Both act only
 * when a contact was loaded, and both go through ContactRepository.
 */
package doc.freelance.droid.com.dokumenty.contacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import doc.freelance.droid.com.dokumenty.MainActivity;
import doc.freelance.droid.com.dokumenty.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment containing edits form for a contact
 */
public class ContactEditFragment extends ContactDetails {

    /**
     * The contact as loaded, kept so that its database ids can be copied onto the rebuilt contact
     * on save; null when neither saved state nor arguments held one.
     */
    private Contact contact;

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment ContactEditFragment.
     */
    public static ContactEditFragment newInstance() {
        ContactEditFragment fragment = new ContactEditFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before the form exists so that ContactsManager.saveEdits and deleteCurrentContact
        // route to this fragment.
        ContactsManager.getInstance().setModeEdit();

        Bundle args = getArguments();

        // check saved instance
        if (savedInstanceState != null) {

            // Saved state wins over the arguments, so after recreation the copy written by
            // onSaveInstanceState, with its selected type, is used.
            contact = savedInstanceState.getParcelable("contact_view");
        }
        // Restore contact we were showing from args
        if (contact == null && args != null) {
            contact = args.getParcelable("contact_view");
        }
        // Redraws the options menu so its items match EDIT mode.
        getActivity().invalidateOptionsMenu();

        // Sets the edit help image as soon as the fragment is created.
        showHelp();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The photo thumbnail container is hidden on the edit form.
        contactPhotoThumbContainer.setVisibility(View.GONE);
        if (contact != null) {
            showContact(contact);
        }
        return view;
    }

    public boolean saveContact() {
        List<EditText> fields = new ArrayList<>();
        fields.add(name);
        // Only the name field is handed to buildContact; a null result means the form was not
        // accepted, and nothing is written.
        Contact editedContact = buildContact(fields);

        boolean success = false;
        if (editedContact != null && contact != null) {
            // The rebuilt contact carries no ids of its own; copying the contact and address ids
            // makes updateContact target the existing rows.
            editedContact.setId(contact.getId());
            ContactAddress contactAddress = contact.getAddress();
            editedContact.getAddress().setId(contactAddress.getId());
            success = ContactRepository.getInstance(getActivity()).updateContact(editedContact);
        }
        return success;
    }

    public boolean deleteContact() {
        // An id below 1 means the contact has no stored row, so no delete is attempted and false
        // is returned.
        if (contact != null && contact.getId() >= 1) {
            return ContactRepository.getInstance(getActivity()).deleteContact(contact);
        } else
            return false;
    }

    /**
     * With no loaded contact, nothing is saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (contact == null) {
            return;
        }
        // Stores the type currently selected in the form on the contact, so a recreated fragment
        // shows that choice rather than the type the contact was loaded with.
        contact.setContactType(getSelectedType().ordinal());
        outState.putParcelable("contact_view", contact);
    }

    @Override
    protected void showHelp() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null && activity.adController != null) {
            activity.adController.scheduleDisplay(R.drawable.help_contact_edit);
        }
    }
}
