// Stand-in for the Ubee SDK's banner view (in.ubee.api.ads.AdView). A load reports, on the main
// looper, either an ad (a plain view as content) once Ubee.init has been given ads keys, or an
// error. Every ad opens a page when clicked, which leaves the application.
package in.ubee.api.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import in.ubee.api.Ubee;

public class AdView extends FrameLayout {

    private AdViewListener mListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAutoRefreshDisabled() {
        // The stand-in never refreshes.
    }

    public void setType(AdType type) {
        // The stand-in's content fills the view whatever its type.
    }

    public void setAdListener(AdViewListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (Ubee.isAdsKeySet()) {
                    View content = new View(getContext());
                    content.setBackgroundColor(Color.GRAY);
                    addView(content);
                    mListener.onAdViewReady(AdView.this);
                } else {
                    mListener.onAdError(AdView.this, AdError.NOT_INITIALIZED);
                }
            }
        });
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (getChildCount() > 0 && mListener != null) {
            mListener.onAdLeftApplication(this);
        }
        return handled;
    }

    public void onDestroy() {
        removeAllViews();
        mListener = null;
    }
}
