/*
 * Base for the app's screens. Each subclass supplies its layout, and this class locks landscape
 * orientation, binds the Play in-app billing service, and drives session tracking, the
 * purchase-update receiver, loading overlays, parental-control gated actions, alert dialogs and
 * interstitial ads. The billing ServiceConnection is built in the constructor, bound in onCreate
 * and unbound in onDestroy. Its callbacks fill mService, which the restore-purchase listeners pass
 * to ZUProductManager. The promotion receiver is registered in onResume and unregistered in
 * onPause, so those two calls must stay paired.
 */
package br.com.belvizo.balboa.activities;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.fragments.ZUParentalControl;
import br.com.belvizo.balboa.models.managers.ZUConfigManager;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.support.ZUAnalytics;

import com.adjust.sdk.Adjust;
import com.android.vending.billing.IInAppBillingService;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public abstract class ZUActivity extends AppCompatActivity {

    /**
     * Created by loadInterstitial and null until then.
     */
    protected InterstitialAd interstitial;
    /**
     * Billing binder set by the connection's onServiceConnected and cleared on disconnect, so it
     * is null until the asynchronous bind completes.
     */
    protected IInAppBillingService mService;
    protected View mView;
    /**
     * Package-private, so subclasses in this package reach the same connection that onCreate binds
     * and onDestroy unbinds.
     */
    ServiceConnection mServiceConn;

    /**
     * Both fields are overwritten on each showParentalControl call, and the fail listener reads
     * the fields, so it removes the most recently shown fragment.
     */
    protected FragmentManager fragmentManager;
    protected ZUParentalControl parentalControlFragment;

    /**
     * Root view and overlay from the last showLoading call; hideLoading removes exactly this pair.
     */
    private ViewGroup viewGroup;
    private View loading;

    // --------------------------------
    // Constructors
    // --------------------------------
    public ZUActivity() {
        super();
        // getServiceConnection is overridable, so subclasses such as ZUMainActivity supply their
        // own connection. It runs before any subclass field initializers, so an override must not
        // rely on the subclass's instance fields.
        this.mServiceConn = this.getServiceConnection();
    }

    // --------------------------------------
    // Promotions
    // --------------------------------------
    public BroadcastReceiver promoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-reads purchases after the Play Store broadcasts a purchase change. On success a
            // dialog is shown and the activity is recreated so its screens reflect the new state;
            // on failure only a dialog is shown.
            ZUProductManager.getInstance().restorePurchases(mService, new ZUProductManager.OnRestorePurchasesListener() {
                @Override
                public void onSuccess() {
                    showAlertDialog("Sucesso", "Compras atualizadas com sucesso!", false);
                    recreate();
                }

                @Override
                public void onFail() {
                    showAlertDialog("Ooppps", "Não foi possível atualizar as compras.", false);
                }
            });
        }
    };

    // Opens the more apps page once the parental control is passed
    protected final View.OnClickListener openMoreAppsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The more-apps page opens only from the success callback, so a failed parental check
            // logs nothing and starts nothing.
            showParentalControl(new ZUParentalControl.ParentalControlListenerSuccess() {
                @Override
                public void onParentalControlSuccess() {
                    ZUAnalytics.logClickedMoreApps();
                    Intent mMoreAppsIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(ZUConfigManager.getInstance().getMoreAppsURLPrefix()));
                    startActivity(mMoreAppsIntent);
                }
            });
        }
    };

    // Restores the purchases and closes the activity on success
    protected final View.OnClickListener restorePurchasesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ZUAnalytics.logClickedRestorePurchases();
            // On success the activity closes; on failure the dialog is built with finishActivity
            // false, so OK leaves the screen open for another try.
            ZUProductManager.getInstance().restorePurchases(mService, new ZUProductManager.OnRestorePurchasesListener() {
                @Override
                public void onSuccess() {
                    finish();
                }

                @Override
                public void onFail() {
                    showAlertDialog("Erro", "Não foi possível restaurar as compras. Tente novamente.", false);
                }
            });
        }
    };

    public void setupPromotions(){
        IntentFilter mFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        // Called from every onResume, and onPause unregisters the same receiver object, so
        // registrations do not pile up across pause and resume cycles.
        registerReceiver(promoReceiver, mFilter);
    }

    // --------------------------------------
    // Overridden Activity lifecycle methods
    // --------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Change orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // Bind the service...
        setContentView(this.getLayoutResourceId());
        // The subclass layout is set first. The bind then starts asynchronously, so mService is
        // still null when onCreate returns.
        this.bindInAppBillingService(mServiceConn);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Class.forName loads and statically initializes AsyncTask from this thread; a missing
            // class only prints the stack trace.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the connection bound in onCreate.
        unbindInappBillingService(mServiceConn);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Facebook session start, paired with deactivateApp in onPause.
        AppEventsLogger.activateApp(this);

        // Call Adjust onResume for tracking session subsession time.
        Adjust.onResume();

        // Check for new promotions
        setupPromotions();
    }

    @Override
    public void onPause() {
        super.onPause();

        AppEventsLogger.deactivateApp(this);

        // Call Adjust onPause for tracking session subsession time.
        Adjust.onPause();

        // Balances the registration made by setupPromotions in onResume. Unregistering a receiver
        // that is not registered throws IllegalArgumentException, so the two calls must stay
        // paired.
        unregisterReceiver(promoReceiver);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // Keeps the view the superclass created so subclasses can read it through mView; the
        // result is returned unchanged.
        mView = super.onCreateView(parent, name, context, attrs);
        return mView;
    }

    public void showLoading() {

        // The overlay is added to the window's root view, so it sits above the content. Inflating
        // with a null parent drops the layout root's layout_ attributes.
        viewGroup = (ViewGroup) getWindow().getDecorView().getRootView();
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loading  = mInflater.inflate(R.layout.loading_fragment, null);
        viewGroup.addView(loading);
    }

    public void hideLoading(){
        // Requires a prior showLoading, because viewGroup is null before it. Each showLoading
        // replaces the stored overlay, so only the latest one is removed here.
        viewGroup.removeView(loading);
    }

    // --------------------------------------
    // Auxiliary methods
    // --------------------------------------
    protected abstract int getLayoutResourceId();

    // Allows the display of some important metrics
    private void displayMetrics(Boolean display) {
        if (display) {
            float density = getResources().getDisplayMetrics().density;
            // Logs density times DENSITY_DEFAULT (160); for example, density 2.0 gives 320.
            Log.e("dpi", Integer.toString((int) (density * DisplayMetrics.DENSITY_DEFAULT)));
        }
    }

    // --------------------------------------
    // IInAppBillingService methods
    // --------------------------------------
    protected ServiceConnection getServiceConnection() {
        // Default connection: it only stores or clears the binder, with no restore on connect.
        return new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
            }
        };
    }

    public void bindInAppBillingService(ServiceConnection mServiceConn) {
        // setPackage makes the intent explicit, which bindService requires from Android 5.0 on.
        // BIND_AUTO_CREATE starts the service if it is not running.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    public void unbindInappBillingService(ServiceConnection mServiceConn) {
        // Skips the unbind only when no connection was given; onDestroy passes the one created in
        // the constructor.
        if (mServiceConn != null) {
            unbindService(mServiceConn);
        }
    }

    // --------------------------------------
    // UI methods -- Parental Control
    // --------------------------------------
    public void showParentalControl(final ZUParentalControl.ParentalControlListenerSuccess successCallback) {

        // Create a layout
        FrameLayout layout = new FrameLayout(this);
        // Each call adds a new full-screen container.
        layout.setId(666);
        // addContentView layers the full-size container over the existing content, so the fragment
        // covers the screen.
        this.addContentView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Fragment
        fragmentManager = this.getFragmentManager();
        parentalControlFragment = new ZUParentalControl();
        parentalControlFragment.setParentalControlListenerSuccess(successCallback);
        // A failed check removes the fragment in a plain transaction; a passed check runs the
        // caller's callback.
        parentalControlFragment.setParentalControlListenerFail(new ZUParentalControl.ParentalControlListenerFail() {
            @Override
            public void onParentalControlFail() {
                // Remove fragment
                fragmentManager.beginTransaction().remove(parentalControlFragment).commit();
            }
        });

        // Show Fragment
        FragmentTransaction mTransaction = fragmentManager.beginTransaction();
        // Added to the back stack, so the Back key also removes the fragment.
        mTransaction.add(layout.getId(), parentalControlFragment).addToBackStack(null);
        mTransaction.commit();
    }

    // --------------------------------------
    // UI methods -- Alert dialog
    // --------------------------------------
    public void showAlertDialog(String title, String message, final boolean finishActivity) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setTitle(title);
        mBuilder.setMessage(message);
        mBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // finishActivity is captured as final, so the choice to close is fixed when the
                // dialog is built.
                if (finishActivity) {
                    ZUActivity.this.finish();
                }
            }
        });
        mBuilder.create();
        mBuilder.show();
    }

    // --------------------------------------
    // AdMob related methods
    // --------------------------------------
    public void loadInterstitial() {
        interstitial = new InterstitialAd(this);
        // The ad unit ID comes from ZUConfigManager; the request starts here and completes
        // asynchronously.
        interstitial.setAdUnitId(ZUConfigManager.getInstance().getAdmobID());

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
    }

    public void showInterstitial() {
        ZUProductManager productManager = ZUProductManager.getInstance();

        // Shows the ad only when it has finished loading and the product manager allows promos;
        // otherwise nothing happens. Requires loadInterstitial first, since interstitial is null
        // before it.
        if (interstitial.isLoaded() && productManager.shouldShowPromo()) {
            interstitial.show();
        }
    }
}
