/*
 * Supplies the list view, adapter and layout that the delete-content base activity works with. It
 * feeds that activity the products the manager reports as downloaded and styles the header with
 * zufont.ttf.
 */
package br.com.belvizo.superbebe;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import br.com.belvizo.balboa.activities.ZUDeleteContentActivity;
import br.com.belvizo.balboa.adapters.ZUDeleteContentAdapter;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.support.ZUFinder;
import br.com.belvizo.superbebe.Adapters.DeleteListAdapter;

public class DeleteActivity extends ZUDeleteContentActivity {
    @Override
    protected ListView getListView() {
        return ZUFinder.findViewById(this, R.id.del_listview);
    }

    @Override
    protected ZUDeleteContentAdapter getAdapter() {
        // Each call builds a new adapter over downloadedProducts(), using the application context.
        return new DeleteListAdapter(SuperBebeApplication.getContext(), ZUProductManager.getInstance().downloadedProducts());
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unlike the other screens, there is no API 21 branch here; zufont.ttf is used on every
        // version.
        Typeface tf= Typeface.createFromAsset(this.getAssets(), "zufont.ttf");

        TextView textHeader = ZUFinder.findViewById(DeleteActivity.this, R.id.del_header_title);

        textHeader.setTypeface(tf);
    }

    @Override
    protected int getLayoutResourceId() { return R.layout.activity_delete; }

}
