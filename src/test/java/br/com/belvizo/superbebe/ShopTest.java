/*
 * Covers a collection screen's tiles and the shop and promo screens, which buy through the bound
 * PlayStoreService. Before each test, AsyncTask work is set to run inline on the calling thread,
 * so price lookups finish during start. buy taps a button and pulls the store's buy intent out of
 * the recorded IntentSender request. deliver hands the screen a purchase result for request 1001
 * with a chosen SKU and payload. A purchase counts only when its payload matches the one in the
 * buy intent, and a sale leaves a Revenue event with amount and currency on FlurryAgent.
 */
package br.com.belvizo.superbebe;

import static br.com.belvizo.superbebe.StartTest.SKU;
import static br.com.belvizo.superbebe.StartTest.open;
import static br.com.belvizo.superbebe.StartTest.owned;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.belvizo.balboa.models.ZUPlaylist;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUProductManager;

import com.flurry.android.FlurryAgent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class ShopTest extends AppTestBase {

    @Before
    public void loadPricesOnTheMainThread() {
        // The replacement executor runs each task's background part at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static ZUProduct product(String collection, int index) {
        // For example, es.5 and 1 give the second product of br.com.belvizo.superbebe.es.5.
        return ZUProductManager.getInstance().productsWithCollection(SKU + collection).get(index);
    }

    private static ShopActivity shop(ZUProduct product) {
        // The product goes in as a Parcelable extra under PRODUCT_KEY.
        return start(ShopActivity.class, intentFor(ShopActivity.class).putExtra(ShopActivity.PRODUCT_KEY, product));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // Taps the buy button: the store's buy intent, as the screen sent it for request 1001
    private static Intent buy(Activity activity, int id) {
        tap(activity, id);
        // The screen launches the purchase through startIntentSenderForResult, which the shadow
        // records; the last request is taken.
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(1001, request.requestCode);
        // The sender wraps a PendingIntent whose saved intent carries productId and
        // developerPayload.
        return shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
    }

    private static void deliver(Activity activity, String sku, String payload) {
        // Built by concatenation with no escaping, so sku and payload must not contain quotes; for
        // example, payload p gives {"productId":"…es.5.1","developerPayload":"p"}.
        String data = "{\"productId\":\"" + sku + "\",\"developerPayload\":\"" + payload + "\"}";
        // Sent as a successful result that carries only INAPP_PURCHASE_DATA.
        shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", data));
    }

    @Test
    public void collectionScreenShowsItsTilesAndOpensThem() {
        CollectionMainActivity screen = open(CollectionMainActivity.class,
                intentFor(CollectionMainActivity.class).putExtra("collection", 5)).get();
        assertEquals("Animais", text(screen, R.id.cl_header_title));
        LinearLayout row = screen.findViewById(R.id.hm_videos_container);
        View free = row.getChildAt(0), paid = row.getChildAt(1);
        // Collection 5 fills two tiles in the first row and one in the second.
        assertEquals(2, row.getChildCount());
        assertEquals(1, ((LinearLayout) screen.findViewById(R.id.hm_videos_container2)).getChildCount());
        // The check is only that the lock is not VISIBLE, so either INVISIBLE or GONE passes for
        // the free tile.
        assertNotEquals(View.VISIBLE, free.findViewById(R.id.hm_lock).getVisibility());
        assertEquals(View.VISIBLE, paid.findViewById(R.id.hm_lock).getVisibility());
        assertEquals("Cat", ((TextView) free.findViewById(R.id.subtitle)).getText().toString());
        assertEquals("Dog", ((TextView) paid.findViewById(R.id.subtitle)).getText().toString());

        // The free tile plays directly, as a one-item playlist of es.5.0.
        free.findViewById(R.id.hm_thumb).performClick();
        Intent video = nextStarted(screen);
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        ZUPlaylist playlist = video.getParcelableExtra("playlist");
        assertEquals(1, playlist.getItens().size());
        assertEquals(SKU + "es.5.0", playlist.getItens().get(0).getProductID());

        // The locked tile opens the shop for es.5.1 instead.
        paid.findViewById(R.id.hm_thumb).performClick();
        Intent shop = nextStarted(screen);
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(SKU + "es.5.1", ((ZUProduct) shop.getParcelableExtra(ShopActivity.PRODUCT_KEY)).getProductID());

        tap(screen, R.id.cl_videos_button);
        Intent videos = nextStarted(screen);
        assertEquals(PlaylistActivity.class.getName(), videos.getComponent().getClassName());
        // The videos button passes this collection, 5, to the playlist screen.
        assertEquals(5, videos.getIntExtra("collection", 0));
    }

    @Test
    public void shopShowsTheStorePricesAndSellsTheProduct() {
        ShopActivity shop = shop(product("es.5", 1));
        assertEquals("R$ 1,99", text(shop, R.id.sh_single_button));
        // The expected percentages match dropping the fraction of the saving against singles at R$
        // 1,99. For two videos, 2 × 1,99 = 3,98 and 2,99 is 75.1% of it, so 24%. For twelve, 12 ×
        // 1,99 = 23,88 and 9,99 is 41.8% of it, so 58%.
        assertEquals("2 vídeos por R$ 2,99 (24% de desconto)", text(shop, R.id.sh_collection_discount));
        assertEquals("12 vídeos por R$ 9,99 (58% de desconto)", text(shop, R.id.sh_collectionall_discount));

        Intent buy = buy(shop, R.id.sh_single_button);
        assertEquals(SKU + "es.5.1", buy.getStringExtra("productId"));
        // A payload other than the one sent is refused: nothing unlocks and the screen stays.
        deliver(shop, SKU + "es.5.1", "another payload");
        assertFalse(owned("es.5", 1) || shop.isFinishing());

        // The payload taken from the buy intent is accepted.
        deliver(shop, SKU + "es.5.1", buy.getStringExtra("developerPayload"));
        assertTrue(owned("es.5", 1) && shop.isFinishing());
        // Buying one product leaves its neighbour locked.
        assertFalse(owned("es.5", 2));
        // The last Flurry event and its parameters record the sale as 1.99 in BRL.
        assertEquals("Revenue", FlurryAgent.events.get(FlurryAgent.events.size() - 1));
        assertEquals("1.99", FlurryAgent.lastParameters.get("amount"));
        assertEquals("BRL", FlurryAgent.lastParameters.get("currency"));
    }

    @Test
    public void anOwnedProductUnlocksAtOnce() {
        ShopActivity shop = shop(product("es.2", 2));
        // Added after the shop opened, so the tap itself has to find the existing purchase.
        store.addPurchase(SKU + "es.2.2");
        tap(shop, R.id.sh_single_button);
        // No buy request is sent; the product unlocks and the shop closes.
        assertNull(shadowOf(shop).getLastIntentSenderRequest());
        assertTrue(owned("es.2", 2) && shop.isFinishing());
    }

    @Test
    public void shopRestoresPurchases() {
        ShopActivity shop = shop(product("es.1", 1));
        // A collection purchase restores both of es.1's paid products.
        store.addPurchase(SKU + "es.1");
        tap(shop, R.id.sh_restore_button);
        assertTrue(owned("es.1", 1) && owned("es.1", 2) && shop.isFinishing());
        // The restore tap is logged as a Flurry event.
        assertTrue(FlurryAgent.events.contains("Clicked Restore Purchases"));
    }

    @Test
    public void promoShowsTheBundlePriceAndSellsIt() {
        PromoActivity promo = start(PromoActivity.class, intentFor(PromoActivity.class));
        // The button shows the promo bundle's price.
        assertEquals("R$ 9,99", text(promo, R.id.pr_button));
        Intent buy = buy(promo, R.id.pr_button);
        assertEquals(SKU + "promo", buy.getStringExtra("productId"));
        deliver(promo, SKU + "promo", buy.getStringExtra("developerPayload"));
        // The promo SKU unlocks products across collections, here es.6.2 and es.1.1, and ends the
        // promo offer.
        assertTrue(owned("es.6", 2) && owned("es.1", 1) && promo.isFinishing());
        assertFalse(ZUProductManager.getInstance().shouldShowPromo());
        assertEquals("9.99", FlurryAgent.lastParameters.get("amount"));
    }
}
