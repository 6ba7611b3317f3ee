/*
 * SQLite helper for the phone book database, built on OrmLite. On first creation it makes the
 * Contact and ContactAddress tables, and a failure there is logged and rethrown as a
 * RuntimeException. It also hands out a DAO for each entity, creating it on first request and
 * caching it in a field after that.
 */
package doc.freelance.droid.com.dokumenty.contacts;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class ContactDatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String 	    DATABASE_NAME 			= "PhoneBook.db";
    /**
     * onUpgrade has an empty body, so raising this number runs no migration code.
     */
    private static final int 		    DATABASE_VERSION 		= 1;
    private Dao<Contact, Integer> 	    contactDao 				= null;
    private Dao<ContactAddress, Integer> contactAddressDao      = null;
    private RuntimeExceptionDao<Contact, Integer> contactRuntimeDao = null;

    public ContactDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            Log.d(ContactDatabaseHelper.class.getSimpleName(), "onCreate");
            TableUtils.createTable(connectionSource, Contact.class);
            TableUtils.createTable(connectionSource, ContactAddress.class);
        } catch (SQLException e) {
            Log.e(ContactDatabaseHelper.class.getSimpleName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {

    }

    /**
     * Returns the cached DAO, creating it on the first call. If getDao throws, the stack trace is
     * printed, null is returned and the next call tries again. getContactAddressDao follows the
     * same rule.
     */
    public Dao<Contact, Integer> getContactDao() {
        if (contactDao == null) {
            try {
                contactDao = getDao(Contact.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return contactDao;
    }

    public Dao<ContactAddress, Integer> getContactAddressDao() {
        if (contactAddressDao == null) {
            try {
                contactAddressDao = getDao(ContactAddress.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return contactAddressDao;
    }
}
