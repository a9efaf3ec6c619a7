/*
 * Drives VideoActivity under Robolectric with a playlist taken from the first free products, where
 * every media source lasts 1000 ms. Idling the main looper for 1100 ms therefore runs exactly one
 * video to its end. The tests read the name in vc_name, the playing state, finishing, and the
 * names and parameters left in the FlurryAgent stub's static events and lastParameters. The
 * helpers shown and press read the player field, so each test must first set it, through play or
 * by direct assignment.
 */
package br.com.belvizo.superbebe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import br.com.belvizo.balboa.models.ZUPlaylist;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUProductManager;

import com.flurry.android.FlurryAgent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The player, its controls, Back, and the video analytics. */
public class VideoTest extends AppTestBase {

    /**
     * Set by play or by a test itself, and read by shown and press.
     */
    private VideoActivity player;

    @Before
    public void videosLastASecond() {
        // Runs before each test: every data source reports a 1000 ms duration and a preparation
        // delay of 0, so playback starts as soon as a video opens.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    // Opens the player on the first count free videos: Vermelho, Círculo, Árvore...
    private VideoActivity play(int count, int index) {
        // Assigns and returns in one step, so callers can ignore the result and use the player
        // field.
        return player = start(VideoActivity.class, playlist(count, index));
    }

    private static Intent playlist(int count, int index) {
        // subList throws IndexOutOfBoundsException when fewer than count products are playable.
        // The ArrayList copy detaches the playlist from the manager's list.
        List<ZUProduct> free = ZUProductManager.getInstance().playableProducts().subList(0, count);
        return intentFor(VideoActivity.class)
                .putExtra("playlist", new ZUPlaylist(new ArrayList<>(free))).putExtra("index", index);
    }

    private String shown() {
        return ((TextView) player.findViewById(R.id.vc_name)).getText().toString();
    }

    private void press(int id) {
        tap(player, id);
    }

    private static void toTheEnd() {
        // 1100 ms is 100 ms past the 1000 ms duration, so each call ends the current video once
        // and lets the completion handling run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    @Test
    public void theControlsPauseAndStepThroughTheList() {
        play(3, 0);
        assertTrue(player.isPlaying());
        assertEquals("Vermelho", shown());
        assertFalse(player.findViewById(R.id.vc_pause).isShown());
        // A bare ACTION_UP touch at (0, 0) brings up the controls, which were hidden before it.
        player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(player.findViewById(R.id.vc_pause).isShown());
        // On the first item with loop off, the previous button is expected to stay laid out but
        // invisible.
        assertEquals(View.INVISIBLE, player.findViewById(R.id.vc_prev).getVisibility());
        press(R.id.vc_pause);
        assertFalse(player.isPlaying());
        press(R.id.vc_pause);
        assertTrue(player.isPlaying());
        press(R.id.vc_next);
        assertEquals("Círculo", shown());
        press(R.id.vc_prev);
        // The second previous press is at index 0 with loop off, so the name is expected to stay
        // Vermelho.
        press(R.id.vc_prev);
        assertEquals("Vermelho", shown());
        press(R.id.vc_loop);
        // With loop on, previous from the first of three wraps to the last, Árvore, and next from
        // there wraps back to Vermelho.
        press(R.id.vc_prev);
        assertEquals("Árvore", shown());
        press(R.id.vc_next);
        assertEquals("Vermelho", shown());
        assertTrue(player.isPlaying());
    }

    @Test
    public void eachEndPlaysTheNextAndTheLastEndCloses() {
        play(2, 0);
        toTheEnd();
        assertEquals("Círculo", shown());
        // Compares only the last two entries of the shared events list: the first video's end,
        // then the second video's start.
        assertEquals(List.of("Video Ended", "Video Started"), FlurryAgent.events.subList(FlurryAgent.events.size() - 2, FlurryAgent.events.size()));
        assertEquals("Círculo", FlurryAgent.lastParameters.get("name"));
        assertFalse(player.isFinishing());
        toTheEnd();
        assertTrue(player.isFinishing());
    }

    @Test
    public void withLoopOnTheLastEndStartsTheListAgain() {
        // Starts at index 1, the last of two, so the first end reaches the end of the list.
        play(2, 1);
        press(R.id.vc_loop);
        toTheEnd();
        assertEquals("Vermelho", shown());
        assertFalse(player.isFinishing());
    }

    @Test
    public void openingAVideoLogsOneStart() {
        play(1, 0);
        assertEquals(List.of("Video Started"), FlurryAgent.events);
    }

    // Home and back: the same video goes on, and the player it left is released
    @Test
    public void comingBackGoesOnWithTheVideoShownOnANewPlayer() {
        // Built through a controller rather than start so the test can step the lifecycle
        // afterwards.
        ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class, playlist(2, 0)).setup();
        player = screen.get();
        settle();
        press(R.id.vc_next);
        // Reads the private mPlayer field to keep the MediaPlayer in use before the activity goes
        // to the background.
        MediaPlayer left = ReflectionHelpers.getField(player, "mPlayer");
        // The pause, stop, restart and resume sequence imitates pressing Home and coming back.
        screen.pause().stop().restart().resume();
        // END is the MediaPlayer state after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(left).getState());
        // The restart must log Círculo, the video shown when the player left, not the first of the
        // list.
        assertEquals("Círculo", FlurryAgent.lastParameters.get("name"));
    }

    @Test
    public void shuffledNextPlaysAnotherVideoThanTheOneShown() {
        play(2, 0);
        press(R.id.vc_shuffle);
        // With two videos, shuffled next can only pick the one not shown, so the names alternate.
        press(R.id.vc_next);
        assertEquals("Círculo", shown());
        press(R.id.vc_next);
        assertEquals("Vermelho", shown());
    }

    @Test
    public void aBoughtVideoWhoseFileIsGoneSaysSoAndCloses() {
        String sku = "br.com.belvizo.superbebe.es.1.1";
        ZUProductManager.getInstance().activateProductWithID(sku, true);
        ZUPlaylist playlist = new ZUPlaylist();
        playlist.addItem(ZUProductManager.getInstance().productsWithCollection("br.com.belvizo.superbebe.es.1").get(1));
        player = start(VideoActivity.class, intentFor(VideoActivity.class).putExtra("playlist", playlist));
        assertEquals(player.getString(R.string.video_not_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }

    // The play-services interstitial never loads, so none shows
    @Test
    public void backClosesThePlayerWithoutAnInterstitial() {
        play(1, 0);
        // True means the activity consumed Back. A null nextStarted means it opened no other
        // activity.
        assertTrue(player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(player.isFinishing());
        assertNull(nextStarted(player));
    }
}
