package doc.freelance.droid.com.dokumenty.util;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has an associated IabResult (an error).
 * To get the IAB result that caused this exception to be thrown,
 * call {@link #getResult()}.
 */
public class IabException extends Exception {
    IabResult mResult;

    public IabException(IabResult result) {
        this(result, null);
    }

    /**
     * Shorthand that builds the IabResult from a response code and message.
     */
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    /**
     * The exception message is the result's message. cause may be null.
     */
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IAB result (error) that this exception signals. */
    public IabResult getResult() { return mResult; }
}
