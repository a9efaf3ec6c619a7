/*
 * Stands in for the mediation SDK: builds a plain activity under Robolectric, asks the adapter for
 * banners and interstitials with and without a server parameter, and prints every listener
 * callback as "name: event". Each request is followed by an idle of the main looper, so its posted
 * callbacks print before the next request begins. The Printer is renamed between phases, so the
 * outcome of a request reads apart from what a click or showing produced. main prints failure
 * traces to stderr and exits 1 when any test fails.
 */
package com.nornera.mediation.admob;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Date;

/**
 * Plays AdMob's part: requests banners and an interstitial from the adapter and prints each
 * listener call. Setup is kept once done, so the requests without a server parameter come first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AdMobExample {

    /**
     * A 128-character value built by repetition, passed as the server parameter in the keyed
     * requests.
     */
    private static final String KEY = "k".repeat(64) + "p".repeat(64);

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AdMobExample.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        // setup() takes the activity through create, start and resume to visible.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        banner(activity, AdSize.BANNER, null, "banner 320x50");
        interstitial(activity, null, "interstitial");
        banner(activity, AdSize.IAB_BANNER, KEY, "banner 468x60 key");
        // The last keyed banner is kept to click its view; the renamed printer labels the click's
        // callbacks "banner".
        Printer printer = banner(activity, AdSize.BANNER, KEY, "banner 320x50 key");
        printer.mName = "banner";
        printer.mView.performClick();
        idle();
        interstitial(activity, KEY, "interstitial key");
    }

    private static Printer banner(Activity activity, AdSize size, String key, String name) {
        Printer printer = new Printer(name);
        // Label and extras are null; only the listener, activity, server parameter, size and
        // request vary.
        new NorneRaAdapter().requestBannerAd(printer, activity, null, key, size, request(), null);
        idle();
        return printer;
    }

    private static void interstitial(Activity activity, String key, String name) {
        Printer printer = new Printer(name);
        NorneRaAdapter adapter = new NorneRaAdapter();
        adapter.requestInterstitialAd(printer, activity, null, key, request(), null);
        idle();
        // Renamed before showInterstitial, so presentation and dismissal lines read
        // "interstitial", apart from the request's own line.
        printer.mName = "interstitial";
        adapter.showInterstitial();
        idle();
    }

    private static MediationAdRequest request() {
        // Fixed targeting: a birthday one millisecond before the epoch, gender FEMALE and one
        // keyword.
        return new MediationAdRequest(new Date(-1), AdRequest.Gender.FEMALE,
                Collections.singleton("bebê"));
    }

    private static void idle() {
        // Runs what is due on the main looper, so callbacks the adapter posted fire before the
        // caller continues.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    // ------ Listener

    private static class Printer implements CustomEventBannerListener, CustomEventInterstitialListener {

        /**
         * Prefix of every printed line; callers change it between phases.
         */
        String mName;
        /**
         * The banner view from the last onReceivedAd(View), kept so it can be clicked.
         */
        View mView;

        Printer(String name) {
            mName = name;
        }

        private void print(String event) {
            System.out.println(mName + ": " + event);
        }

        @Override
        public void onReceivedAd(View view) {
            mView = view;
            print("received");
        }

        @Override
        public void onReceivedAd() {
            print("received");
        }

        @Override
        public void onFailedToReceiveAd() {
            print("failed");
        }

        @Override
        public void onClick() {
            print("clicked");
        }

        @Override
        public void onPresentScreen() {
            print("presented");
        }

        @Override
        public void onDismissScreen() {
            print("dismissed");
        }

        @Override
        public void onLeaveApplication() {
            print("left application");
        }
    }
}
