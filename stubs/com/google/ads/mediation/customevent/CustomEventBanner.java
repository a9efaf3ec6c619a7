// Stand-in for the old AdMob SDK's banner custom event interface
// (com.google.ads.mediation.customevent.CustomEventBanner), which AdMob's mediation calls.
package com.google.ads.mediation.customevent;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;

public interface CustomEventBanner {

    void requestBannerAd(CustomEventBannerListener listener, Activity activity, String label,
                         String serverParameter, AdSize adSize,
                         MediationAdRequest mediationAdRequest, Object customEventExtra);

    void destroy();
}
