// Stand-in for the old AdMob SDK's interstitial custom event interface
// (com.google.ads.mediation.customevent.CustomEventInterstitial), which AdMob's mediation calls.
package com.google.ads.mediation.customevent;

import android.app.Activity;

import com.google.ads.mediation.MediationAdRequest;

public interface CustomEventInterstitial {

    void requestInterstitialAd(CustomEventInterstitialListener listener, Activity activity,
                               String label, String serverParameter,
                               MediationAdRequest mediationAdRequest, Object customEventExtra);

    void showInterstitial();

    void destroy();
}
