/*
 * Reads the SKU and purchase token from one purchase data JSON string; malformed JSON throws
 * JSONException from the constructor, and a missing key yields an empty string through optString.
 * IabHelper.consumeAsync sends the token to consume the item.
 */
package com.caltazo.radio.utils.shop;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned item, read from the purchase data JSON the billing service returns.
 */
public class Purchase {
    private final String mSku;
    private final String mToken;
    /**
     * The raw JSON is kept only so that toString can show it.
     */
    private final String mOriginalJson;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
        mOriginalJson = jsonPurchaseInfo;
    }

    public String getSku() {
        return mSku;
    }

    String getToken() {
        return mToken;
    }

    @Override
    public String toString() {
        return "Purchase: " + mOriginalJson;
    }
}
