package br.com.belvizo.balboa.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import br.com.belvizo.balboa.models.entities.ZUProduct;

import java.io.File;
import java.util.ArrayList;

/**
 * Base of the delete list rows; subclasses supply getView and put deleteContentListener on each
 * row's trash button.
 */
public abstract class ZUDeleteContentAdapter extends BaseAdapter {

    protected LayoutInflater inflater;
    protected Context context;
    private ArrayList<ZUProduct> mProducts;

    public ZUDeleteContentAdapter(Context context, ArrayList<ZUProduct> products) {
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

    // Deletes the product's downloaded video and takes its row away
    public View.OnClickListener deleteContentListener(final ZUProduct product) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new File(product.getVideoPath()).delete();
                mProducts.remove(product);
                notifyDataSetChanged();
            }
        };
    }
}
