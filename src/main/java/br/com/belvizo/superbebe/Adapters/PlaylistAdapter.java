/*
 * Shows each playlist product as a row with a thumbnail and its name, reusing recycled rows.
 */
package br.com.belvizo.superbebe.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.belvizo.balboa.adapters.ZUPlaylistAdapter;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.support.ZUFinder;
import br.com.belvizo.superbebe.R;

import java.util.ArrayList;

public class PlaylistAdapter extends ZUPlaylistAdapter {

    public PlaylistAdapter(Context applicationContext, ArrayList<ZUProduct> content) {
        super(applicationContext, content);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ZUProduct content = (ZUProduct) getItem(position);
        // Only a null convertView inflates a fresh row, so a reused row must have its thumbnail
        // and name overwritten below.
        if (convertView == null) convertView = inflater.inflate(R.layout.row_playlist, null);

        ImageView thumb = ZUFinder.findViewById(convertView, R.id.pl_thumb);
        // The thumbnail is looked up by drawable name, for example assets "abc" resolves
        // "abc_normal"; a missing name gives identifier 0.
        thumb.setImageResource(context.getResources().getIdentifier(content.getAssets() + "_normal", "drawable", context.getPackageName()));
        TextView name = ZUFinder.findViewById(convertView, R.id.pl_name);
        name.setText(content.getName());
        return convertView;
    }
}
