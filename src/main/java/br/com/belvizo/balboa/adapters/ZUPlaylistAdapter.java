/*
 * Adapts a shared list of products to a list view, and subclasses build the rows from inflater,
 * context and mProducts. Row IDs are positions, so they shift when an item is removed.
 */
package br.com.belvizo.balboa.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import br.com.belvizo.balboa.models.entities.ZUProduct;

import java.util.ArrayList;

/**
 * Base of the playlist rows; subclasses supply getView.
 */
public abstract class ZUPlaylistAdapter extends BaseAdapter {

    protected LayoutInflater inflater;
    protected Context context;
    /**
     * Held by reference, not copied, so removals made through the adapter change the caller's list
     * too.
     */
    protected ArrayList<ZUProduct> mProducts;

    public ZUPlaylistAdapter(Context context, ArrayList<ZUProduct> products) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.mProducts = products;
    }

    @Override
    public int getCount() {
        return mProducts.size();
    }

    @Override
    public Object getItem(int position) {
        return mProducts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
