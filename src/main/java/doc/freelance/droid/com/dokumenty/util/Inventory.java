package doc.freelance.droid.com.dokumenty.util;

import java.util.HashMap;
import java.util.Map;

/**
 * What an inventory query found: the user's purchases and the queried items' details, by SKU.
 * An item that is not there gives null.
 */
public class Inventory {
    Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public SkuDetails getSkuDetails(String sku) { return mSkuMap.get(sku); }
    public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }
}
