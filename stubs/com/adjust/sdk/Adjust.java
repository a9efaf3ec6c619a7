// Stand-in for the Adjust attribution SDK: keeps and logs the config, sends nothing.
package com.adjust.sdk;

import android.util.Log;

public class Adjust {

    public static AdjustConfig config;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.d("Adjust", "onCreate " + adjustConfig.appToken + " " + adjustConfig.environment);
    }

    public static void onResume() {
        Log.d("Adjust", "onResume");
    }

    public static void onPause() {
        Log.d("Adjust", "onPause");
    }
}
