/*
 * Shows contacts as cards in a RecyclerView and supplies letter sections for fast scrolling. The
 * constructor sorts the given list in place, and rows, clicks and sections all read that same list
 * by position. Each card shows the name, an optional icon, and call, mail and Skype buttons for
 * the fields that are set. Tapping the card or any of those buttons opens the contact in
 * ContactsManager's viewer. getSections must run before getPositionForSection, because it builds
 * the section start list that method reads.
 */
package doc.freelance.droid.com.dokumenty.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import doc.freelance.droid.com.dokumenty.AppHelper;
import doc.freelance.droid.com.dokumenty.MainActivity;
import doc.freelance.droid.com.dokumenty.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactViewHolder>
        implements AdapterView.OnItemClickListener, SectionIndexer {

    private static final String TAG = ContactsAdapter.class.getSimpleName();
    /**
     * Sorted by Contact's natural order in the constructor; this is the caller's own list, not a
     * copy.
     */
    private List<Contact> contacts;
    private List<Contact> sortedContacts;
    /**
     * Index in contacts of the first contact of each section, parallel to the array getSections
     * returns; null until getSections runs.
     */
    private List<Integer> sectionStarts;
    /**
     * Taken from each inflated card and used by the view holders and bindView; it must be a
     * MainActivity, because bindView casts it.
     */
    private Context context;

    @Override
    public void onBindViewHolder(ContactViewHolder contactViewHolder, int i) {
        bindView(contactViewHolder, i);
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateCard(viewGroup, i);
    }

    class ContactViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView nameView;
        ImageButton callButton;
        ImageButton mailButton;
        ImageButton skypeButton;
        CircleImageView iconView;
        CardView cardView;
        /**
         * Card colours for night and day mode, read once per holder.
         */
        int backgroundNight;
        int backgroundDay;

        public ContactViewHolder(View v) {

            super(v);
            nameView = (TextView) v.findViewById(R.id.contact_cardview_name);
            // A tap anywhere on the card goes to onItemClick with the row's current adapter
            // position.
            v.setOnClickListener(this);

            callButton = (ImageButton) v.findViewById(R.id.contacts_image_button_call);
            mailButton = (ImageButton) v.findViewById(R.id.contacts_image_button_gmail);
            skypeButton = (ImageButton) v.findViewById(R.id.contacts_image_button_skype);
            iconView = (CircleImageView) v.findViewById(R.id.contacts_image_button_icon);

            cardView = (CardView) v.findViewById(R.id.contact_cardview_ll);

            backgroundNight = context.getResources().getColor(R.color.card_view_background);
            backgroundDay = context.getResources().getColor(R.color.white);
        }

        @Override
        public void onClick(View v) {

            // No AdapterView exists here, so parent is null; the view id fills the id argument,
            // which onItemClick does not use.
            ContactsAdapter.this.onItemClick(null, v, getAdapterPosition(), v.getId());
        }
    }

    public ContactsAdapter(List<Contact> contacts) {
        this.contacts = contacts;

        Collections.sort(contacts);
    }

    public ContactViewHolder inflateCard(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.contact_cardview, viewGroup, false);

        // Set before the holder is built, because the holder's constructor reads colours through
        // this context.
        context = v.getContext();

        ContactViewHolder result = new ContactViewHolder(v);
        return result;
    }

    public void bindView(ContactViewHolder contactViewHolder, int i) {
        /***
         * Called by Android to tell us that a particular field
         * on a particular card has become visible, and we should
         * fill it in as appropriate
         */
        Contact contact = contacts.get(i);
        String contactName = contact.getName();
        contactName = truncateName(contactName);
        contactViewHolder.nameView.setText(contactName);
        // The id stored in the name view's tag is how ContactClickListener finds this contact from
        // a button tap.
        contactViewHolder.nameView.setTag(contact.getId());

        // A button is made visible only when one of its fields is non-empty, and nothing here
        // hides it again. Because getItemViewType gives every position its own type, a holder is
        // only rebound to the same position. The phone, email and Skype getters must not return
        // null.
        if (!contact.getPhone1().isEmpty() || !contact.getPhone2().isEmpty()) {

            contactViewHolder.callButton.setVisibility(View.VISIBLE);
            contactViewHolder.callButton.setOnClickListener(new ContactClickListener());
        }
        if (!contact.getEmail1().isEmpty() || !contact.getEmail2().isEmpty()) {
            contactViewHolder.mailButton.setVisibility(View.VISIBLE);
            contactViewHolder.mailButton.setOnClickListener(new ContactClickListener());
        }
        if (!contact.getSkype().isEmpty()) {
            contactViewHolder.skypeButton.setVisibility(View.VISIBLE);
            contactViewHolder.skypeButton.setOnClickListener(new ContactClickListener());
        }

        String iconPath = contact.getIconPath();
        // The icon is set only if the path names an existing file that decodes as an image; it is
        // decoded at a requested size of 125 by 125.
        if (iconPath != null && !iconPath.isEmpty()) {
            File file = new File(iconPath);
            if (file.exists() && isImageFile(iconPath)) {
                Bitmap bitmap = AppHelper.decodeSampledBitmap(iconPath, 125, 125);
                contactViewHolder.iconView.setImageBitmap(bitmap);
            }
        }

        int bgColor;
        // The night flag is read from the activity on every bind, so a rebind picks up a change of
        // mode.
        if (((MainActivity) context).brightnessChanger.isNightMode()) {
            bgColor = contactViewHolder.backgroundNight;
        } else {
            bgColor = contactViewHolder.backgroundDay;
        }
        contactViewHolder.cardView.setBackgroundColor(bgColor);

    }

    /**
     * With inJustDecodeBounds set, only the image header is read and no pixels are allocated.
     * BitmapFactory sets the width or height to -1 when it cannot decode the file, which counts as
     * not an image.
     */
    private boolean isImageFile(String path) {

        boolean isImage;
        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth == -1 || options.outHeight == -1) {
                isImage = false;
            } else {
                isImage = true;
            }
        } catch (Exception e) {
            isImage = false;
            Log.e(TAG, "isImage: Exception while checking, path " + path + " is not image");
        }
        return isImage;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so RecyclerView reuses a
        // holder only for the same position and shares no holders between rows.
        return position;
    }

    @Override
    public int getItemCount() {

        return contacts.size();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // position indexes the sorted list, in the same order bindView used.
        Contact contact = contacts.get(position);
        ContactsManager.getInstance().openViewer(contact);
    }

    private class ContactClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Climbs two levels from the tapped button to the view that holds the name; this
            // depends on how the button is nested in contact_cardview.
            ViewGroup parent = (ViewGroup)v.getParent().getParent();
            View view = parent.findViewById(R.id.contact_cardview_name);
            Object tag = view.getTag();
            String idString = tag.toString();
            int id;
            try {
                id = Integer.parseInt(idString);
            } catch (NumberFormatException e) {
                Log.e(TAG, "Invalid ID format: " + idString);
                // A tag that is not a number gives -1. findPositionById then returns -1 unless
                // some contact has that id, and nothing opens.
                id = -1;
            }

            int positionById = findPositionById(id);
            if (positionById != -1) {
                Contact contact = contacts.get(positionById);
                ContactsManager.getInstance().openViewer(contact);
            }
        }
    }

    /**
     * Linear search by id; returns the index of the first match, or -1.
     */
    private int findPositionById(int id) {
        int result = -1;
        for (int i = 0; i < contacts.size(); i++) {
            Contact contact = contacts.get(i);
            if (contact.getId() == id) {
                result = i;
                break;
            }
        }
        return result;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position maps to section 0.
        return 0;
    }

    @Override
    public int getPositionForSection(int section) {
        int position = 0;
        try {
            // A section index past the end of the list gives position 0.
            position = sectionStarts.get(section);
        } catch (IndexOutOfBoundsException ex) {
            position = 0;
        }
        return position;
    }

    @Override
    public Object[] getSections() {

        // Walks the sorted list once and starts a new section at each upper-cased first letter not
        // seen before. For the names "anna", "Bob", "bart" the sections are A and B, starting at 0
        // and 1. Each name must have at least one character, or charAt throws.
        sortedContacts = contacts;
        List<String> sectionList = new ArrayList<>(26);
        sectionStarts = new ArrayList<>(26);
        int contactsSize = sortedContacts.size();
        for (int i = 0; i < contactsSize; i++) {
            Contact contact = sortedContacts.get(i);
            String name = contact.getName();
            char firstChar = name.charAt(0);
            String letter = String.valueOf(firstChar).toUpperCase();

            // If we do not yet have this marker
            if (!sectionList.contains(letter)) {
                sectionList.add(letter);
                sectionStarts.add(i);
            }
        }

        String[] sections = new String[0];
        sections = sectionList.toArray(sections);
        return sections;
    }

    private String truncateName(String contactName) {

        // Names over 30 characters keep their first 31 characters and gain "...", so a
        // 40-character name shows as 34 characters.
        if (contactName.length() > 30) {
            contactName = contactName.substring(0, 31) + "...";
        }
        return contactName;
    }
}
