/*
 * ContactAddress is the address part of a contact, stored in its own contact_address table and
 * referenced from Contact as a foreign row. It implements Serializable so that Contact can write
 * it into a Parcel as a single object.
 */
package doc.freelance.droid.com.dokumenty.contacts;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "contact_address")
public class ContactAddress implements Serializable {
    /**
     * Assigned by the database on insert; it is 0 before that, which lets ORMLite auto-create the
     * row along with its contact.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    public String street;
    @DatabaseField
    public String country;
    @DatabaseField
    public String city;

    public ContactAddress(String street, String country, String city) {
        this.street = street;
        this.country = country;
        this.city = city;
    }

    public ContactAddress() {
    }

    @Override
    public String toString() {
        return "ContactAddress{" +
                "id=" + id +
                "'adress='" + street + '\'' +
                ", country='" + country + '\'' +
                ", city='" + city + '\'' +
                '}';
    }

    public String getStreet() {
        return street;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
