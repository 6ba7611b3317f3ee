/*
 * Drives PhotoTaker and the forms' photo handling under Robolectric. The camera, picker and crop
 * apps are played through shadow results, and pictures are real JPEGs written with java.awt and
 * read back with ImageIO to check size and orientation. photoTaker sets the fields request and
 * takerController, which are read later to hand PhotoTaker's answer back to MainActivity or to
 * save its state. camera registers MediaScan under MediaStore.AUTHORITY before tapping, and
 * MediaScan keeps in a static field the file the camera is told to write. Because PhotoTaker works
 * on a thread of its own, awaitStarted and a polling loop wait with real sleeps.
 */
package doc.freelance.droid.com.dokumenty;

import static doc.freelance.droid.com.dokumenty.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

/**
 * Photos for a form: the camera and the file picker (the host's parts played here), the crop,
 * scaling and turning, the thumbnail, recovery after the process was killed, zooming and removing
 * thumbnails, and the date picker of the form buttons (a note's time picker is in NotesTest).
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    /** The PhotoTaker request the form sent, for handing its result back, and the PhotoTaker. */
    private IntentForResult request;
    /**
     * Kept so a test can save PhotoTaker's instance state before a simulated process death.
     */
    private ActivityController<PhotoTaker> takerController;

    @Test
    public void cameraPictureIsTurnedUprightCroppedScaledAndAddedToTheForm() throws Exception {
        MainActivity activity = newDocument();
        PhotoTaker taker = camera(activity);
        // The camera is started with request code 11 and ACTION_IMAGE_CAPTURE, and its output is
        // the content Uri that MediaScan returned.
        IntentForResult camera = shadowOf(taker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(11, camera.requestCode);
        File photo = MediaScan.scanned;
        assertEquals(MediaScan.URI, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertEquals(new File(PhotoTaker.certificateDirectory), photo.getParentFile());
        assertTrue(photo.getName(), photo.getName().matches("Cert_\\d{8}_\\d{6}\\.jpg"));

        // The camera's picture is 3000x2000, in landscape.
        picture(photo, 3000, 2000);
        shadowOf(taker).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // The crop runs with request code 33 on the same file, both as input and as output.
        IntentForResult crop = awaitStarted(taker);
        assertEquals(33, crop.requestCode);
        assertEquals(Uri.fromFile(photo), crop.intent.getData());
        assertEquals(Uri.fromFile(photo), crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        BufferedImage upright = ImageIO.read(photo);
        // Turned upright, 3000x2000 becomes portrait and is also reduced: 2200/3000 times 2000 is
        // 1466.7, which truncates to 1466.
        assertEquals(1466, upright.getWidth());
        assertEquals(2200, upright.getHeight());

        Intent result = finishCrop(taker);
        BufferedImage scaled = ImageIO.read(photo);
        // After the crop the width still keeps the upright 2:3 ratio to within a pixel.
        assertEquals(1199, scaled.getWidth());
        assertEquals(1799, scaled.getHeight()); // at most 1800 px; the division leaves 1799
        // turned clockwise: the left (red) half is now on top
        assertTrue(new Color(scaled.getRGB(600, 450)).getRed() > 200);
        // The lower part, formerly the right half, is blue.
        assertTrue(new Color(scaled.getRGB(600, 1350)).getBlue() > 200);
        assertEquals(photo.getPath(), result.getStringExtra("latestPhotoPath"));

        // The saved request lets the result reach MainActivity, which shows the thumbnail row with
        // the photo path as the first tag.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.photo_tumb_row).getVisibility());
        assertEquals(photo.getPath(), thumbnails(activity).getChildAt(0).getTag());
    }

    @Test
    public void notePhotoSkipsTheCropAndIsTurnedUpright() throws Exception {
        MainActivity activity = start();
        drawer(activity, R.id.nav_notes);
        activity.findViewById(R.id.fab_notes).performClick();
        idleFor(2000);
        closeHelp();
        // The note form has its own row of photo buttons; child 0 is its camera.
        PhotoTaker taker = camera(activity, R.id.note_photo_buttons_row);
        IntentForResult camera = shadowOf(taker).getNextStartedActivityForResult();
        picture(MediaScan.scanned, 3000, 2000);
        shadowOf(taker).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // PhotoTaker finishes on its own thread, so up to 200 rounds of a 50 ms sleep and idle,
        // about 10 s, wait for it.
        for (int i = 0; i < 200 && !taker.isFinishing(); i++) {
            Thread.sleep(50);
            idle();
        }
        // No crop is started for a note photo, yet the answer is OK at 1200x1800: 3000x2000 turned
        // to 2000x3000, then scaled so 1800/3000 times 2000 gives 1200.
        assertNull(shadowOf(taker).peekNextStartedActivityForResult());
        assertEquals(Activity.RESULT_OK, shadowOf(taker).getResultCode());
        BufferedImage upright = ImageIO.read(MediaScan.scanned);
        assertEquals(1200, upright.getWidth());
        assertEquals(1800, upright.getHeight());
        assertTrue(new Color(upright.getRGB(600, 450)).getRed() > 200);

        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(taker).getResultIntent());
        assertEquals(MediaScan.scanned.getPath(),
                ((ViewGroup) activity.findViewById(R.id.note_photo_tumb_container)).getChildAt(0).getTag());
    }

    @Test
    public void pickedImageIsCopiedIntoThePhotoFolderAndAddedToTheForm() throws Exception {
        MainActivity activity = newDocument();
        // Child 1 is the file button; no permission prompt is answered before photoTaker here.
        tap(activity, 1);
        PhotoTaker taker = photoTaker(activity);
        IntentForResult picker = shadowOf(taker).getNextStartedActivityForResult();
        assertEquals(22, picker.requestCode);
        Intent content = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("image/*", content.getType());

        File source = picture(File.createTempFile("gallery", ".jpg"), 600, 900);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The shadow resolver serves the picked content Uri from the temporary JPEG.
        shadowOf(taker.getContentResolver()).registerInputStream(picked, new FileInputStream(source));
        shadowOf(taker).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(33, awaitStarted(taker).requestCode);
        Intent result = finishCrop(taker);

        // The copy lands in certificateDirectory at the source's 600x900, because 900 is already
        // under the 1800 height.
        File copy = new File(result.getStringExtra("latestPhotoPath"));
        assertEquals(new File(PhotoTaker.certificateDirectory), copy.getParentFile());
        BufferedImage image = ImageIO.read(copy);
        assertEquals(600, image.getWidth());
        assertEquals(900, image.getHeight());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals(copy.getPath(), thumbnails(activity).getChildAt(0).getTag());
    }

    @Test
    public void photoTakenWhileTheProcessWasKilledReopensItsDocumentForEditing() throws Exception {
        MainActivity activity = newDocument();
        ((EditText) activity.findViewById(R.id.cert_name_edit)).setText("Passport");
        // Saving, reopening and pressing edit put the form on a stored document, so the request
        // carries its id in item_number.
        toolbar(activity, R.id.action_save_toolbar);
        ((RecyclerView) activity.findViewById(R.id.main_recycler_view)).getChildAt(0).performClick();
        idleFor(2000);
        closeHelp();
        toolbar(activity, R.id.action_edit);
        PhotoTaker taker = camera(activity);
        int id = DocumentManager.getInstance(activity).getDocuments().get(0).getId();
        assertEquals(id, request.intent.getIntExtra("item_number", -1));
        File photo = MediaScan.scanned;
        Bundle saved = new Bundle();
        // State is saved while the camera is in front, as the system does before it kills the
        // process.
        takerController.saveInstanceState(saved);

        // the process dies while the camera is in front: the app starts anew, the camera saves,
        // and the system recreates the PhotoTaker from its saved state
        MainActivity restarted = start();
        picture(photo, 800, 1200);
        // Rebuilt from the same intent and the saved bundle, PhotoTaker answers RESULT_CANCELED
        // with a result intent that still leads a fresh MainActivity back to the document.
        ActivityController<PhotoTaker> recreated = Robolectric.buildActivity(PhotoTaker.class, request.intent).setup(saved);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recreated.get()).getResultCode());
        // A fresh MainActivity gets code 69 and must reopen window 2 in mode 2, holding the stored
        // name and the new photo.
        restarted.onActivityResult(69, Activity.RESULT_CANCELED, shadowOf(recreated.get()).getResultIntent());
        idle();

        assertEquals(2, window(restarted));
        assertEquals(2, DocumentPreviewHelper.mode);
        assertEquals("Passport", ((EditText) restarted.findViewById(R.id.cert_name_edit)).getText().toString());
        assertEquals(photo.getPath(), thumbnails(restarted).getChildAt(0).getTag());
        // Remove on the recovered form deletes the stored document, showing that the form holds
        // that document's id.
        remove(restarted);
        assertTrue(DocumentManager.getInstance(restarted).getDocuments().isEmpty());
    }

    @Test
    public void noteAndAppraisalReopenedByPhotoRecoveryCanBeRemoved() throws Exception {
        MainActivity activity = start();
        DocumentManager store = DocumentManager.getInstance(activity);
        store.addNote(new Note(0, 0, "Visa", "", "01/01/2026, 10:00", null, null));
        store.addAppraisal(new doc.freelance.droid.com.dokumenty.appraisal.Appraisal(0, "Tanker", "01/01/2026", "", null, 1));
        // Each pair holds a window, 12 for notes and 16 for appraisals, and the id of the item
        // stored for it.
        int[][] items = {{12, store.getNotes().get(0).getId()}, {16, store.getAppraisals().get(0).getId()}};
        for (int[] item : items) {
            MainActivity restarted = start();
            File photo = picture(new File(PhotoTaker.certificateDirectory, "Cert_" + item[0] + ".jpg"), 80, 120);
            // A hand-built recovery intent with path, window and item_number reopens that item's
            // window in a new MainActivity.
            restarted.onActivityResult(69, Activity.RESULT_CANCELED, new Intent().putExtra("latestPhotoPath", photo.getPath())
                    .putExtra("displayed_window", item[0]).putExtra("item_number", item[1]));
            idle();
            assertEquals(item[0], window(restarted));
            // Remove must delete the reopened item; the loop's asserts after it check both stores.
            remove(restarted);
        }
        assertTrue(DocumentManager.getInstance(activity).getNotes().isEmpty());
        assertTrue(DocumentManager.getInstance(activity).getAppraisals().isEmpty());
    }

    @Test
    public void thumbnailZoomsToFullSizeAndItsCrossRemovesIt() throws Exception {
        MainActivity activity = newDocument();
        File first = picture(new File(PhotoTaker.certificateDirectory, "Cert_20240101_100000.jpg"), 300, 450);
        File second = picture(new File(PhotoTaker.certificateDirectory, "Cert_20240101_100001.jpg"), 200, 300);
        // Two results for window 2 add two thumbnails in order.
        for (File photo : new File[]{first, second}) {
            activity.onActivityResult(69, Activity.RESULT_OK,
                    new Intent().putExtra("latestPhotoPath", photo.getPath()).putExtra("displayed_window", 2));
        }
        ViewGroup thumbnails = thumbnails(activity);
        // The expanded image holds the full 300-pixel-wide bitmap, not a reduced thumbnail.
        thumbnails.getChildAt(0).performClick();
        View expanded = activity.findViewById(R.id.expanded_image);
        assertEquals(View.VISIBLE, expanded.getVisibility());
        assertEquals(300, ((BitmapDrawable) ((TouchImageView) expanded).getDrawable()).getBitmap().getWidth());

        // the first cross: the second thumbnail moves into the first place
        thumbnails.getChildAt(1).performClick();
        assertEquals(2, thumbnails.getChildCount());
        assertEquals(second.getPath(), thumbnails.getChildAt(0).getTag());
        // The second cross empties the container and hides the whole thumbnail row.
        thumbnails.getChildAt(1).performClick();
        assertEquals(0, thumbnails.getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.photo_tumb_row).getVisibility());
    }

    @Test
    public void cameraNeedsPermissionAndACancelledPictureLeavesNoFile() throws Exception {
        MainActivity activity = newDocument();
        tap(activity, 0);
        // Without camera permission, the camera tap asks for it with request code 12.
        assertEquals(12, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // A denial shows the rationale dialog and starts no activity.
        answerPrompt(activity, PackageManager.PERMISSION_DENIED, 0, 0);
        assertEquals(activity.getString(R.string.dialog_request_permission_rationale),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());

        PhotoTaker taker = camera(activity);
        // PhotoTaker is started with request code 69, the same code the recovery tests deliver to
        // MainActivity.
        assertEquals(69, request.requestCode);
        IntentForResult camera = shadowOf(taker).getNextStartedActivityForResult();
        File photo = MediaScan.scanned;
        // The target file exists once the camera is started; a cancelled picture deletes it and
        // finishes PhotoTaker.
        assertTrue(photo.exists());
        shadowOf(taker).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertFalse(photo.exists());
        assertTrue(taker.isFinishing());
    }

    @Test
    public void datePickerStartsFromTheButtonsDateAndWritesTheChosenOne() {
        MainActivity activity = newDocument();
        Button issued = (Button) activity.findViewById(R.id.cert_date);
        issued.setText("15/03/2020");
        DatePickerDialog picker = openDatePicker(issued);
        assertEquals(2020, picker.getDatePicker().getYear());
        // getMonth is zero-based, so March reads 2.
        assertEquals(2, picker.getDatePicker().getMonth());
        assertEquals(15, picker.getDatePicker().getDayOfMonth());
        // Month 5 is June, written back as 09/06/2021.
        picker.updateDate(2021, 5, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("09/06/2021", issued.getText().toString());

        issued.setText("01/01/1960");
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        // With 01/01/1960 on the button, confirming without a change writes today's date.
        openDatePicker(issued).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(today, issued.getText().toString());
    }

    /** Taps Remove in the toolbar and the green "Yes". */
    private static void remove(MainActivity activity) {
        toolbar(activity, R.id.action_remove);
        // Reuses NotesTest.confirm, which taps BUTTON_NEGATIVE.
        NotesTest.confirm();
    }

    /**
     * Lands on a new document form, the window 2 that the recovery test checks, through
     * nav_gallery and the FAB.
     */
    private static MainActivity newDocument() {
        MainActivity activity = start();
        drawer(activity, R.id.nav_gallery);
        activity.findViewById(R.id.fab).performClick();
        idleFor(2000);
        closeHelp();
        return activity;
    }

    /** Taps the document form's camera (0) or file (1) button. */
    private static void tap(MainActivity activity, int button) {
        tap(activity, R.id.photo_buttons_row, button);
    }

    /**
     * Row children are addressed by index; in both rows used here, index 0 is the camera.
     */
    private static void tap(MainActivity activity, int row, int button) {
        ((ViewGroup) activity.findViewById(row)).getChildAt(button).performClick();
    }

    private PhotoTaker camera(MainActivity activity) {
        return camera(activity, R.id.photo_buttons_row);
    }

    /** Taps the camera button, allows the camera at the system's prompt, and starts the PhotoTaker. */
    private PhotoTaker camera(MainActivity activity, int row) {
        // Registered before the tap, since starting the camera asks this provider for a content
        // Uri for the file.
        Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
        tap(activity, row, 0);
        answerPrompt(activity, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED);
        return photoTaker(activity);
    }

    /** Starts the PhotoTaker the form asked for. */
    private PhotoTaker photoTaker(MainActivity activity) {
        // Consumes MainActivity's recorded request and keeps it, so a test can later answer it.
        request = shadowOf(activity).getNextStartedActivityForResult();
        // setup runs the lifecycle up to resume with the request's intent, so PhotoTaker reads the
        // same extras the form sent.
        takerController = Robolectric.buildActivity(PhotoTaker.class, request.intent).setup();
        return takerController.get();
    }

    /** The crop app saves in place; the PhotoTaker then scales and answers. */
    private static Intent finishCrop(PhotoTaker taker) {
        shadowOf(taker).receiveResult(shadowOf(taker).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertTrue(taker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(taker).getResultCode());
        // Window 2 is the document form; note photos answer for window 12 instead.
        assertEquals(2, shadowOf(taker).getResultIntent().getIntExtra("displayed_window", -1));
        return shadowOf(taker).getResultIntent();
    }

    /** The PhotoTaker works in a thread of its own; waits for the activity it starts. */
    private static IntentForResult awaitStarted(Activity activity) throws InterruptedException {
        // 200 rounds of idle and a 50 ms sleep give the worker about 10 s; idle runs the queued
        // main-thread tasks between checks.
        for (int i = 0; i < 200; i++) {
            idle();
            IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
            if (started != null) {
                return started;
            }
            Thread.sleep(50);
        }
        // Reached only when no activity was started within the rounds.
        throw new AssertionError("nothing started");
    }

    private static ViewGroup thumbnails(MainActivity activity) {
        return (ViewGroup) activity.findViewById(R.id.photo_tumb_container);
    }

    /** A JPEG whose left half is red and right half blue. */
    private static File picture(File file, int width, int height) throws Exception {
        // TYPE_INT_RGB has no alpha channel, which the ImageIO JPEG writer needs.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, width / 2, height);
        g.setColor(Color.BLUE);
        // The right half takes width - width / 2 columns so an odd width is fully covered; for
        // example, 201 gives 100 red and 101 blue columns.
        g.fillRect(width / 2, 0, width - width / 2, height);
        g.dispose();
        // Creates the parent folder, such as certificateDirectory, when it is missing.
        file.getParentFile().mkdirs();
        ImageIO.write(image, "jpg", file);
        return file;
    }

    private static DatePickerDialog openDatePicker(Button button) {
        button.performClick();
        idle();
        return (DatePickerDialog) dialog();
    }

    /**
     * The system's media store, as far as starting the camera asks it: the app targets an SDK
     * before R, so the file Uri it gives the camera is first scanned into a content Uri.
     */
    public static class MediaScan extends ContentProvider {
        /**
         * The one content Uri handed back for every scanned file; the camera test expects it as
         * EXTRA_OUTPUT.
         */
        static final Uri URI = Uri.parse("content://media/external/images/media/1");
        /**
         * Static, so a test can read it without the provider instance; every call overwrites it.
         */
        static File scanned;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // arg is taken as the file path, and the Uri is returned under EXTRA_STREAM in the
            // result Bundle.
            scanned = new File(arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, URI);
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Queries, inserts, updates, deletes and type lookups do nothing and return null or 0.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
