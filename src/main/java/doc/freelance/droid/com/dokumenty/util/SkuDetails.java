/*
 * Parses the store's JSON item details into price text, currency code and amount; optString and
 * optLong give an empty string or 0 for missing keys.
 */
package doc.freelance.droid.com.dokumenty.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item's price as the store reports it (JSON SKU details).
 */
public class SkuDetails {
    String mPrice;
    String mPriceCurrencyCode;
    /**
     * The amount in millionths of a currency unit, so 1990000 means 1.99.
     */
    long mPriceAmountMicros;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        mPrice = o.optString("price");
        mPriceCurrencyCode = o.optString("price_currency_code");
        mPriceAmountMicros = o.optLong("price_amount_micros");
    }

    public String getPrice() { return mPrice; }
    public String getPriceCurrencyCode() { return mPriceCurrencyCode; }
    public long getPriceAmountMicros() { return mPriceAmountMicros; }
}
