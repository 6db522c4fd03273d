/*
 * Sells one in-app item through IabHelper. onCreate binds the title and button and calls
 * initHelper, which runs billing setup once and then queries inventory for that single SKU. The
 * inventory listener turns the result into either a price with a live buy button or a disabled
 * purchased state. A tap launches the purchase flow with this activity as listener, a successful
 * purchase is then consumed, and the consume callback only logs. Every step shares mHelper, which
 * onDestroy disposes and clears.
 */
package com.caltazo.radio.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.caltazo.radio.R;
import com.caltazo.radio.utils.shop.IabHelper;
import com.caltazo.radio.utils.shop.IabResult;
import com.caltazo.radio.utils.shop.Inventory;
import com.caltazo.radio.utils.shop.Purchase;
import com.caltazo.radio.utils.shop.SkuDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for the single "caltazo_no_visual_ads" item. It shows either the price with an enabled
 * buy button or a disabled "purchased" state, based on an inventory query made once billing setup
 * succeeds.
 */
public class RemoveAdsActivity extends AppCompatActivity implements IabHelper.OnIabPurchaseFinishedListener,
  IabHelper.OnConsumeFinishedListener {

  /**
   * Null until initHelper builds it and again after onDestroy; the purchase and consume callbacks
   * return early when it is null, so results arriving after the screen closes are ignored.
   */
  private IabHelper mHelper;
  TextView tvTitle;
  Button buyButton;

  /**
   * Only two combinations change the screen: an owned purchase without SKU details, or SKU details
   * without a purchase. Both present, both absent, or a failed query leave the layout as inflated.
   */
  private final IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

      if (result.isSuccess()) {

        Purchase adNewPurchase = inventory.getPurchase("caltazo_no_visual_ads");
        SkuDetails skuDetails = inventory.getSkuDetails("caltazo_no_visual_ads");

        if (adNewPurchase != null && skuDetails == null) {

          tvTitle.setText("thank you for buying one of our products");
          buyButton.setText("purchased");
          buyButton.setEnabled(false);
          buyButton.setOnClickListener(null);
        }

        if (adNewPurchase == null && skuDetails != null) {

          tvTitle.setText("buy for " + skuDetails.getPrice());
          buyButton.setText("buy");
          buyButton.setEnabled(true);
          buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

              performBuy("caltazo_no_visual_ads");
            }
          });
        }
      }
    }
  };

  private void getNewInventory() {
    try {
      List<String> additionalSkuList = new ArrayList<>();
      additionalSkuList.add("caltazo_no_visual_ads");
      // Requests data for just this one SKU, with an empty second list; if another async operation
      // is running, the exception is only printed and the screen is not updated.
      mHelper.queryInventoryAsync(true, additionalSkuList, new ArrayList(), mGotInventoryListener);
    } catch (IabHelper.IabAsyncInProgressException e1) {
      e1.printStackTrace();
    }
  }

  private void performBuy(String sku) {
    try {
      // Any async operation the helper still has flagged is ended first, then the purchase flow
      // starts with this activity receiving the result; exceptions are only printed.
      if (mHelper.isAsyncInProgress()) {
        mHelper.flagEndAsync();
      }

      mHelper.launchPurchaseFlow(this, sku, 543, this);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void initHelper() {
    // Setup runs once per helper; later calls go straight to the inventory query, while a failed
    // setup shows a toast and leaves the button as laid out.
    if (mHelper == null) {
      mHelper = new IabHelper(getApplicationContext(), getString(R.string.billing_store_id));
      mHelper.enableDebugLogging(false);
      mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
        public void onIabSetupFinished(IabResult result) {
          if (!result.isSuccess()) {
            Toast.makeText(getApplicationContext(),
              "Problem setting up In-app Billing: " + result, Toast.LENGTH_SHORT).show();
          } else {
            getNewInventory();
          }
        }
      });
    } else {
      getNewInventory();
    }
  }

  // Callback for when a purchase is finished
  public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

    if (mHelper == null) return;

    if (result.isFailure()) {
      Toast.makeText(getApplicationContext(), "Error purchasing: " + result, Toast.LENGTH_SHORT).show();
      return;
    }

    Log.d("RemoveAdsActivity", "Purchase successful." + purchase);

    // consume the purchase
    if (mHelper != null && !mHelper.isAsyncInProgress()) {
      // Consumption only starts when no other async operation is running; otherwise the purchase
      // stays unconsumed and nothing else is tried here.
      try {
        mHelper.flagEndAsync();
        mHelper.consumeAsync(purchase, RemoveAdsActivity.this);
      } catch (IabHelper.IabAsyncInProgressException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onConsumeFinished(Purchase purchase, IabResult result) {
    Log.d("RemoveAdsActivity", "Consumption finished. Purchase: " + purchase + ", result: " + result);

    if (mHelper == null) {
      return;
    }

    // Both outcomes are only logged; the title and button keep whatever the last inventory query
    // set.
    if (result.isSuccess()) {
      Log.d("RemoveAdsActivity", "Consumption successful. Provisioning." + purchase.getSku());
    } else {
      Log.d("RemoveAdsActivity", "Error while consuming: " + result);
    }

    Log.d("RemoveAdsActivity", "End consumption flow.");
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.store_activity_layout);

    tvTitle = (TextView) findViewById(R.id.tvTitle);
    buyButton = (Button) findViewById(R.id.btnRemoveAds);
    initHelper();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (mHelper != null) {
      try {
        mHelper.dispose();
      } catch (IabHelper.IabAsyncInProgressException e) {
        e.printStackTrace();
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      }
    }
    // Cleared even if dispose threw, which the callbacks' null checks rely on.
    mHelper = null;
  }
}
