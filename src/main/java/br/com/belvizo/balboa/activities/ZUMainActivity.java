/*
 * Entry-screen base that, on top of ZUActivity, records an app-open event in onCreate and restores
 * purchases only the first time the billing service connects in the process.
 */
package br.com.belvizo.balboa.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import br.com.belvizo.balboa.models.managers.ZUProductManager;

import com.android.vending.billing.IInAppBillingService;
import com.parse.ParseAnalytics;

public abstract class ZUMainActivity extends ZUActivity {

    /**
     * Static, so every instance in the process shares it; once cleared it stays false across
     * recreate and new activities.
     */
    static boolean isFirstRun = true;

    @Override
    protected ServiceConnection getServiceConnection() {
        // Replaces the base connection. It is created from ZUActivity's constructor, before this
        // class's instance fields exist, and touches only mService and the static flag.
        return new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {

                // Update the service
                mService = IInAppBillingService.Stub.asInterface(service);

                if(isFirstRun){

                    // Restore purchases
                    ZUProductManager.getInstance().restorePurchases(mService, new ZUProductManager.OnRestorePurchasesListener() {
                        @Override
                        public void onSuccess() {
                            // Recreating rebinds the service, but isFirstRun is already false by
                            // then, so the restore does not run again.
                            recreate();
                        }

                        @Override
                        public void onFail() { }
                    });

                    // Cleared right after the restore starts rather than in its callbacks, so a
                    // failed restore is not retried.
                    isFirstRun = false;
                }
            }
        };
    }

    // --------------------------------------
    // Overridden Activity lifecycle methods
    // --------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ParseAnalytics.trackAppOpenedInBackground(getIntent());
    }

    // --------------------------------------
    // UI methods
    // --------------------------------------
    public abstract void openPromoModal();
}
