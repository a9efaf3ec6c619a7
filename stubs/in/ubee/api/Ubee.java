// Stand-in for the Ubee SDK's entry point (in.ubee.api.Ubee). The stand-in ad network serves ads
// only after init has been given ads keys.
package in.ubee.api;

import android.content.Context;

public final class Ubee {

    private static boolean sAdsKeySet;

    public static void init(Context context, UbeeOptions options) {
        sAdsKeySet = options.mApiKey != null && options.mPublisherId != null;
    }

    // Stand-in only: read by the stand-in ads to decide between an ad and an error.
    public static boolean isAdsKeySet() {
        return sAdsKeySet;
    }
}
