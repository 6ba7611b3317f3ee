// Stand-in for the phone's app-store billing service, which is not rebuilt here. It answers as the
// store does for a user who has bought nothing: no purchase owned, each item priced, and a purchase
// attempt ended without buying.
package com.android.vending.billing;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class BillingStore {

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

    /** Purchase data (JSON) of the items the user owns: nothing is sold here, so none. */
    static final List<String> purchases = new ArrayList<String>();

    public static int isBillingSupported(String packageName) {
        return RESULT_OK;
    }

    public static List<String> getPurchases(String packageName) {
        return new ArrayList<String>(purchases);
    }

    /** The item's details (JSON), priced at 1.99 EUR. */
    public static String getSkuDetails(String sku) {
        try {
            return new JSONObject().put("productId", sku).put("price", "1,99 €")
                    .put("price_currency_code", "EUR").put("price_amount_micros", 1990000L).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the purchase screen hands back: here, always that nothing was bought. */
    public static Intent buy(String packageName, String sku, String developerPayload) {
        return new Intent().putExtra(RESPONSE_CODE, RESULT_USER_CANCELED);
    }
}
