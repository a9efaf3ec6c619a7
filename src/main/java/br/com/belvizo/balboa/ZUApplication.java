package br.com.belvizo.balboa;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import br.com.belvizo.balboa.models.managers.ZUConfigManager;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.support.ZUApplicationLifecycleHandler;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.parse.Parse;
import com.parse.ParseInstallation;

import java.util.List;
import java.util.Locale;

/**
 * Application subclass that keeps a static context so static helpers such as
 * createExplicitFromImplicitIntent can reach one without an Activity.
 */
public class ZUApplication extends Application {

    /**
     * Set in onCreate, so it stays null until the application has been created.
     */
    private static Context mContext;

    @Override
    public void onCreate() {

        super.onCreate();

        // Keep a static reference to the application context
        mContext = this;

        // Setup the SDKs used while initializing the app
        setupAdjust();
        // Parse is initialized here so that the ParseInstallation calls inside setupParse find an
        // initialized SDK.
        setupParse();
        setupFacebook();
        setupFlurry();

        // Start the Product Manager...
        ZUProductManager.getInstance();

        // Setup the Application Lifecycle handler
        ZUApplicationLifecycleHandler mLifecycleHandler = new ZUApplicationLifecycleHandler();
        // The same handler object receives both activity lifecycle events and component callbacks
        // such as configuration and memory changes.
        registerActivityLifecycleCallbacks(mLifecycleHandler);
        registerComponentCallbacks(mLifecycleHandler);
    }

    /**
     * Returns null if called before ZUApplication.onCreate has run.
     */
    public static Context getContext() {
        return mContext;
    }

    // --------------------------------------
    public static Intent createExplicitFromImplicitIntent(Intent intent) {
        // Gives back null unless exactly one service matches the intent; no match or several
        // matches both return null.
        Intent retIntent = null;
        PackageManager mPM = mContext.getPackageManager();
        // obtain references to services that can handle the intent
        List<ResolveInfo> mResolveInfoList = mPM.queryIntentServices(intent, 0);
        // obtain and check if only one service can handle the intent
        if ((mResolveInfoList != null) && (mResolveInfoList.size() == 1)) {
            // get package name of the service and its class name
            ResolveInfo serviceInfo = mResolveInfoList.get(0);
            String packageName = serviceInfo.serviceInfo.packageName;
            String className = serviceInfo.serviceInfo.name;
            // construct an explicit intent using the intent's action and the
            // package name and
            // the class name of the target
            ComponentName cname = new ComponentName(packageName, className);
            // The copy keeps the original action, data and extras, and only the target component
            // is added.
            retIntent = new Intent(intent);
            retIntent.setComponent(cname);
        }
        return retIntent;
    }


    // ----------------------------------
    // PARSE
    // ----------------------------------
    private void setupParse() {
        Parse.initialize(this, ZUConfigManager.getInstance().getParseAppId(),
                ZUConfigManager.getInstance().getParseClientKey());

        // Stores the bare language code of the device locale, for example "pt" for pt_BR, on the
        // installation record.
        ParseInstallation.getCurrentInstallation().put("language", Locale.getDefault().getLanguage());
        ParseInstallation.getCurrentInstallation().saveInBackground();
    }

    // ----------------------------------
    // ADJUST
    // ----------------------------------
    private void setupAdjust() {
        // Retrieve the app token from the config file
        String appToken = ZUConfigManager.getInstance().getAdjustAppToken();

        // Setup the sdk.
        AdjustConfig config = new AdjustConfig(this, appToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
        Adjust.onCreate(config);
    }

    // -------------------------------
    // Facebook
    // -------------------------------
    private void setupFacebook() {
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    // -------------------------------
    // Flurry
    // -------------------------------
    private void setupFlurry() {
        FlurryAgent.init(this, ZUConfigManager.getInstance().getFlurryID());
    }
}
