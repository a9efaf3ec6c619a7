/*
 * Builds the catalog once, on the first getInstance call, from products.json: collections and
 * their products, both sorted by their order fields. Products are sorted by collection order first
 * and then by their own order. Activation IDs are loaded from SharedPreferences into memory.
 * isActivated checks a product against them, and activateProductWithID adds one and refreshes the
 * product tiles. restorePurchases asks the billing service for owned items and activates each one.
 * Product queries build a new list on each call, but getCollections returns the internal list.
 */
package br.com.belvizo.balboa.models.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.activities.ZUPurchaseActivity;
import br.com.belvizo.balboa.models.entities.ZUCollection;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.entities.ZUPromo;
import br.com.belvizo.balboa.support.ZUFileHelper;
import br.com.belvizo.balboa.support.ui.ZUProductView;

import com.android.vending.billing.IInAppBillingService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The catalog of products.json and the SKUs activated by purchases. Activated SKUs are kept in
 * SharedPreferences so they stay across restarts.
 */
public class ZUProductManager {

    private static final String PREFERENCES_NAME = "ZUProductManager";
    private static final String ACTIVATED_KEY = "activatedIDs";

    private static ZUProductManager ourInstance;

    private ArrayList<ZUCollection> mCollections = new ArrayList<>();
    private ArrayList<ZUProduct> mProducts = new ArrayList<>();
    /**
     * An in-memory copy of the saved set plus any SKUs activated without saving; only the saved
     * ones survive a restart.
     */
    private HashSet<String> mActivatedIDs;

    public interface OnRestorePurchasesListener {
        void onSuccess();

        void onFail();
    }

    public static ZUProductManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new ZUProductManager();
        }
        return ourInstance;
    }

    private ZUProductManager() {
        try {
            // A parse error stops loading at that point, but the collections and products read
            // before it stay, so the catalog can be partial.
            JSONArray collections = new JSONObject(ZUFileHelper.loadJSONFromAssets("products.json")).getJSONArray("collections");
            for (int i = 0; i < collections.length(); i++) {
                ZUCollection collection = new ZUCollection(collections.getJSONObject(i));
                mCollections.add(collection);

                JSONArray products = collections.getJSONObject(i).getJSONArray("products");
                for (int j = 0; j < products.length(); j++) {
                    // Each product keeps a reference to its own collection object, and the sorting
                    // and the ID lookups rely on it.
                    mProducts.add(new ZUProduct(products.getJSONObject(j), collection));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Collections.sort(mCollections, new Comparator<ZUCollection>() {
            @Override
            public int compare(ZUCollection a, ZUCollection b) {
                return Integer.compare(a.getOrder(), b.getOrder());
            }
        });
        Collections.sort(mProducts, new Comparator<ZUProduct>() {
            @Override
            public int compare(ZUProduct a, ZUProduct b) {
                // A product of order 1 in a collection of order 2 comes after a product of order 5
                // in a collection of order 1.
                int byCollection = Integer.compare(a.getCollection().getOrder(), b.getCollection().getOrder());
                return byCollection != 0 ? byCollection : Integer.compare(a.getOrder(), b.getOrder());
            }
        });

        // Copied into a new set because the set returned by getStringSet must not be changed in
        // place.
        mActivatedIDs = new HashSet<>(getPreferences().getStringSet(ACTIVATED_KEY, new HashSet<String>()));
    }

    // --------------------------------
    // Catalog
    // --------------------------------
    public List<ZUCollection> getCollections() {
        return mCollections;
    }

    public ArrayList<ZUProduct> productsWithCollection(ZUCollection collection) {
        return productsWithCollection(collection.getCollectionID());
    }

    public ArrayList<ZUProduct> productsWithCollection(String collectionID) {
        ArrayList<ZUProduct> products = new ArrayList<>();
        for (ZUProduct product : mProducts) {
            // Matches by collection ID, so a parcelled ID finds the same products as the
            // collection object does.
            if (product.getCollection().getCollectionID().equals(collectionID)) {
                products.add(product);
            }
        }
        return products;
    }

    public ArrayList<ZUProduct> playableProducts() {
        return playable(mProducts);
    }

    public ArrayList<ZUProduct> playableProductsWithCollection(ZUCollection collection) {
        return playable(productsWithCollection(collection));
    }

    // The downloaded videos that can be deleted: embedded ones can't
    public ArrayList<ZUProduct> downloadedProducts() {
        ArrayList<ZUProduct> products = new ArrayList<>();
        for (ZUProduct product : mProducts) {
            // Checks only the file on disk, not whether the product is still purchased.
            if (!product.isEmbedded() && new File(product.getVideoPath()).exists()) {
                products.add(product);
            }
        }
        return products;
    }

    public int totalProductsWithFreeProducts(boolean withFree) {
        int total = 0;
        for (ZUCollection collection : mCollections) {
            // Each collection's count scans every product, so the cost grows with collections
            // times products.
            total += collection.getTotalProducts(withFree);
        }
        return total;
    }

    private ArrayList<ZUProduct> playable(List<ZUProduct> products) {
        ArrayList<ZUProduct> playable = new ArrayList<>();
        for (ZUProduct product : products) {
            if (product.downloaded()) {
                playable.add(product);
            }
        }
        return playable;
    }

    // --------------------------------
    // Activation
    // --------------------------------
    public boolean shouldShowPromo() {
        // Compares against the promo of the device language, or the default one. Activating
        // another language's promo does not hide this one.
        return !mActivatedIDs.contains(ZUPromoManager.getInstance().getPromoForCurrentLanguage().getPromoID());
    }

    // A product is unlocked by its own SKU, its collection's ID or full price ID, or any promo's ID
    public boolean isActivated(ZUProduct product) {
        ZUCollection collection = product.getCollection();
        if (mActivatedIDs.contains(product.getProductID()) || mActivatedIDs.contains(collection.getCollectionID())
                || mActivatedIDs.contains(collection.getCollectionFullPriceID())) {
            return true;
        }
        // A promo activated under any language unlocks the product, so a promo bought in one
        // locale still counts after the language changes.
        for (ZUPromo promo : ZUPromoManager.getInstance().mPromos.values()) {
            if (mActivatedIDs.contains(promo.getPromoID())) {
                return true;
            }
        }
        return false;
    }

    public void activateProductWithID(String sku, boolean save) {
        mActivatedIDs.add(sku);

        if (save) {
            // The saved set is re-read and copied so other saved SKUs are kept and the stored set
            // isn't changed in place; apply writes in the background.
            Set<String> saved = new HashSet<>(getPreferences().getStringSet(ACTIVATED_KEY, new HashSet<String>()));
            saved.add(sku);
            getPreferences().edit().putStringSet(ACTIVATED_KEY, saved).apply();
        }

        // Runs on every call, so restoring several SKUs refreshes the tiles once per SKU.
        ZUProductView.restoreActivatedProducts();
    }

    public void restorePurchases(IInAppBillingService service, OnRestorePurchasesListener listener) {
        if (service == null) {
            listener.onFail();
            return;
        }

        try {
            Bundle purchases = service.getPurchases(ZUPurchaseActivity.INAPP_API_VERSION, ZUApplication.getContext().getPackageName(), ZUPurchaseActivity.INAPP_ITEM_TYPE, null);
            // Any response code other than OK ends in onFail and activates nothing.
            if (purchases.getInt("RESPONSE_CODE") != ZUPurchaseActivity.BILLING_RESPONSE_RESULT_OK) {
                listener.onFail();
                return;
            }
            for (String sku : purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST")) {
                // Each restored SKU is saved. An exception part way through keeps the SKUs already
                // activated and still calls onFail.
                activateProductWithID(sku, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFail();
            return;
        }

        listener.onSuccess();
    }

    private SharedPreferences getPreferences() {
        return ZUApplication.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
