package br.com.belvizo.balboa.activities;

import android.os.Bundle;
import android.widget.ListView;

import br.com.belvizo.balboa.adapters.ZUDeleteContentAdapter;

/**
 * List screen of downloaded videos; subclasses supply the ListView and the adapter.
 */
public abstract class ZUDeleteContentActivity extends ZUActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getListView().setAdapter(getAdapter());
    }

    protected abstract ZUDeleteContentAdapter getAdapter();

    protected abstract ListView getListView();
}
