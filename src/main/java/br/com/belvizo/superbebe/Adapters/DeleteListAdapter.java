/*
 * Shows each product in a deletion list as a row with a thumbnail, the product name and a trash
 * button. The button is wired to the delete listener that the base adapter provides for that
 * product.
 */
package br.com.belvizo.superbebe.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.belvizo.balboa.adapters.ZUDeleteContentAdapter;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.support.ZUFinder;
import br.com.belvizo.superbebe.R;

import java.util.ArrayList;

public class DeleteListAdapter extends ZUDeleteContentAdapter {

    public DeleteListAdapter(Context applicationContext, ArrayList<ZUProduct> deleteContents) {
        super(applicationContext, deleteContents);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ZUProduct content = (ZUProduct) getItem(position);
        // A new row is inflated only when convertView is null; otherwise a recycled row is reused,
        // so every view below must be set again on each call.
        if (convertView == null) convertView = inflater.inflate(R.layout.row_delete, null);
        ImageView thumb = ZUFinder.findViewById(convertView, R.id.del_thumb);
        // The drawable is found by name, the product's assets value plus "_normal"; getIdentifier
        // returns 0 when no drawable has that name.
        thumb.setImageResource(context.getResources().getIdentifier(content.getAssets() + "_normal", "drawable", context.getPackageName()));
        TextView title = ZUFinder.findViewById(convertView, R.id.del_title);
        title.setText(content.getName());
        ImageButton trash = ZUFinder.findViewById(convertView, R.id.del_trash_bt);
        // The listener is replaced on every bind, so a recycled row's button acts on the product
        // it now shows, not the one it showed before.
        trash.setOnClickListener(deleteContentListener(content));
        return convertView;
    }
}
