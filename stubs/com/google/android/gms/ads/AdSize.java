// Stand-in for Google Play services' ad size (com.google.android.gms.ads.AdSize): only the
// smart banner constant.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
