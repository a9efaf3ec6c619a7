/*
 * Exercises the options screen. Restore pulls purchases from the bound store, and an error dialog
 * appears when the billing bind fails. Three links and the share sheet open only after the
 * parental gate is answered, and three buttons open other screens. The SKU prefix, gate and owned
 * come from StartTest.
 */
package br.com.belvizo.superbebe;

import static br.com.belvizo.superbebe.StartTest.SKU;
import static br.com.belvizo.superbebe.StartTest.gate;
import static br.com.belvizo.superbebe.StartTest.owned;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class OptionsTest extends AppTestBase {

    private static OptionsActivity options() {
        return start(OptionsActivity.class, intentFor(OptionsActivity.class));
    }

    @Test
    public void restoreFinishesTheScreen() {
        // The store holds es.4.2, so restore has something to unlock.
        store.addPurchase(SKU + "es.4.2");
        OptionsActivity options = options();
        tap(options, R.id.op_restore_button);
        // Both must hold: the product is unlocked and the screen finishes.
        assertTrue(owned("es.4", 2) && options.isFinishing());
    }

    @Test
    public void restoreWithoutTheBillingServiceShowsAnError() {
        // Binding for this action now fails, so restore cannot reach the store.
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        OptionsActivity options = options();
        tap(options, R.id.op_restore_button);
        // The latest dialog is titled Erro, and the screen stays open.
        assertEquals("Erro", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertFalse(options.isFinishing());
    }

    @Test
    public void linksAndShareOpenBehindTheGate() {
        OptionsActivity options = options();
        int[] buttons = {R.id.op_help_button, R.id.op_belvizo_button, R.id.op_partner_button};
        String[] urls = {"http://www.appstudio.example/suporte/", "http://www.appstudio.example/",
                "http://www.appstudio.example/parceiros/"};
        for (int i = 0; i < buttons.length; i++) {
            tap(options, buttons[i]);
            // A tap alone starts nothing; gate with offset 0 types the right product and the link
            // opens.
            assertNull(nextStarted(options));
            gate(options, 0);
            Intent view = nextStarted(options);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            // Each button's URL sits at the same index in urls.
            assertEquals(urls[i], view.getDataString());
        }
        tap(options, R.id.op_share_button);
        assertNull(nextStarted(options));
        gate(options, 0);
        Intent chooser = nextStarted(options);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // text is passed as the failure message, so a mismatch shows what was shared.
        assertTrue(text, text.contains("Super Bebê") && text.contains("http://www.appstudio.example/superbebe/"));
    }

    @Test
    public void deleteTutorialAndCreditsOpen() {
        OptionsActivity options = options();
        int[] buttons = {R.id.op_delete_button, R.id.op_tutorial_button, R.id.op_credits_button};
        Class<?>[] screens = {DeleteActivity.class, TutorialActivity.class, CreditsSelectActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            tap(options, buttons[i]);
            // nextStarted removes each intent, so every round sees only the screen its own tap
            // opened.
            assertEquals(screens[i].getName(), nextStarted(options).getComponent().getClassName());
        }
    }
}
