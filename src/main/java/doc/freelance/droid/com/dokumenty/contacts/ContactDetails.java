/*
 * ContactDetails is the shared base of the contact form screens. It inflates the form, binds its
 * views through ButterKnife and keeps the chosen contact type in the selected flag of three
 * buttons. showContact fills the form from a Contact, and buildContact validates the input and
 * assembles a new Contact from it, reporting failures through the ContactsManager singleton's
 * error message. A single photo thumbnail carries its file path in its view tag, which
 * buildContact reads back as the icon path. The delete button next to the thumbnail removes that
 * file. Small action buttons start email, dialer and Skype intents with the text of the matching
 * field.
 */
package doc.freelance.droid.com.dokumenty.contacts;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.squareup.picasso.Picasso;

import doc.freelance.droid.com.dokumenty.MainActivity;
import doc.freelance.droid.com.dokumenty.R;
import doc.freelance.droid.com.dokumenty.TouchImageView;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Base fragment for the contact form. Subclasses pick their help image through showHelp.
 */
public abstract class ContactDetails extends Fragment {

    /**
     * Set in onCreateView and released in onDestroyView.
     */
    protected Unbinder unbinder;
    /**
     * Index order matters: positions 0, 1 and 2 match the ContactType ordinals that
     * getSelectedType and showContact rely on.
     */
    List<Button> typeButtons;
    /**
     * Holds at most one photo at child 0, whose tag is its file path, plus that photo's delete
     * button.
     */
    @BindView(R.id.contact_photo_tumb_container)
    RelativeLayout contactPhotoThumbContainer;
    @BindView(R.id.contact_new_contact_name)
    public EditText name;
    @BindView(R.id.contact_new_contact_country)
    public EditText country;
    @BindView(R.id.contact_new_contact_city)
    public EditText city;
    @BindView(R.id.contact_new_contact_street)
    public EditText street;
    @BindView(R.id.contact_new_contact_phone1)
    public EditText phone1;
    @BindView(R.id.contact_new_contact_phone2)
    public EditText phone2;
    @BindView(R.id.contact_new_contact_email1)
    public EditText email1;
    @BindView(R.id.contact_new_contact_email2)
    public EditText email2;
    @BindView(R.id.contact_new_contact_skype)
    public EditText skype;
    @BindView(R.id.contact_new_contact_website)
    public EditText website;
    @BindView(R.id.contact_new_contact_comment)
    public EditText comment;
    @BindView(R.id.contact_new_training_course_button)
    public Button trainingCourseButton;
    @BindView(R.id.contact_new_crewing_center_button)
    public Button crewingCenterButton;
    @BindView(R.id.contact_new_other_button)
    public Button otherButton;
    @BindView(R.id.contact_photo_buttons_row)
    TableRow contactPhotoButtonsRow;
    @BindView(R.id.contact_photo_tumb_row)
    TableRow photoThumbRow;
    @BindView(R.id.contacts_default_image_icon)
    ImageView defaultIconImage;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Binding has to come before typeButtons is built, because the button fields are null
        // until ButterKnife fills them.
        View view = inflater.inflate(R.layout.new_contact, container, false);
        unbinder = ButterKnife.bind(this, view);
        typeButtons = Arrays.asList(trainingCourseButton, crewingCenterButton, otherButton);
        // Hides the activity's tab bar while the form is shown.
        getActivity().findViewById(R.id.TabLayout).setVisibility(View.GONE);
        // getActivity() must return a MainActivity, otherwise this cast throws.
        MainActivity a = (MainActivity) getActivity();
        if (a.brightnessChanger.isNightMode())
            view.findViewById(R.id.contact_main_scrollview).setBackgroundColor(getActivity().getResources().getColor(R.color.backgroundnight));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the bound view references once the view is gone; the fields must not be used after
        // this point.
        unbinder.unbind();
    }

    @OnClick(R.id.contact_new_training_course_button)
    public void trainingCoursePressed() {
        selectTypeButton(trainingCourseButton);
    }

    @OnClick(R.id.contact_new_crewing_center_button)
    public void crewingCenterPressed() {
        selectTypeButton(crewingCenterButton);
    }

    @OnClick(R.id.contact_new_other_button)
    public void otherPressed() {
        selectTypeButton(otherButton);
    }

    @OnClick(R.id.contacts_new_image_button_mail_image)
    public void sendEmail1() {
        startEmail(email1);
    }

    @OnClick(R.id.contacts_new_image_button_mail2_image)
    public void sendEmail2() {
        startEmail(email2);
    }

    @OnClick(R.id.contacts_new_image_button_call_image)
    public void dialPhone1() {
        startDial(phone1);
    }

    @OnClick(R.id.contacts_new_image_button_call2_image)
    public void dialPhone2() {
        startDial(phone2);
    }

    @OnClick(R.id.contacts_new_image_button_skype_image)
    public void skype() {
        startSkype(skype);
    }

    /**
     * Marks the given button selected and all others unselected, swapping their backgrounds so at
     * most one looks chosen. The check uses equals on the button objects; a null button or an
     * unbound list changes nothing.
     */
    private void selectTypeButton(Button button) {
        if (typeButtons != null && button != null) {
            for (Button b : typeButtons) {
                if (b.equals(button)) {
                    b.setSelected(true);
                    b.setBackground(getActivity().getResources().getDrawable(R.drawable.contact_button_style_selected));
                } else {
                    b.setSelected(false);
                    b.setBackground(getActivity().getResources().getDrawable(R.drawable.contact_button_style));
                }
            }
        }
    }

    /**
     * Returns null when the first compulsory field is blank or no type is chosen, with the reason
     * already stored in ContactsManager. Because && short-circuits, a blank field stops the check
     * there and only the field error is set, not the type error.
     */
    protected Contact buildContact(List<EditText> compulsoryFields) {
        Contact contact = null;
        ContactAddress a = new ContactAddress(street.getText().toString(),
                country.getText().toString(),
                city.getText().toString());
        Contact.ContactType selectedType = getSelectedType();

        if (!validateFields(compulsoryFields) && !isTypeMissing(selectedType)) {
            // An empty path means no photo; showContact treats an empty icon path the same way.
            String iconPath = "";
            if (contactPhotoThumbContainer.getChildCount() > 0) {
                View thumb = contactPhotoThumbContainer.getChildAt(0);
                // The tag is the file path that addPhotoThumb stored on the photo view.
                if (thumb != null && thumb.getTag() != null && thumb.getTag() instanceof String) {
                    iconPath = (String) thumb.getTag();
                }
            }
            contact = new Contact(name.getText().toString(),
                    a,
                    selectedType,
                    comment.getText().toString(),
                    phone1.getText().toString(),
                    phone2.getText().toString(),
                    email1.getText().toString(),
                    email2.getText().toString(),
                    skype.getText().toString(),
                    website.getText().toString(),
                    iconPath
            );
        }
        return contact;
    }

    /**
     * The first selected button wins and its index picks the type; the result is null when no
     * button is selected.
     */
    public Contact.ContactType getSelectedType() {
        Contact.ContactType selectedType = null;
        for (int i = 0; i < typeButtons.size(); i++) {
            if (typeButtons.get(i).isSelected()) {
                switch (i) {
                    case 0:
                        selectedType = Contact.ContactType.TRAINING_CENTER;
                        break;
                    case 1:
                        selectedType = Contact.ContactType.CREWING_AGENCY;
                        break;
                    case 2:
                        selectedType = Contact.ContactType.OTHER;
                        break;
                }
                break;
            }
        }
        return selectedType;
    }

    // Only the first compulsory field is checked.
    protected boolean validateFields(List<EditText> compulsoryFields) {
        // Returns true when the field is invalid. An empty text or a single space counts as blank,
        // while two spaces pass. A blank field is outlined red, scrolled into focus through its
        // parent and given the create error message; a filled one has its background cleared. An
        // empty list returns false.
        boolean notValid = false;
        Iterator<EditText> iterator = compulsoryFields.iterator();
        if (iterator.hasNext()) {
            EditText e = iterator.next();
            if (e.getText().toString().equals(" ") || e.getText().toString().isEmpty()) {
                e.setBackground(getResources().getDrawable(R.drawable.red_rectangle));
                e.getParent().requestChildFocus(e, e);
                ContactsManager.getInstance().setErrorMessage(getResources().getString(R.string.book_dialog_create_nok));
                notValid = true;
            } else {
                e.setBackground(null);
            }
        }
        return notValid;
    }

    /**
     * Returns true and stores the type error message when no type was selected.
     */
    protected boolean isTypeMissing(Contact.ContactType selectedType) {
        boolean missingType = false;
        if (selectedType == null) {
            ContactsManager.getInstance().setErrorMessage(getResources().getString(R.string.contact_type_error));
            missingType = true;
        }
        return missingType;
    }

    /**
     * Decodes the full image from the file path in the tapped view's tag and zooms it into the
     * expanded TouchImageView, which is looked up from the root view.
     */
    View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            View rootView = view.getRootView();
            TouchImageView expandedImage = (TouchImageView) rootView.findViewById(R.id.contact_expanded_image);
            Bitmap bitmap = BitmapFactory.decodeFile((String) view.getTag());
            expandedImage.zoomFromThumb((ImageView) view, expandedImage, bitmap);
        }
    };

    /**
     * Only valid after onCreateView, because the fields and typeButtons exist only then. A null
     * address leaves the address fields as they are, and the photo is shown only if its file still
     * exists.
     */
    public void showContact(Contact contact) {
        if (contact != null) {
            name.setText(contact.getName());
            phone1.setText(contact.getPhone1());
            phone2.setText(contact.getPhone2());
            email1.setText(contact.getEmail1());
            email2.setText(contact.getEmail2());
            skype.setText(contact.getSkype());
            website.setText(contact.getWebsite());
            comment.setText(contact.getComment());
            ContactAddress a = contact.getAddress();
            if (a != null) {
                street.setText(a.getStreet());
                city.setText(a.getCity());
                country.setText(a.getCountry());
            }

            // fromOrdinal turns unknown ints into OTHER, so one of the three branches below always
            // runs.
            Contact.ContactType type = Contact.ContactType.fromOrdinal(contact.getContactType());

            if (type == Contact.ContactType.TRAINING_CENTER) {
                selectTypeButton(typeButtons.get(0));
            } else if (type == Contact.ContactType.CREWING_AGENCY) {
                selectTypeButton(typeButtons.get(1));
            } else if (type == Contact.ContactType.OTHER) {
                selectTypeButton(typeButtons.get(2));
            }
            if (contact.getIconPath() != null && !contact.getIconPath().isEmpty()) {
                File f = new File(contact.getIconPath());
                if (f.exists()) {
                    addPhotoThumb(contact.getIconPath());
                }
            }
        }
    }

    /**
     * Replaces whatever thumbnail is shown with the image at iconPath; a null or missing file does
     * nothing. The delete button is added only outside VIEW mode, so viewed contacts show the
     * photo alone.
     */
    public void addPhotoThumb(String iconPath) {
        if (iconPath != null) {
            File iconFile = new File(iconPath);
            if (iconFile.exists()) {
                photoThumbRow.setVisibility(View.VISIBLE);
                contactPhotoThumbContainer.setVisibility(View.VISIBLE);
                ImageView contactIcon = new ImageView(getContext());

                ImageButton deleteIcon = new ImageButton(getContext());

                setupThumbViews(contactIcon, deleteIcon);

                contactIcon.setTag(iconPath);
                Picasso.with(getContext()).load(iconFile).fit().centerCrop().into(contactIcon);
                // Clearing first keeps the photo at child 0 and its button at child 1, which
                // buildContact and thumbDeleteListener depend on.
                contactPhotoThumbContainer.removeAllViews();
                contactPhotoThumbContainer.addView(contactIcon);
                if (ContactsManager.getInstance().mode != ContactsManager.ContactMode.VIEW) {
                    contactPhotoThumbContainer.addView(deleteIcon);
                }
            }
        }
    }

    /**
     * Gives the photo an 80 by 120 dp frame and sets its id; the delete button's RelativeLayout
     * rules refer to that id to pin it to the photo's top-right corner. getLastChildId returns
     * 1000 for this container, so the photo gets id 1001 and the button 1002.
     */
    public void setupThumbViews(ImageView contactIcon, ImageButton deleteIcon) {
        if (contactIcon != null) {
            int newId = getLastChildId(contactPhotoThumbContainer) + 1;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpToPx(80, getContext()), dpToPx(120, getContext()));
            // These margins are raw pixels, not dp.
            params.setMargins(5, 5, 5, 5);
            contactIcon.setLayoutParams(params);
            contactIcon.setId(newId);
            contactIcon.setAdjustViewBounds(true);
            contactIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            contactIcon.setPadding(dpToPx(4, getContext()), dpToPx(4, getContext()), dpToPx(4, getContext()), dpToPx(4, getContext()));
            contactIcon.setBackground(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.rectangle));
            contactIcon.setOnClickListener(photoClickListener);

            int iconSize = dpToPx(20, getContext());
            RelativeLayout.LayoutParams deleteIconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
            deleteIconParams.addRule(RelativeLayout.ALIGN_TOP, newId);
            deleteIconParams.addRule(RelativeLayout.ALIGN_RIGHT, newId);
            deleteIcon.setLayoutParams(deleteIconParams);
            deleteIcon.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(getContext(), android.R.drawable.ic_delete));
            deleteIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            deleteIcon.setPadding(0, 0, 0, 0);
            deleteIcon.setId(newId + 1);
            deleteIcon.setBackground(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.circle_button2));
            deleteIcon.setOnClickListener(thumbDeleteListener);
        }
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel; 20 dp at density 2.625 gives 52.5
     * + 0.5 = 53.
     */
    static int dpToPx(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Returns -1 when v is not a ViewGroup and 1000 when it is.
     */
    static int getLastChildId(View v) {
        int retVal = 1000;
        if (!(v instanceof ViewGroup)) {
            retVal = -1;
        } else {
            ViewGroup vg = (ViewGroup) v;
            int lastId = 1000;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View vj = vg.getChildAt(i);
                if (lastId < vj.getId()) {
                    lastId = vj.getId();
                }
            }
        }
        return retVal;
    }

    /**
     * Finds the photo just before the tapped button, deletes its file from storage, then empties
     * the container and hides the thumbnail row.
     */
    View.OnClickListener thumbDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ViewGroup photoThumbContainer = ((ViewGroup) view.getParent());
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The photo sits one index before its delete button, because addPhotoThumb adds the
            // photo first.
            View v = photoThumbContainer.getChildAt(photoThumbContainer.indexOfChild(view) - 1);
            String tag = (String) v.getTag();
            deletePhoto(tag);
            photoThumbContainer.removeAllViews();
            if (photoThumbContainer.getChildCount() == 0) {
                photoThumbRow.setVisibility(View.GONE);
            }
        }
    };

    /**
     * A null path or a file that no longer exists is ignored.
     */
    public void deletePhoto(String uri) {
        if (uri != null) {
            File file = new File(uri);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Implemented by subclasses to set the help image of their form.
     */
    protected abstract void showHelp();

    /**
     * ACTION_SENDTO with a mailto URI targets email apps only. An empty field shows a toast; when
     * no app can handle it, the exception is only logged.
     */
    private void startEmail(EditText email) {
        if (email != null && !email.getText().toString().isEmpty()) {
            try {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email.getText().toString()));
                startActivity(emailIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getActivity(), R.string.contact_no_mail_text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call; an empty
     * field shows a toast instead.
     */
    private void startDial(EditText phone) {
        if (phone != null && !phone.getText().toString().isEmpty()) {
            String phoneNr = phone.getText().toString();
            Intent dialIntent = new Intent(Intent.ACTION_DIAL,
                    Uri.fromParts("tel", phoneNr, null));
            startActivity(dialIntent);
        } else {
            Toast.makeText(getActivity(), R.string.contact_no_phone_text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens a skype: URI. A toast appears both when the field is empty and when no app handles the
     * URI.
     */
    private void startSkype(EditText skype) {
        if (skype != null && !skype.getText().toString().isEmpty()) {
            Intent skypeIntent = new Intent(Intent.ACTION_VIEW);
            skypeIntent.setData(Uri.parse("skype:" + skype.getText().toString()));
            try {
                startActivity(skypeIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), R.string.contact_no_skype_found, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), R.string.contact_no_skype_text, Toast.LENGTH_SHORT).show();
        }
    }
}
