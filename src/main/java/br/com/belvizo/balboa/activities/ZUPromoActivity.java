/*
 * Purchase-screen base for the current language's promotion. It loads the promo in onCreate,
 * requests the promo and single-product SKUs, and stores each returned price and revenue in fields
 * of ZUPurchaseActivity through readResponseList. A click then buys the promo bundle.
 */
package br.com.belvizo.balboa.activities;

import android.os.Bundle;
import android.view.View;

import br.com.belvizo.balboa.models.entities.ZUPromo;
import br.com.belvizo.balboa.models.entities.ZURevenue;
import br.com.belvizo.balboa.models.managers.ZUPromoManager;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class ZUPromoActivity extends ZUPurchaseActivity {

    protected ZUPromo mPromo;

// ** Lifecycle **

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read after super.onCreate; the other members dereference mPromo, so they must not run
        // before this.
        mPromo = ZUPromoManager.getInstance().getPromoForCurrentLanguage();
    }

// ** Promotion **

    protected int discountForLanguageBundle() {
        // Passes the bundle price, the single price and the promo's product count to discount.
        // Both revenues must already be filled by readResponseList.
        return discount(this.revenueLanguageBundle.getPrice(), this.revenueSingle.getPrice(), mPromo.getTotalProducts());
    }

// ** In-App Billing **

    protected ArrayList<String> productsID() {

        ArrayList<String> skuList = new ArrayList<String>();
        // SKU order: promo ID first, then the single product.
        skuList.add(mPromo.getPromoID());
        skuList.add(mPromo.getSingleProductID());

        return skuList;
    }

    protected void readResponseList(ArrayList<String> responses)
    {
        try {
            for (String responseString : responses) {

                // Each response is JSON with productId, price, price_amount_micros and
                // price_currency_code; for example, price_amount_micros 1990000 means 1.99 in that
                // currency.
                final JSONObject jsonObject = new JSONObject(responseString);
                final String productId = jsonObject.getString("productId");
                final String price = jsonObject.getString("price");
                final int priceAmountMicros = jsonObject.getInt("price_amount_micros");
                final String currencyCode = jsonObject.getString("price_currency_code");

                // Responses with any other productId are ignored.
                if (productId.equals(mPromo.getSingleProductID())) {
                    this.priceSingle = price;
                    this.revenueSingle = new ZURevenue(priceAmountMicros, currencyCode);
                } else if (productId.equals(mPromo.getPromoID())) {
                    this.priceLanguageBundle = price;
                    this.revenueLanguageBundle = new ZURevenue(priceAmountMicros, currencyCode);
                }
            }
        } catch (Exception e) {
            // A parse error ends the loop, so responses after the bad one are not read.
            e.printStackTrace();
        }
    }

// ** Click Listeners **

    protected final View.OnClickListener languageBundleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // revenueLanguageBundle is set only once readResponseList has seen the promo ID.
            buyProduct(mPromo.getPromoID(), revenueLanguageBundle);
        }
    };
}
