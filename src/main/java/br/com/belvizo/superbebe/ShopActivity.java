/*
 * Shop screen for one product, mProduct, offered three ways: alone, with its collection, or in the
 * language bundle. onCreate builds the interface, caching the single button and both discount
 * labels in fields and attaching the base class's click listeners. didFinishLoadingProducts later
 * writes prices into those cached views. The header, thumbnail and stars take their look from the
 * product and its collection order.
 */
package br.com.belvizo.superbebe;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.belvizo.balboa.activities.ZUShopActivity;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.support.ZUFinder;

import java.util.ArrayList;

public class ShopActivity extends ZUShopActivity {

    /**
     * Cached by setupInterface so didFinishLoadingProducts can fill them; they are null until
     * onCreate has run.
     */
    private TextView collectionDiscount;
    private TextView collectionAllDiscount;
    private ImageButton collectionButton;
    private ImageButton collectionAllButton;
    private Button singleButton;

    /**
     * Returns exactly three IDs in this order: the product, its collection, its promo; a new list
     * is built on each call.
     */
    @Override
    protected ArrayList<String> productsID() {
        ArrayList<String> array = new ArrayList<>();

        array.add(mProduct.getProductID());
        array.add(mProduct.collection.getCollectionID());
        array.add(mProduct.getPromo().getPromoID());

        return array;
    }

    @Override
    protected void didFinishLoadingProducts() {

        // Both descriptions reuse the collection_desc format with three arguments in order:
        // product count, price, discount; the collection line counts mProduct's collection, the
        // other counts totalProductsWithFreeProducts(false).
        singleButton.setText(priceSingle);

        // change collection description
        collectionDiscount.setText(String.format(getResources().getString(R.string.collection_desc), mProduct.getCollection().getTotalProducts(false), priceBundle, discountForCollection()));

        // change collectionAll description
        collectionAllDiscount.setText(String.format(getResources().getString(R.string.collection_desc), ZUProductManager.getInstance().totalProductsWithFreeProducts(false), priceLanguageBundle, discountForLanguageBundle()));
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_shop;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupInterface();
    }

    private void setupInterface() {

        Typeface tf;
        // API level 21 exactly loads zufont2.ttf, every other level zufont.ttf; this one typeface
        // is shared by the header and both collection titles.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP) {
            tf = Typeface.createFromAsset(getAssets(), "zufont.ttf");
        } else {
            tf = Typeface.createFromAsset(getAssets(), "zufont2.ttf");
        }

        // Orange is the starting value, so any collection order outside 1 to 6 stays orange; for
        // example order 3 gives blue and order 9 gives orange.
        int color = getResources().getColor(R.color.orange);
        switch (mProduct.getCollection().getOrder()) {
            case 1:
                color = getResources().getColor(R.color.orange);
                break;
            case 2:
                color = getResources().getColor(R.color.green);
                break;
            case 3:
                color = getResources().getColor(R.color.blue);
                break;
            case 4:
                color = getResources().getColor(R.color.light_blue);
                break;
            case 5:
                color = getResources().getColor(R.color.purple);
                break;
            case 6:
                color = getResources().getColor(R.color.red);
                break;
        }

        TextView mTextView = ZUFinder.findViewById(this, R.id.sh_header_title);
        mTextView.setTypeface(tf);
        mTextView.setText(mProduct.getName());
        mTextView.setTextColor(color);

        ImageView mImageView = ZUFinder.findViewById(this, R.id.sh_thumb);
        // Looks up the drawable named after the product's assets plus _normal, so assets foo loads
        // foo_normal from this package.
        mImageView.setImageResource(getResources().getIdentifier(mProduct.getAssets() + "_normal", "drawable", getPackageName()));

        singleButton = ZUFinder.findViewById(this, R.id.sh_single_button);
        singleButton.setOnClickListener(singleClickListener);

        // The three star labels share the collection color with the header title.
        TextView star1TextView = ZUFinder.findViewById(this, R.id.star1);
        star1TextView.setTextColor(color);

        TextView star2TextView = ZUFinder.findViewById(this, R.id.star2);
        star2TextView.setTextColor(color);

        TextView star3TextView = ZUFinder.findViewById(this, R.id.star3);
        star3TextView.setTextColor(color);

        TextView collectionTitle = ZUFinder.findViewById(this, R.id.sh_collection_title);
        // collection_title is formatted with the collection's name as its only argument.
        collectionTitle.setText(String.format(getResources().getString(R.string.collection_title), mProduct.getCollection().getName()));
        collectionTitle.setTypeface(tf);

        collectionDiscount = ZUFinder.findViewById(this, R.id.sh_collection_discount);
        collectionButton = ZUFinder.findViewById(this, R.id.sh_collection_button);
        collectionButton.setOnClickListener(collectionClickListener);

        TextView collectionTitle2 = ZUFinder.findViewById(this, R.id.sh_collectionall_title);
        collectionTitle2.setTypeface(tf);

        collectionAllDiscount = ZUFinder.findViewById(this, R.id.sh_collectionall_discount);
        collectionAllButton = ZUFinder.findViewById(this, R.id.sh_collectionall_button);
        // The all-collection button reuses languageBundleClickListener, the same handler the promo
        // screen's button uses.
        collectionAllButton.setOnClickListener(languageBundleClickListener);

        Button restoreButton = ZUFinder.findViewById(this, R.id.sh_restore_button);
        restoreButton.setOnClickListener(restorePurchasesClickListener);
    }
}
