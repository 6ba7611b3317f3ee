package doc.freelance.droid.com.dokumenty.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it (JSON purchase data). Purchase state 0 means purchased.
 */
public class Purchase {
    String mSku;
    int mPurchaseState;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.optString("productId");
        mPurchaseState = o.optInt("purchaseState");
    }

    public String getSku() { return mSku; }
    public int getPurchaseState() { return mPurchaseState; }
    public String toString() { return "Purchase: " + mSku + " state " + mPurchaseState; }
}
