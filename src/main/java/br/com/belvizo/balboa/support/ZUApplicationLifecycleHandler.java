/*
 * Must be registered both as activity lifecycle callbacks and as component callbacks: onTrimMemory
 * sets the flag when the UI is hidden, and onActivityResumed reads it and clears it. Only the main
 * activity opens the promo, and resuming any other activity clears the flag without showing it.
 */
package br.com.belvizo.balboa.support;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

import br.com.belvizo.balboa.activities.ZUMainActivity;

/**
 * Notices when the app comes back from the background and then offers the promo on the main
 * screen.
 */
public class ZUApplicationLifecycleHandler implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    /**
     * True from the moment the UI is hidden until the next activity resume.
     */
    private boolean mIsInBackground = false;

    // --------------------------------------
    // ActivityLifecycleCallbacks
    // --------------------------------------
    @Override
    public void onActivityResumed(Activity activity) {
        // For example, pressing home on the main screen gives trim level UI_HIDDEN, and reopening
        // the app then resumes the main activity, which opens the promo.
        if (mIsInBackground && activity instanceof ZUMainActivity) {
            ((ZUMainActivity) activity).openPromoModal();
        }
        mIsInBackground = false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

    @Override
    public void onActivityStarted(Activity activity) { }

    @Override
    public void onActivityPaused(Activity activity) { }

    @Override
    public void onActivityStopped(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public void onActivityDestroyed(Activity activity) { }

    // --------------------------------------
    // ComponentCallbacks2
    // --------------------------------------
    @Override
    public void onTrimMemory(int level) {
        // The UI of the app is no longer visible: it went to the background.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            mIsInBackground = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) { }

    @Override
    public void onLowMemory() { }
}
