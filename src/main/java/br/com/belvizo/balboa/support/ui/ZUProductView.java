/*
 * An abstract product tile that inflates the layout its subclass names and keeps a static registry
 * of the tiles attached to a window. The static lookups reach those tiles by product ID or by
 * purchase state so the download and restore hooks can be called on them. The hooks do nothing by
 * default, except that a finished download opens the product's video through
 * onProductClickListener.
 */
package br.com.belvizo.balboa.support.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.util.ArrayList;

import br.com.belvizo.balboa.models.entities.ZUProduct;

/**
 * Tile of one product. While attached to a window it is listed, so downloads and restored
 * purchases can reach the tiles on screen.
 */
public abstract class ZUProductView extends FrameLayout {

    /**
     * Shared by every tile; a tile enters on attach and leaves on detach, so tiles no longer on
     * screen are not reached.
     */
    private static final ArrayList<ZUProductView> mShownViews = new ArrayList<>();

    protected ZUProduct product;
    public OnProductClickListener onProductClickListener;

    public interface OnProductClickListener {
        void openShopWithProduct(ZUProduct product);
        void openVideoWithProduct(ZUProduct product);
    }

    // --------------------------------
    // Constructors
    // --------------------------------
    public ZUProductView(Context context, ZUProduct product) {
        super(context);
        this.product = product;
        LayoutInflater.from(context).inflate(getLayoutResourceId(), this);
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own field
     * initializers and must not depend on them.
     */
    protected abstract int getLayoutResourceId();

    // --------------------------------
    // Shown tiles
    // --------------------------------
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mShownViews.add(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        mShownViews.remove(this);
        super.onDetachedFromWindow();
    }

    /**
     * Matches by equal product ID, not by object, so every attached tile showing that product is
     * returned, possibly none; the list is newly built on each call.
     */
    public static ArrayList<ZUProductView> viewsWithProduct(ZUProduct product) {
        ArrayList<ZUProductView> views = new ArrayList<>();
        for (ZUProductView view : mShownViews) {
            if (view.product.getProductID().equals(product.getProductID())) {
                views.add(view);
            }
        }
        return views;
    }

    /**
     * Calls onRestore on each attached tile whose product reports itself purchased.
     */
    public static void restoreActivatedProducts() {
        for (ZUProductView view : mShownViews) {
            if (view.product.purchased()) {
                view.onRestore();
            }
        }
    }

    // --------------------------------
    // Download and purchase hooks
    // --------------------------------
    public void onDowloadStarted() { }

    public void onDowloadFinished() {
        // Needs onProductClickListener set, since the default reaction goes straight through it.
        onProductClickListener.openVideoWithProduct(product);
    }

    public void onDownloadFailed() { }

    public void onProgress(long readed, long totalRead) { }

    public void onRestore() { }
}
