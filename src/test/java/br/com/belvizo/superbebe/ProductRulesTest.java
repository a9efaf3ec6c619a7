/*
 * Checks how activating SKUs unlocks products and which unlocks survive a new product manager. It
 * also checks that a failing store response makes restore report failure without unlocking
 * anything. owned reads purchased() on a product looked up by collection and list index.
 */
package br.com.belvizo.superbebe;

import static br.com.belvizo.superbebe.StartTest.SKU;
import static br.com.belvizo.superbebe.StartTest.owned;
import static org.junit.Assert.*;

import android.os.Bundle;

import br.com.belvizo.balboa.models.managers.ZUProductManager;

import com.android.vending.billing.PlayStoreService;

import java.lang.reflect.Field;

import org.junit.Test;

public class ProductRulesTest extends AppTestBase {

    @Test
    public void aSkuUnlocksItsProductCollectionOrAllAndStaysUnlockedWhenSaved() throws Exception {
        ZUProductManager manager = ZUProductManager.getInstance();
        // Index 0 starts unlocked and index 1 locked.
        assertTrue(owned("es.1", 0) && !owned("es.1", 1));
        // A SKU ending in a product number unlocks only that product.
        manager.activateProductWithID(SKU + "es.1.1", true);
        assertTrue(owned("es.1", 1) && !owned("es.1", 2));
        // A collection SKU unlocks that collection's products but not the next collection's.
        manager.activateProductWithID(SKU + "es.2", true);
        assertTrue(owned("es.2", 1) && owned("es.2", 2) && !owned("es.3", 1));
        // es.3.full unlocks collection 3 and is activated with false.
        manager.activateProductWithID(SKU + "es.3.full", false);
        assertTrue(owned("es.3", 1) && owned("es.3", 2) && !owned("es.4", 1));

        Field instance = ZUProductManager.class.getDeclaredField("ourInstance");
        instance.setAccessible(true);
        // With the singleton dropped, getInstance builds a new manager; unlocks made with true
        // remain, and the es.3 one made with false does not.
        instance.set(null, null);
        assertTrue(owned("es.1", 1) && owned("es.2", 2));
        assertFalse(owned("es.3", 1));

        // Another language's bundle unlocks everything but the promo still offers this one's
        ZUProductManager.getInstance().activateProductWithID(SKU + "promo.pt", false);
        // promo.pt unlocks products across collections, as es.6.2 and es.4.1 show, yet the promo
        // is still offered until SKU promo itself is activated.
        assertTrue(owned("es.6", 2) && owned("es.4", 1));
        assertTrue(ZUProductManager.getInstance().shouldShowPromo());
        ZUProductManager.getInstance().activateProductWithID(SKU + "promo", false);
        assertFalse(ZUProductManager.getInstance().shouldShowPromo());
    }

    @Test
    public void aStoreErrorFailsTheRestoreAndUnlocksNothing() {
        PlayStoreService failing = new PlayStoreService(app) {
            @Override
            public Bundle getPurchases(int version, String name, String type, String token) {
                Bundle purchases = super.getPurchases(version, name, type, token);
                // Overrides the response code in the bundle the store built and keeps its purchase
                // list.
                purchases.putInt("RESPONSE_CODE", 6);
                return purchases;
            }
        };
        failing.addPurchase(SKU + "es.1");
        // A one-element array lets the anonymous listener set it; the assertions right after the
        // call expect the callback to have run before restorePurchases returns.
        final boolean[] failed = {false};
        ZUProductManager.getInstance().restorePurchases(failing, new ZUProductManager.OnRestorePurchasesListener() {
            public void onSuccess() { }

            public void onFail() {
                failed[0] = true;
            }
        });
        assertTrue(failed[0]);
        // The purchase held by the failing store is not applied.
        assertFalse(owned("es.1", 1));
    }
}
