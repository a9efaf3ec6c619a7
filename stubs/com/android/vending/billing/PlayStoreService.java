// Stand-in for Google Play's billing service: a fixed BRL price list; nothing is owned unless a
// test calls addPurchase, and no purchase completes by itself (a test delivers the result).
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

public class PlayStoreService extends IInAppBillingService.Stub {

    // Prices in micros by SKU
    private static final HashMap<String, Integer> PRICES = new HashMap<>();

    static {
        String prefix = "br.com.belvizo.superbebe.";
        for (int order = 1; order <= 7; order++) {
            if (order <= 6) {
                PRICES.put(prefix + "es." + order + ".1", 1990000);
                PRICES.put(prefix + "es." + order + ".2", 1990000);
            }
            PRICES.put(prefix + "es." + order, 2990000);
            PRICES.put(prefix + "es." + order + ".full", 3980000);
        }
        PRICES.put(prefix + "promo.pt", 9990000);
        PRICES.put(prefix + "promo", 9990000);
        PRICES.put(prefix + "single", 1990000);
    }

    private Context mContext;
    private ArrayList<String> mOwned = new ArrayList<>();

    public PlayStoreService(Context context) {
        mContext = context;
    }

    // Tests only
    public void addPurchase(String sku) {
        mOwned.add(sku);
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            Integer micros = PRICES.get(sku);
            if (micros != null) {
                // The prices come from the fixed table above, not from a store listing. For
                // example, 1990000 micros formats as "R$ 1,99".
                details.add(String.format("{\"productId\":\"%s\",\"price\":\"R$ %d,%02d\",\"price_amount_micros\":%d,\"price_currency_code\":\"BRL\"}",
                        sku, micros / 1000000, micros / 10000 % 100, micros));
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        if (mOwned.contains(sku)) {
            bundle.putInt("RESPONSE_CODE", 7);
            return bundle;
        }
        Intent intent = new Intent("com.android.vending.billing.PURCHASE");
        intent.putExtra("productId", sku);
        intent.putExtra("developerPayload", developerPayload);
        bundle.putInt("RESPONSE_CODE", 0);
        // UPDATE_CURRENT so a later request doesn't get the previous request's extras back
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(mOwned));
        return bundle;
    }
}
