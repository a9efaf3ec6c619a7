/*
 * Lists the collections that have credits and opens CreditsActivity for the tapped one.
 * TextAdapter takes a snapshot of the manager's collections once, leaves out orders 6 and 7, and
 * renders each remaining collection as a row with its name. The item click listener takes the
 * ZUCollection at the tapped position and passes its order as the "credit" extra, which
 * CreditsActivity turns into a credits_<order> string lookup.
 */
package br.com.belvizo.superbebe;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.belvizo.balboa.activities.ZUActivity;
import br.com.belvizo.balboa.models.entities.ZUCollection;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.support.ZUFinder;

import java.util.ArrayList;
import java.util.List;

public class CreditsSelectActivity extends ZUActivity {


    @Override
    protected int getLayoutResourceId() { return R.layout.activity_credits_select; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Declared final because the click listener below reads items from the same adapter the
        // list shows.
        final TextAdapter textAdapter = new TextAdapter();
        ListView listView = ZUFinder.findViewById(this, R.id.cr_listview);
        listView.setAdapter(textAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent i = new Intent(getApplicationContext(), CreditsActivity.class);

                ZUCollection collection = (ZUCollection) textAdapter.getItem(position);
                // The order, not the list position, identifies the credits text; after filtering,
                // position and order no longer line up.
                i.putExtra("credit", collection.getOrder());
                startActivity(i);
            }
        });

        // zufont2.ttf is used only on API 21, and zufont.ttf everywhere else.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP) {
            Typeface tf = Typeface.createFromAsset(this.getAssets(), "zufont.ttf");
            TextView textView = ZUFinder.findViewById(CreditsSelectActivity.this, R.id.credits_header);
            textView.setTypeface(tf);

        } else {
            Typeface tf = Typeface.createFromAsset(this.getAssets(), "zufont2.ttf");
            TextView textView = ZUFinder.findViewById(CreditsSelectActivity.this, R.id.credits_header);
            textView.setTypeface(tf);
        }
    }

    private class TextAdapter extends BaseAdapter {

        /**
         * Filled once in the constructor, so later changes to the manager's collections do not
         * appear in this list.
         */
        private List<ZUCollection> zuCollections;

        public TextAdapter() {
            zuCollections = creditedCollections();
        }

        private List<ZUCollection> creditedCollections() {
            List<ZUCollection> credited = new ArrayList<>();
            List<ZUCollection> collections = ZUProductManager.getInstance().getCollections();

            for (ZUCollection col : collections) {
                // Collections with order 6 or 7 are dropped, so no credits_6 or credits_7 lookup
                // can start from this screen.
                if(col.getOrder() != 6 && col.getOrder() !=7){
                    credited.add(col);
                }
            }

            return credited;
        }

        @Override
        public int getCount() {
            return zuCollections.size();
        }

        @Override
        public Object getItem(int position) {
            return zuCollections.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; rows have no other identity.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one and inflates row_credits only otherwise.
        // The text is set every time because a recycled row still holds an old name.
        if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.row_credits, null);
            }

            TextView textView = ZUFinder.findViewById(convertView, R.id.cr_text);
            ZUCollection collection = (ZUCollection) getItem(position);
            textView.setText(collection.getName());

            return convertView;
        }
    }
}
