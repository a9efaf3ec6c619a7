/*
 * Promotion screen built on ZUPromoActivity: it supplies the layout and wires the single button to
 * the base class's language-bundle click handler. Once products load, it shows the bundle price on
 * that same button. Both header titles get a font loaded from assets, chosen by API level.
 */
package br.com.belvizo.superbebe;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import br.com.belvizo.balboa.activities.ZUPromoActivity;
import br.com.belvizo.balboa.support.ZUFinder;

public class PromoActivity extends ZUPromoActivity {

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_promo;
    }

    /**
     * Overwrites the button text with priceLanguageBundle, a base-class field; the button found
     * here is the same pr_button wired in onCreate.
     */
    @Override
    protected void didFinishLoadingProducts() {
        // change button text
        Button mButton = ZUFinder.findViewById(this, R.id.pr_button);
        mButton.setText(priceLanguageBundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Button mButton = ZUFinder.findViewById(this, R.id.pr_button);
        mButton.setOnClickListener(languageBundleClickListener);

        // API level 21 exactly takes zufont2.ttf; every other level takes zufont.ttf.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP) {
            ((TextView) ZUFinder.findViewById(this, R.id.pr_header_title)).setTypeface(Typeface.createFromAsset(getAssets(), "zufont.ttf"));
            ((TextView) ZUFinder.findViewById(this, R.id.pr_header_title2)).setTypeface(Typeface.createFromAsset(getAssets(), "zufont.ttf"));
        } else {
            ((TextView) ZUFinder.findViewById(this, R.id.pr_header_title)).setTypeface(Typeface.createFromAsset(getAssets(), "zufont2.ttf"));
            ((TextView) ZUFinder.findViewById(this, R.id.pr_header_title2)).setTypeface(Typeface.createFromAsset(getAssets(), "zufont2.ttf"));
        }
    }
}
