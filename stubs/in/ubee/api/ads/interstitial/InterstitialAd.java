// Stand-in for the Ubee SDK's interstitial (in.ubee.api.ads.interstitial.InterstitialAd). A load
// reports, on the main looper, ready once Ubee.init has been given ads keys, or an error. A shown
// ad opens and is at once dismissed, which closes it; it can be shown once.
package in.ubee.api.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import in.ubee.api.Ubee;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdRequest;

public class InterstitialAd {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener mListener;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest request) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoaded = Ubee.isAdsKeySet();
                if (mLoaded) {
                    mListener.onAdReady(InterstitialAd.this);
                } else {
                    mListener.onAdError(InterstitialAd.this, AdError.NOT_INITIALIZED);
                }
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        mLoaded = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onAdOpened(InterstitialAd.this);
                mListener.onAdClosed(InterstitialAd.this);
            }
        });
    }
}
