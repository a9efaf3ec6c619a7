package br.com.belvizo.balboa.adapters;

import android.content.Context;
import android.view.View;

import br.com.belvizo.balboa.models.entities.ZUProduct;

import java.io.File;
import java.util.ArrayList;

/**
 * Base of the delete list rows: a list of products like the playlist's; subclasses supply getView
 * and put deleteContentListener on each row's trash button.
 */
public abstract class ZUDeleteContentAdapter extends ZUPlaylistAdapter {

    public ZUDeleteContentAdapter(Context context, ArrayList<ZUProduct> products) {
        super(context, products);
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
