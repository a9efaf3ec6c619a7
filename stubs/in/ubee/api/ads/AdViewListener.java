// Stand-in for the Ubee SDK's banner listener (in.ubee.api.ads.AdViewListener).
package in.ubee.api.ads;

public interface AdViewListener {

    void onAdViewReady(AdView adView);

    void onAdLeftApplication(AdView adView);

    void onAdError(AdView adView, AdError error);
}
