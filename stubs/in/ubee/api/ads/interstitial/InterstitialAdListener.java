// Stand-in for the Ubee SDK's interstitial listener
// (in.ubee.api.ads.interstitial.InterstitialAdListener).
package in.ubee.api.ads.interstitial;

import in.ubee.api.ads.AdError;

public interface InterstitialAdListener {

    void onAdReady(InterstitialAd interstitialAd);

    void onAdOpened(InterstitialAd interstitialAd);

    void onAdError(InterstitialAd interstitialAd, AdError adError);

    void onAdClosed(InterstitialAd interstitialAd);

    void onAdLeftApplication(InterstitialAd interstitialAd);
}
