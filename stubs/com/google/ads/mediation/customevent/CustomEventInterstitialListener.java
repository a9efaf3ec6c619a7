// Stand-in for the old AdMob SDK's interstitial custom event listener
// (com.google.ads.mediation.customevent.CustomEventInterstitialListener): what an interstitial
// tells AdMob.
package com.google.ads.mediation.customevent;

public interface CustomEventInterstitialListener {

    void onReceivedAd();

    void onFailedToReceiveAd();

    void onPresentScreen();

    void onDismissScreen();

    void onLeaveApplication();
}
