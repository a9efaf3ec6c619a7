/*
 * Tutorial screen that fills a list from TutorialAdapter, makes a text block scroll within itself,
 * and sets the header font by API level.
 */
package br.com.belvizo.superbebe;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.ListView;
import android.widget.TextView;

import br.com.belvizo.balboa.activities.ZUActivity;
import br.com.belvizo.balboa.support.ZUFinder;
import br.com.belvizo.superbebe.Adapters.TutorialAdapter;

public class TutorialActivity extends ZUActivity {

    /**
     * Builds a new adapter on each call, using the application context rather than this activity;
     * onCreate calls it once.
     */
    protected TutorialAdapter getAdapter() {
        return new TutorialAdapter(SuperBebeApplication.getContext());
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_tutorial;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ListView tutorialListView = ZUFinder.findViewById(this, R.id.tu_listview);
        tutorialListView.setAdapter(getAdapter());

        TextView tutorial = ZUFinder.findViewById(this, R.id.tu_txt);
        // ScrollingMovementMethod lets the TextView scroll its own text when the text is taller
        // than the view.
        tutorial.setMovementMethod(new ScrollingMovementMethod());

        // API level 21 exactly gets zufont2.ttf, every other level zufont.ttf.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP) {
            ((TextView) ZUFinder.findViewById(this, R.id.tu_header)).setTypeface(Typeface.createFromAsset(getAssets(), "zufont.ttf"));
        } else {
            ((TextView) ZUFinder.findViewById(this, R.id.tu_header)).setTypeface(Typeface.createFromAsset(getAssets(), "zufont2.ttf"));
        }
    }
}
