/*
 * Acts as an AdMob custom event that serves banner and interstitial ads through the Ubee ads SDK.
 * Every request first initializes the SDK from the server parameter. It then builds an Ubee
 * AdRequest from AdMob's targeting data and forwards each SDK callback to the matching AdMob
 * listener method. The banner view and the interstitial are kept in fields, so the later
 * showInterstitial and destroy calls act on the objects from the most recent request.
 */
package com.nornera.mediation.admob;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

import in.ubee.api.Ubee;
import in.ubee.api.UbeeOptions;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.AdView;
import in.ubee.api.ads.AdViewListener;
import in.ubee.api.ads.interstitial.InterstitialAd;
import in.ubee.api.ads.interstitial.InterstitialAdListener;
import in.ubee.api.profile.UserProfile;

import java.util.Date;

public class NorneRaAdapter implements CustomEventBanner, CustomEventInterstitial {

    /**
     * Set as the request agent on every AdRequest built by createAdRequest.
     */
    public static final String REQUEST_AGENT = "admob";
    public static final String TAG = "NorneRa";

    /**
     * Replaced on each successful banner request and released by destroy or on a load error.
     */
    private AdView mAdView;
    /**
     * Replaced on each interstitial request, so showInterstitial always acts on the latest one.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    public void requestBannerAd(final CustomEventBannerListener listener, Activity activity,
                                String label, String serverParameter, AdSize adSize,
                                MediationAdRequest mediationAdRequest, Object o) {
        // Initialization runs before any view or request is created. A server parameter that is
        // null or not 128 characters long skips it, leaving whatever setup was done earlier.
        setupNorneRa(activity, serverParameter);

        AdType adType = convertAdSizeToAdType(adSize);
        // An unsupported size fails at once without creating a view, so mAdView still holds any
        // earlier banner.
        if (adType == null) {
            Log.w(TAG, "Requested AdSize is incompatible: " + adSize);
            listener.onFailedToReceiveAd();
            return;
        }
        mAdView = new AdView(activity);
        // With auto refresh off, this view shows only the ad loaded by this request.
        mAdView.setAutoRefreshDisabled();
        mAdView.setType(adType);
        mAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "Ad clicked");
                listener.onClick();
            }
        });
        // Each SDK callback is forwarded to the AdMob listener; the ready view itself is handed
        // over as the banner to display.
        mAdView.setAdListener(new AdViewListener() {
            @Override
            public void onAdViewReady(AdView adView) {
                Log.i(TAG, "Ad ready");
                listener.onReceivedAd(adView);
            }

            @Override
            public void onAdLeftApplication(AdView adView) {
                Log.i(TAG, "Ad left application");
                listener.onLeaveApplication();
            }

            @Override
            public void onAdError(AdView adView, AdError error) {
                Log.i(TAG, "Ad error: " + error);
                listener.onFailedToReceiveAd();
                // After the failure is reported, the banner held in mAdView is released.
                mAdView.onDestroy();
            }

        });
        // The listeners are attached before loading, so callbacks from this load reach AdMob.
        mAdView.loadAd(createAdRequest(mediationAdRequest));
        Log.i(TAG, "Ad requested. AdSize: " + adSize.toString() + " AdType: " + adType.toString());
    }

    @Override
    public void requestInterstitialAd(final CustomEventInterstitialListener listener, Activity activity,
                                      String label, String serverParameter,
                                      MediationAdRequest mediationAdRequest, Object o) {
        setupNorneRa(activity, serverParameter);

        mInterstitialAd = new InterstitialAd(activity);
        // Each interstitial lifecycle event is mapped one to one onto the matching AdMob listener
        // call.
        mInterstitialAd.setInterstitialAdListener(new InterstitialAdListener() {
            @Override
            public void onAdReady(InterstitialAd interstitialAd) {
                Log.i(TAG, "Interstitial ready");
                listener.onReceivedAd();
            }

            @Override
            public void onAdOpened(InterstitialAd interstitialAd) {
                Log.i(TAG, "Interstitial opened");
                listener.onPresentScreen();
            }

            @Override
            public void onAdError(InterstitialAd interstitialAd, AdError adError) {
                Log.i(TAG, "Interstitial error: " + adError);
                listener.onFailedToReceiveAd();
            }

            @Override
            public void onAdClosed(InterstitialAd interstitialAd) {
                Log.i(TAG, "Interstitial closed");
                listener.onDismissScreen();
            }

            @Override
            public void onAdLeftApplication(InterstitialAd interstitialAd) {
                Log.i(TAG, "Interstitial left application");
                listener.onLeaveApplication();
            }
        });
        mInterstitialAd.loadAd(createAdRequest(mediationAdRequest));
        Log.i(TAG, "Interstitial requested");
    }

    @Override
    public void showInterstitial() {
        // Shows the ad only once it is loaded; called before onAdReady, or after a failed load, it
        // does nothing.
        if(mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    @Override
    public void destroy() {
        // Only the banner is released here; the interstitial object is left untouched.
        if(mAdView != null) {
            mAdView.onDestroy();
        }
    }

    /**
     * Creates an InLoco request from the AdMob mediation request
     * @param mediationAdRequest AdMob mediation request
     * @return InLoco request
     */
    static AdRequest createAdRequest(MediationAdRequest mediationAdRequest) {
        // The birth date and gender come from AdMob's targeting data, and AdMob's keywords are
        // passed through unchanged.
        return new AdRequest()
                .setUserProfile(new UserProfile(
                        getBirthdate(mediationAdRequest),
                        getGender(mediationAdRequest)))
                .setKeywords(mediationAdRequest.getKeywords())
                .setRequestAgent(REQUEST_AGENT);
    }


    /**
     * Retrieves birth date from request. The -1 date is treated as unavailable.
     * @param mediationAdRequest AdMob mediation request
     * @return Date
     */
    private static Date getBirthdate(MediationAdRequest mediationAdRequest) {
        Date date = mediationAdRequest.getBirthday();
        return (date != null && date.getTime() != -1) ? date : null;
    }

    /**
     * Retrieves user gender from request
     * @param mediationAdRequest AdMob mediation request
     * @return User Gender
     */
    private static UserProfile.Gender getGender(MediationAdRequest mediationAdRequest) {
        com.google.ads.AdRequest.Gender gender = mediationAdRequest.getGender();
        // A request with no gender set is treated the same as an unrecognized gender.
        if (gender == null) {
            return UserProfile.Gender.UNDEFINED;
        }

        switch (gender){
            case MALE:
                return UserProfile.Gender.MALE;
            case FEMALE:
                return UserProfile.Gender.FEMALE;
            default:
                return UserProfile.Gender.UNDEFINED;
        }
    }

    /**
     * Converts AdMob Ad-size to InLoco Ad-type
     * @param adSize AdMob Ad-size
     * @return InLoco Ad-type
     * @exception NullPointerException if adSize is null
     */
    private static AdType convertAdSizeToAdType(AdSize adSize) {
        // Smart banners are matched against both the legacy and the Play services smart banner
        // constants. Any other size is looked up by its exact width and height, and a null result
        // makes requestBannerAd fail the request.
        if(adSize.equals(AdSize.SMART_BANNER) ||
                adSize.equals(com.google.android.gms.ads.AdSize.SMART_BANNER)) {
            return AdType.SMART_BANNER;
        }
        return AdType.getBySize(adSize.getWidth(), adSize.getHeight());
    }

    private static void setupNorneRa(Context context, String parameter) {
        // The parameter is split into two 64-character halves: characters 0 to 63 become the API
        // key and 64 to 127 the publisher id.
        if(parameter != null && parameter.length() == 128) {
            setupNorneRa(context, parameter.substring(0, 64), parameter.substring(64));
        }
    }

    private static void setupNorneRa(Context context, String apiKey,
                                         String pubId) {
        UbeeOptions options = UbeeOptions.getInstance(context);
        // The keys and logging are set on the options before Ubee.init receives them, so they take
        // effect for this initialization.
        options.setAdsKey(apiKey, pubId);
        options.setLogEnabled(true);

        Ubee.init(context, options);
    }
}
