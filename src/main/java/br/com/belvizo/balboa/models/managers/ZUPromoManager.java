/*
 * Loads promos.json, an array of promos each tagged with a language, into a map keyed by that
 * language on the first getInstance call. A parse error keeps the promos read before it.
 * getPromoForCurrentLanguage picks the device language's promo and falls back to the "default"
 * entry.
 */
package br.com.belvizo.balboa.models.managers;

import br.com.belvizo.balboa.models.entities.ZUPromo;
import br.com.belvizo.balboa.support.ZUFileHelper;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The promos of promos.json, one per language plus a "default" one.
 */
public class ZUPromoManager {

    private static ZUPromoManager ourInstance;

    // Promos by language; ZUProductManager reads them all to check a promo activation
    HashMap<String, ZUPromo> mPromos = new HashMap<>();

    public static ZUPromoManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new ZUPromoManager();
        }
        return ourInstance;
    }

    private ZUPromoManager() {
        try {
            JSONArray promos = new JSONArray(ZUFileHelper.loadJSONFromAssets("promos.json"));
            for (int i = 0; i < promos.length(); i++) {
                JSONObject promo = promos.getJSONObject(i);
                // A repeated language replaces the earlier promo.
                mPromos.put(promo.getString("language"), new ZUPromo(promo));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ZUPromo getPromoForCurrentLanguage() {
        // Locale language codes are bare, like "pt" or "en", so a device in pt_BR looks up "pt".
        ZUPromo promo = mPromos.get(Locale.getDefault().getLanguage());
        return promo != null ? promo : mPromos.get("default");
    }
}
