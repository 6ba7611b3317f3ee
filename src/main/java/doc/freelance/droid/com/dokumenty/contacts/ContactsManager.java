/*
 * Coordinates the contact screens of MainActivity through one shared instance and a static mode.
 * openViewer, openEditor and openAddForm replace the fragment container and push onto the back
 * stack under the tags "contacts_view", "contact_edit" and "contacts_add". saveEdits,
 * deleteCurrentContact, shareContact and addPhoto look up those tags according to the mode and act
 * on the visible form. refreshView then pops back-stack entries for the mode and moves the mode
 * on, ending in LIST by leaving the contacts section. setActivity must be called first, because
 * several methods use the activity without a check.
 */
package doc.freelance.droid.com.dokumenty.contacts;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import doc.freelance.droid.com.dokumenty.MainActivity;
import doc.freelance.droid.com.dokumenty.R;

public class ContactsManager {

    private static final String TAG = ContactsManager.class.getSimpleName();
    private MainActivity activity;
    private ContactsMainFragment mainFragment;
    /**
     * Ordinal of the contact type last viewed, edited or successfully added; -1 until one of these
     * happens.
     */
    public static int lastContactType = -1;
    /**
     * Static, so every reader shares one mode; the form fragments set it, and refreshView moves it
     * on.
     */
    public static ContactMode mode = ContactMode.LIST;
    public static ContactsManager instance = new ContactsManager();
    /**
     * A message a form sets before a failed save or delete. It is shown once in place of the
     * default failure text, then cleared.
     */
    private String errorMessage = "";
    /**
     * Id of the contact last opened in the editor; -1 until then.
     */
    public static int editedContactId = -1;
    private int helpIconRes = R.drawable.help_contact_list;

    private ContactsManager() {
    }

    public static ContactsManager getInstance() {
        return instance;
    }

    public void setActivity(MainActivity activity) {

        this.activity = activity;
    }

    public void setMainFragment(ContactsMainFragment mainFragment) {

        this.mainFragment = mainFragment;
    }

    /**
     * Pops back-stack entries for the current mode and sets the mode that follows.
     */
    public void refreshView() {
        FragmentManager supportFragmentManager = activity.getSupportFragmentManager();

        switch (mode) {
            case ADD:
            case VIEW:
                // Leaving a form or the viewer returns to the tab list, so the tabs are shown
                // again.
                supportFragmentManager.popBackStackImmediate();
                activity.invalidateOptionsMenu();
                TabLayout tabLayout = (TabLayout) activity.findViewById(R.id.TabLayout);
                tabLayout.setVisibility(View.VISIBLE);
                setModeList();
                break;
            case EDIT:
                // Closing the editor uncovers the viewer beneath it.
                supportFragmentManager.popBackStackImmediate();
                activity.invalidateOptionsMenu();
                setModeView();
                break;
            case EDIT_REMOVED:
            case EDIT_SAVED:
                // After a save or a removal the editor is popped, and also the entry below it when
                // more than one remains. Mode is then set to VIEW, so the recursive call runs the
                // VIEW branch once: it pops again, shows the tabs and ends in LIST without
                // recursing further.
                supportFragmentManager.popBackStackImmediate();
                if (supportFragmentManager.getBackStackEntryCount() > 1) {
                    supportFragmentManager.popBackStackImmediate();
                }
                activity.invalidateOptionsMenu();
                setModeView();
                refreshView();
                break;
            case LIST:
                // From the list, the list fragment is removed and the activity leaves contacts
                // mode, hiding the tabs and navigating home.
                FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
                Fragment listFragment = supportFragmentManager.findFragmentByTag("contact_list");
                fragmentTransaction.remove(listFragment);
                fragmentTransaction.commit();
                activity.contactsMode = false;
                tabLayout = (TabLayout) activity.findViewById(R.id.TabLayout);
                tabLayout.setVisibility(View.GONE);
                activity.navigateTo(R.id.nav_home);
                activity.contentFlipper.setVisibility(View.VISIBLE);
                activity.invalidateOptionsMenu();
                break;
        }
    }

    public void saveEdits() {

        boolean success = false;

        // Only ADD and EDIT have a form to save; in any other mode success stays false and the
        // failure toast is shown.
        if (mode == ContactMode.ADD) {

            ContactDetails details = findDetails("contacts_add", ContactAddFragment.class);
            if (details != null) {
                ContactAddFragment addFragment;
                addFragment = (ContactAddFragment) details;
                success = addFragment.saveContact();
                if (success) {
                    // Remembers the type chosen for the new contact.
                    lastContactType = addFragment.getSelectedType().ordinal();
                }
            }
        } else if (mode == ContactMode.EDIT) {

            ContactDetails details = findDetails("contact_edit", ContactEditFragment.class);
            if (details != null) {
                success = ((ContactEditFragment) details).saveContact();
                if (success) {
                    // EDIT_SAVED makes refreshView close the editor and the viewer beneath it and
                    // return to the list.
                    mode = ContactMode.EDIT_SAVED;
                }
            }
        }

        if (success) {
            Toast.makeText(activity, R.string.contact_save_ok, Toast.LENGTH_LONG).show();
            hideKeyboard();
            if (mainFragment != null) {
                // The tab pages are reloaded before navigating, so the list shows the saved
                // contact.
                mainFragment.refreshPages();
            }
            refreshView();
        } else {
            if (!errorMessage.isEmpty()) {
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                errorMessage = "";
            } else {
                Toast.makeText(activity, R.string.contacts_new_contact_saving_problem, Toast.LENGTH_LONG).show();
            }
        }
    }

    public void openEditor() {

        Fragment viewer = activity.getSupportFragmentManager().findFragmentByTag("contacts_view");

        // The editor opens only over a visible viewer. The viewer's contact goes to the editor
        // under the same "contact_view" key that ContactEditFragment reads.
        if (viewer != null && viewer instanceof ContactViewer && viewer.isVisible()) {
            Contact contact = ((ContactViewer) viewer).getContact();
            lastContactType = contact.getContactType();
            editedContactId = contact.getId();
            ContactEditFragment editFragment = ContactEditFragment.newInstance();
            Bundle args = new Bundle();
            args.putParcelable("contact_view", contact);
            editFragment.setArguments(args);

            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, editFragment, "contact_edit")
                    .addToBackStack(null)
                    .commit();

        } else {
            Log.e(TAG, "Error displaying edit window. ViewFragment not found");
        }
    }

    public void showDeleteDialog() {
        if(activity!=null) {
            // The yes label sits on the negative button, which runs the delete; the no label sits
            // on the positive button, whose null listener only dismisses the dialog.
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.dialog_title))
                    .setMessage(activity.getString(R.string.dialog_message))
                    .setNegativeButton(Html.fromHtml("<font color='#00cc00'>" + activity.getString(R.string.dialog_yes) + "</font>"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            ContactsManager.this.deleteCurrentContact();
                        }
                    })
                    .setPositiveButton(Html.fromHtml("<font color='#ff0000'>" + activity.getString(R.string.dialog_no) + "</font>"), null)
                    .show();

            // Button colours are set after show(), because the dialog's buttons exist only once it
            // is shown.
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(activity.getResources().getColor(R.color.colorPrimary));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * Deletes the viewed contact in VIEW mode and the edited one in EDIT mode.
     */
    public void deleteCurrentContact() {
        ContactDetails details;
        boolean success = false;
        // VIEW deletes through the viewer. EDIT deletes through the editor and switches to
        // EDIT_REMOVED, so refreshView also closes the viewer of the deleted contact.
        if (mode == ContactMode.VIEW) {

            details = findDetails("contacts_view", ContactViewer.class);
            success = details != null ? ((ContactViewer) details).deleteContact() : false;
        } else if (mode == ContactMode.EDIT) {

            details = findDetails("contact_edit", ContactEditFragment.class);
            if (details != null) {
                success = ((ContactEditFragment) details).deleteContact();
                if (success) {
                    mode = ContactMode.EDIT_REMOVED;
                }
            }
        }

        if (success) {
            Toast.makeText(activity, R.string.contact_remove_ok, Toast.LENGTH_LONG).show();
            hideKeyboard();
            refreshView();
        } else {
            if (!errorMessage.isEmpty()) {
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                errorMessage = "";
            } else {
                Toast.makeText(activity, R.string.contacts_new_contact_remove_problem, Toast.LENGTH_LONG).show();
            }
        }
    }

    public void shareContact() {

        // Works only while the viewer is visible; otherwise nothing happens.
        ContactDetails details = findDetails("contacts_view", ContactViewer.class);
        if (details != null) {

            ContactTabFragment.shareContact(((ContactViewer) details).getContact(), activity);
        }
    }

    public void setErrorMessage(String errorMessage) {
        // Read by the next failed saveEdits or deleteCurrentContact.
        this.errorMessage = errorMessage;
    }

    public void setModeAdd() {
        this.mode = ContactMode.ADD;
    }

    public void setModeList() {
        this.mode = ContactMode.LIST;
    }

    public void setModeView() {
        this.mode = ContactMode.VIEW;
    }

    public void setModeEdit() {
        this.mode = ContactMode.EDIT;
    }

    public void openViewer(Contact contact) {
        // Does nothing until an activity is set; otherwise it records the contact's type and shows
        // the viewer for it.
        if (activity != null) {
            lastContactType = contact.getContactType();
            ContactViewer contactViewer = ContactViewer.newInstance();
            Bundle args = new Bundle();
            args.putParcelable("contact_view", contact);

            contactViewer.setArguments(args);
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, contactViewer, "contacts_view")
                    .addToBackStack(null)
                    .commit();
        }
    }

    public void openAddForm() {

        if (activity != null) {
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, ContactAddFragment.newInstance(), "contacts_add")
                    .addToBackStack(null)
                    .commit();
        }
    }

    private void hideKeyboard(){

        // Check if no view has focus:
        View view = activity.getCurrentFocus();
        // The keyboard is hidden through the window token of the focused view; with no focused
        // view nothing is done.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Returns null unless a fragment with this tag exists, is an instance of clazz and passes the
     * isVisible() check.
     */
    private ContactDetails findDetails(String tag, Class clazz) {
        Fragment details;
        details = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (details != null && clazz.isInstance(details) && details.isVisible()) {
            return (ContactDetails) details;
        }
        return null;
    }

    public void addPhoto(String photoPath) {

        // Adds the thumbnail to the visible add or edit form; in any other mode, or when no such
        // form is visible, the photo is dropped.
        ContactDetails currentDetails = currentDetails();
        if (currentDetails != null) {

            currentDetails.addPhotoThumb(photoPath);
        }
    }

    /**
     * Only ADD and EDIT modes map to a form; every other mode returns null.
     */
    private ContactDetails currentDetails() {
        ContactDetails currentDetails = null;
        if (ContactsManager.mode == ContactMode.ADD) {
            currentDetails = findDetails("contacts_add", ContactAddFragment.class);
            if (currentDetails != null) {
                currentDetails = (ContactAddFragment) currentDetails;
            } else {
                return null;
            }
        } else if (ContactsManager.mode == ContactMode.EDIT) {

            currentDetails = findDetails("contact_edit", ContactEditFragment.class);
            if (currentDetails != null) {
                currentDetails = (ContactEditFragment) currentDetails;
            } else {
                return null;
            }
        }
        return currentDetails;
    }

    public void restoreAfterPhoto(MainActivity activity, String photoPath) {

        ContactDetails currentDetails = currentDetails();
        if (currentDetails == null) {
            // No form survived the photo (a new process): the photo goes to a new contact.
            openAddForm();
            // Runs the add transaction at once, so the add fragment is in place before addPhoto
            // looks it up by tag.
            activity.getSupportFragmentManager().executePendingTransactions();
            addPhoto(photoPath);
            return;
        }
        // Puts the surviving form back in the container; commitAllowingStateLoss avoids the
        // exception that commit throws once the activity's state has been saved.
        activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, currentDetails)
                .addToBackStack(null)
                .commitAllowingStateLoss();

        addPhoto(photoPath);
    }

    public int getModeIcon() {
        // EDIT_SAVED, EDIT_REMOVED and LIST fall back to the list help image.
        int helpIcon = R.drawable.help_contact_list;
        switch (mode) {
            case ADD:
                helpIcon = R.drawable.help_contact_add;
                break;
            case VIEW:
                helpIcon = R.drawable.help_contact_view;
                break;
            case EDIT:
                helpIcon = R.drawable.help_contact_edit;
                break;
        }
        return helpIcon;
    }

    /**
     * EDIT_SAVED and EDIT_REMOVED last only from a save or removal until the refreshView that
     * follows, which turns them into VIEW and then LIST.
     */
    public enum ContactMode {
        ADD,
        VIEW,
        EDIT,
        EDIT_SAVED,
        EDIT_REMOVED,
        LIST
    }

}
