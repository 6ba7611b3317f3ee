/*
 * Reads and writes contacts and their addresses with ORMLite. getInstance keeps one repository
 * object and one static ContactDatabaseHelper, built from the context of the first call; every
 * method uses that helper's DAOs. Inserts and type queries run as single statements. Updates and
 * deletes touch the contact row and its address row inside one transaction, so a failed count
 * rolls both back. Every method catches SQLException and reports failure as false or an empty list
 * instead of throwing.
 */
package doc.freelance.droid.com.dokumenty.contacts;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ContactRepository extends OrmLiteBaseActivity<ContactDatabaseHelper> {

    private static ContactRepository instance;
    private static final String TAG = ContactRepository.class.getSimpleName();
    /**
     * Created once, from the context of the first getInstance call; contexts passed in later calls
     * are ignored.
     */
    private static ContactDatabaseHelper database;


    public static ContactRepository getInstance(Context context){

        if(database == null){
            database = new ContactDatabaseHelper(context);
        }
        ContactRepository result;
        if (instance != null) {

            result = instance;
        } else {
            instance = new ContactRepository();
            result = instance;
        }

        return result;

    }

    /**
     * create returns the number of rows written. Anything other than exactly 1, or an
     * SQLException, gives false, and only a successful insert is logged.
     */
    public boolean insertContact(Contact contact){

        boolean success = true;

        Dao<Contact, Integer> contactDao =  database.getContactDao();
        try {
            int countOfAffects = contactDao.create(contact);
            if(countOfAffects != 1) {
                success = false;
                return success;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            success=false;
            return success;
        }

        Log.d(TAG, "Created 1 new Contact record row: " + contact.toString());

        return success;
    }

    public List<Contact> queryByType(Contact.ContactType contactType) {

        Dao<Contact, Integer> contactDao =  database.getContactDao();
        QueryBuilder<Contact, Integer> queryBuilder = contactDao.queryBuilder();
        List<Contact> list = new ArrayList<>();

        // Each case filters the contactType column by the enum's ordinal, so that column holds
        // ordinals. A type not covered by the three cases, or a failed query, leaves the empty
        // list.
        switch(contactType) {
            case TRAINING_CENTER:

                try {
                    list = queryBuilder.where().eq(
                            "contactType", Contact.ContactType.TRAINING_CENTER.ordinal()).query();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                break;
            case CREWING_AGENCY:

                try {
                    list = queryBuilder.where().eq("contactType", Contact.ContactType.CREWING_AGENCY.ordinal()).query();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                break;
            case OTHER:

                try {
                    list = queryBuilder.where().eq("contactType", Contact.ContactType.OTHER.ordinal()).query();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                break;
        }

        return list;
    }

    public boolean updateContact(final Contact contact) {

        final Dao<Contact, Integer> contactDao =  database.getContactDao();
        final Dao<ContactAddress, Integer> addressDao = database.getContactAddressDao();

        boolean success = false;

        try {
            TransactionManager.callInTransaction(contactDao.getConnectionSource(),
                    new Callable<Void>() {

                        public Void call() throws SQLException {

                            // The two counts are combined with bitwise AND, so the check passes
                            // only when both updates report one row: 1 & 1 = 1, while 1 & 0 = 0
                            // fails. Throwing SQLException makes callInTransaction roll back the
                            // contact update as well before rethrowing.
                            int updateCount = contactDao.update(contact);
                            ContactAddress address = contact.getAddress();
                            updateCount &= addressDao.update(address);
                            Log.d(TAG, "updated contact: " + contact.toString() + " and " + address.toString());
                            if (updateCount != 1) {
                                Log.e(TAG, "call: update of new contact failed");
                                throw new SQLException();
                            }
                            return null;
                        }
                    });

            // Reached only when the transaction committed.
            success = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return success;
    }

    public boolean deleteContact(final Contact contact) {

        final Dao<Contact, Integer> contactDao =  database.getContactDao();
        final Dao<ContactAddress, Integer> addressDao = database.getContactAddressDao();

        boolean success = false;

        try {
            TransactionManager.callInTransaction(contactDao.getConnectionSource(),
                    new Callable<Void>() {

                        public Void doDelete() throws SQLException {

                            int deleteCount =0;
                            int currentDeleted= contactDao.deleteById(contact.getId());
                            // ORing into a zero start copies the contact's deleted-row count.
                            deleteCount |= currentDeleted;
                            ContactAddress address = contact.getAddress();
                            // The address branch runs unless the contact delete removed exactly
                            // one row and there is no address. Inside it the counts are ANDed, so
                            // 1 & 1 = 1 passes, while 1 & 0 = 0 throws and rolls back the contact
                            // delete too.
                            if (deleteCount != 1 || address != null) {

                                currentDeleted = addressDao.deleteById(address.getId());
                                deleteCount &= currentDeleted;
                                Log.d(TAG, "removing id " + contact.getId() + " and address " + address.getId()+" success: ");
                                if (deleteCount != 1) {
                                    Log.e(TAG, "call: update of new contact failed");
                                    throw new SQLException();
                                }
                            }
                            return null;
                        }

                        // The transaction body delegates to doDelete, whose result is always null.
                        public Void call() throws SQLException {

                            return doDelete();
                        }
                    });

            success = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return success;
    }
}
