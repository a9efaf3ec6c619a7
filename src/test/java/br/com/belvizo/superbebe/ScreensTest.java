/*
 * Covers the delete, tutorial, credits, characters and playlist screens. downloaded activates a
 * product and creates an empty file at its video path, which these tests expect the delete and
 * playlist screens to list. rows asks the adapter for every row instead of reading laid-out
 * children, so rows beyond the screen are included. player checks that the next started intent is
 * VideoActivity at a given index, and names lists that intent's playlist names.
 */
package br.com.belvizo.superbebe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.belvizo.balboa.models.ZUPlaylist;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUProductManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Delete, tutorial, credits, characters and playlists. */
public class ScreensTest extends AppTestBase {

    private static final String PREFIX = "br.com.belvizo.superbebe.es.";

    // A bought video whose file is on the device
    private static ZUProduct downloaded(int collection, int order) throws Exception {
        // Activated with true; for example (2, 2) gives SKU br.com.belvizo.superbebe.es.2.2.
        ZUProductManager.getInstance().activateProductWithID(PREFIX + collection + "." + order, true);
        // order is also the list index, so order 2 is the third product of the collection.
        ZUProduct product = ZUProductManager.getInstance().productsWithCollection(PREFIX + collection).get(order);
        // Creates a zero-byte file; only its existence matters.
        new FileOutputStream(product.getVideoPath()).close();
        return product;
    }

    // The texts of the view textId in each row the list's adapter makes
    private static List<String> rows(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // getView with a null convertView builds a fresh row each time; the view under textId
            // must be a TextView, or the cast throws.
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static Intent player(android.app.Activity screen, int index) {
        Intent play = nextStarted(screen);
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        // The default of -1 makes a missing index extra fail.
        assertEquals(index, play.getIntExtra("index", -1));
        return play;
    }

    private static List<String> names(Intent play) {
        List<String> names = new ArrayList<>();
        for (ZUProduct product : ((ZUPlaylist) play.getParcelableExtra("playlist")).getItens()) {
            names.add(product.getName());
        }
        return names;
    }

    @Test
    public void deleteListsDownloadedVideosAndTrashDeletesThatFileAndRow() throws Exception {
        ZUProduct kept = downloaded(1, 1);
        ZUProduct deleted = downloaded(2, 2);
        DeleteActivity screen = start(DeleteActivity.class, intentFor(DeleteActivity.class));
        ListView list = screen.findViewById(R.id.del_listview);
        // The two downloaded videos appear in collection order: the one from collection 1, then
        // the one from collection 2.
        assertEquals(List.of("Azul", "Triângulo"), rows(list, R.id.del_title));
        // The second laid-out row is the collection 2 video, and its trash button deletes it.
        list.getChildAt(1).findViewById(R.id.del_trash_bt).performClick();
        settle();
        assertFalse(new File(deleted.getVideoPath()).exists());
        assertTrue(new File(kept.getVideoPath()).exists());
        // The adapter is asked again, so the removed row is gone.
        assertEquals(List.of("Azul"), rows(list, R.id.del_title));
    }

    @Test
    public void tutorialShowsFivePicturesAndItsText() {
        TutorialActivity screen = start(TutorialActivity.class, intentFor(TutorialActivity.class));
        ListView list = screen.findViewById(R.id.tu_listview);
        assertEquals(5, list.getCount());
        for (int i = 0; i < 5; i++) {
            // Each row is the ImageView itself and shows drawable if_ca_foto0 followed by the
            // row's index.
            ImageView picture = (ImageView) list.getAdapter().getView(i, null, list);
            assertEquals(screen.getResources().getIdentifier("if_ca_foto0" + i, "drawable", screen.getPackageName()),
                    shadowOf(picture.getDrawable()).getCreatedFromResId());
        }
        // The text view below the list shows the tutorial_text string.
        assertEquals(screen.getString(R.string.tutorial_text), ((TextView) screen.findViewById(R.id.tu_txt)).getText().toString());
    }

    @Test
    public void creditsListTheCollectionsButOrdersSixAndSevenAndShowTheChosenText() {
        CreditsSelectActivity screen = start(CreditsSelectActivity.class, intentFor(CreditsSelectActivity.class));
        ListView list = screen.findViewById(R.id.cr_listview);
        assertEquals(List.of("Cores", "Formas", "Natureza", "Música", "Animais"), rows(list, R.id.cr_text));
        // Position 2, the third row Natureza, opens credit 3, one more than the position.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent open = nextStarted(screen);
        assertEquals(3, open.getIntExtra("credit", 0));
        // The started intent is given to CreditsActivity, which shows credits_3.
        CreditsActivity credits = start(CreditsActivity.class, open);
        assertEquals(screen.getString(R.string.credits_3), ((TextView) credits.findViewById(R.id.credits_txt)).getText().toString());
    }

    @Test
    public void eachCharacterAndItsPicturePlayItsVideoAlone() {
        InfoActivity screen = start(InfoActivity.class, intentFor(InfoActivity.class));
        // Six button ids come first, then six picture ids; i % 6 maps both to the same character,
        // so i = 7 (nina_c) gives names[1], Nina.
        int[] ids = {R.id.tete_b, R.id.nina_b, R.id.tuca_b, R.id.vira_b, R.id.jaca_b, R.id.caco_b,
                R.id.tete_c, R.id.nina_c, R.id.tuca_c, R.id.vira_c, R.id.jaca_c, R.id.caco_c};
        String[] names = {"Tetê", "Nina", "Tuca", "Vira", "Jaca", "Caco"};
        for (int i = 0; i < ids.length; i++) {
            tap(screen, ids[i]);
            // Each tap plays a one-video playlist from index 0.
            assertEquals(List.of(names[i % 6]), names(player(screen, 0)));
        }
    }

    @Test
    public void playlistsListThePlayableVideosAndARowPlaysTheListFromIt() throws Exception {
        // Only collection 2's second product is bought and downloaded.
        downloaded(2, 1);
        PlaylistActivity all = start(PlaylistActivity.class, intentFor(PlaylistActivity.class));
        ListView list = all.findViewById(R.id.listview);
        List<String> expected = List.of("Vermelho", "Círculo", "Quadrado", "Árvore", "Piano", "Gato", "Papai Noel");
        assertEquals(expected, rows(list, R.id.pl_name));
        // A null view is accepted; position 2 plays the whole list starting at Quadrado, index 2.
        list.performItemClick(null, 2, 2);
        assertEquals(expected, names(player(all, 2)));

        // With the collection extra the list holds only collection 2's two videos, and position 1
        // starts at Quadrado.
        PlaylistActivity shapes = start(PlaylistActivity.class, intentFor(PlaylistActivity.class).putExtra("collection", 2));
        list = shapes.findViewById(R.id.listview);
        assertEquals(List.of("Círculo", "Quadrado"), rows(list, R.id.pl_name));
        list.performItemClick(null, 1, 1);
        assertEquals(List.of("Círculo", "Quadrado"), names(player(shapes, 1)));
    }
}
