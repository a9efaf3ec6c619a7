/*
 * Loads config.json into a JSONObject on the first getInstance call and serves each setting by
 * key. If the asset can't be read or parsed, an empty object is used, so every getter returns an
 * empty string instead of failing.
 */
package br.com.belvizo.balboa.models.managers;

import br.com.belvizo.balboa.support.ZUFileHelper;

import org.json.JSONObject;

/**
 * The app's settings, read once from config.json.
 */
public class ZUConfigManager {

    private static ZUConfigManager ourInstance;

    private JSONObject mConfig;

    public static ZUConfigManager getInstance() {
        // Created on first use and kept for the life of the process, so the file is read only
        // once.
        if (ourInstance == null) {
            ourInstance = new ZUConfigManager();
        }
        return ourInstance;
    }

    private ZUConfigManager() {
        try {
            mConfig = new JSONObject(ZUFileHelper.loadJSONFromAssets("config.json"));
        } catch (Exception e) {
            e.printStackTrace();
            mConfig = new JSONObject();
        }
    }

    // --------------------------------
    // Getters
    // --------------------------------
    public String getParseAppId() {
        return mConfig.optString("parseAppId");
    }

    public String getParseClientKey() {
        return mConfig.optString("parseClientKey");
    }

    public String getAdjustAppToken() {
        return mConfig.optString("adjustAppToken");
    }

    public String getFlurryID() {
        return mConfig.optString("flurryID");
    }

    public String getAdmobID() {
        return mConfig.optString("admobID");
    }

    public String getMoreAppsURLPrefix() {
        return mConfig.optString("moreAppsURLPrefix");
    }

    public String getPartnerURL() {
        return mConfig.optString("partnerURL");
    }

    public String getStoreURL() {
        return mConfig.optString("storeURL");
    }

    public String getContentURL() {
        // Used as a prefix: ZUDownloadManager appends a video file name to it directly, so it
        // needs its own trailing separator.
        return mConfig.optString("contentURL");
    }
}
