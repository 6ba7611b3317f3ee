/*
 * Contact is a contact record that ORMLite stores as a table row and that Android passes between
 * components as a Parcelable. The contact type is stored as the int ordinal of the nested
 * ContactType enum. getContactTypeName turns that int back into a label: a localized string when
 * Resources are given, and a fixed English text when they are null, which is how toString calls
 * it. The address lives in its own table as a foreign ContactAddress row, but in a parcel it
 * travels as a Java-serialized object. compareTo orders contacts by name and then by id.
 */
package doc.freelance.droid.com.dokumenty.contacts;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;

import doc.freelance.droid.com.dokumenty.R;

public class Contact implements Parcelable, Comparable {

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String name;
    /**
     * Holds ContactType.ordinal(), so the numbers 0, 1 and 2 in the table depend on the order of
     * the enum constants; reordering them would change the type of every stored row.
     */
    @DatabaseField(index = true, columnName = "contactType")
    private int contactType;
    @DatabaseField
    private String comment;
    @DatabaseField
    private String phone1;
    @DatabaseField
    private String phone2;
    @DatabaseField
    private String email1;
    @DatabaseField
    private String email2;
    @DatabaseField
    private String skype;
    @DatabaseField
    private String website;
    @DatabaseField
    private String iconPath;
    /**
     * ORMLite inserts the address row together with the contact when the address has no id yet,
     * and loads the full address whenever a contact is queried; canBeNull=false means every stored
     * contact needs an address.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, canBeNull = false, index = true, foreignAutoCreate = true)
    private ContactAddress address;

    /**
     * contactType must be non-null because its ordinal() is read here; id stays 0 until the
     * database assigns one.
     */
    public Contact(String name,
                   ContactAddress address,
                   ContactType contactType,
                   String comment,
                   String phone1,
                   String phone2,
                   String email1,
                   String email2,
                   String skype,
                   String website,
                   String iconPath) {
        this.name = name;
        this.address = address;
        this.comment = comment;
        this.phone1 = phone1;
        this.phone2 = phone2;
        this.email1 = email1;
        this.email2 = email2;
        this.skype = skype;
        this.website = website;
        this.iconPath = iconPath;
        this.contactType = contactType.ordinal();
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a change to either method
     * has to be mirrored in the other or the fields shift.
     */
    protected Contact(Parcel in) {
        id = in.readInt();
        name = in.readString();
        contactType = in.readInt();
        comment = in.readString();
        phone1 = in.readString();
        phone2 = in.readString();
        email1 = in.readString();
        email2 = in.readString();
        skype = in.readString();
        website = in.readString();
        iconPath = in.readString();
        address = (ContactAddress) in.readSerializable();
    }

    /**
     * Android's Parcelable mechanism uses this factory to rebuild contacts and arrays of contacts;
     * both methods delegate to the helpers below.
     */
    public static final Creator<Contact> CREATOR = new Creator<Contact>() {

        public Contact createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public Contact[] newArray(int size) {
            return newContactArray(size);
        }

        public Contact readFromParcel(Parcel in) {
            return new Contact(in);
        }

        public Contact[] newContactArray(int size) {
            return new Contact[size];
        }
    };

    /**
     * ORMLite needs a no-argument constructor to build objects from query rows.
     */
    public Contact() {
    }


    public String getWebsite() {
        return website;
    }

    /**
     * The address goes through writeSerializable, which is why ContactAddress implements
     * Serializable.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeInt(contactType);
        parcel.writeString(comment);
        parcel.writeString(phone1);
        parcel.writeString(phone2);
        parcel.writeString(email1);
        parcel.writeString(email2);
        parcel.writeString(skype);
        parcel.writeString(website);
        parcel.writeString(iconPath);
        parcel.writeSerializable(address);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "Contact{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", street=" + address +
                ", contactType='" + getContactTypeName(contactType, null) + '\'' +
                ", comment='" + comment + '\'' +
                ", phone1=" + phone1 +
                ", phone2=" + phone2 +
                ", email1='" + email1 + '\'' +
                ", email2='" + email2 + '\'' +
                ", skype='" + skype + '\'' +
                ", website='" + website + '\'' +
                ", iconPath='" + iconPath + '\'' +
                '}';
    }

    /**
     * Builds a localized multi-line summary in which every line after the first starts with a
     * comma. address must be non-null, because its getters are called directly.
     */
    public StringBuilder toDescription(Context context) {
        Resources r = context.getResources();
        return new StringBuilder(
                r.getString(R.string.contact_new_contact_type) + ": " + getContactTypeName(contactType, r)
                        + "\n," + r.getString(R.string.contacts_new_name) + " " + name
                        + "\n," + r.getString(R.string.contact_new_contact_street) + " " + address.getStreet()
                        + "\n," + r.getString(R.string.contact_new_contact_city) + " " + address.getCity()
                        + "\n," + r.getString(R.string.contact_new_contact_country) + " " + address.getCountry()
                        + "\n," + r.getString(R.string.contact_new_contact_phone1) + " " + phone1
                        + "\n," + r.getString(R.string.contact_new_contact_phone2) + " " + phone2
                        + "\n," + r.getString(R.string.contact_new_contact_email1) + " " + email1
                        + "\n," + r.getString(R.string.contact_new_contact_email2) + " " + email2
                        + "\n," + r.getString(R.string.contact_new_contact_skype) + " " + skype
                        + "\n," + r.getString(R.string.contact_new_contact_website) + " " + website
                        + "\n," + r.getString(R.string.contact_new_contact_comment) + " " + comment + "\n");
    }


    /**
     * Names are compared with String.compareTo, so the order is case-sensitive and name must be
     * non-null. Equal names fall back to the id, so "Anna" with id 3 sorts before "Anna" with id 7
     * (result -1). Any non-Contact argument throws IllegalArgumentException.
     */
    @Override
    public int compareTo(Object o) {
        if (o instanceof Contact) {
            Contact anotherContact = (Contact) o;
            if (!name.equals(anotherContact.name)) {
                return name.compareTo(anotherContact.name);
            } else return id < anotherContact.id ? -1 : (id == anotherContact.id ? 0 : 1);
        } else throw new IllegalArgumentException();
    }

    /**
     * Only 0, 1 and 2 have labels; any other value returns an empty string, whereas
     * ContactType.fromOrdinal maps unknown values to OTHER.
     */
    public String getContactTypeName(int contactType, Resources r) {
        String contactTypeName = "";
        switch (contactType) {
            case 0:
                contactTypeName = getTrainingCenterName(r);
                break;
            case 1:
                contactTypeName = getCrewingAgencyName(r);
                break;
            case 2:
                contactTypeName = getOtherName(r);
                break;
        }
        return contactTypeName;
    }
    /**
     * With null Resources these three helpers return their English fallback text, so they can be
     * used without a Context.
     */
    public String getOtherName(Resources r){
        return r != null ? r.getString(R.string.contacts_other) : "OTHER";
    }
    public String getTrainingCenterName(Resources r){
        return r != null ? r.getString(R.string.contacts_training_center) : "TRAINING CENTER";
    }
    public String getCrewingAgencyName(Resources r){
        return r != null ? r.getString(R.string.contacts_crewing_agency) : "CREWING AGENCY";
    }

    /**
     * Constant order defines the stored ints: TRAINING_CENTER 0, CREWING_AGENCY 1, OTHER 2.
     */
    public enum ContactType {
        TRAINING_CENTER,
        CREWING_AGENCY,
        OTHER;

        /**
         * Any value outside 0 to 2, such as 5 or -1, becomes OTHER, so the result is never null.
         */
        public static ContactType fromOrdinal(int ordinal) {
            ContactType type;
            switch (ordinal) {
                case 0:
                    type = TRAINING_CENTER;
                    break;
                case 1:
                    type = CREWING_AGENCY;
                    break;
                case 2:
                    type = OTHER;
                    break;
                default:
                    type = OTHER;
            }
            return type;
        }
    }

    public String getName() {
        return name;
    }

    public ContactAddress getAddress() {
        return address;
    }

    public int getContactType() {
        return contactType;
    }

    /**
     * Takes the raw int without checking it against ContactType.
     */
    public void setContactType(int contactType) {
        this.contactType = contactType;
    }


    public String getComment() {
        return comment;
    }

    public String getPhone1() {
        return phone1;
    }

    public String getPhone2() {
        return phone2;
    }

    public String getEmail1() {
        return email1;
    }

    public String getEmail2() {
        return email2;
    }

    public String getSkype() {
        return skype;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIconPath() {
        return iconPath;
    }
}
