/*
 * Sells in-app products through the Play in-app billing v3 service, with a subclass that supplies
 * the product IDs and parses their details. When the billing service connects, a DownloadInfoTask
 * shows a loading indicator and asks the service for SKU details off the main thread. It hands the
 * raw JSON list to readResponseList, then on the main thread calls either didFinishLoadingProducts
 * or an error dialog. buyProduct starts the purchase flow with a fresh developer payload and
 * remembers the revenue to log. onActivityResult accepts a result only when the returned payload
 * matches that stored one.
 */
package br.com.belvizo.balboa.activities;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.entities.ZURevenue;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.support.ZUAnalytics;
import br.com.belvizo.balboa.support.ZURandomString;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ZUPurchaseActivity extends ZUActivity {
    public static final String INAPP_ITEM_TYPE = "inapp";
    public static final int INAPP_API_VERSION = 3;

    /**
     * Play billing v3 response codes this class reacts to. buyProduct ignores any other code, and
     * loadProducts treats any code but OK as a load failure.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    /**
     * Strings com o preço dos produtos/coleções formatado de acordo com a região. Ex: US$ 52,16
     */
    protected String priceBundle;
    protected String priceFull;

    protected String priceSingle;
    protected String priceLanguageBundle;

    protected ZUProduct mProduct;
    /**
     * Revenue objects that the subclass's readResponseList builds from each product's micro price
     * and currency code. buyProduct takes one of them to log after a successful purchase.
     */
    protected ZURevenue revenueSingle;
    protected ZURevenue revenueBundle;
    protected ZURevenue revenueLanguageBundle;

    /**
     * Written by loadProducts on the background thread and read in onPostExecute on the main
     * thread to choose between didFinishLoadingProducts and the error dialog.
     */
    private boolean isPriceLoaded;

    private DownloadInfoTask task;

    /**
     * Payload sent with the latest buy request, and the revenue to log for it. A second buyProduct
     * call replaces both before the first result arrives, since onActivityResult compares against
     * whatever is stored here.
     */
    private String payLoad;
    private ZURevenue mRevenue;

    @Override
    protected ServiceConnection getServiceConnection() {
        return new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                // Each connection to the billing service starts a new product details load and
                // replaces the previous task reference.
                mService = IInAppBillingService.Stub.asInterface(service);

                task = new DownloadInfoTask();
                task.execute();
            }
        };
    }

    protected abstract ArrayList<String> productsID();
    protected abstract void didFinishLoadingProducts();
    /**
     * readResponseList receives the DETAILS_LIST JSON strings and is called from loadProducts on
     * the background thread, so implementations run off the main thread.
     */
    protected abstract void readResponseList(ArrayList<String> responseLists);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    protected void buyProduct(String productID, ZURevenue revenue) {
        Bundle buyIntentBundle;

        try {
            String packageName = ZUApplication.getContext().getPackageName();

            // A new payload for each purchase; Play returns it as developerPayload in the purchase
            // data that onActivityResult checks.
            payLoad = new ZURandomString(36).nextString();
            mRevenue = revenue;

            buyIntentBundle = mService.getBuyIntent(INAPP_API_VERSION, packageName, productID, INAPP_ITEM_TYPE, payLoad);

            int response = buyIntentBundle.getInt("RESPONSE_CODE");

            // On OK the Play purchase UI is launched with request code 1001, the same code
            // onActivityResult filters on.
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

                startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
            }

            // An already owned item is activated locally and the screen closes, with no new
            // purchase and no revenue logged.
            if (response == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
                ZUProductManager.getInstance().activateProductWithID(productID, true);
                finish();
            }

            if (response == BILLING_RESPONSE_RESULT_ERROR) {
                showAlertDialog("Erro", "Não foi possível realizar a comprar. Tente novamente.", false);
            }
        } catch (Exception e) {
            // Any failure, such as a call on an unset service, is only printed; no dialog is
            // shown.
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1001) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

            if (resultCode == RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");
                    String payload = jo.getString("developerPayload");

                    // Only a matching payload counts. A mismatch, a cancelled result or unparsable
                    // JSON leaves the activity open with nothing activated or logged.
                    if (payload.equals(payLoad)) {
                        ZUAnalytics.logRevenue(mRevenue);
                        ZUProductManager.getInstance().activateProductWithID(sku, true);
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    protected void loadProducts() {
        Bundle skuDetails = new Bundle();
        skuDetails.putStringArrayList("ITEM_ID_LIST", productsID());

        try {
            String packageName = ZUApplication.getContext().getPackageName();

            // This is a blocking call to the billing service; within this class it runs only from
            // DownloadInfoTask.doInBackground.
            skuDetails = mService.getSkuDetails(INAPP_API_VERSION, packageName, INAPP_ITEM_TYPE, skuDetails);

            int response = skuDetails.getInt("RESPONSE_CODE");
            if (response == BILLING_RESPONSE_RESULT_OK) {
                isPriceLoaded = true;
                ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                readResponseList(responseList);

            } else {
                isPriceLoaded = false;
            }
        } catch (Exception e) {
            isPriceLoaded = false;
            e.printStackTrace();
        }
    }

    /**
     * Percentage saved by a bundle compared with buying itens single items. Example: bundle 10.0,
     * single 4.0, itens 5 gives 10/20*100 = 50, ceil 50, and |50-100| = 50.
     */
    public int discount(double originalPrice, double singlePrice, int itens) {
        double df = Math.ceil((originalPrice / (itens * singlePrice)) * 100);

        return (int) Math.abs(df - 100);
    }

    private class DownloadInfoTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            showLoading();
        }

        @Override
        protected Void doInBackground(Void... params) {
            loadProducts();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (isPriceLoaded) {
                didFinishLoadingProducts();
            } else {
                showAlertDialog("Erro", "Não foi possível carregar as informações. Verifique sua conexão.", true);
            }

            hideLoading();
        }
    }

}
