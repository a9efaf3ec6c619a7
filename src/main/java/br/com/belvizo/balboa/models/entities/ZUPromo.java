/*
 * Holds one entry of promos.json: its store ID, a single-product ID and a product count, all of
 * them required keys. ZUPromoManager picks which promo applies by language.
 */
package br.com.belvizo.balboa.models.entities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bundle that unlocks every product, read from promos.json.
 */
public class ZUPromo {

    private String mPromoID;
    private String mSingleProductID;
    private int mTotalProducts;

    public ZUPromo(JSONObject json) throws JSONException {
        mPromoID = json.getString("id");
        mSingleProductID = json.getString("singleProductID");
        mTotalProducts = json.getInt("totalProducts");
    }

    public String getPromoID() {
        return mPromoID;
    }

    public String getSingleProductID() {
        return mSingleProductID;
    }

    public int getTotalProducts() {
        return mTotalProducts;
    }
}
