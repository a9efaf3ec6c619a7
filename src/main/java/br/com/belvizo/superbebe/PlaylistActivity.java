/*
 * Playlist screen built on the base playlist activity. It builds a list of playlists, picks one by
 * the index from the "collection" extra and hands it to PlaylistAdapter. Index 0 holds every
 * playable product outside the collection with order 7. Each later index holds one collection's
 * playable products, in the order getCollections returns them. onCreate reads the index before
 * super.onCreate and then styles the header.
 */
package br.com.belvizo.superbebe;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import br.com.belvizo.balboa.activities.ZUPlaylistActivity;
import br.com.belvizo.balboa.adapters.ZUPlaylistAdapter;
import br.com.belvizo.balboa.models.entities.ZUCollection;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.support.ZUFinder;
import br.com.belvizo.superbebe.Adapters.PlaylistAdapter;

import java.util.ArrayList;
import java.util.List;

public class PlaylistActivity extends ZUPlaylistActivity {

    /**
     * Index into the list of playlists; it stays 0, the combined list, unless the intent carries a
     * "collection" extra.
     */
    private int chosenCollection = 0;

    private ArrayList<ArrayList<ZUProduct>> playableItems = new ArrayList<>();

    @Override
    protected int getLayoutResourceId() { return R.layout.activity_playlist; }

    @Override
    protected ListView getListView() {
        return ZUFinder.findViewById(PlaylistActivity.this, R.id.listview);
    }

    @Override
    protected ZUPlaylistAdapter getAdapter() {
        // Builds the data source and takes the entry at the selected index; for example, index 2
        // gives the second collection's playable products.
        return new PlaylistAdapter(this, getPlaylistDataSource().get(getSelectedPlaylistIndex()));
    }

    @Override
    protected int getSelectedPlaylistIndex() {
        return chosenCollection;
    }

    @Override
    protected ArrayList<ArrayList<ZUProduct>> getPlaylistDataSource() {

        ArrayList<ZUProduct> items = new ArrayList<>();

        for (ZUProduct product : ZUProductManager.getInstance().playableProducts()) {

            // Order 7 is left out of the combined list, but it still gets its own entry below if
            // it is among the collections.
            if (product.getCollection().getOrder() != 7) {
                items.add(product);
            }
        }

        playableItems.add(items);

        List<ZUCollection> collections = ZUProductManager.getInstance().getCollections();

        for (ZUCollection collection : collections) {
            playableItems.add(ZUProductManager.getInstance().playableProductsWithCollection(collection));
        }

        return playableItems;
    }

    @Override
    protected Class videoActivityClass() {
        return VideoActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Intent intent = getIntent();

        // Set before super.onCreate so that getSelectedPlaylistIndex already returns it while the
        // base class runs its own onCreate.
        if (intent.hasExtra("collection")) {
            chosenCollection = intent.getIntExtra("collection", 0);
        }

        super.onCreate(savedInstanceState);

        // zufont2.ttf is used only on API 21, and zufont.ttf on every other version.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP) {
            Typeface tf= Typeface.createFromAsset(this.getAssets(), "zufont.ttf");

            TextView textHeader = ZUFinder.findViewById(PlaylistActivity.this, R.id.pl_header);

            textHeader.setTypeface(tf);

        } else {
            Typeface tf= Typeface.createFromAsset(this.getAssets(), "zufont2.ttf");

            TextView textHeader = ZUFinder.findViewById(PlaylistActivity.this, R.id.pl_header);

            textHeader.setTypeface(tf);
        }
    }

}
