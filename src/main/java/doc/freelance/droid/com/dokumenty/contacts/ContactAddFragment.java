/*
 * Add-contact screen built on the shared contact detail form. On creation it puts the contacts
 * manager into add mode, asks the activity to rebuild its options menu, and schedules the
 * add-contact help image. The photo thumbnail area is hidden, and saving builds a contact from the
 * form and inserts it through the repository.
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

public class ContactAddFragment extends ContactDetails{

    public static ContactAddFragment newInstance() {
        ContactAddFragment fragment = new ContactAddFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContactsManager.getInstance().setModeAdd();
        getActivity().invalidateOptionsMenu();
        showHelp();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        contactPhotoThumbContainer.setVisibility(View.GONE);
        return view;
    }

    protected void showHelp()  {
        MainActivity activity = ((MainActivity)getActivity());
        // Does nothing when the fragment is detached or the activity has no ad controller.
        if(activity != null && activity.adController != null) {
            activity.adController.scheduleDisplay(R.drawable.help_contact_add);
        }
    }

    /**
     * Only the name field is passed to buildContact. If buildContact returns null, nothing is
     * inserted and false is returned; otherwise the repository's insert result is returned.
     */
    public boolean saveContact() {
        boolean result = false;
        List<EditText> fieldsToSave = new ArrayList<>();
        fieldsToSave.add(name);
        Contact contact = buildContact(fieldsToSave);
        if(contact == null) {
            return result;
        }
        return ContactRepository.getInstance(getActivity()).insertContact(contact);
    }

}
