package doc.freelance.droid.com.dokumenty;

import static doc.freelance.droid.com.dokumenty.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * The feedback form: its checks, and the mail it sends. The mail host and the name the app looks
 * up to see that it is online resolve to this machine (src/test/resources/hosts, named by
 * surefire's argLine), where the test runs the mail host.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @BeforeClass
    public static void namesResolveOnThisMachine() {
        // Without the hosts file the app's look-ups would go to real DNS, and the mail tests would
        // reach real hosts or fail; the whole class stops here instead.
        assertNotNull("surefire's argLine must set jdk.net.hosts.file", System.getProperty("jdk.net.hosts.file"));
    }

    @Test
    public void sendChecksTheConnectionThenTheTitleThenTheMessage() {
        // The title is empty and the message is filled, so only the title check can fail.
        MainActivity activity = feedback("", "The roster form closes");
        send(activity);
        assertEquals(activity.getString(R.string.title_not_ok), toast());
        // red() tells whether the field's background is the error rectangle.
        assertTrue(red(activity, R.id.feedback_title_id));
        assertFalse(red(activity, R.id.feedback_message_id));

        ((EditText) activity.findViewById(R.id.feedback_title_id)).setText("Crash on save");
        ((EditText) activity.findViewById(R.id.feedback_message_id)).setText("");
        send(activity);
        // Once the title is fixed, the message check runs and the title's error marking is
        // cleared.
        assertEquals(activity.getString(R.string.message_not_ok), toast());
        assertFalse(red(activity, R.id.feedback_title_id));
        assertTrue(red(activity, R.id.feedback_message_id));
        // A refused send stays on the feedback screen.
        assertEquals(4, window(activity));

        // offline: home at once, unchecked
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a network, the form returns home before checking its fields, so the empty title
        // is never marked.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ((EditText) activity.findViewById(R.id.feedback_title_id)).setText("");
        send(activity);
        assertEquals(activity.getString(R.string.no_internet_connection), toast());
        assertFalse(red(activity, R.id.feedback_title_id));
        assertEquals(0, window(activity));
    }

    @Test
    public void feedbackGoesByMailToTheFeedbackAddress() throws Exception {
        // The host must be listening before the send, because the app connects right away on its
        // own thread.
        MailHost host = new MailHost();
        try {
            MainActivity activity = feedback("Crash on save", "The roster form closes");
            send(activity);
            // Polls up to ten seconds for the success toast, because the mail is sent off the main
            // thread.
            for (int i = 0; i < 200 && !activity.getString(R.string.send_success).equals(toast()); i++) {
                Thread.sleep(50);
                idle();
            }
            assertEquals(activity.getString(R.string.send_success), toast());
            // A mail that went out clears both fields.
            assertEquals("", ((EditText) activity.findViewById(R.id.feedback_title_id)).getText().toString());
            assertEquals("", ((EditText) activity.findViewById(R.id.feedback_message_id)).getText().toString());

            String mail = host.received();
            // The message text must show in the recorded session: the recipient, then the title as
            // the Subject header, then the body.
            assertTrue(mail, mail.contains("RCPT TO:<feedback@mail.example>"));
            assertTrue(mail, mail.contains("Subject: Crash on save"));
            assertTrue(mail, mail.contains("The roster form closes"));
        } finally {
            host.close();
        }
    }

    @Test
    public void aMailThatCannotBeSentKeepsTheFeedback() throws Exception {
        // No MailHost is running here, so the connection to port 465 fails.
        MainActivity activity = feedback("Crash on save", "The roster form closes");
        send(activity);
        // Waits for whichever toast comes first, then requires it to be the error toast.
        for (int i = 0; i < 200 && toast() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(activity.getString(R.string.send_error), toast());
        // A failed send keeps what was typed, so the user can try again.
        assertEquals("Crash on save", ((EditText) activity.findViewById(R.id.feedback_title_id)).getText().toString());
    }

    private static MainActivity feedback(String title, String message) {
        MainActivity activity = start();
        drawer(activity, R.id.nav_send);
        // The drawer's send item opens the feedback screen as window 4.
        assertEquals(4, window(activity));
        ((EditText) activity.findViewById(R.id.feedback_title_id)).setText(title);
        ((EditText) activity.findViewById(R.id.feedback_message_id)).setText(message);
        return activity;
    }

    private static void send(MainActivity activity) {
        ((ViewGroup) activity.findViewById(R.id.feedback_window)).getChildAt(2).performClick();
        idle();
    }

    private static boolean red(MainActivity activity, int field) {
        Drawable background = activity.findViewById(field).getBackground();
        // Error marking is shown by swapping the field's background to the red rectangle drawable.
        return shadowOf(background).getCreatedFromResId() == R.drawable.red_rectangle;
    }

    /**
     * The mail host on this machine: SMTP over SSL on port 465 with a certificate made for the
     * test, which the client side of this JVM is set to trust. It takes one mail and keeps what
     * it was told.
     */
    private static final class MailHost implements Runnable {
        /**
         * The JVM's default SSL context is saved here, before the constructor replaces it, so that
         * close() can restore it.
         */
        private final SSLContext clientDefault = SSLContext.getDefault();
        private final SSLServerSocket server;
        /**
         * Every line the client sends is recorded here, read back by received() after the latch
         * opens.
         */
        private final StringBuilder told = new StringBuilder();
        /**
         * Opens when the session ends, whether it ended by QUIT, a closed connection or an error.
         */
        private final CountDownLatch done = new CountDownLatch(1);

        MailHost() throws Exception {
            File store = File.createTempFile("mailhost", ".p12");
            // keytool refuses an existing empty file as a keystore, so the empty temp file is
            // removed and keytool creates the store.
            store.delete();
            char[] password = "mailhost".toCharArray();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "mailhost", "-alias", "host",
                    "-keyalg", "RSA", "-dname", "CN=smtp.gmail.com", "-validity", "2").inheritIO().start();
            // A non-zero exit means no key was made, and the test fails here.
            assertEquals(0, keytool.waitFor());
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, password);
            }
            // The keys are in memory by now, so the file is no longer needed.
            store.delete();
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Trust comes from the same store, so clients that use the default context accept the
            // self-made certificate.
            trust.init(keys);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
            // The app's mail client takes the default context, so it trusts this host from now
            // until close().
            SSLContext.setDefault(context);
            // Binds only the loopback address, with a backlog of one, as only one client is
            // expected.
            server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(465, 1, InetAddress.getByName("127.0.0.1"));
            // accept() gives up after 20 seconds, so the thread ends even if no client ever
            // connects.
            server.setSoTimeout(20000);
            new Thread(this).start();
        }

        @Override
        public void run() {
            // Only one connection is served; closing it ends the thread.
            try (Socket client = server.accept()) {
                client.setSoTimeout(20000);
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
                Writer out = new OutputStreamWriter(client.getOutputStream(), "UTF-8");
                reply(out, "220 smtp.gmail.com ESMTP");
                boolean data = false;
                // Reads commands until QUIT or until the client closes the connection.
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    told.append(line).append('\n');
                    if (data) {
                        // In DATA mode every line is message text until a line with a lone "."
                        // ends it.
                        data = !line.equals(".");
                        if (!data) {
                            reply(out, "250 queued");
                        }
                    } else if (line.startsWith("EHLO")) {
                        // A multi-line EHLO reply advertises AUTH PLAIN, so the client goes on to
                        // log in.
                        reply(out, "250-smtp.gmail.com\r\n250 AUTH PLAIN");
                    } else if (line.equals("AUTH PLAIN")) {
                        reply(out, "334 ");
                        // The credentials line that follows a bare AUTH PLAIN is read and accepted
                        // without being recorded.
                        in.readLine();
                        reply(out, "235 accepted");
                    } else if (line.startsWith("AUTH")) {
                        reply(out, "235 accepted");
                    } else if (line.equals("DATA")) {
                        data = true;
                        reply(out, "354 go on");
                    } else if (line.equals("QUIT")) {
                        reply(out, "221 bye");
                        break;
                    } else {
                        // MAIL FROM, RCPT TO and any other command are all simply accepted.
                        reply(out, "250 OK");
                    }
                }
            } catch (Exception e) {
                // The failure is kept in the record, so the assertion message in the test shows
                // it.
                told.append(e);
            } finally {
                // Counting down in finally means received() never waits out its full timeout after
                // a failed session.
                done.countDown();
            }
        }

        private static void reply(Writer out, String line) throws Exception {
            // SMTP lines end in CRLF, and the flush sends each reply at once.
            out.write(line + "\r\n");
            out.flush();
        }

        String received() throws Exception {
            // Fails if the session has not ended within 20 seconds.
            assertTrue("no mail came", done.await(20, TimeUnit.SECONDS));
            return told.toString();
        }

        void close() throws Exception {
            server.close();
            // Restores the saved default context so later tests in the same JVM do not trust the
            // test certificate.
            SSLContext.setDefault(clientDefault);
        }
    }
}
