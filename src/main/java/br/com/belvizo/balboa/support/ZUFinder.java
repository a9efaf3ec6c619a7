package br.com.belvizo.balboa.support;

import android.app.Activity;
import android.view.View;

/**
 * findViewById that gives back the type the caller assigns to, so no cast is needed.
 */
public class ZUFinder {

    public static <T extends View> T findViewById(Activity activity, int id) {
        return activity.findViewById(id);
    }

    public static <T extends View> T findViewById(View view, int id) {
        return view.findViewById(id);
    }
}
