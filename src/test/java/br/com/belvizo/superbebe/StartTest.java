/*
 * Checks the home screen. It covers the SDK keys read at start, the pager and its buttons, and the
 * parental gate in front of external links. It also covers restoring purchases at the first
 * billing connection and on the store's update broadcast, and the promo shown when the app comes
 * back. It holds helpers the other test classes import: the SKU prefix, open, gate and owned. A
 * restore can recreate the activity, so open returns the controller, and tests compare
 * controller.get() before and after.
 */
package br.com.belvizo.superbebe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import br.com.belvizo.balboa.models.managers.ZUProductManager;

import com.adjust.sdk.Adjust;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

import io.fabric.sdk.android.Fabric;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTestBase {

    /**
     * Collection and product suffixes such as es.5.1 are appended to this prefix.
     */
    static final String SKU = "br.com.belvizo.superbebe.";

    // Set up, settled: a main screen's first billing connection restores and recreates it
    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // Callers must call get() after this, because settling may have replaced the activity.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller;
    }

    static MainActivity home() {
        return open(MainActivity.class, intentFor(MainActivity.class)).get();
    }

    // Answers the parental gate on screen: its product plus offset, or nothing
    static void gate(Activity activity, Integer offset) {
        // The question must hold two integers joined by a multiplication sign, and find takes the
        // first match. For "3 × 4", offset 0 types 12, offset 1 types 13, and null types nothing.
        Matcher m = Pattern.compile("(\\d+) × (\\d+)").matcher(((TextView) activity.findViewById(R.id.pc_question)).getText());
        assertTrue(m.find());
        int answer = Integer.parseInt(m.group(1)) * Integer.parseInt(m.group(2));
        ((EditText) activity.findViewById(R.id.pc_answer)).setText(offset == null ? "" : String.valueOf(answer + offset));
        // In these tests the gate closes after any answer, and only a right one goes on to its
        // action.
        tap(activity, R.id.pc_ok);
    }

    static boolean owned(String collection, int index) {
        // index is the position in the collection's product list, and an index past the end
        // throws.
        return ZUProductManager.getInstance().productsWithCollection(SKU + collection).get(index).purchased();
    }

    @Test
    public void startSetsUpTheSdksFromTheSettingsAndOpensHome() {
        MainActivity main = home();
        // Each SDK's setting is read back from the static field its start call filled.
        assertEquals("SUPERBEBE-FLURRY-KEY", FlurryAgent.apiKey);
        assertEquals("superbebe-adjust-token", Adjust.config.appToken);
        assertTrue(Fabric.kits.get(0) instanceof Crashlytics);
        // Home opens on page 0.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void homePagesAndButtons() {
        MainActivity main = home();
        ViewPager pager = main.findViewById(R.id.pager);
        tap(main, R.id.hm_forward_button);
        assertEquals(1, pager.getCurrentItem());
        tap(main, R.id.hm_back_button);
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(1);
        // Back on page 1 returns to page 0 without finishing; a second back on page 0 finishes the
        // activity.
        back(main);
        assertEquals(0, pager.getCurrentItem());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());

        int[] buttons = {R.id.hm_colors_button, R.id.hm_shapes_button, R.id.hm_nature_button,
                R.id.hm_music_button, R.id.hm_animals_button, R.id.hm_xmas_button};
        // Collection numbers start at 1, one per button, in the order of buttons.
        for (int order = 1; order <= 6; order++) {
            tap(main, buttons[order - 1]);
            Intent started = nextStarted(main);
            assertEquals(CollectionMainActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(order, started.getIntExtra("collection", 0));
        }
        tap(main, R.id.hm_options_button);
        assertEquals(OptionsActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        tap(main, R.id.hm_videos_button);
        Intent videos = nextStarted(main);
        assertEquals(PlaylistActivity.class.getName(), videos.getComponent().getClassName());
        // Without a collection extra, the playlist screen opens for all videos.
        assertFalse(videos.hasExtra("collection"));
        tap(main, R.id.hm_info_button);
        assertEquals(InfoActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    private static void back(Activity activity) {
        // Both key-down and key-up are sent, since an activity acts on back when the tracked key
        // is released.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    @Test
    public void moreAppsOpensBehindTheGate() {
        MainActivity main = home();
        tap(main, R.id.hm_more_apps_button);
        assertNull(nextStarted(main));
        gate(main, 0);
        Intent view = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.appstudio.example/apps/", view.getDataString());
        // The gate's views are gone once it has been answered.
        assertNull(main.findViewById(R.id.pc_question));
        // The More Apps click is logged only once the gate is passed.
        assertTrue(FlurryAgent.events.contains("Clicked More Apps"));
    }

    @Test
    public void aWrongOrEmptyAnswerClosesTheGate() {
        MainActivity main = home();
        // An offset of 1 types a wrong product and null leaves the field empty; each round opens
        // the gate again.
        for (Integer offset : new Integer[]{1, null}) {
            tap(main, R.id.hm_more_apps_button);
            gate(main, offset);
            assertNull(main.findViewById(R.id.pc_question));
            assertNull(nextStarted(main));
        }
        assertFalse(FlurryAgent.events.contains("Clicked More Apps"));
    }

    @Test
    public void purchasesAreRestoredAtTheFirstConnectionAndRecreateTheScreen() {
        store.addPurchase(SKU + "es.5");
        // Built without setup, so the first instance can be kept for comparison.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intentFor(MainActivity.class));
        MainActivity first = controller.get();
        controller.setup();
        settle();
        // Collection SKU es.5 unlocks its products 1 and 2 but nothing in es.4.
        assertTrue(owned("es.5", 1) && owned("es.5", 2));
        assertFalse(owned("es.4", 1));
        // The restore recreated the activity, so the controller now holds a different one.
        assertNotSame(first, controller.get());
    }

    @Test
    public void theStoresUpdateBroadcastRestoresToo() {
        ActivityController<MainActivity> controller = open(MainActivity.class, intentFor(MainActivity.class));
        MainActivity main = controller.get();
        // Added after the screen opened, so only the broadcast can pick it up.
        store.addPurchase(SKU + "es.3.1");
        app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        settle();
        assertTrue(owned("es.3", 1));
        // A Sucesso dialog appears and the activity is recreated.
        assertEquals("Sucesso", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertNotSame(main, controller.get());
    }

    @Test
    public void thePromoOpensWhenTheAppComesBackUntilItIsOwned() {
        ActivityController<MainActivity> controller = open(MainActivity.class, intentFor(MainActivity.class));
        // TRIM_MEMORY_UI_HIDDEN tells the app its UI went to the background; pause and resume then
        // bring it back, and the promo opens.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        controller.pause().resume();
        assertEquals(PromoActivity.class.getName(), nextStarted(controller.get()).getComponent().getClassName());

        // Once the promo is owned, the same return opens nothing.
        ZUProductManager.getInstance().activateProductWithID(SKU + "promo", false);
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        controller.pause().resume();
        assertNull(nextStarted(controller.get()));
    }
}
