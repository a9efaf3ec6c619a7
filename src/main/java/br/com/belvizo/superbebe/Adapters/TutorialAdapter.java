/*
 * Supplies a fixed sequence of five tutorial pictures, where each item is simply its own index,
 * used to pick a drawable by name.
 */
package br.com.belvizo.superbebe.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import br.com.belvizo.balboa.support.ZUFinder;
import br.com.belvizo.superbebe.R;

public class TutorialAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;

    public TutorialAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        // The count is fixed, so indexes 0 through 4 are the only ones requested.
        return 5;
    }

    @Override
    public Object getItem(int index) {
        return index;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        if (convertView == null) convertView = inflater.inflate(R.layout.row_tutorial, null);
        ImageView picture = ZUFinder.findViewById(convertView, R.id.picture);
        // The drawable is chosen by name from the index: index 3 resolves "if_ca_foto03". The
        // single zero in the prefix keeps names two digits only while indexes stay below 10.
        picture.setImageResource(context.getResources().getIdentifier("if_ca_foto0" + index, "drawable", context.getPackageName()));
        return convertView;
    }
}
