/*
 * Drives the appraisal screens of MainActivity under Robolectric, checking what the user sees,
 * what lands in the database and what is written to disk. Each test opens the list from the
 * drawer, where window 15 is the list and 16 is the form, and creates entries through newAppraisal
 * and pickDate. It then checks the cards, the rows read back through stored(), the photo files and
 * the share intents. The private helpers at the bottom read a card's row text, compare view
 * backgrounds by drawable constant state, and check that exactly one rating face carries the
 * checked background.
 */
package doc.freelance.droid.com.dokumenty;

import static doc.freelance.droid.com.dokumenty.AppDriver.*;
import static doc.freelance.droid.com.dokumenty.NotesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import doc.freelance.droid.com.dokumenty.appraisal.Appraisal;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Appraisals (windows 15 and 16): the list, adding and rating with the faces, the save checks,
 * preview, edit, delete, and sharing one or several as images and text or as PDF.
 */
@RunWith(RobolectricTestRunner.class)
public class AppraisalsTest {

    /**
     * The three rating faces in red, orange, green order; the loops over this array check their
     * visibility and that only the chosen one is marked.
     */
    private static final int[] FACES = {R.id.appraisal_face_red, R.id.appraisal_face_orange, R.id.appraisal_face_green};

    @Test
    public void addsAnAppraisalRatedWithTheFaces() {
        MainActivity activity = start();
        drawer(activity, R.id.nav_appraisals);
        assertEquals(15, window(activity));
        // An empty list announces itself with a toast as soon as the screen opens.
        assertEquals("The list is empty", toast());

        newAppraisal(activity, "Maersk Alabama");
        // The form pre-fills today's date, so the expected text is built with the same dd/MM/yyyy
        // pattern.
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        assertEquals(today, text(activity, R.id.appraisal_date));
        assertTrue(actionVisible(activity, R.id.action_save_toolbar));
        // A new appraisal starts on the middle, orange face before any tap.
        assertSelected(activity, R.id.appraisal_face_orange);
        activity.findViewById(R.id.appraisal_face_red).performClick();
        assertSelected(activity, R.id.appraisal_face_red);
        activity.findViewById(R.id.appraisal_face_green).performClick();
        assertSelected(activity, R.id.appraisal_face_green);
        ((EditText) activity.findViewById(R.id.appraisal_note)).setText("Good trip");

        toolbar(activity, R.id.action_save_toolbar);
        assertEquals(15, window(activity));
        View card = card(activity, 0);
        // The card shows a numbered name and the issue-date text; row() joins the two with one
        // space.
        assertEquals("1.Maersk Alabama Issued: " + today, row(card));
        assertTrue(same(card.findViewById(R.id.cardview_appraisal_face_image), R.drawable.face_green));
        assertEquals(View.VISIBLE, card.findViewById(R.id.cardview_appraisal_comment).getVisibility());
        // With no photo taken, the card's camera mark stays hidden while the comment mark shows.
        assertEquals(View.GONE, card.findViewById(R.id.cardview_appraisal_camera).getVisibility());
        Appraisal stored = stored(activity).get(0);
        assertEquals("Maersk Alabama", stored.getName());
        assertEquals(today, stored.getIssueDate());
        assertEquals("Good trip", stored.getComment());
        // The green face is stored as score 1; the edit test below shows orange stored as 0.
        assertEquals(1, stored.getScore());
        // No photo leaves the stored path array null rather than empty.
        assertNull(stored.getPaths());
    }

    @Test
    public void saveRefusesAnEmptyNameOrDate() {
        MainActivity activity = start();
        drawer(activity, R.id.nav_appraisals);
        // An empty name must block the save.
        newAppraisal(activity, "");
        toolbar(activity, R.id.action_save_toolbar);
        assertEquals("Fill in the required field", toast());
        assertEquals(16, window(activity));
        // After the refused save the form stays open and the name field gets a background that
        // marks it.
        assertNotNull(activity.findViewById(R.id.appraisal_name_edit).getBackground());

        ((EditText) activity.findViewById(R.id.appraisal_name_edit)).setText("No date");
        ((TextView) activity.findViewById(R.id.appraisal_date)).setText("");
        // Clears the recorded toasts so the next check reads the toast of this second save, not
        // the first.
        ShadowToast.reset();
        toolbar(activity, R.id.action_save_toolbar);
        assertEquals("Fill in the required field", toast());
        assertEquals(16, window(activity));
        // Neither refused attempt may have written a row.
        assertTrue(stored(activity).isEmpty());
    }

    @Test
    public void previewShowsTheRatingAndEditSavesTheChanges() {
        MainActivity activity = start();
        drawer(activity, R.id.nav_appraisals);
        newAppraisal(activity, "Ship A");
        activity.findViewById(R.id.appraisal_face_red).performClick();
        // Attaches a photo while the form shows and keeps its file path for the later checks.
        String photo = photo(activity, 16);
        toolbar(activity, R.id.action_save_toolbar);

        // Tapping a saved card opens it read-only: the name can't take focus and only the stored
        // face is shown.
        open(card(activity, 0));
        assertEquals(16, window(activity));
        assertFalse(activity.findViewById(R.id.appraisal_name_edit).isFocusable());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.appraisal_face_red).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.appraisal_face_orange).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.appraisal_face_green).getVisibility());
        ViewGroup thumbs = (ViewGroup) activity.findViewById(R.id.appraisal_photo_tumb_container);
        // Each thumbnail is tagged with its photo's path.
        assertEquals(photo, thumbs.getChildAt(0).getTag());
        assertTrue(actionVisible(activity, R.id.action_edit));

        // Edit mode brings back all three faces, with the stored one still marked.
        toolbar(activity, R.id.action_edit);
        for (int face : FACES) {
            assertEquals(View.VISIBLE, activity.findViewById(face).getVisibility());
        }
        assertSelected(activity, R.id.appraisal_face_red);
        activity.findViewById(R.id.appraisal_face_orange).performClick();
        ((EditText) activity.findViewById(R.id.appraisal_name_edit)).setText("Ship B");
        // DatePicker months count from 0, so month 3 is April and the stored text becomes
        // 03/04/2021.
        pickDate(activity, 2021, 3, 3);
        // An appraisal date has no time, so no other dialog follows the date picker.
        assertNull("no time picker for an appraisal", dialog());
        toolbar(activity, R.id.action_save_toolbar);
        assertEquals("Changes saved", toast());
        assertEquals(15, window(activity));
        Appraisal stored = stored(activity).get(0);
        assertEquals("Ship B", stored.getName());
        assertEquals("03/04/2021", stored.getIssueDate());
        assertEquals(0, stored.getScore());
        // The photo survives the edit unchanged.
        assertArrayEquals(new String[]{photo}, stored.getPaths());
        assertEquals("1.Ship B Issued: 03/04/2021", row(card(activity, 0)));

        // The card's popup Edit entry goes straight to the editable form, skipping the preview.
        popup(card(activity, 0), R.id.cardview_appraisal_popupMenu_button, "Edit");
        assertEquals(16, window(activity));
        assertTrue(actionVisible(activity, R.id.action_save_toolbar));
        assertEquals("Ship B", text(activity, R.id.appraisal_name_edit));
        assertSelected(activity, R.id.appraisal_face_orange);
    }

    @Test
    public void deletesFromTheCardMenuAndFromThePreviewWithThePhotos() {
        MainActivity activity = start();
        drawer(activity, R.id.nav_appraisals);
        String[] photos = new String[2];
        for (int i = 0; i < 2; i++) {
            newAppraisal(activity, "Ship " + i);
            photos[i] = photo(activity, 16);
            toolbar(activity, R.id.action_save_toolbar);
        }

        // Deleting the first card through its popup and confirming removes its row and its photo
        // file, but not the other card's photo.
        popup(card(activity, 0), R.id.cardview_appraisal_popupMenu_button, "Delete");
        confirm();
        assertEquals(1, stored(activity).size());
        assertEquals(1, list(activity, R.id.appraisal_recycler_view).getAdapter().getItemCount());
        assertFalse(new File(photos[0]).exists());
        assertTrue(new File(photos[1]).exists());

        // The remaining appraisal is now card 0; deleting it from the preview returns to the list.
        open(card(activity, 0));
        toolbar(activity, R.id.action_remove);
        confirm();
        assertEquals(15, window(activity));
        assertTrue(stored(activity).isEmpty());
        assertFalse(new File(photos[0]).exists() || new File(photos[1]).exists());
    }

    @Test
    public void sharesAsImagesWithTextAndAsPdf() throws Exception {
        MainActivity activity = start();
        drawer(activity, R.id.nav_appraisals);
        newAppraisal(activity, "M/V Ever Given");
        String photo = photo(activity, 16);
        toolbar(activity, R.id.action_save_toolbar);
        // The expected share text uses the issue date read back from storage.
        String date = stored(activity).get(0).getIssueDate();

        popup(card(activity, 0), R.id.cardview_appraisal_popupMenu_button, "Share");
        dialog().findViewById(R.id.share_jpg).performClick();
        idle();
        Intent send = shared(activity);
        // The image share sends every photo as a file URI together with a text block.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(Uri.fromFile(new File(photo)), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0));
        // The text starts with a line of asterisks, then the heading, the title and the issue
        // date, separated by blank lines.
        assertEquals("\n************************************\nAppraisals: M/V Ever Given\n\nTitle: M/V Ever Given\n\n"
                + "Issue date: " + date + "\n", send.getStringExtra(Intent.EXTRA_TEXT));

        open(card(activity, 0));
        toolbar(activity, R.id.action_share);
        dialog().findViewById(R.id.share_pdf).performClick();
        // The PDF is written on a thread; the share follows once it is done.
        for (int i = 0; i < 100 && dialog() instanceof android.app.ProgressDialog; i++) {
            Thread.sleep(100);
            idle();
        }
        send = shared(activity);
        Uri pdf = (Uri) send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        // The slash in the name becomes an underscore in the file name, so "M/V Ever Given" gives
        // certificate_M_V Ever Given.pdf.
        assertTrue(pdf.getPath(), pdf.getPath().endsWith("/certificate_M_V Ever Given.pdf"));
        // A PDF file starts with the four bytes %PDF, which proves a real PDF was written.
        byte[] head = new byte[4];
        FileInputStream in = new FileInputStream(pdf.getPath());
        in.read(head);
        in.close();
        assertEquals("%PDF", new String(head, "US-ASCII"));
    }

    @Test
    public void multiSelectSharesTheTappedAppraisalsInDateOrder() {
        MainActivity activity = start();
        drawer(activity, R.id.nav_appraisals);
        newAppraisal(activity, "Later");
        pickDate(activity, 2022, 1, 2);
        toolbar(activity, R.id.action_save_toolbar);
        newAppraisal(activity, "Earlier");
        pickDate(activity, 2021, 0, 1);
        toolbar(activity, R.id.action_save_toolbar);
        // The list is sorted by issue date, not by entry order: month 0 of 2021 is January, so
        // Earlier comes first.
        assertEquals("1.Earlier Issued: 01/01/2021", row(card(activity, 0)));
        assertEquals("2.Later Issued: 02/02/2022", row(card(activity, 1)));

        // Multi-select mode swaps the add button for the share-selection button.
        toolbar(activity, R.id.action_share_multiple);
        assertEquals("Tap appraisals to select them, then tap share", toast());
        View share = activity.findViewById(R.id.fab_appraisal_multiple_share_selection);
        assertEquals(View.VISIBLE, share.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fab_appraisal).getVisibility());
        // Sharing with nothing selected only toasts.
        share.performClick();
        assertEquals("No appraisals selected", toast());

        // In selection mode a tap selects a card instead of opening it, so the list window stays.
        card(activity, 0).performClick();
        card(activity, 1).performClick();
        idle();
        assertEquals(15, window(activity));
        share.performClick();
        idle();
        dialog().findViewById(R.id.share_jpg).performClick();
        idle();
        String text = shared(activity).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Appraisals: Earlier\n") && text.contains("Appraisals: Later\n"));
        // Finishing the share leaves selection mode and swaps the buttons back.
        assertEquals(View.GONE, share.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_appraisal).getVisibility());
    }

    @Test
    public void anAppraisalIsOneSetItemByItsIdWhateverItsOtherFields() {
        // Appraisals match in a set by id alone: both have id 7 while every other field differs.
        Set<Appraisal> set = new HashSet<>();
        set.add(new Appraisal(7, "Ship A", "01/01/2021", "", null, 1));
        assertTrue(set.contains(new Appraisal(7, "Ship B", "02/02/2022", "Late", new String[]{"a.jpg"}, 0)));
    }

    /**
     * Taps the add button, lets two seconds of scheduled work run, closes the help overlay, then
     * types the name into the new form.
     */
    private static void newAppraisal(MainActivity activity, String name) {
        activity.findViewById(R.id.fab_appraisal).performClick();
        idleFor(2000);
        closeHelp();
        assertEquals(16, window(activity));
        ((EditText) activity.findViewById(R.id.appraisal_name_edit)).setText(name);
    }

    /**
     * Opens the date dialog from the date field, sets the date and confirms it, running the looper
     * after each step.
     */
    private static void pickDate(MainActivity activity, int year, int month, int day) {
        activity.findViewById(R.id.appraisal_date).performClick();
        idle();
        DatePickerDialog date = (DatePickerDialog) dialog();
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The chosen face, and only it, wears the "checked" background. */
    private static void assertSelected(MainActivity activity, int chosen) {
        for (int face : FACES) {
            // For each face, its background must be the checked drawable exactly when it is the
            // chosen face.
            assertEquals(face == chosen, same(activity.findViewById(face), R.drawable.rounded_button2a));
        }
    }

    private static boolean same(View view, int background) {
        // Drawables loaded from the same resource share one constant state, so the identity check
        // tells whether the background came from that resource.
        return view.getBackground().getConstantState() == view.getResources().getDrawable(background).getConstantState();
    }

    /** A card's name and issue date. */
    private static String row(View card) {
        return ((TextView) card.findViewById(R.id.cardview_appraisal_name)).getText() + " "
                + ((TextView) card.findViewById(R.id.cardview_appraisal_issue_date)).getText();
    }

    private static View card(MainActivity activity, int position) {
        // The child index equals the list position here because each test's list holds at most two
        // cards, laid out from the top.
        return list(activity, R.id.appraisal_recycler_view).getChildAt(position);
    }

    private static List<Appraisal> stored(MainActivity activity) {
        // Reads every saved appraisal back from the database through DatabaseHelper.getAppraisals.
        return AppDriver.stored(activity, DatabaseHelper::getAppraisals);
    }
}
