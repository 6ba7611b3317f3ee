/*
 * Manages the in-app purchase of the PRO upgrade and shows the result in the main screen's ads and
 * navigation menu. The constructor starts the billing helper asynchronously. When setup succeeds,
 * it registers a receiver for purchase-update broadcasts and queries the inventory. The inventory
 * and purchase callbacks store the premium flag through AppHelper and refresh the UI. If billing
 * fails, they fall back to the flag AppHelper already stored. finish() must run when the activity
 * goes away: it disposes the helper and nulls mHelper, and every pending callback checks for that
 * and returns early.
 */
package doc.freelance.droid.com.dokumenty;

import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdView;

import doc.freelance.droid.com.dokumenty.util.IabBroadcastReceiver;
import doc.freelance.droid.com.dokumenty.util.IabHelper;
import doc.freelance.droid.com.dokumenty.util.IabHelper.IabAsyncInProgressException;
import doc.freelance.droid.com.dokumenty.util.IabResult;
import doc.freelance.droid.com.dokumenty.util.Inventory;
import doc.freelance.droid.com.dokumenty.util.Purchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Billing implements IabBroadcastReceiver.IabBroadcastListener {

    /**
     * Request code passed to launchPurchaseFlow, so the purchase result can be told apart from
     * other activity results.
     */
    static final int RC_REQUEST = 23001;
    private IabHelper mHelper;
    private IabBroadcastReceiver mBroadcastReceiver;
    /**
     * Cached purchase state; isPremium() turns true into status 2 and otherwise asks AppHelper for
     * the trial status.
     */
    private boolean mIsPremium = false;

    /**
     * Price shown in the info dialog until a successful inventory query replaces it with the
     * store's price.
     */
    private String mProPrice = "2 EUR";
    /**
     * Product id queried in the inventory and bought in the purchase flow.
     */
    private String PRO = "doc.freelance.droid.com.dokumenty.pro";
    String purchased =  "android.test.purchased.1";
    String canceled =   "android.test.canceled.1";
    String refunded =   "android.test.refunded.1";
    String unavailable ="android.test.item_unavailable.1";
    private final MainActivity mMainActivity;


    /**
     * Setup is asynchronous, so right after construction mIsPremium is still false and nothing has
     * been registered yet.
     */
    public Billing(MainActivity context) {
        mMainActivity = context;

        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(context, "BASE64_ENCODED_PUBLIC_KEY_PLACEHOLDER");
        // enable debug logging
        mHelper.enableDebugLogging(true);

        final String tag = "Dokumenty";

        Log.d(tag, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(tag, "Setup finished.");
                if (!result.isSuccess()) {
                    Log.d(tag, "Problem setting up in-app billing: " + result);
                    // Without billing, keep whatever premium state was saved earlier instead of
                    // treating the user as non-premium.
                    mIsPremium = AppHelper.isPremium(mMainActivity);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // Dynamically register for broadcast messages about updated purchases.
                mBroadcastReceiver = new IabBroadcastReceiver(Billing.this);
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                // The receiver is registered only after a successful setup, so finish() may find
                // it unregistered.
                mMainActivity.registerReceiver(mBroadcastReceiver, broadcastFilter);

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(tag, "Setup successful. Querying inventory.");
                // The inventory query also fetches the price, which is why it is reached through
                // checkPrice.
                checkPrice();
            }
        });

    }

    /**
     * Reads the status twice through isPremium(), which logs on each call. Status 2 (bought) hides
     * all five banners and the PRO item. Any other positive status, such as a trial value of 1,
     * keeps ads and the PRO item visible but still uses the plain backup title. When silent is
     * false, any positive status shows the success dialog.
     */
    protected void updateUI(Context context, boolean silent) {

        Log.d("Dokumenty", "update UI to " + (isPremium(context) > 0 ? "PRO" : "Demo"));

        NavigationView navigation_view = (NavigationView) mMainActivity.findViewById(R.id.nav_view);

        int premium = isPremium(context);
        int mode; // ads visibility
        if (premium > 0) {

            if (!silent) alert(R.string.premium_success_message);
            // full version hides the ads and the PRO item, trial keeps them
            mode = premium == 2 ? View.GONE : View.VISIBLE;
            ((AdView) mMainActivity.findViewById(R.id.adView)).setVisibility(mode);
            ((AdView) mMainActivity.findViewById(R.id.adViewDocument)).setVisibility(mode);
            ((AdView) mMainActivity.findViewById(R.id.adViewRecordBook)).setVisibility(mode);
            ((AdView) mMainActivity.findViewById(R.id.adViewRoster)).setVisibility(mode);
            ((AdView) mMainActivity.findViewById(R.id.adViewNotes)).setVisibility(mode);
            navigation_view.getMenu().findItem(R.id.nav_pro).setVisible(premium != 2);
            navigation_view.getMenu().findItem(R.id.nav_backup).setTitle(R.string.backup);

        } else {
            mode = View.VISIBLE; // demo
            // The main banner is reached through the activity's field here, while the premium
            // branch looks it up by id; both refer to adView.
            mMainActivity.adView.setVisibility(mode);
            ((AdView) mMainActivity.findViewById(R.id.adViewDocument)).setVisibility(mode);
            ((AdView) mMainActivity.findViewById(R.id.adViewRecordBook)).setVisibility(mode);
            ((AdView) mMainActivity.findViewById(R.id.adViewRoster)).setVisibility(mode);
            ((AdView) mMainActivity.findViewById(R.id.adViewNotes)).setVisibility(mode);
            navigation_view.getMenu().findItem(R.id.nav_pro).setVisible(true);
            navigation_view.getMenu().findItem(R.id.nav_backup).setTitle(R.string.backup_pro);
        }

    }

    /**
     * The argument is inverted relative to the menu item: true hides the PRO item and shows the
     * plain backup title, false shows the PRO item with the PRO backup title.
     */
    public void navigationPROSetvisibility(boolean visible) {
        NavigationView navigation_view = (NavigationView) mMainActivity.findViewById(R.id.nav_view);
        if (visible) {
            navigation_view.getMenu().findItem(R.id.nav_pro).setVisible(false);
            navigation_view.getMenu().findItem(R.id.nav_backup).setTitle(R.string.backup);
        } else {
            navigation_view.getMenu().findItem(R.id.nav_pro).setVisible(true);
            navigation_view.getMenu().findItem(R.id.nav_backup).setTitle(R.string.backup_pro);
        }
    }

    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        Log.d("Dokumenty", "Received broadcast notification. Querying inventory.");
        try {
            // If another helper operation is still running, the exception is only logged and the
            // update is dropped until the next broadcast or query.
            mHelper.queryInventoryAsync(true, Arrays.asList(PRO), null, mGotInventoryListener);
        } catch (IabAsyncInProgressException e) {
            Log.d("Dokumenty", "Error querying inventory. Another async operation in progress.");
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // On success, the premium flag is derived from the purchase state (0 means purchased) and
        // written to AppHelper. The price is then rebuilt from micros, and the UI is refreshed
        // without a dialog.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d("Dokumenty", "Query inventory finished.");
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;
            // Is it a failure?
            if (result.isFailure()) {
                Log.d("Dokumenty", "Failed to query inventory: " + result);
                // A failed query keeps the stored premium state rather than resetting it.
                mIsPremium = AppHelper.isPremium(mMainActivity);
                return;
            }

            Log.d("Dokumenty", "Query inventory was successful.");
            Purchase premiumPurchase = inventory.getPurchase(PRO/* product name in Google play */);
            mIsPremium = (premiumPurchase != null && premiumPurchase.getPurchaseState() == 0/*Purchased*/);
            AppHelper.setPremium(mMainActivity, mIsPremium);
            Log.d("Dokumenty", "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));

            mProPrice = inventory.getSkuDetails(PRO).getPrice();
            Log.d("Dokumenty", "price query: " + mProPrice
                    + "\n" + "currency code: "+ inventory.getSkuDetails(PRO).getPriceCurrencyCode()
                    + "\n" + "micros: "+ inventory.getSkuDetails(PRO).getPriceAmountMicros());
            // Example: 1990000 micros with currency code EUR gives "1.99 EUR". The decimal
            // separator follows the default locale, so some locales produce "1,99 EUR". The
            // currency code becomes part of the format string itself.
            mProPrice = String.format("%.2f "+ inventory.getSkuDetails(PRO).getPriceCurrencyCode(), inventory.getSkuDetails(PRO).getPriceAmountMicros()/1000000.0);
            // update the UI
            updateUI(mMainActivity, true);

        }
    };

    /**
     * Clears any async-in-progress flag first, so an earlier operation that never finished does
     * not block the purchase flow.
     */
    public void upgradeToPro() {

        Log.d("Dokumenty", "Upgrade button clicked; launching purchase flow for upgrade.");

        if (mHelper != null) {
            mHelper.flagEndAsync();
        }
        try {
            mHelper.launchPurchaseFlow(mMainActivity, PRO, RC_REQUEST,
                                       mPurchaseFinishedListener, "");
        } catch (IabAsyncInProgressException e) {
            Log.d("Dokumenty", "Error launching purchase flow. Another async operation in progress.");
            // The flag is cleared again so the next tap can retry.
            mHelper.flagEndAsync();
        }
    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Only a successful purchase of the PRO product, with purchase state 0, sets the flag.
        // That path persists the flag and refreshes the UI with the success dialog.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d("Dokumenty", "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isFailure()) {
                Log.d("Dokumenty", "Error purchasing: " + result);
                // A failed or cancelled purchase restores the stored state, so an earlier purchase
                // is not lost.
                mIsPremium = AppHelper.isPremium(mMainActivity);
                return;
            } else if (purchase.getSku().equals(PRO)) {
                // bought the premium upgrade!
                Log.d("Dokumenty", "Purchase is premium upgrade. Congratulating user.");


                if( purchase.getPurchaseState() == 0/*Purchased*/) {
                    mIsPremium = true;
                    AppHelper.setPremium(mMainActivity, mIsPremium);
                    // update the UI
                    updateUI(mMainActivity, false);
                }
            }
        }
    };

    public int isPremium(Context context) {
        // Returns 2 for a purchased upgrade; otherwise whatever AppHelper.getTrialStatus reports,
        // where values above 0 count as premium in updateUI.
        int s = mIsPremium ? 2 : AppHelper.getTrialStatus(context);
        Log.d("Dokumenty", "premium: " +  s);
        return s;
    }

    public void finish() {

        //unregister IOB
        if (mHelper != null) try {
            // Disposing may throw if an async operation is still in progress; the helper is nulled
            // either way.
            mHelper.dispose();
        } catch (IabAsyncInProgressException e) {
            Log.e("Dokumenty", "dispose error");
            e.printStackTrace();
        }
        // Setting this to null is what makes the pending billing callbacks return without touching
        // the activity.
        mHelper = null;
        try {
            // Unregistering a receiver that was never registered (failed setup) throws
            // IllegalArgumentException; that exception is caught and only printed.
            mMainActivity.unregisterReceiver(mBroadcastReceiver);
            Log.e("Dokumenty", "IOB Receiver was unregistered");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * Swaps the case of ASCII letters byte by byte and leaves all other bytes unchanged; for
     * example, "aB1" becomes "Ab1".
     */
    String getKey(String key) {
        final byte[] bytes = key.getBytes();
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] >= 'A' && bytes[i] <= 'Z') bytes[i] = (byte) (bytes[i] - 'A' + 'a');
            else if (bytes[i] >= 'a' && bytes[i] <= 'z') bytes[i] = (byte) (bytes[i] - 'a' + 'A');
        }
        return new String(bytes);
    }

    private void checkPrice() {

        List<String> skuList = new ArrayList<String>();
        skuList.add(PRO);
        try {
            // Same query and listener as receivedBroadcast, so the listener updates both premium
            // status and price.
            mHelper.queryInventoryAsync(true, skuList, null, mGotInventoryListener);
        } catch (IabAsyncInProgressException e) {
            Log.d("Dokumenty", "price query error");
            e.printStackTrace();
        }
    }

    void alert(int mes) {
        AlertDialog.Builder bld = new AlertDialog.Builder(mMainActivity);
        bld.setMessage(mes);
        bld.setPositiveButton(R.string.ok, null);
        AlertDialog alert = bld.create();
        alert.show();
        // The button only exists after show(), so the colour has to be set afterwards.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mMainActivity.getResources().getColor(R.color.colorPrimary));
    }

    public IabHelper getHelper() {
        return mHelper;
    }

    /**
     * Shows the current mProPrice (the default or the store value) and starts the purchase flow
     * when the positive button is pressed.
     */
    public void showInfoScreen() {

        AlertDialog.Builder bld = new AlertDialog.Builder(mMainActivity);

        bld.setMessage(mMainActivity.getString(R.string.paid_version_info, mProPrice));
        bld.setTitle(R.string.paid_version_title);
        bld.setNegativeButton(R.string.cancel, null);
        bld.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                upgradeToPro();
            }
        });
        AlertDialog alert = bld.create();
        alert.show();
        // Made non-cancelable after show, so it can only be closed with one of its buttons.
        alert.setCancelable(false);
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(mMainActivity.getResources().getColor(R.color.colorPrimary));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mMainActivity.getResources().getColor(R.color.colorPrimary));

    }

    /**
     * Static, so the trial notice can be shown from any context without a Billing instance.
     */
    public static void showTrialScreen(Context context) {
        AlertDialog.Builder bld = new AlertDialog.Builder(context);
        bld.setMessage(R.string.trial_message);
        bld.setTitle(R.string.trial);

        bld.setPositiveButton(R.string.ok, null);

        AlertDialog alert = bld.create();
        alert.show();
        alert.setCancelable(false);
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(context.getResources().getColor(R.color.colorPrimary));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.colorPrimary));
    }

}
