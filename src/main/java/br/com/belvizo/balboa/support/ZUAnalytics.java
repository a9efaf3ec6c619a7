/*
 * Sends fixed-name events to Flurry through static methods, with parameters as string maps.
 * Revenue is sent as the price in currency units with its currency code. Video events carry the
 * product's ID and name.
 */
package br.com.belvizo.balboa.support;

import java.util.HashMap;
import java.util.Map;

import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.entities.ZURevenue;

import com.flurry.android.FlurryAgent;

/**
 * Analytics events, sent to Flurry.
 */
public class ZUAnalytics {

    // --------------------------------------
    // Clicks
    // --------------------------------------
    public static void logClickedMoreApps() {
        FlurryAgent.logEvent("Clicked More Apps");
    }

    public static void logClickedRestorePurchases() {
        FlurryAgent.logEvent("Clicked Restore Purchases");
    }

    public static void logClickedHelp() {
        FlurryAgent.logEvent("Clicked Help");
    }

    public static void logClickedShareApp() {
        FlurryAgent.logEvent("Clicked Share App");
    }

    // --------------------------------------
    // Revenue
    // --------------------------------------
    public static void logRevenue(ZURevenue revenue) {
        Map<String, String> params = new HashMap<>();
        // Uses String.valueOf of a double, so 2000000 micros is sent as "2.0", not "2".
        params.put("amount", String.valueOf(revenue.getPrice()));
        params.put("currency", revenue.getCurrencyCode());
        FlurryAgent.logEvent("Revenue", params);
    }

    // --------------------------------------
    // Videos
    // --------------------------------------
    public static void logVideoStartedWithZUVideoAsset(ZUProduct product) {
        // Start and end both go through logVideo, so both carry the same id and name keys.
        logVideo("Video Started", product);
    }

    public static void logVideoEndedWithZUVideoAsset(ZUProduct product) {
        logVideo("Video Ended", product);
    }

    private static void logVideo(String event, ZUProduct product) {
        Map<String, String> params = new HashMap<>();
        params.put("id", product.getProductID());
        params.put("name", product.getName());
        FlurryAgent.logEvent(event, params);
    }
}
