/*
 * Options screen built on the base options activity. It supplies the layout and app name, attaches
 * the base class's listeners to the restore, share, help, company and partner buttons, and styles
 * the header font. The remaining handlers open the delete, tutorial and credits-select screens.
 */
package br.com.belvizo.superbebe;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.belvizo.balboa.activities.ZUOptionsActivity;
import br.com.belvizo.balboa.support.ZUFinder;

public class OptionsActivity extends ZUOptionsActivity {
    @Override
    protected int getLayoutResourceId() { return R.layout.activity_options; }

    @Override
    protected String getAppName() {
        // The app's display name from the app_name string resource, handed to the base class.
        return getResources().getString(R.string.app_name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupInterface();
    }

    private void setupInterface() {
        ImageButton restoreButton = ZUFinder.findViewById(this, R.id.op_restore_button);
        ImageButton sendToFriendButton = ZUFinder.findViewById(this, R.id.op_share_button);
        ImageButton helpButton = ZUFinder.findViewById(this, R.id.op_help_button);
        ImageButton belvizoButton = ZUFinder.findViewById(this, R.id.op_belvizo_button);
        ImageButton partnersButton = ZUFinder.findViewById(this, R.id.op_partner_button);

        // The five listeners are fields inherited from the base activity; this screen only binds
        // them to its buttons.
        restoreButton.setOnClickListener(restorePurchasesClickListener);
        sendToFriendButton.setOnClickListener(sendToFriendClickListener);
        helpButton.setOnClickListener(helpClickListener);
        belvizoButton.setOnClickListener(belvizoClickListener);
        partnersButton.setOnClickListener(partnerClickListener);

        // zufont2.ttf is used only on API 21, and zufont.ttf otherwise.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP) {
            Typeface tf= Typeface.createFromAsset(this.getAssets(), "zufont.ttf");

            TextView textHeader = ZUFinder.findViewById(OptionsActivity.this, R.id.op_header_title);

            textHeader.setTypeface(tf);

        } else {
            Typeface tf= Typeface.createFromAsset(this.getAssets(), "zufont2.ttf");

            TextView textHeader = ZUFinder.findViewById(OptionsActivity.this, R.id.op_header_title);

            textHeader.setTypeface(tf);
        }
    }

    public void onClickDelete(View view) {
        Intent i = new Intent(view.getContext(), DeleteActivity.class);
        startActivity(i);
    }

    public void onClickTutorial(View view) {
        Intent i = new Intent(view.getContext(), TutorialActivity.class);
        startActivity(i);
    }

    /**
     * Goes to the selection list, not straight to a credits page.
     */
    public void onClickCredits(View view) {
        Intent i = new Intent(view.getContext(), CreditsSelectActivity.class);
        startActivity(i);
    }
}
