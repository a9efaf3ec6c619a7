/*
 * Every name label and the header share one typeface. Each character's _c and _b views get the
 * same listener from onClickVideo, which binds a fixed index. On tap, the listener queries the
 * collection's products, wraps the one at that index in a single-item playlist and starts
 * VideoActivity at index 0.
 */
package br.com.belvizo.superbebe;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.belvizo.balboa.activities.ZUActivity;
import br.com.belvizo.balboa.models.ZUPlaylist;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.support.ZUFinder;

import java.util.List;

/**
 * Character screen. Each of six characters plays one video from the collection
 * "br.com.belvizo.superbebe.es.7".
 */
public class InfoActivity extends ZUActivity {

    @Override
    protected int getLayoutResourceId() { return R.layout.activity_characters; }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Typeface tf;

        // zufont2.ttf is used only on API 21, and zufont.ttf otherwise.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP) {
            tf = Typeface.createFromAsset(this.getAssets(), "zufont.ttf");
        } else {
            tf = Typeface.createFromAsset(this.getAssets(), "zufont2.ttf");
        }
        ((TextView) ZUFinder.findViewById(InfoActivity.this, R.id.if_header)).setTypeface(tf);
        ((TextView) ZUFinder.findViewById(InfoActivity.this, R.id.tete)).setTypeface(tf);
        ((TextView) ZUFinder.findViewById(InfoActivity.this, R.id.nina)).setTypeface(tf);
        ((TextView) ZUFinder.findViewById(InfoActivity.this, R.id.tuca)).setTypeface(tf);
        ((TextView) ZUFinder.findViewById(InfoActivity.this, R.id.vira)).setTypeface(tf);
        ((TextView) ZUFinder.findViewById(InfoActivity.this, R.id.jaca)).setTypeface(tf);
        ((TextView) ZUFinder.findViewById(InfoActivity.this, R.id.caco)).setTypeface(tf);

        // Index mapping: tete 0, nina 1, tuca 2, vira 3, jaca 4, caco 5, following the order in
        // which productsWithCollection returns the products.
        ZUFinder.findViewById(InfoActivity.this, R.id.tete_c).setOnClickListener(onClickVideo(0));
        ZUFinder.findViewById(InfoActivity.this, R.id.nina_c).setOnClickListener(onClickVideo(1));
        ZUFinder.findViewById(InfoActivity.this, R.id.tuca_c).setOnClickListener(onClickVideo(2));
        ZUFinder.findViewById(InfoActivity.this, R.id.vira_c).setOnClickListener(onClickVideo(3));
        ZUFinder.findViewById(InfoActivity.this, R.id.jaca_c).setOnClickListener(onClickVideo(4));
        ZUFinder.findViewById(InfoActivity.this, R.id.caco_c).setOnClickListener(onClickVideo(5));

        // The _b views repeat the mapping above, so both elements of a character play the same
        // video.
        ZUFinder.findViewById(InfoActivity.this, R.id.tete_b).setOnClickListener(onClickVideo(0));
        ZUFinder.findViewById(InfoActivity.this, R.id.nina_b).setOnClickListener(onClickVideo(1));
        ZUFinder.findViewById(InfoActivity.this, R.id.tuca_b).setOnClickListener(onClickVideo(2));
        ZUFinder.findViewById(InfoActivity.this, R.id.vira_b).setOnClickListener(onClickVideo(3));
        ZUFinder.findViewById(InfoActivity.this, R.id.jaca_b).setOnClickListener(onClickVideo(4));
        ZUFinder.findViewById(InfoActivity.this, R.id.caco_b).setOnClickListener(onClickVideo(5));
    }

    /**
     * The returned listener captures position, and each call creates a separate listener.
     */
    private View.OnClickListener onClickVideo (final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looked up on every tap, not when the listener is created, so it reflects the
                // manager's current products. get(position) throws IndexOutOfBoundsException if
                // the collection has fewer than position + 1 items.
                List<ZUProduct> characters = ZUProductManager.getInstance().productsWithCollection("br.com.belvizo.superbebe.es.7");

                // The intent is built with the application context, while startActivityForResult
                // runs on this activity with request code 0 and playback index 0.
                Intent i = new Intent(SuperBebeApplication.getContext(), VideoActivity.class);
                ZUPlaylist zuPlaylist = new ZUPlaylist();
                zuPlaylist.addItem(characters.get(position));

                i.putExtra("playlist", zuPlaylist);
                i.putExtra("index", 0);
                startActivityForResult(i, 0);
            }
        };
    }

}
