package com.caltazo.radio.utils.shop;

import java.util.HashMap;
import java.util.Map;

/**
 * The owned items and the offered items' details, by SKU.
 */
public class Inventory {
    final Map<String, Purchase> mPurchaseMap = new HashMap<>();
    final Map<String, SkuDetails> mSkuMap = new HashMap<>();

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }
}
