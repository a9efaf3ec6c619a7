/*
 * Tile showing one product: a pressable thumbnail, a lock for unpurchased items, a title, a
 * colored subtitle and a download progress bar. The constructor lays out the view and calls
 * setupInterface, which also routes thumbnail taps to play, download or shop. The download
 * callbacks then toggle whether the thumbnail is clickable and show or reset the progress bar,
 * while onRestore unlocks the tile.
 */
package br.com.belvizo.superbebe;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUDownloadManager;
import br.com.belvizo.balboa.support.ZUFinder;
import br.com.belvizo.balboa.support.ui.ZUProductView;
import br.com.belvizo.superbebe.Managers.SubtitleManager;

public class SuperBebeProductView extends ZUProductView {

    /**
     * Assigned in setupInterface; the download callbacks below use them.
     */
    private ImageButton thumb;
    private ImageView lock;
    private TextView title;
    private ProgressBar progressBar;

    public SuperBebeProductView(Context context, ZUProduct product) {
        super(context, product);
        setupInterface();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.superbebe_product_view;
    }

    private void setupInterface() {
        thumb = ZUFinder.findViewById(this, R.id.hm_thumb);
        lock = ZUFinder.findViewById(this, R.id.hm_lock);
        title = ZUFinder.findViewById(this, R.id.hm_title);
        progressBar = ZUFinder.findViewById(this, R.id.download_progressbar);

        // The lock is only made visible here; for purchased products it keeps whatever visibility
        // the layout gives it.
        if (!product.purchased()) {
            lock.setVisibility(VISIBLE);
        }

        // A StateListDrawable uses the first state that matches, so pressed is added before
        // enabled; while pressed, the _pressed image shows instead of _normal.
        StateListDrawable drawable = new StateListDrawable();
        int pressedID = getResources().getIdentifier(product.getAssets() + "_pressed", "drawable", getContext().getPackageName());
        int selectedID = getResources().getIdentifier(product.getAssets() + "_normal", "drawable", getContext().getPackageName());

        drawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(pressedID));
        drawable.addState(new int[]{android.R.attr.state_enabled}, getResources().getDrawable(selectedID));

        thumb.setImageDrawable(drawable);

        thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Branches are checked in order: a downloaded product opens the video whatever its
                // purchase flag, a purchased one not yet downloaded starts the download, and an
                // unpurchased one opens the shop.
                if (product.downloaded()) {
                    onProductClickListener.openVideoWithProduct(product);
                } else if (product.purchased() && !product.downloaded()) {
                    product.download();
                } else if (!product.purchased()) {
                    onProductClickListener.openShopWithProduct(product);
                }
            }
        });

        title.setText(product.getName());

        // Orders 4, 6 and any outside 1–6 leave the subtitle transparent; 4 and 6 also hide it.
        int color = Color.TRANSPARENT;
        TextView subtitle = ZUFinder.findViewById(this, R.id.subtitle);
        switch (product.getCollection().getOrder()) {
            case 1:
                color = getResources().getColor(R.color.orange);
                // Subtitles are looked up by the collection's ID and the product's own order
                // within it.
                subtitle.setText(SubtitleManager.getInstance().getSubtitle(product.getCollection().getCollectionID(), product.getOrder()));
                break;
            case 2:
                color = getResources().getColor(R.color.green);
                subtitle.setText(SubtitleManager.getInstance().getSubtitle(product.getCollection().getCollectionID(), product.getOrder()));
                break;
            case 3:
                color = getResources().getColor(R.color.blue);
                subtitle.setText(SubtitleManager.getInstance().getSubtitle(product.getCollection().getCollectionID(), product.getOrder()));
                break;
            case 4:
                subtitle.setVisibility(GONE);
                break;
            case 5:
                color = getResources().getColor(R.color.purple);
                subtitle.setText(SubtitleManager.getInstance().getSubtitle(product.getCollection().getCollectionID(), product.getOrder()));
                break;
            case 6:
                subtitle.setVisibility(GONE);
                break;
        }

        subtitle.setTextColor(color);

        // If a download for this product is already running, such as when the tile is rebuilt, the
        // view starts in its downloading state.
        if (ZUDownloadManager.getInstance().isDownloadingProduct(product)) {
            onDowloadStarted();
        }
    }

    @Override
    public void onDowloadStarted() {
        super.onDowloadStarted();

        thumb.setClickable(false);
        lock.setVisibility(INVISIBLE);
        progressBar.setVisibility(VISIBLE);
    }

    @Override
    public void onDowloadFinished() {
        // Finish and failure both make the thumbnail clickable again and reset the bar to 0 so a
        // later download starts from empty; the lock stays hidden.
        super.onDowloadFinished();

        thumb.setClickable(true);
        progressBar.setVisibility(INVISIBLE);
        progressBar.setProgress(0);
    }

    @Override
    public void onDownloadFailed() {
        super.onDownloadFailed();

        thumb.setClickable(true);
        progressBar.setVisibility(INVISIBLE);
        progressBar.setProgress(0);
    }

    @Override
    public void onProgress(long readed, long totalRead) {
        super.onProgress(readed, totalRead);
        progressBar.setProgress((int) (readed * 1.0 / totalRead * 100));
    }

    @Override
    public void onRestore() {
        // Restoring purchases re-enables taps and hides the lock without touching the progress
        // bar.
        super.onRestore();
        thumb.setClickable(true);
        lock.setVisibility(INVISIBLE);
    }
}
