/*
 * Wraps the BillingStore calls for setup, inventory queries and purchases. Each call asks the
 * store on the caller's thread, then posts the outcome through mHandler, so listeners run on the
 * main thread after the call has returned. flagStartAsync and flagEndAsync let only one query or
 * purchase be flagged at a time; the flag is cleared inside the posted runnable. A purchase stays
 * open between launchPurchaseFlow and handleActivityResult through mRequestCode and
 * mPurchaseListener. dispose is refused while an operation is flagged, and afterwards the
 * mDisposed checks skip listener calls.
 */
package doc.freelance.droid.com.dokumenty.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.BillingStore;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The in-app billing helper. It talks to the app store's billing service: setup, inventory
 * queries (what the user owns, what items cost) and the purchase flow. One asynchronous operation
 * runs at a time; each ends in its listener on the main thread.
 */
public class IabHelper {

    /**
     * Store response codes, where 0 is success; IABHELPER_BAD_RESPONSE is the helper's own code
     * for purchase or inventory data that is missing or cannot be parsed.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_BAD_RESPONSE = -1002;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * Thrown when an operation starts, or dispose is called, while another operation is flagged.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Context mContext;
    /**
     * Bound to the main looper, so listeners run on the main thread whatever thread called, and
     * only after the current call returns.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;
    /**
     * Checked when each posted runnable runs, not when it is posted, so results that arrive after
     * dispose reach no listener.
     */
    private boolean mDisposed;
    private boolean mAsyncInProgress;
    /**
     * The flagged operation's name, kept only for error messages.
     */
    private String mAsyncOperation = "";
    /**
     * A non-null mPurchaseListener marks an open purchase flow; mRequestCode is how its result is
     * recognised.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Any code other than OK becomes BILLING_UNAVAILABLE, so the result reports failure. Setup
        // sets no async flag and can overlap other operations.
        int response = BillingStore.isBillingSupported(mContext.getPackageName());
        final IabResult result = response == BILLING_RESPONSE_RESULT_OK ? new IabResult(response, "Setup successful.")
                : new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing v3 not supported");
        mHandler.post(new Runnable() {
            public void run() {
                if (!mDisposed && listener != null) listener.onIabSetupFinished(result);
            }
        });
    }

    /** Refreshes what the user owns, with the details (price) of each owned item. */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        queryInventoryAsync(true, null, null, listener);
    }

    /**
     * With querySkuDetails, the details of the owned items and of moreItemSkus are queried.
     * Subscriptions are not sold by this app, so moreSubsSkus is not queried.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Throws before any store call if another operation is flagged; the flag stays set until
        // the posted runnable clears it.
        flagStartAsync("refresh inventory");
        final Inventory inv = new Inventory();
        IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        try {
            // Purchases are keyed by SKU, so a later purchase of the same SKU replaces the earlier
            // one.
            for (String data : BillingStore.getPurchases(mContext.getPackageName())) {
                Purchase purchase = new Purchase(data);
                inv.mPurchaseMap.put(purchase.getSku(), purchase);
            }
            if (querySkuDetails) {
                // Owned SKUs come first, then moreItemSkus. Owning "pro" with extras ["pro","x"]
                // queries pro twice and x once, and leaves two map entries.
                List<String> skus = new ArrayList<String>(inv.mPurchaseMap.keySet());
                if (moreItemSkus != null) skus.addAll(moreItemSkus);
                for (String sku : skus) {
                    inv.mSkuMap.put(sku, new SkuDetails(BillingStore.getSkuDetails(sku)));
                }
            }
        } catch (JSONException e) {
            // A parse error ends both loops; the listener still gets the inventory with whatever
            // was parsed before it.
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
        final IabResult finalResult = result;
        mHandler.post(new Runnable() {
            public void run() {
                // The flag is cleared before the listener runs, so the listener may start another
                // operation.
                flagEndAsync();
                if (!mDisposed && listener != null) listener.onQueryInventoryFinished(finalResult, inv);
            }
        });
    }

    /** The store's answer comes back as a purchase screen's result would, through handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, final int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        flagStartAsync("launchPurchaseFlow");
        // Stored before the store call because the posted result is matched against them in
        // handleActivityResult.
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        final Intent data = BillingStore.buy(mContext.getPackageName(), sku, extraData);
        // A missing response code counts as OK. Any other code maps to RESULT_CANCELED, and
        // handleActivityResult reads the same code again from data.
        final int resultCode = data.getIntExtra(BillingStore.RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK)
                == BILLING_RESPONSE_RESULT_OK ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        mHandler.post(new Runnable() {
            public void run() {
                // The result goes through the same entry point a screen's result would, and the
                // mDisposed check happens there.
                handleActivityResult(requestCode, resultCode, data);
            }
        });
    }

    /** Returns false for results that are not the purchase flow's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, or no open flow, return false and leave any open flow untouched; a
        // second delivery of the same result is ignored this way.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener and the flag are cleared before the listener runs, so it can start a new
        // operation.
        mPurchaseListener = null;
        flagEndAsync();
        // Null data counts as a bad response, while a missing code in present data counts as OK.
        int response = data == null ? IABHELPER_BAD_RESPONSE
                : data.getIntExtra(BillingStore.RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data == null ? null : data.getStringExtra(BillingStore.INAPP_PURCHASE_DATA);
        Purchase purchase = null;
        IabResult result;
        // A purchase is built only when the screen result, the store code and the purchase data
        // all say so; otherwise the result carries the store's response code.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK && purchaseData != null) {
            try {
                purchase = new Purchase(purchaseData);
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        } else {
            result = new IabResult(response, "Purchase not completed.");
        }
        logDebug("Purchase result: " + result);
        // Returns true even after dispose, because the flow's result has still been consumed.
        if (!mDisposed) listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Public, so the guard can also be released from outside the helper.
     */
    public void flagEndAsync() {
        mAsyncInProgress = false;
        mAsyncOperation = "";
    }

    public void dispose() throws IabAsyncInProgressException {
        // While an operation is flagged, dispose throws and changes nothing.
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't dispose because an async operation (" + mAsyncOperation
                    + ") is in progress.");
        }
        mDisposed = true;
        mPurchaseListener = null;
    }

    /**
     * The guard behind the one-at-a-time rule; the operation's name is recorded for the error
     * messages.
     */
    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d("IabHelper", msg);
    }
}
