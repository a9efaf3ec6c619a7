// Stand-in for the Flurry analytics SDK: keeps and logs the key and the events, sends nothing.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FlurryAgent {

    public static String apiKey;
    public static final List<String> events = new ArrayList<>();
    public static Map<String, String> lastParameters;

    public static void init(Context context, String key) {
        apiKey = key;
        Log.d("Flurry", "init " + key);
    }

    public static void logEvent(String event) {
        logEvent(event, null);
    }

    public static void logEvent(String event, Map<String, String> parameters) {
        events.add(event);
        lastParameters = parameters;
        Log.d("Flurry", event + (parameters == null ? "" : " " + parameters));
    }
}
