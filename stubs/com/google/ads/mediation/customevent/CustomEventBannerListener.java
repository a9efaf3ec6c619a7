// Stand-in for the old AdMob SDK's banner custom event listener
// (com.google.ads.mediation.customevent.CustomEventBannerListener): what a banner tells AdMob.
package com.google.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {

    void onReceivedAd(View view);

    void onFailedToReceiveAd();

    void onClick();

    void onLeaveApplication();
}
