/*
 * Backs up and restores the app's stored files and its two SQLite databases as a single encrypted
 * archive, with both jobs run on worker threads. A backup first copies every document, appraisal
 * and note file that lives outside PhotoTaker.certificateDirectory into that directory and
 * rewrites its stored paths. It then copies both databases into the same directory, zips the
 * directory into Pictures, and encrypts the zip into Downloads. A restore runs the same chain in
 * reverse: decrypt, unzip into certificateDirectory, copy the database files back, reload
 * DocumentManager. Progress goes through a Handler as block counts, and the value 9999999 marks
 * the end of a job.
 */
package doc.freelance.droid.com.dokumenty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import doc.freelance.droid.com.dokumenty.appraisal.Appraisal;

/**
 * The activity exists only for restore: it opens a file picker as soon as it is created and closes
 * itself once the restore finishes or the pick is cancelled. The backup side is a set of static
 * helpers called with an outside Context.
 */
public class Backup extends AppCompatActivity {
	/**
	 * Replaced by a new builder each time the backup menu is shown.
	 */
	private static AlertDialog.Builder dialog;
	/**
	 * Shared between the backup worker, its handler and the share button: encryptFile's result,
	 * where an empty string means failure. The handler turns "" into null, so the share button
	 * only ever sees null or a finished file.
	 */
	private static String backupPath = null;// ostatnio utworzony backup

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		// The picked file comes back in onActivityResult, and that is where the restore starts.
		AppHelper.openFilePicker (this, "*/*");
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult (requestCode, resultCode, data);
		Log.d ("Dokumenty", "RequestCode: " + requestCode + ", result: " + resultCode);

		// --------------------------- F U L L   R E S T O R E
		if (requestCode == 22 && resultCode == Activity.RESULT_OK) {
			// Only a result for request code 22 with RESULT_OK reaches this branch; other codes
			// fall through to the cancel check below.
			Uri uri = data.getData ();
			Log.d ("Dokumenty", "Uri: " + uri);
			// Fixed local name the picked backup is copied to; the restore worker deletes it after
			// decrypting.
			String originalRestorePath = PhotoTaker.certificateDirectory + "backup";

			new File (PhotoTaker.certificateDirectory).mkdirs ();// katalog aplikacji musi istniec

			// kopiuje wybrany plik z providera
			String pathFromProvider = ProviderFileCopier.resolveFilePath (Backup.this, uri, originalRestorePath, null);

			// fail-safe, gdy nie da sie odczytac pliku z provider'a
			if ((pathFromProvider == null && new File (originalRestorePath).length () < 1) || originalRestorePath == null) {
				// Aborts only when the provider gave no path and nothing usable was copied to the
				// restore path (an empty or absent file has length 0). If either source exists,
				// the restore goes on.
				Log.e ("Dokumenty", "error. Nie mogl odczytac lokalizacji pliku z providera");
				finish ();
				return;
			}

			// The restore worker copies from the provider path only when restorePath does not
			// exist yet, so a file already copied here is not copied twice.
			runRestoreInBackground (this, pathFromProvider, originalRestorePath,
				AppHelper.showProgressDialog (this, R.string.progres_title_restore, 1));
		}
		// Closes the transparent picker activity when the user backs out of the picker.
		if (resultCode == RESULT_CANCELED)
			finish ();
	}

	// ======================================================== Z I P
	public static void zipDirectory (final String inputFolderPath, final String outZipPath) {
		try {
			FileOutputStream fos = new FileOutputStream (outZipPath);
			ZipOutputStream zos = new ZipOutputStream (fos);
			// DEFLATED at level NO_COMPRESSION writes deflate-format entries without shrinking
			// them, so the zip is about the size of its inputs. That size is also what the
			// progress maximum is based on.
			zos.setMethod (ZipOutputStream.DEFLATED);
			zos.setLevel (Deflater.NO_COMPRESSION);

			File src = new File (inputFolderPath);
			File[] fileNames = src.listFiles ();
			// Only the top-level files of the folder are read, and each entry is named by its file
			// name alone, so the archive is flat. unzipArchive later writes each entry straight
			// back under the output directory.
			for (int i = 0; i < fileNames.length; i++) {
				byte[] buffer = new byte[1024];
				FileInputStream fis = new FileInputStream (fileNames[i]);
				zos.putNextEntry (new ZipEntry (fileNames[i].getName ()));
				int length;
				while ((length = fis.read (buffer)) > 0)
					zos.write (buffer, 0, length);
				zos.closeEntry ();
				fis.close ();
			}
			Log.d ("Compress", "Zip directory: " + src.getName () + ": " + fileNames.length);
			zos.close ();
		} catch (Exception e) {
			Log.e ("Compress", "zip directory", e);
			e.printStackTrace ();
			new File (outZipPath).delete ();// bez archiwum szyfrowanie sie nie uda, wiec nie powstanie czesciowy backup
		}
	}

	// ========================================================= U N Z I P
	public static boolean unzipArchive (String archive, String outputDir) {
		boolean result = false;
		new File (outputDir).mkdirs ();

		try {
			FileInputStream fileInputStream = new FileInputStream (archive);
			ZipInputStream zipInputStream = new ZipInputStream (fileInputStream);
			ZipEntry zipEntry;
			int count;
			byte[] buffer = new byte[8192];
			int i = 0;
			while ((zipEntry = zipInputStream.getNextEntry ()) != null) {
				i++;
				// Resolves each entry against outputDir and rejects any entry whose canonical path
				// leaves it. For example, an entry named "../x" throws, and the method then
				// returns false. outputDir is joined to the entry name without adding a separator,
				// so callers pass a directory path ending in one.
				if (!new File (outputDir + zipEntry.getName ()).getCanonicalPath ().startsWith (new File (outputDir).getCanonicalPath () + File.separator))
					throw new IOException ("Entry outside of " + outputDir + ": " + zipEntry.getName ());
				if (zipEntry.isDirectory ()) {
					ensureDirectory (outputDir, zipEntry.getName ());
				} else {
					FileOutputStream fileOutputStream = new FileOutputStream (outputDir + zipEntry.getName ());
					while ((count = zipInputStream.read (buffer)) != -1)
						fileOutputStream.write (buffer, 0, count);

					fileOutputStream.close ();
					zipInputStream.closeEntry ();
				}
			}
			Log.v ("Decompress", "Unzipped " + i);
			zipInputStream.close ();
			// True only when at least one entry was read and no exception occurred. An empty
			// archive gives false, and so does a failure partway through, even though earlier
			// entries are already written.
			result = i > 0 ? true : false;
		} catch (Exception e) {
			Log.e ("Decompress", "unzip", e);
			e.printStackTrace ();
		}
		return result;
	}

	private static void ensureDirectory (String path, String name) {
		File dir = new File (path + name);
		if (!dir.isDirectory ())
			dir.mkdirs ();
	}

	// =============================================== S Z Y F R Y
	static String encryptFile (String inputFile, String encryptedFile, android.os.Handler finishHandler) {
		FileInputStream fis;
		FileOutputStream fos;
		CipherOutputStream cos;
		int counter = 0;
		try {
			fis = new FileInputStream (inputFile);
			fos = new FileOutputStream (encryptedFile);

			// The key is derived by PBKDF2-HMAC-SHA1 from a fixed passphrase, with the salt taken
			// from the bytes of a fixed number, 20 iterations and 256 bits of output. decryptFile
			// repeats this exactly, so any change here must be made in both methods or old backups
			// will no longer decrypt.
			BigInteger bi = new BigInteger ("81298456345670912809");
			byte[] salt = bi.toByteArray ();
			PBEKeySpec pbeKeySpec = new PBEKeySpec ("YOUR_BACKUP_PASSWORD".toCharArray (), salt, 20, 256);
			SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance ("PBKDF2WithHmacSHA1");
			byte[] secretKey = secretKeyFactory.generateSecret (pbeKeySpec).getEncoded ();
			SecretKeySpec keySpec = new SecretKeySpec (secretKey, "AES");

			// CFB8 with no padding produces ciphertext exactly as long as the plaintext. Because
			// of that, the progress maximum set from the zip's size fits both encryption and
			// decryption.
			Cipher c = Cipher.getInstance ("AES/CFB8/NoPadding");

			c.init (Cipher.ENCRYPT_MODE, keySpec, AppHelper.ivSpec);
			cos = new CipherOutputStream (fos, c);
			byte[] b = new byte[8192];// 8KB
			int i = 0;

			// szyfruje plik blokami, kazdy blok zglaszany do handlera postepu
			while ((i = fis.read (b)) != -1) {
				counter++;
				// Sends the running block number before writing the block. With 8 KB reads, a
				// 100000-byte zip gives 12 full blocks plus one of 1696 bytes, so the count ends
				// at 13.
				finishHandler.sendEmptyMessage (counter);
				cos.write (b, 0, i);
			}
			cos.flush ();
			cos.close ();
			fis.close ();
		} catch (Exception e) {
			Log.e ("Backup", "encryption error: " + e.getMessage ());
			e.printStackTrace ();
			// An empty string signals failure to runBackupInBackground's handler, which then shows
			// the backup error toast.
			return "";
		}
		return encryptedFile;
	}

	static String decryptFile (String encryptedFile, String decryptedFile, android.os.Handler finishHandler) {
		FileInputStream fis;
		FileOutputStream fos;
		CipherInputStream cis;
		int counter = 0;
		try {
			fis = new FileInputStream (encryptedFile);
			fos = new FileOutputStream (decryptedFile);

			BigInteger bi = new BigInteger ("81298456345670912809");
			byte[] salt = bi.toByteArray ();
			PBEKeySpec pbeKeySpec = new PBEKeySpec ("YOUR_BACKUP_PASSWORD".toCharArray (), salt, 20, 256);
			SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance ("PBKDF2WithHmacSHA1");
			byte[] secretKey = secretKeyFactory.generateSecret (pbeKeySpec).getEncoded ();
			SecretKeySpec keySpec = new SecretKeySpec (secretKey, "AES");

			Cipher c = Cipher.getInstance ("AES/CFB8/NoPadding");

			// Uses the same AppHelper.ivSpec as encryption; the key and the IV must both match for
			// the output to be the original zip.
			c.init (Cipher.DECRYPT_MODE, keySpec, AppHelper.ivSpec);
			cis = new CipherInputStream (fis, c);
			byte[] b = new byte[8192];// 8KB
			int i = 0;
			// odszyfrowuje plik blokami, kazdy blok zglaszany do handlera postepu
			while ((i = cis.read (b)) != -1) {
				counter++;
				finishHandler.sendEmptyMessage (counter);
				fos.write (b, 0, i);
			}
			fos.flush ();
			fos.close ();
			cis.close ();
		} catch (Exception e) {
			Log.e ("Backup", "encryption error: " + e.getMessage ());
			e.printStackTrace ();
		}
		// Returns the output path whether or not decryption succeeded. The restore learns of a
		// failure from unzipArchive's result instead.
		return decryptedFile;
	}

	// =============================================== R E S T O R E   B A C K U P
	// przywraca bazy danych z plikow backupu znalezionych w podanym katalogu
	static void restoreDatabases (Context context, String zippedBackupPath) {
		// Expects the directory the backup was unzipped into. Each finder returns the first
		// matching file that listFiles gives back, or the directory itself when none matches.
		File dbCerts = findCertificatesDb (zippedBackupPath);
		File dbContacts = findContactsDb (zippedBackupPath);

		File appDbCerts = context.getDatabasePath ("documents.db");
		File appDbContacts = context.getDatabasePath ("PhoneBook.db");

		// Overwrites the app's live database files with the copies taken from the backup. The
		// copies are then deleted so they are not zipped into the next backup.
		AppHelper.copyFile (dbCerts.getAbsolutePath (), appDbCerts.getAbsolutePath ());
		AppHelper.copyFile (dbContacts.getAbsolutePath (), appDbContacts.getAbsolutePath ());

		dbCerts.delete ();
		dbContacts.delete ();
	}

	private static File findCertificatesDb (String backupDirectory) {
		File value = new File (backupDirectory);
		if (!value.isDirectory ())
			return value;

		// When several backup databases are present, which one is chosen depends on listFiles
		// order, and that order is not sorted.
		for (File file : value.listFiles ()) {
			if (file.getName ().matches ("CertificatesBackupDB_.*.db")) {
				Log.d ("Dokumenty", "****DB path: " + file.getName ());
				return file;
			}
		}
		return value;
	}

	private static File findContactsDb (String backupDirectory) {
		File value = new File (backupDirectory);
		if (!value.isDirectory ())
			return value;

		for (File file : value.listFiles ()) {
			if (file.getName ().matches ("ContactsBackupDB_.*.db")) {
				Log.d ("Dokumenty", "****DB path: " + file.getName ());
				return file;
			}
		}
		return value;
	}

	// ====================================================================================== B A C K U P   B A Z y
	// Tworze kolejno backup baz, nadaje im nazwy, zwracam do nich sciezki
	static String backupCertificatesDb (Context context) {
		// The timestamped copy is placed in certificateDirectory so that zipDirectory picks it up.
		// The worker deletes it again right after zipping.
		String dbFilename = "CertificatesBackupDB_" + AppHelper.currentTimestamp () + ".db";
		File dbCertificateFile = context.getDatabasePath ("documents.db");

		File out = new File (PhotoTaker.certificateDirectory, dbFilename);
		out.getParentFile ().mkdirs ();
		try {
			AppHelper.copyFile (dbCertificateFile.getAbsolutePath (), out.getAbsolutePath ());
		} catch (Exception e) {
			Log.e ("Backup", "import error: " + e.getMessage ());
			e.printStackTrace ();
		}
		// Returns the target path even when the copy failed and was only logged.
		return out.getAbsolutePath ();
	}

	static String backupContactsDb (Context context) {
		String dbFilename = "ContactsBackupDB_" + AppHelper.currentTimestamp () + ".db";
		// backup bazy kontaktow
		File dbContactFile = context.getDatabasePath ("PhoneBook.db");

		File out = new File (PhotoTaker.certificateDirectory, dbFilename);
		out.getParentFile ().mkdirs ();
		try {
			AppHelper.copyFile (dbContactFile.getAbsolutePath (), out.getAbsolutePath ());
		} catch (Exception e) {
			Log.e ("Backup", "import error: " + e.getMessage ());
			e.printStackTrace ();
		}
		return out.getAbsolutePath ();
	}

	// =============================================== B A C K U P
	// sprawdzam uprawnienia przez PermissionHelper, w razie braku prosze o nie
	static void startBackupWithPermissions (Context context) {
		PermissionHelper permissions = MainActivity.permissions;
		// The backup menu opens only when both storage permissions are held; otherwise they are
		// requested with request code 14.
		if (permissions.hasPermission ("android.permission.READ_EXTERNAL_STORAGE") && permissions.hasPermission ("android.permission.WRITE_EXTERNAL_STORAGE"))
			showBackupMenu (context);
		else
			permissions.requestPermissions (14, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
	}

	static void showBackupMenu (final Context context) {
		// The menu's three buttons each act independently: start a backup, open this activity to
		// restore, or share the last backup.
		dialog = new AlertDialog.Builder (context).setTitle (context.getResources ().getString (R.string.backup));
		View view = LayoutInflater.from (context).inflate (R.layout.backup_alert, null); // null = bez rodzica
		dialog.setView (view);
		view.findViewById (R.id.backup_new).setOnClickListener (new View.OnClickListener () {
			@Override
			public void onClick (View v) {
				// The progress dialog is created here on the UI thread before the worker starts,
				// so the worker and its handler both update the same dialog.
				runBackupInBackground (AppHelper.showProgressDialog (context, R.string.progres_title_backup, 1), context);
			}
		});

		view.findViewById (R.id.backup_restore).setOnClickListener (new View.OnClickListener () {
			@Override
			public void onClick (View v) {
				// Starts this activity, whose onCreate opens the file picker for the restore.
				Intent intent = new Intent (context, Backup.class);
				intent.putExtra ("requestCode", 29);
				context.startActivity (intent);
			}
		});

		view.findViewById (R.id.backup_share).setOnClickListener (new View.OnClickListener () {
			@Override
			public void onClick (View view) {
				// Sharing works only after a successful backup in this process, because backupPath
				// is static and is reset to null when a backup fails.
				if (backupPath != null)
					AppHelper.shareBackup (view.getContext (), backupPath);
				else
					Toast.makeText (view.getContext (), view.getContext ().getString (R.string.share_backup_first), Toast.LENGTH_LONG).show ();
			}
		});

		dialog.create ().show ();
	}

	private static void showBackupFinished (final Context context, final String backupPath) {
		String phoneMemoryPath = Environment.getExternalStorageDirectory ().getAbsolutePath ();
		String ext = System.getenv ("EXTERNAL_STORAGE");
		String sec = System.getenv ("SECONDARY_STORAGE");

		// The label starts as external storage and switches to internal when storage is emulated
		// and the backup path lies under the external storage root. With an emulated root, a file
		// saved under its Download folder is therefore reported as internal.
		String label = context.getResources ().getString (R.string.external_storage);// domyslnie karta SD
		// sprawdzam czy zapisano na karte czy do pamieci telefonu
		if (Environment.isExternalStorageEmulated () && backupPath.contains (phoneMemoryPath))
			label = context.getResources ().getString (R.string.internal_storage);

		Log.d ("Dokumenty", "getExternalStorageDirectory: " + phoneMemoryPath + ", " + Environment.isExternalStorageEmulated () + "\next: " + ext + "\nsec: " + sec);

		// The cast requires that context is an Activity; the dialog is then built on the UI
		// thread.
		final String labelBackupLocation = label;
		((Activity) context).runOnUiThread (new Runnable () {
			@Override
			public void run () {
				new AlertDialog.Builder (context, R.style.DialogTheme).setTitle (context.getResources ().getString (R.string.backup))
					.setMessage (context.getResources ().getString (R.string.backup_finished, labelBackupLocation, backupPath))
					.setPositiveButton (R.string.ok, null)
					.show ().getButton (DialogInterface.BUTTON_POSITIVE).setTextColor (context.getResources ().getColor (R.color.colorPrimary));
			}
		});
	}

	/**
	 * The Handler is created on the calling thread, which is the UI thread from the menu click.
	 * That is what lets handleMessage update the dialog and show toasts while the messages come
	 * from the worker thread.
	 */
	private static void runBackupInBackground (final ProgressDialog progressDialog, final Context context) {
		// wewnetrzny handler odbierajacy wiadomosci i aktualizujacy pole postepu
		final Handler finishHandler = new Handler () {
			@Override
			public void handleMessage (Message msg) {
				super.handleMessage (msg);
				// Values below 9999999 are block counts. Reaching that value would take about 81.9
				// GB at 8 KB per block, so it serves only as the end marker.
				if (msg.what < 9999999)
					progressDialog.setProgress (msg.what);
				else if (backupPath.isEmpty ()) {
					backupPath = null;
					Toast.makeText (context, context.getString (R.string.backup_error), Toast.LENGTH_LONG).show ();
				} else
					showBackupFinished (context, backupPath);
			}
		};

		new Thread (new Runnable () {
			@Override
			public void run () {
				Log.d ("Backup", "start copy1");
				// Runs first so that the database copies taken next already hold paths inside
				// certificateDirectory, which is exactly what the zip contains.
				relocateStoredFiles (context);

				String backupcertpath = backupCertificatesDb (context);
				String backupcontactpath = backupContactsDb (context);

				Log.d ("Backup", "start zip");
				// The database copies written just before sit in certificateDirectory and are
				// therefore inside the archive.
				zipDirectory (PhotoTaker.certificateDirectory, Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_PICTURES) + "/certificates.zip");
				// od razu usuwam pliki baz, sa juz w archiwum
				new File (backupcertpath).delete ();
				new File (backupcontactpath).delete ();

				// bede mogl ladnie zapelnic progressbar (sprawdzam rozmiar)
				File zippedCertificates = new File (Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_PICTURES) + "/certificates.zip");
				// The maximum is the number of 8 KB blocks. For example, a 1048576-byte zip gives
				// 128, which matches the counts encryptFile will send.
				progressDialog.setMax ((int) zippedCertificates.length () / 8192);
				Log.d ("ZIp", "" + (int) zippedCertificates.length () / 8192);

				Log.d ("Backup", "start encypt");
				// Assigned before the end marker is sent, so the handler reads the final value of
				// backupPath.
				backupPath = encryptFile (
					Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_PICTURES) + "/certificates.zip",
					Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_DOWNLOADS)
						+ "/certificates_backup_" + AppHelper.currentTimestamp (),
					finishHandler
				);
				zippedCertificates.delete ();// usun zippa po szyfrowaniu

				// udostepnij plik backupu wszystkim
				File backupFile = new File (backupPath);
				// The second argument false widens read, write and execute to all users, not only
				// the owner.
				backupFile.setReadable (true, false);
				backupFile.setWritable (true, false);
				backupFile.setExecutable (true, false);

				// udostepniam wybrany plik w systemie
				MediaScannerConnection.scanFile (context, new String[]{backupFile.toString ()}, null, null);

				Log.d ("Backup", "end");
				if (progressDialog.isShowing ())
					progressDialog.dismiss ();
				// Sent after all file work is done, so the handler shows the result dialog or the
				// error toast only once the backup file is complete.
				finishHandler.sendEmptyMessage (9999999);
			}
		}).start ();
	}


	// ========================================== B A C K U P   F I L E S
	/**
	 * Kopiuje pliki certyfikatow do katalogu aplikacji i zapisuje nowe sciezki w bazie,
	 * krok przed tworzeniem backupu bazy.
	 */
	public static void relocateStoredFiles (final Context context) {
		// Moves documents, then appraisals, then notes; an exception in one step skips the
		// remaining steps, and the backup still continues.
		try {
			relocateDocumentPaths (context);
			relocateAppraisalPaths (context);
			relocateNotePaths (context);
		} catch (Exception e) {
			Log.e ("Backup", "saveTheWorldBackup, unknown error, going directly to backup");
		}
	}

	private static void relocateNotePaths (final Context context) {
		DocumentManager dm = DocumentManager.getInstance (context);

		// Each record is handled on its own, so a failure only leaves that record with its old
		// paths.
		for (Note singleNote : new ArrayList<Note> (dm.getNotes ())) {// kopia: updateNote zmienia liste
			String[] currentPaths = singleNote.getPaths ();
			List<String> newPaths = new ArrayList<String> ();
			if (currentPaths == null) continue;

			try {
				newPaths = copyPathsToAppDir (currentPaths);
			} catch (IOException e) {
				// A failed copy leaves the record's stored paths unchanged, although files copied
				// earlier for that record stay in the directory.
				continue;
			}
			// An empty list means every path was null or already inside the app directory, so
			// there is nothing to write.
			if (newPaths.isEmpty ()) {
				Log.d ("Backup", "saveTheWorldDocuments: nothing to change, continue to next item" + singleNote.toString ());
				continue;
			}

			singleNote.setPaths (newPaths.toArray (new String[]{}));// przypisuje nowe sciezki i updatuje rekord
			// When the database update fails, the in-memory record gets its old paths back so it
			// keeps matching the database.
			if (!dm.updateNote (singleNote)) {
				singleNote.setPaths (currentPaths);
				Log.e ("Backup", "saveTheWorldBackup, note could not be updated, returning to old values " + singleNote.toString ());
			}

			Log.d ("Backup", "saveTheWorldBackup, noteUpdated: " + singleNote.toString ());
		}
	}

	private static void relocateAppraisalPaths (final Context context) {
		DocumentManager dm = DocumentManager.getInstance (context);

		for (Appraisal singleAppraisal : new ArrayList<Appraisal> (dm.getAppraisals ())) {// kopia: updateAppraisal zmienia liste
			String[] currentPaths = singleAppraisal.getPaths ();
			List<String> newPaths = new ArrayList<String> ();
			if (currentPaths == null) continue;

			try {
				newPaths = copyPathsToAppDir (currentPaths);
			} catch (IOException e) {
				continue;
			}
			if (newPaths.isEmpty ()) {
				Log.d ("Backup", "saveTheWorldDocuments: nothing to change, continue to next item" + singleAppraisal.toString ());
				continue;
			}

			singleAppraisal.setPaths (newPaths.toArray (new String[]{}));// przypisuje nowe sciezki i updatuje rekord
			if (!dm.updateAppraisal (singleAppraisal)) {
				singleAppraisal.setPaths (currentPaths);
				Log.e ("Backup", "saveTheWorldBackup, appraisal could not be updated, returning to old values " + singleAppraisal.toString ());
			}

			Log.d ("Backup", "saveTheWorldBackup, appraisalUpdated: " + singleAppraisal.toString ());
		}
	}

	private static void relocateDocumentPaths (final Context context) {
		DocumentManager dm = DocumentManager.getInstance (context);

		for (Document singleDocument : new ArrayList<Document> (dm.getDocuments ())) {// kopia: updateDocument zmienia liste
			String[] currentPaths = singleDocument.getPaths ();
			List<String> newPaths = new ArrayList<String> ();
			if (currentPaths == null) continue;

			try {
				newPaths = copyPathsToAppDir (currentPaths);
			} catch (IOException e) {
				continue;
			}
			if (newPaths.isEmpty ()) {
				Log.d ("Backup", "saveTheWorldDocuments: nothing to change, continue to next item" + singleDocument.toString ());
				continue;
			}

			singleDocument.setPaths (newPaths.toArray (new String[]{}));
			if (!dm.updateDocument (singleDocument)) {
				singleDocument.setPaths (currentPaths);
				Log.e ("Backup", "saveTheWorldBackup, document could not be updated, returning to old values " + singleDocument.toString ());
				continue;
			}
			Log.d ("Backup", "saveTheWorldBackup, documentUpdated successfully: " + singleDocument.toString ());
		}

	}

	/**
	 * Przetwarza sciezki, tworzac dla nich kopie w katalogu App_Dir i zwraca liste nowych sciezek
	 * (pusta lista, gdy zadna sciezka nie zostala zmieniona). Uzywane przy tworzeniu backupu.
	 */
	private static List<String> copyPathsToAppDir (String[] currentPaths) throws IOException {
		String newPath;
		String App_Dir = PhotoTaker.certificateDirectory;
		new File (App_Dir).mkdirs ();

		int index = 0;// numer aktualnie przetwarzanej sciezki z array'a
		boolean modified = false;
		List<String> newPaths = new ArrayList<String> ();

		while (index < currentPaths.length) {
			// Null entries and paths already containing App_Dir are kept as they are, so each
			// position in the result matches the same position in the input.
			if (currentPaths[index] == null || currentPaths[index].contains (App_Dir)) {
				newPaths.add (currentPaths[index]);// nie modyfikuj, sciezka wraca niezmieniona

			} else {// przetwarzaj sciezki z provider'ow i poza glownym katalogiem aplikacji
				Log.d ("Backup", "original path to be changed: " + currentPaths[index].toString ());
				int lastSlashIndex = currentPaths[index].lastIndexOf ('/');
				if (lastSlashIndex != -1) {
					String fileName = currentPaths[index].substring (lastSlashIndex + 1);
					// Keeps the original name only when it has 10 to 35 characters. For example,
					// ".../photo_scan.jpg" (14 characters) becomes App_Dir +
					// "Cert_photo_scan.jpg", while ".../a.jpg" (5 characters) gets a generated
					// name.
					if (fileName.isEmpty () || fileName.length () < 10 || fileName.length () > 35)
						newPath = buildPhotoFileName (index);
					else// ustalam prefix 'Cert_' i zachowuje nazwe _pliku_ z uri
						newPath = App_Dir + "Cert_" + fileName;
				} else// brak slasha, nazwa domyslna
					newPath = buildPhotoFileName (index);
				Log.d ("Backup", "new path: " + newPath.toString ());
				// rzeczywiste kopiowanie pliku
				if (!AppHelper.copyFile (currentPaths[index], newPath)) {
					Log.e ("Backup", "Could not copy from : " + currentPaths[index] + " to " + newPath);
					throw new IOException ();
				}
				newPaths.add (newPath);
				modified = true;
			}
			index++;//nastepna petla: pobierz nastepna sciezke z array'a
		}
		// Returns an empty list instead of an unchanged copy, which tells the caller to skip the
		// database update.
		return modified ? newPaths : new ArrayList<String> ();
	}

	/**
	 * Tworzy sciezke zdjecia
	 * @param i : aktualny numer zdjecia (w petli)
	 * @return nowa, jeszcze nie zajeta sciezka PhotoTaker.certificateDirectory + "Cert_yyyyMMdd_HHmmss" + i + "_" + unikalny numer + ".jpg"
	 */
	private static String buildPhotoFileName (int i) throws IOException {
		SimpleDateFormat sdf = new SimpleDateFormat ("yyyyMMdd_HHmmss");
		// createTempFile creates an empty file with a unique random part, so two calls in the same
		// second with the same index still get different names, for example
		// "Cert_<timestamp>2_<random>.jpg". copyFile then overwrites that empty file.
		return File.createTempFile ("Cert_" + sdf.format (new Date ()) + String.valueOf (i) + "_", ".jpg", new File (PhotoTaker.certificateDirectory)).getPath ();
	}

	/**
	 * The handler shows block counts on the dialog and closes the activity on the end marker. The
	 * worker decrypts, unzips, restores the databases, then sends that marker.
	 */
	private static void runRestoreInBackground (final Activity activity, final String pathFromProvider, final String restorePath, final ProgressDialog progressDialog) {
		final android.os.Handler finishHandler = new android.os.Handler () {
			@Override
			public void handleMessage (Message msg) {
				super.handleMessage (msg);
				if (msg.what < 9999999)
					progressDialog.setProgress (msg.what);
				else
					activity.finish ();
			}
		};

		new Thread (new Runnable () {
			@Override
			public void run () {
				// kopiuje plik z providera tylko gdy nie powstal wczesniej
				if (!new File (restorePath).exists ())
					AppHelper.copyFile (pathFromProvider, restorePath);

				// bede mogl ladnie zapelnic progressbar (sprawdzam rozmiar)
				File encryptedFile = new File (restorePath);
				// restorePath may already exist, because ProviderFileCopier can have written it in
				// onActivityResult.
				Log.d ("Backup", "start decrypt: " + encryptedFile.length () / 8192);
				// Same 8 KB block count that decryptFile reports, since the encrypted and
				// decrypted sizes are equal.
				progressDialog.setMax ((int) encryptedFile.length () / 8192);

				Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_PICTURES).mkdirs ();
				String decryptedFilePath = decryptFile (
					restorePath,
					Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_PICTURES) + "/certificates_decrypt.zip",
					finishHandler
				);
				// The local copy of the encrypted backup is deleted whether or not decryption
				// worked.
				encryptedFile.delete ();

				Log.d ("Backup", "start unzip");
				// Files from the archive overwrite files of the same name in certificateDirectory;
				// other existing files are left in place.
				boolean result = unzipArchive (Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_PICTURES) + "/certificates_decrypt.zip", PhotoTaker.certificateDirectory);
				new File (decryptedFilePath).delete ();
				Log.d ("Backup", "end: " + result);
				if (result == false) {
					activity.runOnUiThread (new Runnable () {
						@Override
						public void run () {
							Toast.makeText (activity, activity.getString (R.string.share_backup_error), Toast.LENGTH_LONG).show ();
						}
					});
				} else {
					// Runs only after a successful unzip, because it looks for the database files
					// that the unzip put in certificateDirectory. DocumentManager is then reloaded
					// from the replaced databases.
					restoreDatabases (activity, PhotoTaker.certificateDirectory);
					DocumentManager dm = DocumentManager.getInstance (activity);
					dm.reload (activity);
				}
				if (progressDialog.isShowing ())
					progressDialog.dismiss ();
				// The activity is finished whether the restore succeeded or failed, after the
				// dialog has been dismissed.
				finishHandler.sendEmptyMessage (9999999);
			}
		}).start ();
	}

}
