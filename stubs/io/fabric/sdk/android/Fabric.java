// Stand-in for the Fabric SDK: keeps and logs the kits it is given, sends nothing.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class Fabric {

    public static List<Kit> kits;

    public static void with(Context context, Kit... givenKits) {
        kits = Arrays.asList(givenKits);
        Log.d("Fabric", "with " + kits);
    }
}
