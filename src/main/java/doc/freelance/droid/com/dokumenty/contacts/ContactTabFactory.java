/*
 * Builds and caches the fragments of the contact tabs, one per title. create stores the titles and
 * a fresh, empty fragment array in static fields, so each call discards the fragments built by an
 * earlier factory; it must run before getTabFragment. A tab's fragment is built on first request.
 * The position is turned into a contact type with Contact.ContactType.fromOrdinal, and the
 * contacts of that type are queried from ContactRepository and handed to the fragment as
 * arguments.
 */
package doc.freelance.droid.com.dokumenty.contacts;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class ContactTabFactory {

    private static String[] titles;
    private static ContactTabFragment[] tabFragments;

    public static ContactTabFactory create(String[] titles, Context context) {
        ContactTabFactory.titles = titles;
        ContactTabFactory.tabFragments = new ContactTabFragment[titles.length];

        return new ContactTabFactory();
    }

    private ContactTabFactory() {
    }

    public ContactTabFragment getTabFragment(int position, Context context) {
        ContactTabFragment contactTabFragment;
        // A cached fragment is returned as it is, so its contact list is the one loaded when it
        // was built.
        if (tabFragments[position] != null) {
            contactTabFragment = tabFragments[position];
        } else {
            // The application context is passed so that, if this call creates the repository's
            // static database helper, the helper holds no screen's context.
            contactTabFragment = buildTabFragment(position, context.getApplicationContext());
            tabFragments[position] = contactTabFragment;
        }
        return contactTabFragment;
    }

    private ContactTabFragment buildTabFragment(int position, Context context) {
        List<Contact> contacts = loadContacts(Contact.ContactType.fromOrdinal(position), context);
        ContactTabFragment contactTabFragment = ContactTabFragment.newInstance();
        Bundle bundle = new Bundle();
        // The cast expects the repository to return an ArrayList; the contacts go into the bundle
        // as parcelables under "contact_list".
        ArrayList list = (ArrayList) contacts;
        bundle.putParcelableArrayList("contact_list", list);
        contactTabFragment.setArguments(bundle);
        return contactTabFragment;
    }

    private List<Contact> loadContacts(Contact.ContactType contactType, Context context) {

        return ContactRepository.getInstance(context).queryByType(contactType);
    }
}
