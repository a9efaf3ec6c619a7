/*
 * Shows one collection's products in two or three horizontal rows. onCreate reads the collection
 * order from the "collection" extra (default 1) and styles the header font. loadCollection then
 * finds the matching ZUCollection, sets its name as the header, and places one
 * SuperBebeProductView per product into the row containers according to each product's order
 * value. Taps on a product view go to openShop or openVideo, which start ShopActivity or
 * VideoActivity. onClickVideos opens PlaylistActivity for the same collection, so chosenCollection
 * links the intent extra, the lookup and the playlist hand-off.
 */
package br.com.belvizo.superbebe;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.belvizo.balboa.activities.ZUMainActivity;
import br.com.belvizo.balboa.models.ZUPlaylist;
import br.com.belvizo.balboa.models.entities.ZUCollection;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.support.ZUFinder;
import br.com.belvizo.balboa.support.ui.ZUProductView;

import java.util.List;

public class CollectionMainActivity extends ZUMainActivity {

    /**
     * Order value of the collection to show, compared with ZUCollection.getOrder(); MainActivity
     * sends values from 1 to 6.
     */
    private int chosenCollection;

    @Override
    public void openPromoModal() {
        // The promo screen opens only when the product manager reports it should; otherwise the
        // call does nothing.
        if (ZUProductManager.getInstance().shouldShowPromo()) {
            Intent intent = new Intent(this, PromoActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected int getLayoutResourceId() { return R.layout.activity_collection; }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        chosenCollection = intent.getIntExtra("collection", 1);

        // Only API 21 gets zufont2.ttf; every other version uses zufont.ttf, and both branches
        // style the same header view.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP) {

            Typeface tf= Typeface.createFromAsset(this.getAssets(), "zufont.ttf");

            TextView textHeader = ZUFinder.findViewById(CollectionMainActivity.this, R.id.cl_header_title);

            textHeader.setTypeface(tf);

        } else {
            Typeface tf= Typeface.createFromAsset(this.getAssets(), "zufont2.ttf");

            TextView textHeader = ZUFinder.findViewById(CollectionMainActivity.this, R.id.cl_header_title);

            textHeader.setTypeface(tf);
        }

        // Runs after the header font is set; loadCollection then replaces the header text with the
        // collection name.
        loadCollection();
    }

    private void loadCollection() {
        List<ZUCollection> collections = ZUProductManager.getInstance().getCollections();
        ZUCollection chosenCollection = null;

        // There is no break, so if several collections share the order, the last one in the list
        // wins. If none match, the rows and header are left as they are.
        for (ZUCollection collection: collections) {

            if (collection.getOrder() == CollectionMainActivity.this.chosenCollection) {

                chosenCollection = collection;
            }
        }

        if (chosenCollection != null) {

            TextView textView = ZUFinder.findViewById(this, R.id.cl_header_title);
            textView.setText(chosenCollection.getName());

            List<ZUProduct> products = ZUProductManager.getInstance().productsWithCollection(chosenCollection);

            final LinearLayout carousel = ZUFinder.findViewById(this, R.id.hm_videos_container);
            // Clearing first keeps repeated loads from stacking views on top of earlier ones.
            carousel.removeAllViews();

            final LinearLayout carousel2 = ZUFinder.findViewById(this, R.id.hm_videos_container2);
            carousel2.removeAllViews();

            // Split point for the two-row layout; for example, 7 products give 3 and 8 give 4.
            final int middleIndex = products.size()/2;

            // Stays 0, meaning two-row mode, unless the layout has a third row and there are more
            // than 11 products.
            int endThird = 0;

            final LinearLayout carousel3 = ZUFinder.findViewById(this, R.id.hm_videos_container3);

            // The third row is optional in the layout, so a null lookup means only two rows are
            // used.
            if (carousel3 != null) {
                carousel3.removeAllViews();

                if (products.size() > 11) {
                    endThird = products.size() / 3;
                }
            }

            HorizontalScrollView scrollView = ZUFinder.findViewById(this, R.id.cl_horizontal_scroll);
            // Resets the horizontal scroll to the left edge before the rows are filled.
            scrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);

            for (final ZUProduct product: products) {
                SuperBebeProductView productView = new SuperBebeProductView(this, product);

                productView.onProductClickListener = new ZUProductView.OnProductClickListener() {
                    @Override
                    public void openShopWithProduct(ZUProduct product) {
                        openShop(product);
                    }

                    @Override
                    public void openVideoWithProduct(ZUProduct product) {
                        openVideo(product);
                    }
                };

                // Placement uses each product's order, not its position in the list. With 8
                // products middleIndex is 4, so orders 0-3 go to the first row and 4-7 to the
                // second. With 7 products middleIndex is 3, so orders 0-3 go first and 4-6 second,
                // which gives the extra item to the top row.
                if (endThird == 0) {
                    if (products.size()%2 == 0) {

                        if (product.getOrder() < middleIndex) {
                            carousel.addView(productView);
                        } else {
                            carousel2.addView(productView);
                        }
                    } else {
                        if (product.getOrder() <= middleIndex) {
                            carousel.addView(productView);
                        } else {
                            carousel2.addView(productView);
                        }
                    }
                } else {
                    // Three rows: with 12 products endThird is 4, so orders 0-3, 4-7 and 8 onward
                    // fill rows one, two and three. Any order at or beyond 2*endThird lands in the
                    // last row.
                    if (product.getOrder() < endThird) {
                        carousel.addView(productView);
                    } else {
                        if (product.getOrder() < endThird * 2) {
                            carousel2.addView(productView);
                        } else {
                            carousel3.addView(productView);
                        }
                    }
                }
            }

        }

    }

    private void openVideo(ZUProduct selectedProduct) {
        Intent intent = new Intent(CollectionMainActivity.this, VideoActivity.class);

        // Plays only the tapped product, as a one-item playlist started at index 0 and launched
        // with request code 0.
        ZUPlaylist playlist = new ZUPlaylist();
        playlist.addItem(selectedProduct);

        intent.putExtra("playlist", playlist);
        intent.putExtra("index", 0);

        startActivityForResult(intent, 0);
    }

    private void openShop(ZUProduct selectedProduct) {
        Intent intent = new Intent(CollectionMainActivity.this, ShopActivity.class);

        intent.putExtra(ShopActivity.PRODUCT_KEY, selectedProduct);

        startActivity(intent);
    }

    public void onClickVideos(View view) {
        Intent i = new Intent(view.getContext(), PlaylistActivity.class);
        // Passes the collection order on; PlaylistActivity uses it as an index into its list of
        // playlists.
        i.putExtra("collection", this.chosenCollection);
        startActivity(i);
    }

}
