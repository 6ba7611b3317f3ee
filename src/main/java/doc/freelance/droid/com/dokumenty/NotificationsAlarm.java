/*
 * Builds reminder notifications for documents and notes and schedules the alarms that trigger
 * them. Documents and notes share a single int id space: document ids are used as-is, and note ids
 * are offset by 1,000,000,000. That one number is the notification id, the PendingIntent request
 * code and the "CertID" extra. When an alarm fires, onReceive builds the notification and stores a
 * reminder through DocumentManager. After boot, onReceive reschedules every alarm from the
 * database. Each setAlarm cancels the matching alarm and shown notification before scheduling
 * again, so rescheduling never leaves duplicates.
 */
package doc.freelance.droid.com.dokumenty;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.PowerManager;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.RemoteViews;

/**
 * Receive Alarm  and show notification
 * Alarm is set for documents and reminders
 */
public class NotificationsAlarm extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("Dokumenty", "obReceive: " + intent.getAction());
        // Alarms set with AlarmManager do not survive a reboot, so the boot broadcast rebuilds
        // them all; every other intent is treated as a fired alarm.
        if (intent.getAction() != null && intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            scheduleAllAlarms(context);
        } else {
            final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
            // A partial wake lock keeps the CPU awake while the notification is built and posted.
            wl.acquire();// inside do your work and create the notifications.
            this.showNotification(intent, context);
            wl.release(); //After your code, release the WakeLock:
        }

    }

    public void showNotification(Intent intent, Context context) {
        // A missing extra gives -1, which matches neither branch below, so a notification with
        // empty texts is still posted under id -1.
        final int id = intent.getIntExtra("CertID", -1);

        DocumentManager dm = DocumentManager.getInstance(context);

        String title = "", text = "", text2 = "", dateText = "", message = "", longTitle = "";

        // Ids from 0 to 999,999,999 are documents. For example, 1000000005 is note 5. The offset
        // keeps note ids distinct only while the sum fits in an int.
        if (id < 1000000000 && id > -1) { // create notification for doc
            Document doc = dm.findDocument(id);
            // A document or note deleted after its alarm was set produces no notification.
            if (doc == null) return;
            longTitle = context.getString(R.string.certificate) + " \"" + doc.getName() + "\"";
            text2 = context.getString(R.string.certificate_notification_text2) + " \n" +
                    context.getString(R.string.cert_expiry_date) + ": " + doc.getExpirationDate();
            message = context.getString(R.string.certificate) + " \"" + doc.getName() + "\" " +
                    context.getString(R.string.certificate_notification_text2) + " \n" +
                    context.getString(R.string.cert_expiry_date) + ": " + doc.getExpirationDate();
            title = context.getString(R.string.notification_title);
            text = context.getString(R.string.certificate) + " \"" + doc.getName() + "\" " +
                    context.getString(R.string.certificate_notification_text2);
            dateText = context.getString(R.string.cert_expiry_date) + ": " + doc.getExpirationDate();
        } else if (id >= 1000000000) { // create notification for note
            Note note = dm.findNote(id - 1000000000);
            Log.d("Dokumenty", "Create Noti for id:" + id + ": " + (id - 1000000000));
            if (note == null) return;
            Log.d("Dokumenty", note.toString());
            longTitle = context.getString(R.string.note_remnder) + " \"" + note.getTitle() + "\"";
            text2 = context.getString(R.string.remind_date) + ": " + note.getRemindDate();
            message = context.getString(R.string.note_remnder) + " \"" + note.getTitle() + "\"  \n" +
                    context.getString(R.string.remind_date) + ": " + note.getRemindDate();
            title = context.getString(R.string.notification_title);
            text = context.getString(R.string.note_remnder) + " \"" + note.getTitle() + "\" ";
            dateText = context.getString(R.string.remind_date) + ": " + note.getRemindDate();
        }


        android.support.v4.app.NotificationCompat.Builder mBuilder =
                new android.support.v4.app.NotificationCompat.Builder(context);
        mBuilder.setContentTitle(longTitle)
                .setSmallIcon(R.mipmap.ic_launcher192_22)
                .setAutoCancel(true)
                .setStyle(new android.support.v4.app.NotificationCompat.BigTextStyle().bigText(text2));

        Intent activityIntent = new Intent(context, MainActivity.class);
        activityIntent.putExtra("CertID", id);
        // Uses the id as the request code so each item gets its own PendingIntent;
        // FLAG_UPDATE_CURRENT refreshes the extra on an existing one.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, id, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);


        // sound
        Uri sound2Uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.mario_cockadoodle);
        // "1" sets vibration and the custom sound, "2" sound only, "3" vibration only, and "4"
        // neither. Any other value also leaves both unset.
        switch (AppHelper.getNotiSound(context)) {
            case "1":
                // The pattern waits 1000 ms and then vibrates for 700 ms.
                mBuilder.setVibrate(new long[]{1000, 700}).setSound(sound2Uri);
                break;
            case "2":
                mBuilder.setSound(sound2Uri);
                break;
            case "3":
                mBuilder.setVibrate(new long[]{1000, 700});
                break;
            case "4":
                break;

        }

        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification);
        // Icon
        remoteViews.setImageViewResource(R.id.image_icon, R.mipmap.ic_launcher192);
        // Title
        remoteViews.setTextViewText(R.id.title, text);
        // Text
        remoteViews.setTextViewText(R.id.text, dateText);
        // The custom layout shows the short text and the date, while the big-text style and
        // content text carry text2.
        mBuilder.setContent(remoteViews);
        mBuilder.setContentText(text2);

        // Blue light, 300 ms on and 1000 ms off.
        mBuilder.setLights(Color.BLUE, 300, 1000);
        mBuilder.setColor(context.getResources().getColor(R.color.highlight));

        // Each fired alarm is also saved as a reminder, so it appears in the in-app list even
        // after the system notification is dismissed.
        Notification notif = new Notification(id, title, AppHelper.formatDateTime(System.currentTimeMillis()), message, false);
        dm.addReminder(notif);
        // Both static references are checked for null because the activity or the list may not
        // exist while the receiver runs.
        if(MainActivity.instance!=null) MainActivity.instance.updateBadge(dm.countUnreadReminders());
        if(MainActivity.notifications!=null &&  MainActivity.notifications.adapter!=null) MainActivity.notifications.adapter.notifyItemInserted(0);

        // Gets an instance of the NotificationManager service
        NotificationManagerCompat mNotifyMgr = NotificationManagerCompat.from(context);
        // Posting under the same id as the alarm lets cancelAlarm remove the shown notification
        // later.
        mNotifyMgr.notify(id, mBuilder.build());
    }


    /**
     * Schedule all alarms on boot from DB
     *
     * @param context context
     */
    public void scheduleAllAlarms(Context context) {
        // Runs on a separate thread, which keeps the database reads off the receiver's main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                DocumentManager dm = DocumentManager.getInstance(context);

                for (Document doc : dm.getDocuments()) {
                    // Documents marked "unlimited" have no notification date; setAlarm would skip
                    // them anyway.
                    if (!"unlimited".equals(doc.getNotificationDate())) {
                        setAlarm(context, doc);
                    }
                }
                for (Note note : dm.getNotes()) {
                    setAlarm(context, note);
                }

            }
        }).start();
    }

    /**
     * Schedule document alarm for the given document
     *
     * @param context context
     * @param doc     document
     */
    public static void setAlarm(Context context, Document doc) {
        if (doc == null) return;
        // Cancelled first, so a document whose date changed to "unlimited" or whose expiry has
        // passed ends up with no alarm.
        cancelAlarm(context, doc);
        if (doc.getNotificationDate() != null && !(doc.getNotificationDate().equals("unlimited"))) {

            long time = AppHelper.parseDate(doc.getNotificationDate(), "dd/MM/yyyy").getTime(); // notification date

            // Only the expiry date is compared with now. A notification date that is already past
            // but before the expiry is still scheduled, and AlarmManager delivers past trigger
            // times immediately.
            if (AppHelper.parseDate(doc.getExpirationDate(), "dd/MM/yyyy").getTime() < System.currentTimeMillis())
                return; // do not create notification for expired docs

            // cancel shown notification
            NotificationManagerCompat.from(context).cancel(doc.getId());

            // schedule alarm
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, NotificationsAlarm.class);
            intent.putExtra("CertID", doc.getId());
            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with this request code and
            // its extras.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, doc.getId(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
            alarmMgr.set(AlarmManager.RTC_WAKEUP, time, alarmIntent);
            Log.d("Dokumenty", "setAlarm for: " + doc.getId() + ", date: " + AppHelper.parseDate(doc.getNotificationDate(), "dd/MM/yyyy"));

        }
    }

    /**
     * Schedule note alarm for the given note
     *
     * @param context context
     * @param note    note
     */
    public static void setAlarm(Context context, Note note) {
        // Called before the null check because cancelAlarm itself ignores null.
        cancelAlarm(context, note);
        if (note == null || note.getRemindDate() == null || note.getRemindDate().isEmpty())
            return;

        // notification date
        long time = AppHelper.parseDate(note.getRemindDate(), "dd/MM/yyyy, HH:mm").getTime();

        // Reminders whose date and time have already passed are not scheduled, unlike documents.
        if (time < System.currentTimeMillis()) return;

        Log.d("Dokumenty", "setlalarm for " + note.toString());
        // cancel shown notification
        NotificationManagerCompat.from(context).cancel(note.getId() + 1000000000);

        // schedule alarm
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, NotificationsAlarm.class);
        intent.putExtra("CertID", note.getId() + 1000000000);
        // Uses the same offset id as showNotification and cancelAlarm, so the three refer to the
        // same alarm.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, note.getId() + 1000000000, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmMgr.set(AlarmManager.RTC_WAKEUP, time, alarmIntent);
    }

    /**
     * Cancel notification and alarm for the given document
     *
     * @param context context
     * @param doc     document
     */
    public static void cancelAlarm(Context context, Document doc) {
        // Rebuilds an intent with the same component, request code and extra that setAlarm used,
        // so AlarmManager.cancel matches the scheduled alarm.
        if (doc != null) {
            // cancel shown notification
            NotificationManagerCompat.from(context).cancel(doc.getId());
            Intent intent = new Intent(context, NotificationsAlarm.class);
            intent.putExtra("CertID", doc.getId());
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, doc.getId(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmMgr.cancel(alarmIntent);
        }
    }

    /**
     * Cancel notification and alarm for the given note
     *
     * @param context context
     * @param note    note
     */
    public static void cancelAlarm(Context context, Note note) {
        // Same matching rule as the document version, using the offset note id.
        if (note != null) {
            // cancel shown notification
            NotificationManagerCompat.from(context).cancel(note.getId() + 1000000000);
            Intent intent = new Intent(context, NotificationsAlarm.class);
            intent.putExtra("CertID", note.getId() + 1000000000);
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, note.getId() + 1000000000, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmMgr.cancel(alarmIntent);
        }
    }
}
