/*
 * Options-screen base whose click listeners open the support, studio and partner web pages or a
 * share sheet, each only after ZUActivity's parental check succeeds. Subclasses attach these
 * listeners to their views and supply the app name used in the share text.
 */
package br.com.belvizo.balboa.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.fragments.ZUParentalControl;
import br.com.belvizo.balboa.models.managers.ZUConfigManager;
import br.com.belvizo.balboa.support.ZUAnalytics;

public abstract class ZUOptionsActivity extends ZUActivity {

    /**
     * Fixed support and studio pages; the partner page and store link come from ZUConfigManager
     * instead.
     */
    private final String kZUOptionsActivitySupportURL = "http://www.appstudio.example/suporte/";
    private final String kZUOptionsActivityStudioURL = "http://www.appstudio.example/";

    // ----------------------------------------
    // Overridden Activity lifecycle methods
    // ----------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // --------------------------------------
    // Click Listeners
    // --------------------------------------
    protected final View.OnClickListener helpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The analytics event and the browser intent run only in the success callback, so a
            // failed check neither logs nor navigates.
            showParentalControl(new ZUParentalControl.ParentalControlListenerSuccess() {
                @Override
                public void onParentalControlSuccess() {
                    ZUAnalytics.logClickedHelp();
                    Intent mHelpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(kZUOptionsActivitySupportURL));
                    startActivity(mHelpIntent);
                }
            });
        }
    };

    protected final View.OnClickListener belvizoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showParentalControl(new ZUParentalControl.ParentalControlListenerSuccess() {
                @Override
                public void onParentalControlSuccess() {
                    // Unlike the help and share listeners, this one logs no analytics event.
                    Intent mStudioIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(kZUOptionsActivityStudioURL));
                    startActivity(mStudioIntent);
                }
            });
        }
    };

    protected final View.OnClickListener partnerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showParentalControl(new ZUParentalControl.ParentalControlListenerSuccess() {
                @Override
                public void onParentalControlSuccess() {
                    Intent mPartnerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ZUConfigManager.getInstance().getPartnerURL()));
                    startActivity(mPartnerIntent);
                }
            });
        }
    };

    protected final View.OnClickListener sendToFriendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showParentalControl(new ZUParentalControl.ParentalControlListenerSuccess() {
                @Override
                public void onParentalControlSuccess() {
                    ZUAnalytics.logClickedShareApp();
                    Intent mShareIntent = new Intent(Intent.ACTION_SEND);
                    mShareIntent.setType("text/plain");
                    // The template comes from string resources and receives the app name and the
                    // store URL as its format arguments. For example, a template with two %s
                    // markers yields text naming the app, followed by the link.
                    mShareIntent.putExtra(Intent.EXTRA_TEXT, String.format(getResources().getString(R.string.balboa_share_text_template), getAppName(), ZUConfigManager.getInstance().getStoreURL()));
                    // The chooser lets the user pick any app that accepts plain text.
                    startActivity(Intent.createChooser(mShareIntent, "Share via"));
                }
            });
        }
    };

    /**
     * Supplies the name placed into the share text.
     */
    protected abstract String getAppName();

}
