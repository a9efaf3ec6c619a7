/*
 * Playlist-screen base that binds the subclass's adapter to its list and, on a tap, opens the
 * subclass's video activity with the selected playlist and the tapped position.
 */
package br.com.belvizo.balboa.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.belvizo.balboa.adapters.ZUPlaylistAdapter;
import br.com.belvizo.balboa.models.ZUPlaylist;
import br.com.belvizo.balboa.models.entities.ZUProduct;

import java.util.ArrayList;

public abstract class ZUPlaylistActivity extends ZUActivity {

// ** Lifecycle **

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate has set the content view.
        updatePlaylistData();
    }

// ** Utils **

    protected void updatePlaylistData()
    {
        getListView().setAdapter(getAdapter());

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {

                // The selected playlist index is read when a row is tapped, not when the listener
                // is set. "playlist" wraps that inner product list in a new ZUPlaylist, and
                // "index" is the tapped row.
                Intent nextScreen = new Intent(ZUPlaylistActivity.this, videoActivityClass());

                //Sending data to another Activity
                nextScreen.putExtra("playlist", new ZUPlaylist(getPlaylistDataSource().get(getSelectedPlaylistIndex())));
                nextScreen.putExtra("index", position);

                startActivity(nextScreen);
            }
        });

        getAdapter().notifyDataSetChanged();
    }

    /**
     * Picks which inner list of getPlaylistDataSource is sent to the video screen.
     */
    protected abstract int getSelectedPlaylistIndex();

    protected abstract ArrayList<ArrayList<ZUProduct>> getPlaylistDataSource();

    protected abstract Class videoActivityClass();

    protected abstract ZUPlaylistAdapter getAdapter();

    protected abstract ListView getListView();
}
