/*
 * Shows the credits text for one collection. The "credit" extra (default 1) picks a string
 * resource named credits_<n>, which is shown in a scrollable text view under a header styled with
 * the version-dependent font.
 */
package br.com.belvizo.superbebe;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import br.com.belvizo.balboa.activities.ZUActivity;
import br.com.belvizo.balboa.support.ZUFinder;

public class CreditsActivity extends ZUActivity {

    @Override
    protected int getLayoutResourceId() { return R.layout.activity_credits; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        final int which = getIntent().getIntExtra("credit", 1);

        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP) {
            Typeface tf = Typeface.createFromAsset(this.getAssets(), "zufont.ttf");
            TextView textView = ZUFinder.findViewById(CreditsActivity.this, R.id.credits_header);
            textView.setTypeface(tf);

        } else {
            Typeface tf = Typeface.createFromAsset(this.getAssets(), "zufont2.ttf");
            TextView textView = ZUFinder.findViewById(CreditsActivity.this, R.id.credits_header);
            textView.setTypeface(tf);
        }

        // For example, credit 3 resolves the string resource credits_3 by name. If no such string
        // exists, getIdentifier returns 0 and getString throws.
        String string_id = "credits_" + which;
        int id = getResources().getIdentifier(string_id, "string", getPackageName());

        TextView textView = ZUFinder.findViewById(this, R.id.credits_txt);

        textView.setText(getString(id));
        // Lets the long text scroll inside the view itself.
        textView.setMovementMethod(new ScrollingMovementMethod());
    }
}
