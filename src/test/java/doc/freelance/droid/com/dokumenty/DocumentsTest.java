/*
 * Drives the whole app from MainActivity's start, as a user and the system would, through
 * AppDriver's static helpers (start, drawer, toolbar, toast, window, idle, dialog and others). It
 * then reads the results back from the database through DatabaseHelper and from Robolectric's
 * shadows of the alarm and notification services. Each test runs its steps in order on the same
 * activity, database and photo folder: add documents through the form, act on their cards, then
 * inspect what was stored, scheduled or shared. Dates are built from the current year or from
 * today, so the expectations keep holding as time passes. Window numbers follow the app: 1 is the
 * list, 2 the form, 3 the inbox, 12 a note.
 */
package doc.freelance.droid.com.dokumenty;

import static doc.freelance.droid.com.dokumenty.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.tom_roush.pdfbox.pdmodel.PDDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/**
 * Documents (list, form, preview, sharing as images or PDF) and their reminders (alarms, the
 * notification, the inbox and its badge), driven from the app's start as the user and the host do.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    @Test
    public void addedDocumentIsListedWithItsPhotoAndItsReminderIsScheduled() throws Exception {
        // Starting the activity runs the same start-up path the launcher does; each later helper
        // acts on this instance.
        MainActivity activity = start();
        drawer(activity, R.id.nav_gallery);
        // With nothing stored, the list screen reports that it is empty instead of showing cards.
        assertEquals(activity.getString(R.string.list_empty), toast());
        openForm(activity);
        // Saving the empty form is refused and the form stays open as window 2.
        toolbar(activity, R.id.action_save_toolbar);
        assertEquals(activity.getString(R.string.create_nok), toast());
        assertEquals(2, window(activity));

        // A 40×30 landscape JPEG is put where a taken or picked photo would be.
        File photo = photo("Cert_1.jpg", 40, 30);
        // Spinner position 3 is the 30-day reminder period, so an expiry of 15 July in two years
        // gives a reminder on 15 June of that year.
        fill(activity, "STCW Basic", july(2), 3, photo);
        toolbar(activity, R.id.action_save_toolbar);
        assertEquals(1, window(activity));
        Document stored = stored(activity).get(0);
        // The whole stored row is checked in one string, so any field out of place shows in the
        // failure message; the certificate number is always "A-1" because fill types it.
        assertEquals("STCW Basic A-1 " + text(july(2)) + " " + text(june(2)),
                stored.getName() + " " + stored.getCertNumber() + " " + stored.getExpirationDate() + " " + stored.getNotificationDate());
        // The stored paths keep the photo's file path exactly as the photo step reported it.
        assertArrayEquals(new String[]{photo.getPath()}, stored.getPaths());
        // texts() joins a card's texts with "|" after each one, so the card shows a remaining-time
        // line.
        assertTrue(texts(card(activity, "STCW Basic")).contains("|Time left: "));

        // There is just one alarm: the reminder for this document.
        ScheduledAlarm alarm = alarms(activity).get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The alarm fires at midnight of the reminder day, which matches the stored notification
        // date.
        assertEquals(june(2).getTimeInMillis(), alarm.getTriggerAtMs());
        // The receiver learns which document to remind about only from the "CertID" extra of the
        // alarm's intent.
        assertEquals(stored.getId(), shadowOf(alarm.operation).getSavedIntent().getIntExtra("CertID", -1));
    }

    @Test
    public void unlimitedDocumentHasNoExpiryNoReminderAndAGreenLight() throws Exception {
        MainActivity activity = start();
        drawer(activity, R.id.nav_gallery);
        openForm(activity);
        // Reminder position 3 is chosen first, so the test can show that the unlimited switch
        // overrides it.
        fill(activity, "Seaman's book", july(1), 3);
        View unlimited = activity.findViewById(R.id.cert_switch_unlimited);
        // Turning unlimited on disables the expiry date and hides the period spinner; the second
        // click restores both, and the third leaves it on for saving.
        unlimited.performClick();
        assertFalse(activity.findViewById(R.id.cert_expiry_date).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.cert_expiry_noti_spinner).getVisibility());
        unlimited.performClick();
        assertTrue(activity.findViewById(R.id.cert_expiry_date).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cert_expiry_noti_spinner).getVisibility());
        unlimited.performClick();
        toolbar(activity, R.id.action_save_toolbar);

        Document stored = stored(activity).get(0);
        // Both date columns hold the literal text "unlimited", not a parsed date.
        assertEquals("unlimited unlimited", stored.getExpirationDate() + " " + stored.getNotificationDate());
        // With no expiry, saving schedules no alarm.
        assertTrue(alarms(activity).isEmpty());
        assertTrue(texts(card(activity, "Seaman's book")).contains("Expires: unlimited|Time left: unlimited"));
        // light() reports the drawable resource behind the card's status light.
        assertEquals(R.drawable.green_light_icon, light(activity, "Seaman's book"));
    }

    @Test
    public void previewIsReadOnlyAndEditingSavesTheChanges() throws Exception {
        MainActivity activity = start();
        addDocument(activity, "Medical", july(2), 3, photo("Cert_1.jpg", 40, 30));
        // Tapping a card opens the form in preview, which DocumentPreviewHelper.mode reports as 1.
        tap(card(activity, "Medical"));
        assertEquals(2, window(activity));
        assertEquals(1, DocumentPreviewHelper.mode);
        EditText name = (EditText) activity.findViewById(R.id.cert_name_edit);
        assertEquals("Medical", name.getText().toString());
        // In preview the name field cannot take focus and the number field is disabled, so nothing
        // can be typed.
        assertFalse(name.isFocusable());
        assertFalse(activity.findViewById(R.id.cert_cert_number_edit).isEnabled());
        // The period spinner is set back from the stored dates: 15 June to 15 July is 30 days.
        assertEquals("30", ((Spinner) activity.findViewById(R.id.cert_expiry_noti_spinner)).getSelectedItem());
        ViewGroup thumbs = (ViewGroup) activity.findViewById(R.id.photo_tumb_container);
        // The thumbnail strip has two slots for one photo; the second slot is hidden while
        // previewing.
        assertEquals(2, thumbs.getChildCount());
        assertEquals(View.GONE, thumbs.getChildAt(1).getVisibility());

        // The edit action switches the same form to mode 2, enabling fields and showing the second
        // slot.
        toolbar(activity, R.id.action_edit);
        assertEquals(2, DocumentPreviewHelper.mode);
        assertTrue(activity.findViewById(R.id.cert_cert_number_edit).isEnabled());
        assertEquals(View.VISIBLE, thumbs.getChildAt(1).getVisibility());
        name.setText("Medical fitness");
        toolbar(activity, R.id.action_save_toolbar);
        assertEquals(activity.getString(R.string.update_ok), toast());
        assertEquals(1, window(activity));
        assertEquals("Medical fitness", stored(activity).get(0).getName());
        // The update still leaves exactly one alarm, so a save replaces the reminder rather than
        // adding a second one.
        assertEquals(1, alarms(activity).size());

        // The edit item of the card menu opens the form straight in mode 2. menu() does not wait,
        // so the test waits and closes the help overlay itself.
        menu(activity, "Medical fitness", R.string.menu_edit);
        idleFor(2000);
        closeHelp();
        assertEquals(2, window(activity));
        assertEquals(2, DocumentPreviewHelper.mode);
        assertEquals("Medical fitness", name.getText().toString());
        // Switching an edited document to unlimited and saving cancels its existing alarm.
        activity.findViewById(R.id.cert_switch_unlimited).performClick();
        toolbar(activity, R.id.action_save_toolbar);
        assertTrue(alarms(activity).isEmpty());
    }

    /**
     * In Europe/Warsaw the clocks go forward on 25 March 2029, inside the 30 days before 15 April.
     * Subtracting 30 × 24 hours from midnight of 15 April would land at 23:00 on 15 March. The
     * expected day is 16 March, so the reminder must be counted in calendar days.
     */
    @Test
    public void reminderIsWholeCalendarDaysBeforeExpiryAcrossTheSpringClockChange() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is process-wide, so the finally block puts the old zone back for the
        // tests that follow.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Warsaw"));
        try {
            MainActivity activity = start();
            addDocument(activity, "Medical", new GregorianCalendar(2029, Calendar.APRIL, 15), 3);
            assertEquals("16/03/2029", stored(activity).get(0).getNotificationDate());
            // The alarm fires at local midnight of 16 March in that zone.
            assertEquals(new GregorianCalendar(2029, Calendar.MARCH, 16).getTimeInMillis(), alarms(activity).get(0).getTriggerAtMs());
            tap(card(activity, "Medical"));
            // Read back in preview, the period is still 30 even though this span is an hour short
            // of 30 × 24 hours.
            assertEquals("30", ((Spinner) activity.findViewById(R.id.cert_expiry_noti_spinner)).getSelectedItem());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void deletingFromThePreviewAndFromTheListRemovesRowFilesAndReminders() throws Exception {
        MainActivity activity = start();
        File photo = photo("Cert_1.jpg", 40, 30);
        addDocument(activity, "Passport", july(3), 1, photo);
        addDocument(activity, "Visa", july(1), 1);
        tap(card(activity, "Passport"));
        // The id is taken before deletion, because it is needed afterwards to fire a reminder for
        // the deleted document.
        int passport = DocumentPreviewHelper.getCurrentDocument().getId();
        toolbar(activity, R.id.action_remove);
        // The app's confirmation dialog must be accepted before anything is deleted.
        confirm();
        assertEquals(1, window(activity));
        // Deleting a document also deletes its photo file from disk.
        assertFalse(photo.exists());
        List<Document> stored = stored(activity);
        assertEquals(1, stored.size());
        // Only Visa's alarm remains, so the deletion cancelled Passport's reminder.
        assertEquals(stored.get(0).getId(), shadowOf(alarms(activity).get(0).operation).getSavedIntent().getIntExtra("CertID", -1));
        // A reminder that still arrives for a deleted document posts no notification and adds no
        // inbox row.
        new NotificationsAlarm().onReceive(activity, new Intent().putExtra("CertID", passport));
        assertTrue(notifications(activity).getAllNotifications().isEmpty());
        assertTrue(reminders(activity).isEmpty());

        menu(activity, "Visa", R.string.menu_remove);
        confirm();
        assertTrue(stored(activity).isEmpty());
        // Deleting from the card menu empties both the database and the list adapter.
        assertEquals(0, list(activity).getAdapter().getItemCount());
        assertTrue(alarms(activity).isEmpty());
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void sortSpinnerOrdersTheListAndTheLightsShowTheStatus() throws Exception {
        MainActivity activity = start();
        // Each row holds name, expiry offset and cert_date offset in days from today: Charlie
        // expired yesterday, alpha expires in 3 days, and Bravo is switched to unlimited below.
        Object[][] documents = {{"Charlie", in(-1), in(-200)}, {"alpha", in(3), in(-10)}, {"Bravo", in(5), in(-300)}};
        for (Object[] document : documents) {
            drawer(activity, R.id.nav_gallery);
            openForm(activity);
            fill(activity, (String) document[0], (Calendar) document[1], 1);
            // cert_date is set separately from the expiry date, and the default sort follows it.
            pick(activity, R.id.cert_date, (Calendar) document[2]);
            if (document[0].equals("Bravo")) {
                activity.findViewById(R.id.cert_switch_unlimited).performClick();
            }
            toolbar(activity, R.id.action_save_toolbar);
        }
        Spinner sort = (Spinner) activity.findViewById(R.id.sort_spinner);
        assertEquals(1, sort.getSelectedItemPosition());
        // The default position 1 orders by cert_date, oldest first: Bravo (−300), Charlie (−200),
        // alpha (−10).
        assertEquals("[Bravo, Charlie, alpha]", names(activity));
        sort.setSelection(0);
        // Position 0 sorts by name ignoring case, so "alpha" comes before "Bravo".
        assertEquals("[alpha, Bravo, Charlie]", names(activity));
        sort.setSelection(2);
        // Position 2 sorts by expiry: yesterday, then 3 days, then unlimited last.
        assertEquals("[Charlie, alpha, Bravo]", names(activity));

        // A fresh start still shows position 2, so the chosen order is kept between starts.
        activity = start();
        drawer(activity, R.id.nav_gallery);
        assertEquals(2, ((Spinner) activity.findViewById(R.id.sort_spinner)).getSelectedItemPosition());
        assertEquals("[Charlie, alpha, Bravo]", names(activity));
        // The lights show red for expired, yellow for 3 days left, and green for unlimited.
        assertEquals(R.drawable.red_light_icon, light(activity, "Charlie"));
        assertTrue(texts(card(activity, "Charlie")).endsWith("|" + activity.getString(R.string.expired) + "|"));
        assertEquals(R.drawable.yellow_light_icon, light(activity, "alpha"));
        assertTrue(texts(card(activity, "alpha")).endsWith("|Time left: 3 days|"));
        assertEquals(R.drawable.green_light_icon, light(activity, "Bravo"));
    }

    @Test
    public void oneDocumentIsSharedAsItsImagesAndText() throws Exception {
        MainActivity activity = start();
        File photo = photo("Cert_1.jpg", 40, 30);
        addDocument(activity, "STCW", july(1), 1, photo);
        menu(activity, "STCW", R.string.menu_share);
        // Sharing from the card menu opens the format dialog; it is closed unused, so that sharing
        // can be tried again from the preview's toolbar.
        assertNotNull(dialog().findViewById(R.id.share_jpg));
        closeDialogs();
        tap(card(activity, "STCW"));
        toolbar(activity, R.id.action_share);
        dialog().findViewById(R.id.share_jpg).performClick();

        // shared() unwraps the chooser, so send is the app's own share intent.
        Intent send = shared(activity);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // The JPEG option attaches the stored photo files themselves, as file Uris.
        assertEquals(Uri.fromFile(photo), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0));
        assertEquals("Shared from \"Dokumenty\"", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Document: STCW\n\nCertificate number: A-1"));
        // Choosing a format dismisses the share dialog.
        assertNull(dialog());
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void selectedDocumentsAreSharedAsPdfsWithOneOrTwoImagesAPage() throws Exception {
        MainActivity activity = start();
        // A portrait photo (40×60) is added alongside a landscape one (60×40), so two images are
        // attached to one document.
        File second = photo("Cert_2.jpg", 40, 60);
        addDocument(activity, "STCW A-VI/1", july(1), 1, photo("Cert_1.jpg", 60, 40), second);
        addDocument(activity, "Medical", july(1), 1);
        // Multi-share selection starts with a hint toast and hides the add button until the share
        // finishes.
        toolbar(activity, R.id.action_share_multiple);
        assertEquals(activity.getString(R.string.cert_share_multiple_toast), toast());
        assertEquals(View.GONE, activity.findViewById(R.id.fab).getVisibility());
        card(activity, "STCW A-VI/1").performClick();
        card(activity, "Medical").performClick();
        // Medical has no photos and yields no PDF, so only one file is attached.
        PDDocument pdf = sharePdf(activity, R.id.share_number_1);
        // One image per page makes one page for each of STCW's two photos.
        assertEquals(2, pdf.getNumberOfPages());
        // The first page is upright even though the first photo is landscape.
        assertTrue(pdf.getPage(0).getMediaBox().getHeight() > pdf.getPage(0).getMediaBox().getWidth());
        pdf.close();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fab_multiple_share_selection).getVisibility());

        // A picture deleted outside the app is left out; its page still ends.
        assertTrue(second.delete());
        toolbar(activity, R.id.action_share_multiple);
        card(activity, "STCW A-VI/1").performClick();
        pdf = sharePdf(activity, R.id.share_number_2);
        // With two images per page and one photo left, one page remains, and the missing file
        // causes no error.
        assertEquals(1, pdf.getNumberOfPages());
        // That single page is landscape, unlike the one-per-page layout.
        assertTrue(pdf.getPage(0).getMediaBox().getWidth() > pdf.getPage(0).getMediaBox().getHeight());
        pdf.close();

        // a second document of the same name gets a file of its own
        addDocument(activity, "STCW A-VI/1", july(2), 1, photo("Cert_3.jpg", 60, 40));
        toolbar(activity, R.id.action_share_multiple);
        // Every laid-out card is tapped to select it: both STCW documents and Medical.
        for (int i = 0; i < list(activity).getChildCount(); i++) {
            list(activity).getChildAt(i).performClick();
        }
        activity.findViewById(R.id.fab_multiple_share_selection).performClick();
        dialog().findViewById(R.id.share_pdf).performClick();
        dialog().findViewById(R.id.share_number_1).performClick();
        List<Uri> files = shared(activity).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Two distinct Uris come back for two documents that share a name and both have photos, so
        // their PDF names cannot clash.
        assertEquals(2, new java.util.HashSet<>(files).size());
    }

    @Test
    public void sharingTheAppSendsTheInvitation() {
        MainActivity activity = start();
        // The drawer's share item sends the invitation without asking which format to use.
        drawer(activity, R.id.nav_share);
        Intent send = shared(activity);
        assertEquals("text/plain", send.getType());
        assertEquals(activity.getString(R.string.shared_message), send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(activity.getString(R.string.shared_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void firedReminderPostsTheNotificationStoresItAndItsTapOpensTheDocument() throws Exception {
        MainActivity activity = start();
        addDocument(activity, "Medical", july(1), 3);
        // The alarm's saved intent is broadcast as the alarm service would send it at its trigger
        // time.
        activity.sendBroadcast(shadowOf(alarms(activity).get(0).operation).getSavedIntent());
        idle();

        android.app.Notification shown = notifications(activity).getAllNotifications().get(0);
        assertEquals("Certificate \"Medical\"", String.valueOf(shown.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)));
        // The notification carries a vibration pattern.
        assertNotNull(shown.vibrate);
        List<Notification> reminders = reminders(activity);
        assertEquals(1, reminders.size());
        // Each fired reminder is also stored as an unread inbox row holding the expiry date in its
        // message.
        assertFalse(reminders.get(0).isRead());
        assertTrue(reminders.get(0).getMessage().contains("Expiry date: " + text(july(1))));
        // The badge counts the unread rows.
        assertEquals("1", badge(activity));

        // Starting the app with the notification's tap intent opens that document's form directly.
        activity = start(shadowOf(shown.contentIntent).getSavedIntent());
        assertEquals(2, window(activity));
        assertEquals("Medical", ((EditText) activity.findViewById(R.id.cert_name_edit)).getText().toString());
        // The badge still counts one.
        assertEquals("1", badge(activity));
    }

    @Test
    public void afterRebootPendingRemindersAreScheduledAgainAndANoteReminderOpensItsNote() throws Exception {
        MainActivity activity = start();
        DocumentManager store = DocumentManager.getInstance(activity);
        // Constructor arguments in order: id 0 (set on insert), name, number, cert_date, expiry
        // date, notification date, photo paths.
        Document due = new Document(0, "Licence", "1", text(in(-100)), text(july(1)), text(june(1)), null);
        store.addDocument(due);
        // Old's reminder date has passed, and Book has no expiry, so neither should be scheduled
        // after a reboot.
        store.addDocument(new Document(0, "Old", "2", text(in(-100)), text(in(-2)), text(in(-9)), null));
        store.addDocument(new Document(0, "Book", "3", text(in(-100)), "unlimited", "unlimited", null));
        // The first date is yesterday; the last date, two days from now at 09:30, is the note's
        // reminder time.
        Note note = new Note(0, 0, "Call agent", "Crew change", text(in(-1)) + ", 08:00", text(in(2)) + ", 09:30", null);
        store.addNote(note);
        store.addNote(new Note(0, 0, "Past", "", text(in(-1)) + ", 08:00", text(in(-1)) + ", 09:30", null));

        // The boot broadcast is limited to this package so that the app's own receiver handles it.
        activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(activity.getPackageName()));
        // Polls for up to five seconds, because the rescheduling does not finish within a single
        // idle pass.
        for (int i = 0; i < 50 && alarms(activity).size() < 2; i++) {
            Thread.sleep(100);
            idle();
        }
        List<String> scheduled = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms(activity)) {
            scheduled.add(shadowOf(alarm.operation).getSavedIntent().getIntExtra("CertID", -1) + "@" + alarm.getTriggerAtMs());
        }
        // The note's reminder text is parsed in the default zone, the same way the app's alarm
        // time is compared.
        long noteTime = new SimpleDateFormat("dd/MM/yyyy, HH:mm").parse(note.getRemindDate()).getTime();
        assertEquals(2, scheduled.size());
        assertTrue(scheduled.contains(due.getId() + "@" + june(1).getTimeInMillis()));
        // Note alarms carry the note id plus 1000000000 in "CertID", so they cannot collide with
        // document ids.
        assertTrue(scheduled.contains((note.getId() + 1000000000) + "@" + noteTime));

        new NotificationsAlarm().onReceive(activity, new Intent().putExtra("CertID", note.getId() + 1000000000));
        android.app.Notification shown = notifications(activity).getAllNotifications().get(0);
        // A note reminder uses the note title string rather than the certificate title.
        assertEquals(activity.getString(R.string.note_remnder) + " \"Call agent\"", String.valueOf(shown.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)));
        assertEquals(note.getId() + 1000000000, shadowOf(shown.contentIntent).getSavedIntent().getIntExtra("CertID", -1));
        // The first activity is taken through pause, stop and destroy, so that only the activity
        // started from the notification is live.
        controller.pause().stop().destroy();
        activity = start(shadowOf(shown.contentIntent).getSavedIntent());
        // The note's form opens as window 12 with its title filled in.
        assertEquals(12, window(activity));
        assertEquals("Call agent", ((EditText) activity.findViewById(R.id.note_title_edit)).getText().toString());
    }

    @Test
    public void inboxTapMarksReadAndOpensTheDocumentAndRowsAreDeleted() throws Exception {
        MainActivity activity = start();
        DocumentManager store = DocumentManager.getInstance(activity);
        Document first = new Document(0, "Licence", "1", text(in(-100)), text(july(1)), text(june(1)), null);
        store.addDocument(first);
        Document second = new Document(0, "Visa", "2", text(in(-100)), text(july(1)), text(june(1)), null);
        store.addDocument(second);
        // Firing the receiver directly posts the reminders without scheduling alarms first.
        new NotificationsAlarm().onReceive(activity, new Intent().putExtra("CertID", first.getId()));
        new NotificationsAlarm().onReceive(activity, new Intent().putExtra("CertID", second.getId()));
        assertEquals("2", badge(activity));

        drawer(activity, R.id.nav_noti);
        assertEquals(3, window(activity));
        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.main_recycler_view_noti);
        // The inbox shows the newest reminder first, so Visa is at the top.
        assertTrue(texts(rows.getChildAt(0)).contains("Certificate \"Visa\""));
        // Row 1 is Licence; tapping it opens Licence's form and marks the reminder read.
        tap(rows.getChildAt(1));
        assertEquals(2, window(activity));
        assertEquals("Licence", ((EditText) activity.findViewById(R.id.cert_name_edit)).getText().toString());
        // Only Visa's reminder is still unread.
        assertEquals("1", badge(activity));
        assertTrue(reminders(activity).get(1).isRead());

        drawer(activity, R.id.nav_noti);
        rows = (RecyclerView) activity.findViewById(R.id.main_recycler_view_noti);
        rows.getChildAt(1).findViewById(R.id.popupMenu_button_notification).performClick();
        popup(activity.getString(R.string.menu_remove));
        confirm();
        // Removing the read Licence row leaves one row, and the badge is unchanged because it
        // counts unread rows only.
        assertEquals(1, reminders(activity).size());
        assertEquals("1", badge(activity));
        rows.getChildAt(0).findViewById(R.id.popupMenu_button_notification).performClick();
        // "Remove all" from any row's menu clears every stored reminder.
        popup(activity.getString(R.string.menu_remove_all));
        confirm();
        assertTrue(reminders(activity).isEmpty());
        assertEquals(0, rows.getAdapter().getItemCount());
        // With no unread rows the badge shows empty text, not "0".
        assertEquals("", badge(activity));
    }

    // ---- helpers ----

    private static List<Document> stored(Context context) {
        // A new helper is opened and closed for each read, so the test sees what the app
        // committed.
        DatabaseHelper database = new DatabaseHelper(context);
        List<Document> documents = database.getDocuments();
        database.close();
        return documents;
    }

    private static List<Notification> reminders(Context context) {
        DatabaseHelper database = new DatabaseHelper(context);
        List<Notification> reminders = database.getNotifications();
        database.close();
        return reminders;
    }

    private static Calendar in(int days) {
        // The time of day is kept, so in(0) is now rather than midnight.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        return day;
    }

    /** Midnight of 15 July, years from now: 30 days before it is 15 June, with no clock change between. */
    private static Calendar july(int years) {
        // Built from the current year, so the date never falls in the past however the test is
        // run.
        return new GregorianCalendar(Calendar.getInstance().get(Calendar.YEAR) + years, Calendar.JULY, 15);
    }

    private static Calendar june(int years) {
        return new GregorianCalendar(Calendar.getInstance().get(Calendar.YEAR) + years, Calendar.JUNE, 15);
    }

    private static String text(Calendar day) {
        // English locale keeps the digits ASCII, matching the app's dd/MM/yyyy text.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(day.getTime());
    }

    /** A real JPEG in the photo folder, as the camera or the file picker leaves it there. */
    private static File photo(String name, int width, int height) throws Exception {
        File file = new File(PhotoTaker.certificateDirectory, name);
        // The photo folder may not exist before the first photo.
        file.getParentFile().mkdirs();
        // The image is all black; only its size matters, for PDF page orientation.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    private static void openForm(MainActivity activity) {
        tap(activity.findViewById(R.id.fab));
    }

    /** Taps a view that opens a window; the window's help overlay is closed. */
    private static void tap(View view) {
        view.performClick();
        // Two seconds covers the window's opening animation before the overlay is closed.
        idleFor(2000);
        closeHelp();
    }

    /** Taps an item of a document card's menu. */
    private static void menu(MainActivity activity, String name, int item) {
        card(activity, name).findViewById(R.id.popupMenu_button).performClick();
        popup(activity.getString(item));
    }

    /** Types name and number, picks the expiry date, chooses the reminder period and hands back photos. */
    private static void fill(MainActivity activity, String name, Calendar expiry, int period, File... photos) {
        ((EditText) activity.findViewById(R.id.cert_name_edit)).setText(name);
        ((EditText) activity.findViewById(R.id.cert_cert_number_edit)).setText("A-1");
        // Month and day come from the Calendar; the date's time of day is ignored by the picker.
        pick(activity, R.id.cert_expiry_date, expiry);
        ((Spinner) activity.findViewById(R.id.cert_expiry_noti_spinner)).setSelection(period);
        for (File photo : photos) {
            // Request code 69 and these extras are what the photo step returns; displayed_window 2
            // sends the photo to the form.
            activity.onActivityResult(69, Activity.RESULT_OK,
                    new Intent().putExtra("latestPhotoPath", photo.getPath()).putExtra("displayed_window", 2));
        }
        // The photo thumbnails and the picked date settle before the caller saves.
        idle();
    }

    private static void pick(MainActivity activity, int button, Calendar day) {
        activity.findViewById(button).performClick();
        idle();
        // The click opens the date picker as the current dialog.
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        // The positive button applies the date to the field.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void addDocument(MainActivity activity, String name, Calendar expiry, int period, File... photos) {
        drawer(activity, R.id.nav_gallery);
        openForm(activity);
        fill(activity, name, expiry, period, photos);
        toolbar(activity, R.id.action_save_toolbar);
    }

    private static RecyclerView list(MainActivity activity) {
        // Lets the adapter bind and lay out its cards after a save or deletion before the cards
        // are read.
        idleFor(1000);
        return (RecyclerView) activity.findViewById(R.id.main_recycler_view);
    }

    private static View card(MainActivity activity, String name) {
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matching the name plus "|" keeps "STCW" from matching "STCW A-VI/1"; with equal
            // names, the first laid-out card wins.
            if (texts(list.getChildAt(i)).startsWith(name + "|")) {
                return list.getChildAt(i);
            }
        }
        // A missing card fails the test with the name in the message instead of a null pointer.
        throw new AssertionError("no card " + name);
    }

    private static String names(MainActivity activity) {
        RecyclerView list = list(activity);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only laid-out children are read, which is why the sort test uses a tall screen.
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.cert_name)).getText().toString());
        }
        return names.toString();
    }

    private static int light(MainActivity activity, String name) {
        // Robolectric records which drawable resource the light's background came from.
        return shadowOf(card(activity, name).findViewById(R.id.light_indicator).getBackground()).getCreatedFromResId();
    }

    /** The green "Yes" of the app's confirmation. */
    private static void confirm() {
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Gives the deletion and the list refresh time to finish.
        idleFor(1000);
    }

    private static List<ScheduledAlarm> alarms(Context context) {
        // Cancelled alarms drop out of this list, so its size is the number of pending reminders.
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private static ShadowNotificationManager notifications(Context context) {
        return shadowOf((android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static String badge(MainActivity activity) {
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        // The count lives in the action view of the inbox's drawer item.
        return ((TextView) MenuItemCompat.getActionView(nav.getMenu().findItem(R.id.nav_noti))).getText().toString();
    }

    /** Waits for the share chooser the app starts (PDFs are written on threads) and returns what it shares. */
    private static Intent shared(MainActivity activity) {
        // Polls for up to ten seconds; peeking leaves the intent in place until the poll sees a
        // chooser.
        for (int i = 0; i < 100 && !String.valueOf(shadowOf(activity).peekNextStartedActivity()).contains(Intent.ACTION_CHOOSER); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            idle();
        }
        // Taking the next started activity consumes it, so each share is read once.
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Taps the multi-share button, PDF and the page layout; returns the one PDF attached. */
    private static PDDocument sharePdf(MainActivity activity, int layout) throws Exception {
        activity.findViewById(R.id.fab_multiple_share_selection).performClick();
        dialog().findViewById(R.id.share_pdf).performClick();
        dialog().findViewById(layout).performClick();
        Intent send = shared(activity);
        // The share text names every selected document's details, including STCW's.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Document: STCW"));
        List<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, files.size());
        // The "/" in the name becomes "_" in the PDF's file name.
        assertTrue(files.get(0).getPath().endsWith("/certificate_STCW A-VI_1.pdf"));
        // The PDF is loaded from disk so its pages can be counted and measured; the caller closes
        // it.
        return PDDocument.load(new File(files.get(0).getPath()));
    }
}
