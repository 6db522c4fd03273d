/*
 * Wraps the store's in-app billing service for a caller on the main thread, for items of type
 * "inapp" only. startSetup binds to the service, and until its connection arrives mService is
 * null, so query, purchase and consume calls end in an error result. queryInventoryAsync and
 * consumeAsync each run on a new thread and post their result back through mHandler, where the
 * busy flag is cleared before the listener runs. The busy flag, set by flagStartAsync, lets only
 * one of query, purchase and consume run at a time, and dispose refuses to unbind while it is set.
 */
package com.caltazo.radio.utils.shop;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.caltazo.radio.utils.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service (API 3) for items of type "inapp": sets up the
 * connection, queries owned items and offered items' details, starts a purchase and consumes a
 * purchase. Listeners are called on the main thread.
 */
public class IabHelper {

    /**
     * Codes as the billing service returns them: 0 is success, 3 means billing is unavailable and
     * 6 is a general error; this class also uses 3 and 6 for failures it finds itself.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    /**
     * Every request names API version 3 and the "inapp" item type, so no other item type is ever
     * asked for.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String TAG = LogHelper.makeLogTag(IabHelper.class);

    private final Context mContext;
    /**
     * Bound to the main looper, so that flagEndAsync and the listeners run on the main thread even
     * when the result was found on a worker thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until onServiceConnected sets it, and null again after a disconnect or dispose; a call
     * made then throws a NullPointerException inside its try and is reported as response 6.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    private boolean mDebugLog;
    /**
     * The busy flag and the running operation's name, which appears only in exception messages;
     * set by flagStartAsync and cleared by flagEndAsync.
     */
    private boolean mAsyncInProgress;
    private String mAsyncOperation = "";

    public IabHelper(Context ctx, String base64PublicKey) {
        // Keeps the application context, so the service binding belongs to the app rather than to
        // one activity.
        mContext = ctx.getApplicationContext();
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds to the store's billing service and checks that it supports in-app items.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The listener is called from this connection once it arrives, not from startSetup itself,
        // unless binding fails at once.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // asInterface gives null for a null binder, which is reported as billing
                // unavailable (3).
                mService = IInAppBillingService.Stub.asInterface(service);
                IabResult result;
                try {
                    // isBillingSupported returns a response code, 0 when in-app items are
                    // supported, and that code becomes the result as it is.
                    result = mService == null
                            ? new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.")
                            : new IabResult(mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP), "Billing setup");
                } catch (Exception e) {
                    // Any remote failure becomes response 6, so the listener is still called.
                    result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Billing setup failed: " + e);
                }
                logDebug(result.toString());
                listener.onIabSetupFinished(result);
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // The explicit package makes the intent explicit, which bindService requires on newer
        // Android versions.
        serviceIntent.setPackage("com.android.vending");
        // bindService returning false means nothing was bound; the listener then hears response 3
        // at once, on the caller's thread.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    public void dispose() throws IabAsyncInProgressException {
        // Unbinding while a worker thread still uses mService is refused with an exception.
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't dispose while " + mAsyncOperation + " is in progress.");
        }
        // The null check lets dispose run twice, or after a failed bind, without unbinding a
        // connection that does not exist.
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
    }

    public boolean isAsyncInProgress() {
        return mAsyncInProgress;
    }

    /**
     * Public because nothing in this class clears the flag after launchPurchaseFlow has started a
     * buy intent; it stays set until this is called.
     */
    public void flagEndAsync() {
        mAsyncInProgress = false;
        mAsyncOperation = "";
    }

    /**
     * Keeps one operation at a time: a second start while one runs throws and names both, e.g.
     * "Can't start consume because refresh inventory is in progress."
     */
    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start " + operation + " because " + mAsyncOperation + " is in progress.");
        }
        mAsyncInProgress = true;
        mAsyncOperation = operation;
    }

    /**
     * Asks the service for the owned items and, when querySkuDetails, for the details of the given
     * SKUs, on a worker thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus, final List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // The flag is set on the caller's thread before the worker starts, so a second call made
        // right after this one also throws.
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Created before the try, so the listener always gets a non-null Inventory, empty
                // or partly filled when a step failed.
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
                    int response = owned.getInt("RESPONSE_CODE");
                    if (response == BILLING_RESPONSE_RESULT_OK) {
                        // Purchases are keyed by SKU; an entry whose JSON fails to parse throws,
                        // making the whole refresh response 6 while the purchases already added
                        // stay.
                        for (String data : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
                            Purchase purchase = new Purchase(data);
                            inventory.mPurchaseMap.put(purchase.getSku(), purchase);
                        }
                    }
                    // Details are asked only after a successful owned-items query; a null
                    // moreItemSkus throws here and is reported as response 6.
                    if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails && !moreItemSkus.isEmpty()) {
                        Bundle query = new Bundle();
                        // Copied because putStringArrayList takes an ArrayList and the given List
                        // may be of any type.
                        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(moreItemSkus));
                        Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
                        // response is overwritten, so the result carries the last code received:
                        // owned items 0 and details 6 give result 6 with the owned purchases still
                        // in the inventory.
                        response = details.getInt("RESPONSE_CODE");
                        if (response == BILLING_RESPONSE_RESULT_OK) {
                            for (String json : details.getStringArrayList("DETAILS_LIST")) {
                                SkuDetails skuDetails = new SkuDetails(json);
                                inventory.mSkuMap.put(skuDetails.getSku(), skuDetails);
                            }
                        }
                    }
                    result = new IabResult(response, "Inventory refresh");
                } catch (Exception e) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Inventory refresh failed: " + e);
                }
                final IabResult finalResult = result;
                // flagEndAsync runs before the listener, so the listener can start the next
                // operation, such as consumeAsync, without an exception.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        flagEndAsync();
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Asks the service for the buy intent of the SKU and starts it for a result with the given
     * request code; a refusal is reported to the listener at once.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
            throws IabAsyncInProgressException {
        // Unlike the other two operations, this one calls the service on the caller's thread.
        flagStartAsync("launchPurchaseFlow");
        IabResult result;
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // The purchase outcome comes back through act's activity result under requestCode,
                // not through this listener, and the busy flag stays set.
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            result = new IabResult(response, "Unable to buy item");
        } catch (Exception e) {
            result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to launch purchase flow: " + e);
        }
        // On refusal or error the flag is cleared before the listener runs, so the listener may
        // try again at once.
        flagEndAsync();
        logDebug(result.toString());
        // A null purchase tells the listener nothing was bought.
        listener.onIabPurchaseFinished(result, null);
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    // The purchase token names the item to consume; the returned code, 0 on
                    // success, becomes the result.
                    result = new IabResult(mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken()),
                            "Consume " + purchase.getSku());
                } catch (Exception e) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Error consuming " + purchase.getSku() + ": " + e);
                }
                final IabResult finalResult = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        flagEndAsync();
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            LogHelper.d(TAG, msg);
        }
    }
}
