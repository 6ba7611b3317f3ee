package doc.freelance.droid.com.dokumenty;

import java.security.Provider;

/**
 * The security provider FeedbackMailer registers before its SMTP-over-SSL session opens sockets.
 * The TLS those sockets use (SSLContext "TLS" with its X509 key and trust managers, behind
 * SSLSocketFactory.getDefault()) comes from the platform's JSSE, which Android and the JVM both
 * install ahead of this provider, so it adds no services of its own.
 */
public final class MailSecurityProvider extends Provider {

    public MailSecurityProvider() {
        super("DokumentyMail", 1.0, "Dokumenty feedback mail: TLS from the platform JSSE");
    }
}
