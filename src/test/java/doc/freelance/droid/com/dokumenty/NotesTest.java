/*
 * Drives the notes screens of MainActivity under Robolectric through the shared AppDriver helpers.
 * Each test checks three things: what the screen shows, what DatabaseHelper::getNotes returns, and
 * which alarms the shadow AlarmManager holds. newNote and addNote end on the form in window 12,
 * and saving returns to the list in window 11, where card reads RecyclerView children by position.
 * pickReminder walks the date dialog and then the time dialog. alarms maps each scheduled intent's
 * CertID extra to its trigger time, so the expected keys are note ids plus 1000000000.
 */
package doc.freelance.droid.com.dokumenty;

import static doc.freelance.droid.com.dokumenty.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowTimePickerDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Notes (windows 11 and 12): the list, adding a note with a reminder picked in the date and time
 * dialogs, the save checks, preview, edit with photos, delete and share.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    @Test
    public void addsANoteWithAReminderPickedInTheDialogsAndSchedulesIt() throws Exception {
        MainActivity activity = start();
        drawer(activity, R.id.nav_notes);
        assertEquals(11, window(activity));
        assertEquals("The list is empty", toast());

        newNote(activity, "Passport", "Renew at the consulate");
        assertTrue(actionVisible(activity, R.id.action_save_toolbar));
        assertFalse(actionVisible(activity, R.id.action_edit));
        // One click turns the reminder on and shows its row; the button starts on the current
        // time, so the regex checks only its shape.
        activity.findViewById(R.id.note_switch_date).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.note_remind_date_row).getVisibility());
        String now = text(activity, R.id.note_date);
        assertTrue(now, now.matches("\\d\\d/\\d\\d/\\d{4}, \\d\\d:\\d\\d"));
        // Month 5 is zero-based June, so this sets 20/06/2031, 18:45, which the next call then
        // expects both dialogs to open on.
        pickReminder(activity, 2031, 5, 20, 18, 45);
        // The pickers open on the date and time the button shows.
        pickReminder(activity, 2030, 0, 15, 9, 5);
        // Month 0 is written as 01 in the dd/MM/yyyy, HH:mm text of the button.
        assertEquals("15/01/2030, 09:05", text(activity, R.id.note_date));

        toolbar(activity, R.id.action_save_toolbar);
        assertEquals(11, window(activity));
        View card = card(activity, 0);
        // The card's texts, joined by '|', must begin with the position 1., the title and the
        // body; any later fields are left unchecked.
        assertTrue(texts(card).startsWith("1.|Passport|Renew at the consulate|"));
        assertEquals(View.VISIBLE, card.findViewById(R.id.cardview_note_reminder_ic).getVisibility());
        // No photo was added, so the photo icon is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, card.findViewById(R.id.cardview_note_photo_ic).getVisibility());
        Note stored = stored(activity).get(0);
        assertEquals("Passport", stored.getTitle());
        assertEquals("15/01/2030, 09:05", stored.getRemindDate());
        Map<Integer, Long> expected = new HashMap<>();
        // The alarm is keyed by the note id plus 1000000000, and its time is the reminder text
        // parsed by time() in the default time zone.
        expected.put(stored.getId() + 1000000000, time("15/01/2030, 09:05"));
        assertEquals(expected, alarms(activity));

        open(card(activity, 0));
        toolbar(activity, R.id.action_edit);
        // 01/03/2020, 08:00 lies in the past, so saving must drop the existing alarm and set no
        // new one.
        pickReminder(activity, 2020, 2, 1, 8, 0);
        toolbar(activity, R.id.action_save_toolbar);
        assertTrue(alarms(activity).isEmpty());
    }

    @Test
    public void saveRefusesAnEmptyTitleAndSchedulesNoPastReminder() {
        MainActivity activity = start();
        drawer(activity, R.id.nav_notes);
        // With an empty title and a body, the save below must stay on the form and store nothing.
        newNote(activity, "", "No title");
        toolbar(activity, R.id.action_save_toolbar);
        assertEquals("Fill in the required field", toast());
        assertEquals(12, window(activity));
        assertNotNull(activity.findViewById(R.id.note_title_edit).getBackground());
        assertTrue(stored(activity).isEmpty());

        ((EditText) activity.findViewById(R.id.note_title_edit)).setText("Old");
        activity.findViewById(R.id.note_switch_date).performClick();
        // A past reminder is still stored as the note's text, but no alarm is set for it.
        pickReminder(activity, 2020, 2, 1, 8, 0);
        toolbar(activity, R.id.action_save_toolbar);
        assertEquals(11, window(activity));
        assertEquals("01/03/2020, 08:00", stored(activity).get(0).getRemindDate());
        assertTrue(alarms(activity).isEmpty());
    }

    @Test
    public void previewShowsTheNoteReadOnlyAndEditSavesTheChanges() {
        MainActivity activity = start();
        drawer(activity, R.id.nav_notes);
        // addNote gives the note the 15/01/2030, 09:05 reminder and one photo, whose path becomes
        // the note's only stored path.
        String photo = addNote(activity, "Visa", "Apply", true);
        assertArrayEquals(new String[]{photo}, stored(activity).get(0).getPaths());

        open(card(activity, 0));
        assertEquals(12, window(activity));
        // In preview the title field is not focusable; after the edit action it becomes focusable
        // again.
        assertFalse(activity.findViewById(R.id.note_title_edit).isFocusable());
        assertEquals("15/01/2030, 09:05", text(activity, R.id.note_date));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.note_remind_date_row).getVisibility());
        ViewGroup thumbs = (ViewGroup) activity.findViewById(R.id.note_photo_tumb_container);
        // The first thumbnail carries the photo path as its tag. The second child is GONE in
        // preview; in edit mode, clicking it removes the photo and leaves the container empty.
        assertEquals(photo, thumbs.getChildAt(0).getTag());
        assertEquals(View.GONE, thumbs.getChildAt(1).getVisibility());
        assertTrue(actionVisible(activity, R.id.action_edit));
        assertFalse(actionVisible(activity, R.id.action_save_toolbar));

        toolbar(activity, R.id.action_edit);
        assertTrue(activity.findViewById(R.id.note_title_edit).isFocusable());
        thumbs.getChildAt(1).performClick();
        assertEquals(0, thumbs.getChildCount());
        ((EditText) activity.findViewById(R.id.note_title_edit)).setText("Visa 2");
        // Turning the switch off hides the row, so the saved note has a null reminder, null paths
        // rather than an empty array, and no alarm.
        activity.findViewById(R.id.note_switch_date).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.note_remind_date_row).getVisibility());
        toolbar(activity, R.id.action_save_toolbar);
        assertEquals("Changes saved", toast());
        assertEquals(11, window(activity));
        Note stored = stored(activity).get(0);
        assertEquals("Visa 2", stored.getTitle());
        assertNull(stored.getRemindDate());
        assertNull(stored.getPaths());
        assertTrue(alarms(activity).isEmpty());
        assertTrue(texts(card(activity, 0)).startsWith("1.|Visa 2|Apply|"));

        // Edit from the card menu opens the form straight in edit mode, with save showing and the
        // title focusable.
        popup(card(activity, 0), R.id.cardview_note_popupMenuButton, "Edit");
        assertEquals(12, window(activity));
        assertTrue(actionVisible(activity, R.id.action_save_toolbar));
        assertEquals("Visa 2", text(activity, R.id.note_title_edit));
        assertTrue(activity.findViewById(R.id.note_title_edit).isFocusable());
    }

    @Test
    public void deletesFromThePreviewAndFromTheCardMenuWithTheirAlarms() {
        MainActivity activity = start();
        drawer(activity, R.id.nav_notes);
        // Both notes get the 2030 reminder, so two alarms exist before any deletion.
        addNote(activity, "First", "", false);
        addNote(activity, "Second", "", false);
        // Card 0 is deleted next and the remaining alarm must be keyed by this id, which shows
        // that card 0 and stored index 0 are both the first note.
        int second = stored(activity).get(1).getId();

        open(card(activity, 0));
        toolbar(activity, R.id.action_remove);
        confirm();
        assertEquals(11, window(activity));
        assertEquals(1, stored(activity).size());
        assertEquals(1, alarms(activity).size());
        assertTrue(alarms(activity).containsKey(second + 1000000000));

        popup(card(activity, 0), R.id.cardview_note_popupMenuButton, "Delete");
        confirm();
        assertTrue(stored(activity).isEmpty());
        assertTrue(alarms(activity).isEmpty());
        // The card-menu delete must empty the adapter as well as the database.
        assertEquals(0, list(activity, R.id.main_recycler_view_notes).getAdapter().getItemCount());
    }

    @Test
    public void aCardRecycledAfterADeletionShowsItsNotesIcons() {
        MainActivity activity = start();
        drawer(activity, R.id.nav_notes);
        // Two plain notes, with no reminder and no photo, come first, so their cards bind with
        // both icons hidden before the note that has both is added.
        for (String title : new String[]{"Plain", "Plain 2"}) {
            newNote(activity, title, "");
            toolbar(activity, R.id.action_save_toolbar);
        }
        addNote(activity, "Visa", "", true);

        // Deleting card 0 twice removes the plain notes, and idleFor(2000) lets each removal
        // settle. The remaining note is then shown in a reused card, whose icons must be visible
        // again.
        for (int i = 0; i < 2; i++) {
            popup(card(activity, 0), R.id.cardview_note_popupMenuButton, "Delete");
            confirm();
            idleFor(2000);
        }
        assertEquals("Visa", ((TextView) card(activity, 0).findViewById(R.id.cardview_note_title)).getText().toString());
        assertEquals(View.VISIBLE, card(activity, 0).findViewById(R.id.cardview_note_photo_ic).getVisibility());
        assertEquals(View.VISIBLE, card(activity, 0).findViewById(R.id.cardview_note_reminder_ic).getVisibility());
    }

    @Test
    public void sharesTheNoteFromTheCardMenuAndFromThePreview() {
        MainActivity activity = start();
        drawer(activity, R.id.nav_notes);
        String photo = addNote(activity, "Medical", "Book the doctor", true);
        newNote(activity, "Plain", "No reminder");
        toolbar(activity, R.id.action_save_toolbar);
        // Index 0 is the Medical note; its creation text depends on the clock, so it is read back
        // from storage.
        String created = stored(activity).get(0).getDate();

        // Sharing from the card sends ACTION_SEND_MULTIPLE with the text block, and the photo as a
        // file Uri in EXTRA_STREAM.
        popup(card(activity, 0), R.id.cardview_note_popupMenuButton, "Share");
        Intent send = shared(activity);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("Title: Medical\n\nCreated: " + created + "\nReminder date: 15/01/2030, 09:05\n\n"
                + "Message: \nBook the doctor", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(new File(photo)), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0));

        // Card 1 is the Plain note, and its shared text has no reminder line because the note has
        // no reminder.
        open(card(activity, 1));
        toolbar(activity, R.id.action_share);
        String text = shared(activity).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Title: Plain\n\n") && text.endsWith("Message: \nNo reminder"));
        assertFalse(text.contains("Reminder date"));
    }

    /**
     * Opens a new note form through the FAB, waits, calls closeHelp and fills in the title and
     * body. It does not save, so each caller decides whether to set a reminder, add a photo or
     * save.
     */
    private static void newNote(MainActivity activity, String title, String body) {
        activity.findViewById(R.id.fab_notes).performClick();
        idleFor(2000);
        closeHelp();
        assertEquals(12, window(activity));
        ((EditText) activity.findViewById(R.id.note_title_edit)).setText(title);
        ((EditText) activity.findViewById(R.id.note_note)).setText(body);
    }

    /** Adds a note with a reminder on 15/01/2030, 09:05 and, if asked, a photo; returns the photo's path. */
    private static String addNote(MainActivity activity, String title, String body, boolean withPhoto) {
        newNote(activity, title, body);
        // On a fresh form one click turns the reminder on, as the first test shows by the row
        // becoming VISIBLE.
        activity.findViewById(R.id.note_switch_date).performClick();
        pickReminder(activity, 2030, 0, 15, 9, 5);
        // The photo is sent to window 12, the note form, before saving, so it is stored with the
        // note.
        String photo = withPhoto ? photo(activity, 12) : null;
        toolbar(activity, R.id.action_save_toolbar);
        return photo;
    }

    /** Taps the reminder date, picks the day, then the time; checks the pickers open on the button's text. */
    private static void pickReminder(MainActivity activity, int year, int month, int day, int hour, int minute) {
        // Splitting dd/MM/yyyy, HH:mm on slashes, commas, spaces and colons gives five parts; for
        // example, 15/01/2030, 09:05 yields 15, 01, 2030, 09 and 05.
        String[] shown = text(activity, R.id.note_date).split("[/, :]+");
        activity.findViewById(R.id.note_date).performClick();
        idle();
        DatePickerDialog date = (DatePickerDialog) dialog();
        ShadowDatePickerDialog dateShadow = shadowOf(date);
        // The shadow's month is zero-based, so one is added and the parts are re-padded to match
        // the button text.
        assertEquals(shown[0] + "/" + shown[1] + "/" + shown[2], String.format("%02d/%02d/%d",
                dateShadow.getDayOfMonth(), dateShadow.getMonthOfYear() + 1, dateShadow.getYear()));
        date.updateDate(year, month, day);
        // Confirming the date leads on to the time dialog, which dialog() then returns as the
        // latest one shown.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) dialog();
        ShadowTimePickerDialog timeShadow = shadowOf(time);
        assertEquals(shown[3] + ":" + shown[4], String.format("%02d:%02d", timeShadow.getHourOfDay(), timeShadow.getMinute()));
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A photo coming back from the camera for the form in the given window; returns its path. */
    static String photo(MainActivity activity, int window) {
        // A unique nanoTime name in PhotoTaker.certificateDirectory, filled with the bytes of the
        // cmate_logo raw resource.
        File file = new File(PhotoTaker.certificateDirectory, "Cert_" + System.nanoTime() + ".jpg");
        try {
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            AppHelper.copyStream(activity.getResources().openRawResource(R.drawable.cmate_logo), out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Request code 69 with RESULT_OK carries the same latestPhotoPath and displayed_window
        // extras that PhotoTaker's result has, without running PhotoTaker.
        activity.onActivityResult(69, Activity.RESULT_OK, new Intent()
                .putExtra("latestPhotoPath", file.getPath()).putExtra("displayed_window", window));
        idle();
        return file.getPath();
    }

    /** Taps a card and lets its preview open. */
    static void open(View card) {
        card.performClick();
        idleFor(2000);
        closeHelp();
    }

    /** Opens a card's menu and taps one of its items. */
    static void popup(View card, int button, String item) {
        card.findViewById(button).performClick();
        // Qualified because this local popup hides the statically imported one, so an unqualified
        // call would not find the one-argument form.
        AppDriver.popup(item);
    }

    /** Taps the green "Yes" of the confirmation shown last. */
    static void confirm() {
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    /** The intent inside the share chooser the app started last. */
    static Intent shared(MainActivity activity) {
        // getNextStartedActivity consumes what it returns, so each call reads the next started
        // activity; the share intent travels inside the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static RecyclerView list(MainActivity activity, int id) {
        // Idles first, so pending main-thread work has run before the children are read.
        idle();
        return (RecyclerView) activity.findViewById(id);
    }

    private static View card(MainActivity activity, int position) {
        // getChildAt counts attached child views and returns null past the last one.
        return list(activity, R.id.main_recycler_view_notes).getChildAt(position);
    }

    private static List<Note> stored(MainActivity activity) {
        // Qualified for the same reason as popup: this method hides the imported stored.
        return AppDriver.stored(activity, DatabaseHelper::getNotes);
    }

    /** Scheduled alarms: CertID extra to trigger time. */
    private static Map<Integer, Long> alarms(MainActivity activity) {
        Map<Integer, Long> alarms = new HashMap<>();
        AlarmManager manager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            // A second alarm with the same CertID replaces the first in the map, and an intent
            // without CertID is stored under -1.
            alarms.put(shadowOf(alarm.operation).getSavedIntent().getIntExtra("CertID", -1), alarm.triggerAtTime);
        }
        return alarms;
    }

    private static long time(String text) throws Exception {
        // Uses the pattern of the reminder text and the default time zone of SimpleDateFormat.
        return new SimpleDateFormat("dd/MM/yyyy, HH:mm").parse(text).getTime();
    }
}
