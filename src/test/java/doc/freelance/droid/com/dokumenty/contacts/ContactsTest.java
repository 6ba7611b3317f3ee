/*
 * Exercises the contacts section of MainActivity end to end under Robolectric. Contacts are seeded
 * straight into the ContactRepository singleton, then reached through the drawer, the three-tab
 * ViewPager and its RecyclerView cards. The static ContactsManager.mode (LIST, ADD, VIEW, EDIT)
 * and MainActivity.contactsMode show which screen is active after each step. Each user step is
 * followed by settle() or idle(), so posted work and help overlays are done before the next
 * assertion. Confirmation dialogs are answered through answer(), and started intents are read from
 * the Robolectric shadow of the activity.
 */
package doc.freelance.droid.com.dokumenty.contacts;

import static doc.freelance.droid.com.dokumenty.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.SectionIndexer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import doc.freelance.droid.com.dokumenty.MainActivity;
import doc.freelance.droid.com.dokumenty.R;

/**
 * Contacts (ORMLite PhoneBook.db): the three tabs with their indexed lists, the add form and its
 * checks, the read-only viewer with its dial/mail/Skype icons, editing, deleting, sharing, the
 * contact photo, and Back through the contact screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * Five training centres and one other contact are stored, so the first tab shows a sorted list
     * and the third tab holds only Olga.
     */
    @Test
    public void listShowsEachTypeOnItsTabSortedWithAnIndexAndCardIconsOpenTheViewer() {
        MainActivity a = start();
        seed(a, "anna", Contact.ContactType.TRAINING_CENTER, "", "", "");
        seed(a, "Ben", Contact.ContactType.TRAINING_CENTER, "", "", "");
        seed(a, "Carl Maritime Training Centre Gdynia Ltd", Contact.ContactType.TRAINING_CENTER, "", "", "");
        seed(a, "Adam", Contact.ContactType.TRAINING_CENTER, "+48 1", "", "");
        seed(a, "Bea", Contact.ContactType.TRAINING_CENTER, "", "bea@x.pl", "");
        seed(a, "Olga", Contact.ContactType.OTHER, "", "", "");
        drawer(a, R.id.nav_contacts);
        TabLayout tabs = (TabLayout) a.findViewById(R.id.TabLayout);
        assertEquals("Training centre|Crewing agency|Other|", texts(tabs));

        ContactTabFragment page = page(a);
        // Upper-case names sort before "anna", and the long name is shortened with an ellipsis on
        // its card.
        assertEquals("Adam|Bea|Ben|Carl Maritime Training Centre G...|anna|", texts(page.recyclerView));
        SectionIndexer index = (SectionIndexer) page.recyclerView.getAdapter();
        // The lower-case name adds no section of its own, leaving only A, B and C.
        assertEquals(Arrays.asList("A", "B", "C"), Arrays.asList(index.getSections()));
        // Section 2 is C, and Carl is the fourth card, at position 3. A section past the end, such
        // as 5, falls back to position 0.
        assertEquals(3, index.getPositionForSection(2));
        assertEquals(0, index.getPositionForSection(5));

        View adam = page.recyclerView.getChildAt(0);
        // Adam has a phone number but no e-mail, so only his call icon shows; Bea, second in the
        // list, has an e-mail, so her mail icon shows.
        assertEquals(View.VISIBLE, adam.findViewById(R.id.contacts_image_button_call).getVisibility());
        assertEquals(View.GONE, adam.findViewById(R.id.contacts_image_button_gmail).getVisibility());
        assertEquals(View.VISIBLE, page.recyclerView.getChildAt(1).findViewById(R.id.contacts_image_button_gmail).getVisibility());
        // Earlier started intents are cleared, so the null check after the tap proves the card's
        // call icon itself starts nothing.
        shadowOf(a).clearNextStartedActivities();
        adam.findViewById(R.id.contacts_image_button_call).performClick();
        settle();
        assertNull(shadowOf(a).getNextStartedActivity());
        // Instead of dialling, the call icon on a card opens the viewer for that contact.
        assertEquals("Adam", field(a, R.id.contact_new_contact_name).getText().toString());

        a.onBackPressed();
        idle();
        tabs.getTabAt(2).select();
        idle();
        // The pager page is fetched again after the tab changes, since the earlier page object
        // belongs to the first tab.
        assertEquals("Olga|", texts(page(a).recyclerView));
    }

    @Test
    public void addChecksTheNameThenTheTypeAndSavesOntoThatTypesTab() {
        MainActivity a = start();
        drawer(a, R.id.nav_contacts);
        tap(a, R.id.contacts_fab);
        // The floating button opens the add form, where the remove action is hidden because there
        // is nothing stored to remove yet.
        assertEquals(ContactsManager.ContactMode.ADD, ContactsManager.mode);
        assertFalse(actionVisible(a, R.id.action_remove));

        // A name of only a space must fail the required-field check, just like an empty one.
        type(a, R.id.contact_new_contact_name, " ");
        toolbar(a, R.id.action_save_toolbar);
        assertEquals("Fill in the required field", toast());
        // A background on the name field marks the error; it is expected to be cleared once the
        // name passes.
        assertNotNull(field(a, R.id.contact_new_contact_name).getBackground());

        type(a, R.id.contact_new_contact_name, "Zeta Crew");
        toolbar(a, R.id.action_save_toolbar);
        assertEquals("Select a contact type", toast());
        assertNull(field(a, R.id.contact_new_contact_name).getBackground());

        tap(a, R.id.contact_new_training_course_button);
        // Both type buttons are tapped, and the later tap is expected to win: the contact lands on
        // the crewing agency tab and none on the training tab.
        tap(a, R.id.contact_new_crewing_center_button);
        type(a, R.id.contact_new_contact_city, "Gdynia");
        toolbar(a, R.id.action_save_toolbar);
        assertEquals("Contact saved", toast());
        assertEquals(ContactsManager.ContactMode.LIST, ContactsManager.mode);
        // After saving, the list opens on the tab of the saved type, here tab 1.
        assertEquals(1, ((TabLayout) a.findViewById(R.id.TabLayout)).getSelectedTabPosition());
        assertEquals("Zeta Crew|", texts(page(a).recyclerView));
        Contact stored = stored(a, Contact.ContactType.CREWING_AGENCY).get(0);
        assertEquals("Gdynia", stored.getAddress().getCity());
        assertTrue(stored(a, Contact.ContactType.TRAINING_CENTER).isEmpty());
    }

    @Test
    public void viewerIsReadOnlyAndItsIconsDialMailAndSkypeOrSayWhatIsMissing() {
        // The phone holds a '#', which must reach the dial intent unchanged.
        MainActivity a = startOnViewer("+48 58 123#4", "crew@zeta.pl", "zeta.crew");
        // In view mode the fields are disabled and only edit and share are offered, not save.
        assertFalse(field(a, R.id.contact_new_contact_name).isEnabled());
        assertTrue(a.findViewById(R.id.contact_new_crewing_center_button).isSelected());
        assertTrue(actionVisible(a, R.id.action_edit) && actionVisible(a, R.id.action_share));
        assertFalse(actionVisible(a, R.id.action_save_toolbar));

        tap(a, R.id.contacts_new_image_button_call_image);
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("+48 58 123#4", dial.getData().getSchemeSpecificPart());
        // The second phone, mail and Skype fields are empty in this contact, so their icons only
        // show a toast.
        tap(a, R.id.contacts_new_image_button_call2_image);
        assertEquals("No phone number entered", toast());
        tap(a, R.id.contacts_new_image_button_mail_image);
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:crew@zeta.pl", mail.getDataString());
        tap(a, R.id.contacts_new_image_button_mail2_image);
        assertEquals("No e-mail address entered", toast());
        tap(a, R.id.contacts_new_image_button_skype_image);
        assertEquals("skype:zeta.crew", shadowOf(a).getNextStartedActivity().getDataString());
        // From here on, Robolectric fails any started intent that no installed activity can
        // handle, which is how a missing Skype app is simulated.
        shadowOf(a.getApplication()).checkActivities(true);
        tap(a, R.id.contacts_new_image_button_skype_image);
        assertEquals("Skype is not installed", toast());

        a.onBackPressed();
        idle();
        // The fresh add form has no Skype name, so the same icon reports the missing name instead.
        tap(a, R.id.contacts_fab);
        tap(a, R.id.contacts_new_image_button_skype_image);
        assertEquals("No Skype name entered", toast());
    }

    @Test
    public void shareSendsTheContactAsText() {
        MainActivity a = startOnViewer("+48 1", "", "");
        toolbar(a, R.id.action_share);
        // The started activity is a chooser; the ACTION_SEND intent travels inside it as
        // EXTRA_INTENT.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Contact: Zeta Crew", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // Each line of the shared text ends with "\n," and the street comes from the address that
        // seed() stores.
        assertTrue(text, text.startsWith("Type: Crewing agency\n,Name: Zeta Crew\n,Street: Dokowa 1\n"));
        assertTrue(text, text.contains("\n,Phone 1: +48 1\n"));
    }

    @Test
    public void editAsksBeforeBackAndSavesOverTheStoredRow() {
        MainActivity a = startOnViewer("", "", "");
        toolbar(a, R.id.action_edit);
        assertEquals(ContactsManager.ContactMode.EDIT, ContactsManager.mode);
        assertEquals("Zeta Crew", field(a, R.id.contact_new_contact_name).getText().toString());
        type(a, R.id.contact_new_contact_name, "Omega Crew");

        a.onBackPressed();
        idle();
        // Back with unsaved edits asks first. In this dialog the positive button keeps editing,
        // while the negative one discards the edits and returns to the viewer.
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("Discard unsaved changes?"));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ContactsManager.ContactMode.EDIT, ContactsManager.mode);
        a.onBackPressed();
        idle();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(ContactsManager.ContactMode.VIEW, ContactsManager.mode);
        // After discarding, the viewer shows the stored name again, not the typed one.
        assertEquals("Zeta Crew", field(a, R.id.contact_new_contact_name).getText().toString());

        toolbar(a, R.id.action_edit);
        type(a, R.id.contact_new_contact_name, "Omega Crew");
        type(a, R.id.contact_new_contact_street, "Portowa 2");
        toolbar(a, R.id.action_save_toolbar);
        assertEquals("Contact saved", toast());
        assertEquals(ContactsManager.ContactMode.LIST, ContactsManager.mode);
        assertEquals("Omega Crew|", texts(page(a).recyclerView));
        List<Contact> rows = stored(a, Contact.ContactType.CREWING_AGENCY);
        // Saving an edit writes over the stored row, so the agency tab still holds exactly one
        // row.
        assertEquals(1, rows.size());
        assertEquals("Omega Crew", rows.get(0).getName());
        assertEquals("Portowa 2", rows.get(0).getAddress().getStreet());
    }

    @Test
    public void deleteFromTheViewerAndFromTheEditorAfterConfirming() {
        MainActivity a = start();
        seed(a, "Alpha", Contact.ContactType.OTHER, "", "", "");
        seed(a, "Beta", Contact.ContactType.OTHER, "", "", "");
        // Tab 2 is Other, and its first card is Alpha.
        openViewer(a, 2);
        toolbar(a, R.id.action_remove);
        // The positive answer cancels the removal, so both rows remain; only the negative answer
        // deletes.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, stored(a, Contact.ContactType.OTHER).size());
        toolbar(a, R.id.action_remove);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Contact deleted", toast());
        assertEquals(ContactsManager.ContactMode.LIST, ContactsManager.mode);
        assertEquals("Beta|", texts(page(a).recyclerView));

        page(a).recyclerView.getChildAt(0).performClick();
        settle();
        toolbar(a, R.id.action_edit);
        // Remove is also offered while editing and asks the same question.
        toolbar(a, R.id.action_remove);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Contact deleted", toast());
        assertEquals(ContactsManager.ContactMode.LIST, ContactsManager.mode);
        assertEquals("", texts(page(a).recyclerView));
        assertTrue(stored(a, Contact.ContactType.OTHER).isEmpty());
    }

    @Test
    public void anEditorMadeWithoutAContactLetsTheSystemSaveItsState() {
        MainActivity a = start();
        drawer(a, R.id.nav_contacts);
        a.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, ContactEditFragment.newInstance(), "contact_edit").commitNow();
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        assertFalse(state.isEmpty());
    }

    @Test
    public void savingOrDeletingARowThatIsGoneReportsTheProblem() {
        MainActivity a = startOnViewer("", "", "");
        toolbar(a, R.id.action_edit);
        // The stored row is deleted behind the open editor, so the later save and delete have no
        // row to work on.
        ContactRepository.getInstance(a).deleteContact(stored(a, Contact.ContactType.CREWING_AGENCY).get(0));
        toolbar(a, R.id.action_save_toolbar);
        assertEquals("Could not save the contact", toast());
        // A failed save or delete shows an error toast and leaves the editor open in EDIT mode.
        assertEquals(ContactsManager.ContactMode.EDIT, ContactsManager.mode);
        toolbar(a, R.id.action_remove);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Could not delete the contact", toast());
        assertEquals(ContactsManager.ContactMode.EDIT, ContactsManager.mode);
    }

    @Test
    public void photoThumbnailIsStoredWithTheContactAndItsDeleteButtonRemovesTheFile() throws Exception {
        MainActivity a = start();
        // Camera permission is granted up front, so tapping the photo button goes straight to the
        // capture intent.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        drawer(a, R.id.nav_appraisals);
        drawer(a, R.id.nav_contacts);
        tap(a, R.id.contacts_fab);
        type(a, R.id.contact_new_contact_name, "Zeta Crew");
        tap(a, R.id.contact_new_other_button);
        ContactDetails form = (ContactDetails) a.getSupportFragmentManager().findFragmentByTag("contacts_add");

        tap(a, R.id.contact_photo_plus);
        Intent take = shadowOf(a).getNextStartedActivity();
        // The capture intent carries the number of the window that asked for it, here 17; the
        // result intents below copy it back through new Intent(take).
        assertEquals(17, take.getIntExtra("displayed_window", -1));
        File first = photo(a, "icon_1.jpg");
        // Request code 69 returns a taken photo; the path travels in the latestPhotoPath extra.
        a.onActivityResult(69, Activity.RESULT_OK, new Intent(take).putExtra("latestPhotoPath", first.getPath()));
        assertEquals(View.VISIBLE, form.contactPhotoThumbContainer.getVisibility());
        // A thumbnail holds two children: the image and, at index 1, a delete button that removes
        // the file and empties the row.
        assertEquals(2, form.contactPhotoThumbContainer.getChildCount());
        form.contactPhotoThumbContainer.getChildAt(1).performClick();
        assertFalse(first.exists());
        assertEquals(0, form.contactPhotoThumbContainer.getChildCount());
        assertEquals(View.GONE, form.photoThumbRow.getVisibility());

        tap(a, R.id.contact_file_plus);
        File second = photo(a, "icon_2.jpg");
        Intent pick = shadowOf(a).getNextStartedActivity();
        // Request code 29 returns a chosen file in the same extra. Saving stores its path as the
        // contact's icon.
        a.onActivityResult(29, Activity.RESULT_OK, new Intent(pick).putExtra("latestPhotoPath", second.getPath()));
        toolbar(a, R.id.action_save_toolbar);
        assertEquals(second.getPath(), stored(a, Contact.ContactType.OTHER).get(0).getIconPath());

        page(a).recyclerView.getChildAt(0).performClick();
        settle();
        ContactDetails viewer = (ContactDetails) a.getSupportFragmentManager().findFragmentByTag("contacts_view");
        assertEquals(1, viewer.contactPhotoThumbContainer.getChildCount());
        // The viewer tags its thumbnail with the stored path and has no delete button, so only one
        // child is present.
        assertEquals(second.getPath(), viewer.contactPhotoThumbContainer.getChildAt(0).getTag());
        viewer.contactPhotoThumbContainer.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.contact_expanded_image).getVisibility());
    }

    @Test
    public void photoTakenWhileTheProcessWasKilledGoesToANewContact() throws Exception {
        MainActivity a = start();
        File icon = photo(a, "icon_1.jpg");
        // A cancelled result that still carries a photo path and window 17 stands for a photo
        // whose taker was killed. The app is expected to open a new add form holding that photo.
        a.onActivityResult(69, Activity.RESULT_CANCELED, new Intent()
                .putExtra("latestPhotoPath", icon.getPath()).putExtra("displayed_window", 17));
        settle();
        assertEquals(ContactsManager.ContactMode.ADD, ContactsManager.mode);
        type(a, R.id.contact_new_contact_name, "Zeta Crew");
        tap(a, R.id.contact_new_other_button);
        toolbar(a, R.id.action_save_toolbar);
        assertEquals(icon.getPath(), stored(a, Contact.ContactType.OTHER).get(0).getIconPath());
    }

    @Test
    public void backStepsFromTheFormsToTheListAndTheDrawerLeavesAnEditOnlyAfterAsking() {
        MainActivity a = start();
        seed(a, "Zeta Crew", Contact.ContactType.OTHER, "", "", "");
        drawer(a, R.id.nav_contacts);
        tap(a, R.id.contacts_fab);
        // Back from the add form returns to the list and removes the form's fragment.
        a.onBackPressed();
        idle();
        assertEquals(ContactsManager.ContactMode.LIST, ContactsManager.mode);
        assertEquals(View.VISIBLE, a.findViewById(R.id.TabLayout).getVisibility());
        assertNull(a.getSupportFragmentManager().findFragmentByTag("contacts_add"));

        openViewer(a, 2);
        a.onBackPressed();
        idle();
        assertEquals(ContactsManager.ContactMode.LIST, ContactsManager.mode);
        // Back from the viewer returns to the tab it was opened from, here tab 2.
        assertEquals(2, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());

        openViewer(a, 2);
        toolbar(a, R.id.action_edit);
        drawer(a, R.id.nav_notes);
        // Choosing another drawer item while editing first asks; contacts mode stays on until the
        // dialog is answered.
        assertTrue(MainActivity.contactsMode);
        // The negative answer leaves the edit: contacts mode ends, the notes window 11 opens and
        // no contact fragments remain.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(MainActivity.contactsMode);
        assertEquals(11, window(a));
        assertEquals(View.GONE, a.findViewById(R.id.TabLayout).getVisibility());
        assertTrue(a.getSupportFragmentManager().getFragments().isEmpty());
    }

    private static void seed(MainActivity a, String name, Contact.ContactType type, String phone, String mail, String skype) {
        // Fails at once if the repository refuses the insert, so later list checks never run on
        // missing data. Every seeded contact gets the same address.
        assertTrue(ContactRepository.getInstance(a).insertContact(new Contact(name,
                new ContactAddress("Dokowa 1", "Poland", "Gdynia"), type, "", phone, "", mail, "", skype, "", "")));
    }

    /** Starts the app with one stored crewing agency and opens it in the viewer. */
    private static MainActivity startOnViewer(String phone, String mail, String skype) {
        MainActivity a = start();
        seed(a, "Zeta Crew", Contact.ContactType.CREWING_AGENCY, phone, mail, skype);
        // Tab 1 is the crewing agency tab, where the seeded contact is the only card.
        openViewer(a, 1);
        return a;
    }

    private static List<Contact> stored(MainActivity a, Contact.ContactType type) {
        return ContactRepository.getInstance(a).queryByType(type);
    }

    /** Opens contacts, goes to the tab and taps its first card. */
    private static void openViewer(MainActivity a, int tab) {
        // The drawer is only used when contacts are not already showing, so a pager already in
        // place is kept.
        if (!MainActivity.contactsMode) {
            drawer(a, R.id.nav_contacts);
        }
        ((TabLayout) a.findViewById(R.id.TabLayout)).getTabAt(tab).select();
        idle();
        page(a).recyclerView.getChildAt(0).performClick();
        settle();
        assertEquals(ContactsManager.ContactMode.VIEW, ContactsManager.mode);
    }

    /** The tab page the pager shows. */
    private static ContactTabFragment page(MainActivity a) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
        // Asks the adapter for the fragment at the current position; its recyclerView is what the
        // tests read.
        return (ContactTabFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    private static EditText field(MainActivity a, int id) {
        return (EditText) a.findViewById(id);
    }

    private static void type(MainActivity a, int id, String text) {
        // setText changes the field directly, without key events or focus.
        field(a, id).setText(text);
    }

    private static void tap(MainActivity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    private static void settle() {
        // Lets 2000 ms of queued work run, then closes any help overlay that the screen may have
        // shown.
        idleFor(2000);
        closeHelp();
    }

    private static void answer(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
        settle();
    }

    private static File photo(MainActivity a, String name) throws Exception {
        File file = new File(a.getExternalFilesDir(null), name);
        FileOutputStream out = new FileOutputStream(file);
        // Three bytes are written, so the file exists and is not empty; the contents are never
        // read by the test.
        out.write(new byte[]{1, 2, 3});
        out.close();
        return file;
    }
}
