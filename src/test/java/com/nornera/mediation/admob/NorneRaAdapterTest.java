/*
 * Exercises NorneRaAdapter as both an AdMob banner and an interstitial custom event, backed by the
 * Ubee stubs. Recorder implements both listener interfaces and appends one word per callback to
 * mEvents, and each test compares that list in order. The stub ads post their results to the main
 * looper, so callbacks arrive only after idle(). The exception is the immediate failure expected
 * for an unsupported size. The setup clears Ubee's process-wide statics so that a key handed to
 * Ubee in one test does not carry into the next.
 */
package com.nornera.mediation.admob;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import br.com.belvizo.superbebe.AppTestBase;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

import in.ubee.api.Ubee;
import in.ubee.api.UbeeOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The AdMob custom event serving Ubee banners and interstitials. */
public class NorneRaAdapterTest extends AppTestBase {

    /**
     * 64 'k' plus 64 'p' gives 128 characters. substring(1) below gives 127.
     */
    private static final String KEY = "k".repeat(64) + "p".repeat(64);
    private final List<String> mEvents = new ArrayList<>();
    private final Recorder mRecorder = new Recorder();
    /**
     * JUnit makes a new test instance per method, so every test gets its own adapter, recorder and
     * event list.
     */
    private final NorneRaAdapter mAdapter = new NorneRaAdapter();
    private Activity mActivity;
    /**
     * Set by Recorder.onReceivedAd(View) so a test can click the received banner.
     */
    private View mAd;

    @Before
    public void noUbeeSetupYet() throws Exception {
        // Ubee's setup is kept by the process
        setStatic(Ubee.class, "sAdsKeySet", false);
        // With sInstance null, the stub's getInstance builds fresh options with no keys.
        setStatic(UbeeOptions.class, "sInstance", null);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void banner(String key, AdSize size) {
        // The label and the custom event extra are always passed as null.
        mAdapter.requestBannerAd(mRecorder, mActivity, null, key, size, request(), null);
    }

    private void interstitial(String key) {
        // The first idle delivers the load result. showInterstitial then posts open and close,
        // which the second idle delivers.
        mAdapter.requestInterstitialAd(mRecorder, mActivity, null, key, request(), null);
        idle();
        mAdapter.showInterstitial();
        idle();
    }

    private static MediationAdRequest request() {
        // A birthday of -1 ms (just before the epoch), FEMALE, and a one-keyword set fill every
        // targeting field.
        return new MediationAdRequest(new Date(-1), AdRequest.Gender.FEMALE, Collections.singleton("bebê"));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aBannerWithKeysIsReceivedAndItsClickReportedAsLeaving() {
        banner(KEY, AdSize.BANNER);
        idle();
        // The click is expected to report clicked, then left, because the stub AdView reports
        // leaving on any click once it has content.
        mAd.performClick();
        banner(KEY, AdSize.SMART_BANNER);
        idle();
        assertEquals(List.of("received", "clicked", "left", "received"), mEvents);
    }

    @Test
    public void aSizeWithNoAdTypeFailsAtOnce() {
        // 468x60 matches no Ubee AdType, since getBySize returns null for it. The failure is
        // expected at once, before any idle.
        banner(KEY, AdSize.IAB_BANNER);
        assertEquals(List.of("failed"), mEvents);
    }

    @Test
    public void anInterstitialWithKeysIsReceivedPresentedAndDismissed() {
        interstitial(KEY);
        assertEquals(List.of("received", "presented", "dismissed"), mEvents);
    }

    @Test
    public void withoutA128CharacterKeyBannersAndInterstitialsFail() {
        banner(KEY.substring(1), AdSize.BANNER);
        idle();
        // A null key is expected to fail the interstitial just as a 127-character key fails the
        // banner.
        interstitial(null);
        assertEquals(List.of("failed", "failed"), mEvents);
    }

    /**
     * The parameterless onReceivedAd belongs to the interstitial listener. Only the banner's
     * version keeps the view.
     */
    private class Recorder implements CustomEventBannerListener, CustomEventInterstitialListener {

        @Override
        public void onReceivedAd(View view) {
            mAd = view;
            mEvents.add("received");
        }

        @Override
        public void onReceivedAd() {
            mEvents.add("received");
        }

        @Override
        public void onFailedToReceiveAd() {
            mEvents.add("failed");
        }

        @Override
        public void onClick() {
            mEvents.add("clicked");
        }

        @Override
        public void onPresentScreen() {
            mEvents.add("presented");
        }

        @Override
        public void onDismissScreen() {
            mEvents.add("dismissed");
        }

        @Override
        public void onLeaveApplication() {
            mEvents.add("left");
        }
    }
}
