/*
 * Exercises the backup menu opened from the drawer: the storage permission request, writing a new
 * backup into the public Downloads folder, sharing it, and restoring through the Backup activity's
 * file pick. The main test adds documents through DocumentManager, makes a backup, changes the
 * store, and then checks that restore brings back exactly the saved set, photos included.
 * Background work is awaited by polling with short sleeps and idle() until a dialog, a toast or a
 * finishing activity appears. menu() and restore() hold the tap sequences the tests share.
 */
package doc.freelance.droid.com.dokumenty;

import static doc.freelance.droid.com.dokumenty.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The backup menu (open while the trial runs): storage first, then a new encrypted backup in
 * Downloads, sharing it, and restoring it through the Backup screen's file pick.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    @Test
    public void theBackupMenuAsksForStorageFirst() {
        MainActivity activity = start();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // With storage denied, the drawer entry asks for permission instead of opening the menu.
        shadowOf(activity.getApplication()).denyPermissions(storage);
        drawer(activity, R.id.nav_backup);
        // The backup entry asks with request code 14 and shows no dialog yet.
        assertEquals(14, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("", BillingTest.shown());

        // A denied answer brings up the rationale dialog.
        activity.onRequestPermissionsResult(14, storage, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(BillingTest.shown().contains(activity.getString(R.string.dialog_request_permission_rationale)));
        closeDialogs();
        // A granted answer opens the menu, which holds the new-backup entry.
        activity.onRequestPermissionsResult(14, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertNotNull(dialog().findViewById(R.id.backup_new));
    }

    @Test
    public void aBackupIsSharedAndRestoresTheDataItHolds() throws Exception {
        MainActivity activity = start();
        DocumentManager store = DocumentManager.getInstance(activity);
        // This photo sits in the cache folder, outside the app's certificate folder.
        File photo = write(new File(activity.getCacheDir(), "licence_photo.jpg"), "a photo from another app");
        Document old = new Document(0, "Old licence", "1", "01/01/2020", "unlimited", "unlimited", new String[]{photo.getPath()});
        store.addDocument(old);
        // short file names get a new name each, even within the same second
        Document visa = new Document(0, "Visa", "2", "01/01/2020", "unlimited", "unlimited", new String[]{write(new File(activity.getFilesDir(), "a.jpg"), "visa").getPath()});
        Document pass = new Document(0, "Pass", "3", "01/01/2020", "unlimited", "unlimited", new String[]{write(new File(activity.getFilesDir(), "b.jpg"), "pass").getPath()});
        store.addDocument(visa);
        store.addDocument(pass);
        // Sharing before any backup exists only toasts.
        menu(activity, R.id.backup_share);
        assertEquals(activity.getString(R.string.share_backup_first), toast());

        menu(activity, R.id.backup_new);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Polls up to 400 times, 50 ms apart, until a dialog shows the Downloads path, which means
        // the backup is written.
        for (int wait = 0; wait < 400 && !BillingTest.shown().contains(downloads.getPath()); wait++) {
            Thread.sleep(50);
            idle();
        }
        File[] backups = downloads.listFiles();
        // Exactly one file must be in Downloads, carrying the certificates_backup_ prefix.
        assertEquals(1, backups.length);
        assertTrue(backups[0].getName().startsWith("certificates_backup_"));
        assertTrue(BillingTest.shown().contains(backups[0].getPath()));
        // The backup must not begin with the PK signature, so it is not a plain zip file.
        assertFalse(startsLikeAZip(backups[0]));
        // the photo was first copied into the app's folder, which the backup holds
        File kept = new File(PhotoTaker.certificateDirectory + "Cert_licence_photo.jpg");
        assertEquals(kept.getPath(), old.getPaths()[0]);
        assertTrue(pass.getPaths()[0].startsWith(PhotoTaker.certificateDirectory));
        // a.jpg and b.jpg end up with different stored names.
        assertNotEquals(visa.getPaths()[0], pass.getPaths()[0]);
        // Visa and Pass are deleted after the backup, so the restore must recreate them from the
        // file.
        store.deleteDocument(visa);
        store.deleteDocument(pass);

        menu(activity, R.id.backup_share);
        // The share starts a chooser whose wrapped ACTION_SEND intent carries the backup's file
        // URI.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(backups[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));

        store.deleteDocument(old);
        // Deleting the document also deletes its copied photo, so the photo's return below shows
        // that restore brought it back.
        assertFalse(kept.exists());
        // This entry is added after the backup; the restore replaces the whole set, so it must
        // disappear.
        store.addDocument(new Document(0, "New licence", "2", "01/01/2021", "unlimited", "unlimited", null));
        restore(activity, backups[0]);
        // The restored documents keep the order they were added in.
        assertEquals("[Old licence, Visa, Pass]", names(DocumentManager.getInstance(activity).getDocuments()));
        assertTrue(kept.exists());
        drawer(activity, R.id.nav_gallery);
        String rows = texts(activity.findViewById(R.id.main_recycler_view));
        // The gallery list must show the restored data, not the stale entry.
        assertTrue(rows, rows.contains("Old licence") && !rows.contains("New licence"));
    }

    @Test
    public void aFileThatIsNoBackupRestoresNothing() throws Exception {
        MainActivity activity = start();
        DocumentManager.getInstance(activity).addDocument(new Document(0, "Kept", "1", "01/01/2020", "unlimited", "unlimited", null));
        // A plain text file is refused with an error toast, and the existing document stays.
        restore(activity, write(new File(activity.getCacheDir(), "letter.txt"), "Not a backup, just a letter."));
        assertEquals(activity.getString(R.string.share_backup_error), toast());
        assertEquals("[Kept]", names(DocumentManager.getInstance(activity).getDocuments()));
    }

    @Test
    public void aBackupThatCannotBeZippedWholeIsAnError() throws Exception {
        MainActivity activity = start();
        // A folder inside the certificate directory makes the backup fail, which gives the error
        // toast and leaves nothing to share.
        new File(PhotoTaker.certificateDirectory, "folder").mkdirs();
        menu(activity, R.id.backup_new);
        // Waits up to 400 rounds of 50 ms for any toast.
        for (int wait = 0; wait < 400 && toast() == null; wait++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(activity.getString(R.string.backup_error), toast());
        menu(activity, R.id.backup_share);
        assertEquals(activity.getString(R.string.share_backup_first), toast());
    }

    /** Opens the backup menu from the drawer and taps one of its entries. */
    private static void menu(MainActivity activity, int entry) {
        drawer(activity, R.id.nav_backup);
        dialog().findViewById(entry).performClick();
        idle();
    }

    /** Restore from the menu: the Backup screen's file pick answers with the file, then it works and closes. */
    private static void restore(MainActivity activity, File file) throws InterruptedException {
        menu(activity, R.id.backup_restore);
        // Builds the Backup activity from the intent MainActivity started, as the system would.
        Backup screen = Robolectric.buildActivity(Backup.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // The file pick uses request code 22 and a chooser wrapped around ACTION_GET_CONTENT.
        assertEquals(22, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Answers the pick with the given file's URI, which starts the restore.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Waits up to 400 rounds of 50 ms for the screen to finish.
        for (int wait = 0; wait < 400 && !screen.isFinishing(); wait++) {
            Thread.sleep(50);
            idle();
        }
    }

    private static File write(File file, String text) throws IOException {
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
        return file;
    }

    private static boolean startsLikeAZip(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        // The second byte is read only when the first is 'P'; an empty file reads -1 and gives
        // false.
        boolean zip = in.read() == 'P' && in.read() == 'K';
        in.close();
        return zip;
    }

    private static String names(List<Document> documents) {
        List<String> names = new ArrayList<String>();
        for (Document document : documents) {
            names.add(document.getName());
        }
        // A list's toString gives the "[Old licence, Visa, Pass]" form the tests compare against.
        return names.toString();
    }
}
