/*
 * Parses one collection entry of products.json, and a missing key makes the constructor throw
 * JSONException. getTotalProducts counts this collection's products on each call, matching them by
 * collection ID through ZUProductManager.
 */
package br.com.belvizo.balboa.models.entities;

import br.com.belvizo.balboa.models.managers.ZUProductManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A group of products sold together, read from products.json.
 */
public class ZUCollection {

    private String mCollectionID;
    /**
     * A second store ID: activating it unlocks the collection's products just as the collection ID
     * does.
     */
    private String mCollectionFullPriceID;
    private String mName;
    private int mOrder;

    public ZUCollection(JSONObject json) throws JSONException {
        mCollectionID = json.getString("id");
        mCollectionFullPriceID = json.getString("fullPriceID");
        mName = json.getString("name");
        mOrder = json.getInt("order");
    }

    // --------------------------------
    // Getters
    // --------------------------------
    public String getCollectionID() {
        return mCollectionID;
    }

    public String getCollectionFullPriceID() {
        return mCollectionFullPriceID;
    }

    public String getName() {
        return mName;
    }

    public int getOrder() {
        return mOrder;
    }

    public int getTotalProducts(boolean withFree) {
        int total = 0;
        for (ZUProduct product : ZUProductManager.getInstance().productsWithCollection(this)) {
            // With withFree false, only products not marked free count; 5 products of which 2 are
            // free give 3.
            if (withFree || !product.mFree) {
                total++;
            }
        }
        return total;
    }
}
