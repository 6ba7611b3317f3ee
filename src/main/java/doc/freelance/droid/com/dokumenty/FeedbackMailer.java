/*
 * Sends user feedback as a plain-text email over SMTP with SSL from the start of the connection,
 * while a progress dialog runs on the UI. sendFeedback reads and checks the title and message
 * fields, then starts two threads. One sends through a new FeedbackMailer and posts the result
 * code to a Handler on the UI thread. The other posts a tick every 20 ms and finally dismisses the
 * dialog. The mailer itself is the Authenticator for its JavaMail session, supplying its stored
 * user name and password, and it wraps the body in ByteArrayDataSource.
 */
package doc.freelance.droid.com.dokumenty;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Security;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class FeedbackMailer extends Authenticator
{
    /**
     * smtpHost is the host placed in the session properties.
     */
    private String username, password, smtpHost = "smtp.gmail.com";
    private Session session;

    static {
        // Registered once, when the class is first loaded, before any session is created.
        Security.addProvider(new MailSecurityProvider());
    }

    public FeedbackMailer(String user, String pass)
    {
        this.username = user;
        this.password = pass;

        // Port 465 with an SSL socket factory and no fallback makes the connection encrypted from
        // the start. quitwait set to false lets the send return without waiting for the server's
        // reply to QUIT.
        Properties props = new Properties();
        props.setProperty("mail.transport.protocol", "smtp");
        props.setProperty("mail.host", smtpHost);
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.port", "465");
        props.put("mail.smtp.socketFactory.port", "465");
        props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
        props.put("mail.smtp.socketFactory.fallback", "false");
        props.setProperty("mail.smtp.quitwait", "false");

        // getDefaultInstance returns the process-wide default session. Its properties come from
        // the first call, so later mailers share that first session's settings.
        session = Session.getDefaultInstance(props, this);
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication()
    {
        // JavaMail calls this when the server asks for authentication.
        return new PasswordAuthentication(username, password);
    }

    /* If internet/google is reachable, checks that the user has filled in title and message
    *  and if so sends them in a background thread while a progress dialog is shown.
    * */
    public static void sendFeedback(final MainActivity activity) {
        final EditText titleText = (EditText) activity.findViewById(R.id.feedback_title_id);
        final String title = titleText.getText().toString();
        final EditText msgText = (EditText) activity.findViewById(R.id.feedback_message_id);
        final String msg = msgText.getText().toString();
        // Both fields are reset to the normal border first, so a red border left by an earlier
        // failed check is cleared.
        msgText.setBackground(activity.getResources().getDrawable(R.drawable.multitext_round));
        titleText.setBackground(activity.getResources().getDrawable(R.drawable.multitext_round));


        // Without a connection, nothing is checked: a toast is shown and the app returns to window
        // 0.
        if (AppHelper.isInternetConnected(activity) && AppHelper.isGoogleReachable()) {

            // The fields are checked in order, so an empty title is reported before an empty
            // message and only one field is marked red.
            if (title == null || "".equals(title)) {
                titleText.setBackground(activity.getResources().getDrawable(R.drawable.red_rectangle));
                titleText.requestFocus();
                Toast.makeText(activity, R.string.title_not_ok, Toast.LENGTH_SHORT).show();
                return;
            }
            if (msg == null || "".equals(msg)) {
                msgText.setBackground(activity.getResources().getDrawable(R.drawable.red_rectangle));
                msgText.requestFocus();
                Toast.makeText(activity, R.string.message_not_ok, Toast.LENGTH_SHORT).show();
                return;
            }

            // A non-cancellable horizontal bar from 0 to 100 with the count hidden; the ticker
            // thread below drives it.
            final ProgressDialog pd = new ProgressDialog(activity, R.style.DialogTheme);
            pd.setTitle(activity.getString(R.string.progres_title_feedback));
            pd.setMessage(activity.getString(R.string.progres_message_feedback));
            pd.setCancelable(false);
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setIndeterminate(false);
            pd.setProgressNumberFormat(null);
            pd.setProgress(0);
            pd.setMax(100);
            pd.show();

            // Created on the calling UI thread, so handleMessage runs there. Every message adds 1
            // to the bar. The send thread ends with 9999999, above the 9999998 threshold, when
            // sendMail succeeded: success is shown and the fields are cleared. It ends with 9999998
            // when the send failed: an error is shown and the fields keep the text.
            final Handler handler = new Handler()
            {
                public void handleMessage(Message msg)
                {
                    pd.incrementProgressBy(1);
                    if (msg.what > 9999998) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, R.string.send_success, Toast.LENGTH_SHORT).show();
                                titleText.setText("");
                                msgText.setText("");
                            }
                        });
                    } else if (msg.what == 9999998) {
                        Toast.makeText(activity, R.string.send_error, Toast.LENGTH_LONG).show();
                    }
                }
            };

            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d("Dokumenty", "1");
                    FeedbackMailer mailer =
                            new FeedbackMailer("YOUR_MAIL_USER", "YOUR_MAIL_PASSWORD");
                    // Sender and recipient are the same single address, so sendMail takes its
                    // one-recipient branch.
                    boolean sent = mailer.sendMail(title, msg, "feedback@mail.example",
                            "feedback@mail.example");
                    // Posted only after sendMail returns; this extra message also advances the bar
                    // by one.
                    handler.sendEmptyMessage(sent ? 9999999 : 9999998);
                    Log.d("Dokumenty", "2");
                }
            }).start();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 101 ticks at 20 ms take about two seconds. The dialog is dismissed after the
                    // last tick whether or not the send has finished.
                    int i = 0;
                    while (i < 101) {
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        i++;
                        handler.sendEmptyMessage(0);
                    }
                    pd.dismiss();
                }
            }).start();
        } else {
            Toast.makeText(activity, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
            showMainScreen(activity);
        }
    }

    private static void showMainScreen(MainActivity activity) {
        activity.showWindow(0);
    }

    /**
     * synchronized serializes sends on one instance. Every failure is logged and false is returned.
     */
    public synchronized boolean sendMail(String subject, String body, String sender, String recipients) {
        try {
            MimeMessage message = new MimeMessage(session);
            // The body is encoded with the platform default charset and sent as text/plain.
            DataHandler handler = new DataHandler(new ByteArrayDataSource(body.getBytes(), "text/plain"));
            message.setSender(new InternetAddress(sender));
            message.setSubject(subject);
            message.setDataHandler(handler);
            if (recipients.indexOf(',') > 0)
                message.setRecipients(javax.mail.Message.RecipientType.TO, InternetAddress.parse(recipients));
            else
                message.setRecipient(javax.mail.Message.RecipientType.TO, new InternetAddress(recipients));
            // Transport.send connects with the session's settings and authenticator, sends the
            // message and closes the connection.
            Transport.send(message);
            return true;
        } catch (Exception e) {
            Log.e("Dokumenty", "send mail failed: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A read-only data source over the body bytes: any request for an output stream fails with
     * IOException, and a null type reports application/octet-stream.
     */
    public class ByteArrayDataSource implements DataSource {
        private byte[] data;
        private String type;

        public ByteArrayDataSource(byte[] data, String type) {
            super();
            this.data = data;
            this.type = type;
        }

        public String getContentType() {
            if (type == null)
                return "application/octet-stream";
            else
                return type;
        }

        public InputStream getInputStream() {
            return new ByteArrayInputStream(data);
        }

        public String getName() {
            return "ByteArrayDataSource";
        }

        public OutputStream getOutputStream() throws IOException {
            throw new IOException("Not Supported");
        }
    }
}
