// Stand-in for the Ubee SDK's settings (in.ubee.api.UbeeOptions), one instance per process.
package in.ubee.api;

import android.content.Context;

public final class UbeeOptions {

    private static UbeeOptions sInstance;

    String mApiKey;
    String mPublisherId;

    public static UbeeOptions getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UbeeOptions();
        }
        return sInstance;
    }

    public void setAdsKey(String apiKey, String publisherId) {
        mApiKey = apiKey;
        mPublisherId = publisherId;
    }

    public void setLogEnabled(boolean enabled) {
        // The stand-in logs nothing.
    }
}
