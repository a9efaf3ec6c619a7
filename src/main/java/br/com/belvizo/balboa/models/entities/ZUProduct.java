/*
 * Parses one product entry and answers whether it is unlocked and playable. A product counts as
 * purchased when it is free or activated in ZUProductManager. It counts as downloaded when it is
 * purchased and either embedded in the assets or present as a file in internal storage. Embedded
 * videos are opened from the assets' "videos/" folder, and downloaded ones from the app's files
 * directory under the same file name. Parcelling writes only the two IDs, and unparcelling looks
 * the product up in ZUProductManager's catalog.
 */
package br.com.belvizo.balboa.models.entities;

import android.content.res.AssetFileDescriptor;
import android.os.Parcel;
import android.os.Parcelable;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.models.managers.ZUDownloadManager;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.models.managers.ZUPromoManager;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One video of a collection, read from products.json. Parcelled by ID: unparcelling gives back the
 * ZUProductManager's own instance.
 */
public class ZUProduct implements Parcelable {

    public ZUCollection collection;

    private String mProductID;
    private String mName;
    private String mAssets;
    private String mVideoFileName;
    private int mOrder;
    private boolean mEmbedded;
    // Read by ZUCollection to count the paid products
    boolean mFree;

    /**
     * Every key is required. ZUProductManager stops reading the catalog at the first entry that
     * throws.
     */
    public ZUProduct(JSONObject json, ZUCollection collection) throws JSONException {
        this.collection = collection;
        mProductID = json.getString("id");
        mName = json.getString("name");
        mAssets = json.getString("assets");
        mVideoFileName = json.getString("video");
        mOrder = json.getInt("order");
        mFree = json.getBoolean("free");
        mEmbedded = json.getBoolean("embedded");
    }

    // --------------------------------
    // Getters
    // --------------------------------
    public String getProductID() {
        return mProductID;
    }

    public String getName() {
        return mName;
    }

    public String getAssets() {
        return mAssets;
    }

    public String getVideoFileName() {
        return mVideoFileName;
    }

    public int getOrder() {
        return mOrder;
    }

    public ZUCollection getCollection() {
        return collection;
    }

    public ZUPromo getPromo() {
        // Not tied to this product: every product returns the same promo, chosen by the device
        // language.
        return ZUPromoManager.getInstance().getPromoForCurrentLanguage();
    }

    public boolean isEmbedded() {
        return mEmbedded;
    }

    // --------------------------------
    // State
    // --------------------------------
    public boolean purchased() {
        return mFree || ZUProductManager.getInstance().isActivated(this);
    }

    public boolean downloaded() {
        // A file already on disk still doesn't count unless the product is purchased.
        return purchased() && (mEmbedded || new File(getVideoPath()).exists());
    }

    public void download() {
        ZUDownloadManager.getInstance().download(this);
    }

    // --------------------------------
    // Video
    // --------------------------------
    public AssetFileDescriptor getVideoFileDescriptor() throws IOException {
        // Only meaningful for embedded videos; openFd throws IOException when no asset has that
        // name.
        return ZUApplication.getContext().getAssets().openFd("videos/" + mVideoFileName);
    }

    public String getVideoPath() {
        // Computed on each call, and the file may not exist yet; downloads are written to this
        // path.
        return new File(ZUApplication.getContext().getFilesDir(), mVideoFileName).getAbsolutePath();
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
        // Only the IDs are written, and createFromParcel must read them in this same order.
        dest.writeString(collection.getCollectionID());
        dest.writeString(mProductID);
    }

    public static final Parcelable.Creator<ZUProduct> CREATOR = new Parcelable.Creator<ZUProduct>() {
        @Override
        public ZUProduct createFromParcel(Parcel in) {
            String collectionID = in.readString();
            String productID = in.readString();
            for (ZUProduct product : ZUProductManager.getInstance().productsWithCollection(collectionID)) {
                if (product.getProductID().equals(productID)) {
                    return product;
                }
            }
            // When no catalog product matches, null is returned instead of a product.
            return null;
        }

        @Override
        public ZUProduct[] newArray(int size) {
            return new ZUProduct[size];
        }
    };
}
