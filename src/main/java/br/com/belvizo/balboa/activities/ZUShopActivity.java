/*
 * Shop screen base that prices and sells one product three ways: on its own, as its collection and
 * as its promo language bundle. onCreate reads the product from the PRODUCT_KEY intent extra.
 * readResponseList then matches each SKU detail against the product's IDs to fill the inherited
 * price strings and revenues. The click listeners and discount helpers use those values once
 * loading has finished.
 */
package br.com.belvizo.balboa.activities;

import android.os.Bundle;
import android.view.View;

import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.entities.ZURevenue;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class ZUShopActivity extends ZUPurchaseActivity {
    public static final String PRODUCT_KEY = "checkout:PRODUCT_KEY";

    /**
     * Needs revenueBundle and revenueSingle, which are set only after both IDs appeared in the
     * loaded details. The item count comes from getTotalProducts(false) on the collection.
     */
    protected int discountForCollection() {
        return discount(revenueBundle.getPrice(), revenueSingle.getPrice(), mProduct.getCollection().getTotalProducts(false));
    }

    protected int discountForLanguageBundle() {
        return discount(revenueLanguageBundle.getPrice(), revenueSingle.getPrice(), mProduct.getPromo().getTotalProducts());
    }

    /**
     * Each listener buys a different SKU with its matching revenue, so the revenue logged on
     * success belongs to the product actually bought.
     */
    protected final View.OnClickListener singleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            buyProduct(mProduct.getProductID(), revenueSingle);
        }
    };

    protected final View.OnClickListener collectionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            buyProduct(mProduct.collection.getCollectionID(), revenueBundle);
        }
    };

    protected final View.OnClickListener languageBundleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            buyProduct(mProduct.getPromo().getPromoID(), revenueLanguageBundle);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The product must be present in the intent, because readResponseList and every listener
        // dereference it.
        mProduct = getIntent().getParcelableExtra(PRODUCT_KEY);
    }

    @Override
    protected void readResponseList(ArrayList<String> responseLists) {
        try {
            // IDs are checked in a fixed order and the first match wins. The full-price collection
            // ID only sets a display price, with no revenue. A malformed entry throws and skips
            // every later entry.
            for (String jsonString : responseLists) {
                JSONObject jo = new JSONObject(jsonString);
                String productId = jo.getString("productId");
                String price = jo.getString("price");
                int microPrice = jo.getInt("price_amount_micros");
                String currencyCode = jo.getString("price_currency_code");

                if (productId.equals(mProduct.getProductID())) {
                    this.priceSingle = price;
                    revenueSingle = new ZURevenue(microPrice, currencyCode);

                } else if (productId.equals(mProduct.collection.getCollectionID())) {
                    this.priceBundle = price;
                    revenueBundle = new ZURevenue(microPrice, currencyCode);

                } else if (productId.equals(mProduct.collection.getCollectionFullPriceID())) {
                    this.priceFull = price;
                } else if (productId.equals(mProduct.getPromo().getPromoID())) {
                    this.priceLanguageBundle = price;
                    revenueLanguageBundle = new ZURevenue(microPrice, currencyCode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
