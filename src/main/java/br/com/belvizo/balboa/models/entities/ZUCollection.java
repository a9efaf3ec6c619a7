package br.com.belvizo.balboa.models.entities;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.belvizo.balboa.models.managers.ZUProductManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A group of products sold together, read from products.json. Parcelled by ID: unparcelling gives
 * back the ZUProductManager's own instance.
 */
public class ZUCollection implements Parcelable {

    private String mCollectionID;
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
            if (withFree || !product.mFree) {
                total++;
            }
        }
        return total;
    }

    // --------------------------------
    // Parcelable
    // --------------------------------
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCollectionID);
    }

    public static final Parcelable.Creator<ZUCollection> CREATOR = new Parcelable.Creator<ZUCollection>() {
        @Override
        public ZUCollection createFromParcel(Parcel in) {
            String collectionID = in.readString();
            for (ZUCollection collection : ZUProductManager.getInstance().getCollections()) {
                if (collection.getCollectionID().equals(collectionID)) {
                    return collection;
                }
            }
            return null;
        }

        @Override
        public ZUCollection[] newArray(int size) {
            return new ZUCollection[size];
        }
    };
}
