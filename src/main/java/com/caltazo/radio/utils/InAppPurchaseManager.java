/*
 * Tracks whether the user owns the caltazo_no_visual_ads in-app product and starts its purchase,
 * keeping the answer both in memory and in SharedPreferences. One lazily created IabHelper is
 * shared by two paths. The purchase path runs performBuy, then startPurchaseFlow once setup
 * finishes. The check path runs populateIsProVersion, then getInventoryAndPopulateIsPremium, then
 * an inventory listener. Both paths end in setIsPro, which writes the preference and the isPro
 * field that isProVersion reads. Billing answers arrive through asynchronous listeners, so the
 * cached flag changes only after setup and the query or purchase complete.
 */
package com.caltazo.radio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.caltazo.radio.App;
import com.caltazo.radio.R;
import com.caltazo.radio.utils.shop.IabHelper;
import com.caltazo.radio.utils.shop.IabResult;
import com.caltazo.radio.utils.shop.Inventory;
import com.caltazo.radio.utils.shop.Purchase;

import java.util.ArrayList;

public class InAppPurchaseManager {

    private static final String TAG =
        LogHelper.makeLogTag(InAppPurchaseManager.class);


    /**
     * Created on the first getInstance call without locking; the field is public, so other code
     * can read or replace it directly.
     */
    public static InAppPurchaseManager instance = null;

    private IabHelper mHelper = null;
    /**
     * Null means not yet known in this process; isProVersion treats null as the signal to query
     * billing and fall back to the stored preference.
     */
    private Boolean isPro = null;



    /*
    * ____________________
    *LIFE CYCLE
    * ____________________
    */
    protected InAppPurchaseManager(){

        // Exists only to defeat instantiation.
    }

    public static InAppPurchaseManager getInstance() {
        if (instance == null) {
            instance = new InAppPurchaseManager();
        }
        return instance;
    }



    /**
     * Runs after billing setup. With a successful setup result it queries inventory
     * asynchronously, and the listener sets isPro to true if a purchase for the SKU exists,
     * otherwise false. A failed setup is only logged, and a failed query is shown in a toast and
     * logged; neither changes isPro. A null result throws on isSuccess and lands in the catch,
     * which reports it to Crashlytics.
     */
    private void getInventoryAndPopulateIsPremium(IabResult result) {
        try {
            if (!result.isSuccess()) {
                LogHelper.d(TAG, "Problem setting up In-app Billing: " + result);
            } else {

                if (mHelper == null) return;

                IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                        if (result.isSuccess()) {

                            // Have we been disposed of in the meantime? If so, quit.
                            if (mHelper == null) return;

                            // Do we have the premium upgrade?
                            Purchase premiumPurchase = inventory.getPurchase("caltazo_no_visual_ads");

                            if (premiumPurchase != null) {
                                setIsPro(true);
                                LogHelper.d(TAG,"isPro: true");
                            } else {

                                setIsPro(false);
                            }
                        } else {
                            Toast.makeText(App.getInstance(),
                                "Problem setting up In-app Billing 2: " + result,
                                Toast.LENGTH_SHORT).show();

                            LogHelper.d(TAG,
                                "Problem setting up In-app Billing 2: " + result);

                        }
                    }
                };

                // Only caltazo_no_visual_ads is passed as an extra SKU; oskus stays empty.
                ArrayList<String> skus = new ArrayList<String>();
                skus.add("caltazo_no_visual_ads");
                ArrayList<String> oskus = new ArrayList<String>();
                mHelper.queryInventoryAsync(true, skus, oskus,
                        mGotInventoryListener);
            }
        }catch (Exception e){
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }


    /* =============================================================================
   * BILLING STUFF
   */

    IabResult setupResult = null;

    /**
     * Handles the result of launchPurchaseFlow. A failure is reported to Crashlytics, logged and
     * shown in a toast, with no state change. Any success sets isPro to true, whatever the
     * purchase's SKU.
     */
    IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener
         = new IabHelper.OnIabPurchaseFinishedListener() {

        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            LogHelper.d(TAG,"onIabPurchaseFinished");

            if (mHelper == null) return;

            if (result.isFailure()) {
                Crashlytics.logException(new Exception("Error purchasing: " + result));
                Log.d(TAG, "Error purchasing: " + result);
                Toast.makeText(App.getInstance().getApplicationContext(),"Error purchasing: " + result,Toast.LENGTH_SHORT).show();
                return;
            }
            else {
                setIsPro(true);
                Log.d(TAG, "Purchase successful."+purchase);

            }
        }
    };

    /**
     * Only logs the outcome, so a successful consumption changes no state here.
     */
    IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (mHelper == null) return;

            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning."+purchase.getSku());

            }
            else {
                Log.d(TAG, "Error while consuming: " + result);
            }
            Log.d(TAG, "End consumption flow.");
        }
    };

    /*
   * END BILLING STUFF
   * =============================================================================
   */

    private void startPurchaseFlow(Activity activity, String sku) {

        // An operation still marked in progress is flagged as ended before launching, because
        // launchPurchaseFlow can throw IabAsyncInProgressException, which is caught below and sent
        // to Crashlytics.
        if( mHelper.isAsyncInProgress()) {
            mHelper.flagEndAsync();
        }
        try {
            mHelper.launchPurchaseFlow(activity, sku, 543,
                purchaseFinishedListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    public IabHelper getIabHelper(){
        return mHelper;
    }

    /**
     * Starts a billing check when nothing is cached. That check answers asynchronously, so if it
     * has not answered yet, isPro is still null and the stored preference supplies both this
     * call's answer and the cached value.
     */
    public boolean isProVersion(){

        if(isPro == null) populateIsProVersion();
        if(isPro == null) isPro = isProVersionBySharedPreferences();
        return isPro;
    }

    public boolean isProVersionBySharedPreferences(){

        SharedPreferences sharedPref = App.getInstance().getSharedPreferences(
            "isPro",
            Context.MODE_PRIVATE
        );

        // Defaults to false when the preference was never written.
        boolean isPro = sharedPref.getBoolean("isPro",false);

        LogHelper.d(TAG, "Is Pro version: "+isPro);

        return isPro;
    }

    /**
     * The first call creates the helper, stores setupResult for later inventory checks and
     * launches the purchase flow from the setup callback, whatever the setup result. Later calls
     * launch straight away on the existing helper.
     */
    public void performBuy(final Activity activity, final String sku) {


        try {
            if (mHelper == null) {
                synchronized (this) {
                    mHelper = new IabHelper(App.getInstance(),
                        App.getInstance().getString(R.string.billing_store_id)
                    );
                    mHelper.enableDebugLogging(false);
                    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                        public void onIabSetupFinished(IabResult result) {
                            setupResult = result;
                            startPurchaseFlow(activity, sku);
                        }
                    });
                }
            } else {
                startPurchaseFlow(activity, sku);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * If no helper exists, one is created and the inventory query runs from its setup callback.
     * Otherwise the query reuses setupResult, which only performBuy's setup callback assigns.
     */
    public void populateIsProVersion(){
        if (mHelper == null)  {
            synchronized (this){
                mHelper = new IabHelper(App.getInstance(),
                    App.getInstance().getString(R.string.billing_store_id)
                );
                mHelper.enableDebugLogging(false);
                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        getInventoryAndPopulateIsPremium(result);
                    }
                });
            }
        }else{
            getInventoryAndPopulateIsPremium(setupResult);
        }
    }

    /**
     * apply writes the preference in the background, but the field updates at once, so
     * isProVersion sees the new value immediately and later processes read it from the preference.
     */
    public void setIsPro(boolean b){
        LogHelper.d(TAG,"set is pro to: "+b);
        SharedPreferences sharedPref = App.getInstance().getSharedPreferences(
            "isPro",
            Context.MODE_PRIVATE
        );
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("isPro", b);
        editor.apply();

        isPro = b;
    }
}
