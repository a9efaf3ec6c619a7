/*
 * Drives one bought video tile through a download from an HttpServer on loopback port 8000 that
 * serves files from the content directory. Setup clears the static list of shown tiles, activates
 * the second product of collection es.1, opens collection 1 and keeps that tile's thumbnail and
 * progress bar. serve picks the HTTP status. For 200 the handler sends half the body and blocks on
 * mHalf, so progress holds at the midpoint until the test counts the latch down. waitFor polls
 * from the test thread and drains the main looper, so updates posted by the download reach the
 * views. After each test the latch is released before the server stops, so a waiting handler can
 * finish.
 */
package br.com.belvizo.superbebe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import br.com.belvizo.balboa.models.ZUPlaylist;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUDownloadManager;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.support.ui.ZUProductView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** A bought video's tile downloads it from the content server, then plays it. */
public class DownloadTest extends AppTestBase {

    /**
     * Product 1 of collection es.1, the product that setup activates.
     */
    private static final String SKU = "br.com.belvizo.superbebe.es.1.1";
    private HttpServer server;
    /**
     * One countDown frees every waiting handler, and later calls have no effect, so both the test
     * and stopServer can call it.
     */
    private final CountDownLatch mHalf = new CountDownLatch(1);
    private ZUProduct product;
    private CollectionMainActivity screen;
    private View thumb;
    private ProgressBar bar;

    @Before
    public void openCollection() throws Exception {
        // Tiles of earlier tests' screens are still listed as shown
        Field shown = ZUProductView.class.getDeclaredField("mShownViews");
        // The field is private and static, so it is opened by reflection.
        shown.setAccessible(true);
        ((List<?>) shown.get(null)).clear();
        // Activated before the screen opens, so its tile is built as bought.
        ZUProductManager.getInstance().activateProductWithID(SKU, true);
        // The second product of the collection, taken from the manager so its file and state can
        // be checked; child 1 of the first row is used as its tile.
        product = ZUProductManager.getInstance().productsWithCollection("br.com.belvizo.superbebe.es.1").get(1);
        screen = start(CollectionMainActivity.class, intentFor(CollectionMainActivity.class).putExtra("collection", 1));
        View tile = ((ViewGroup) screen.findViewById(R.id.hm_videos_container)).getChildAt(1);
        thumb = tile.findViewById(R.id.hm_thumb);
        bar = tile.findViewById(R.id.download_progressbar);
    }

    @After
    public void stopServer() {
        // Released first so a handler blocked in await can finish its body; stop(0) does not wait
        // for open exchanges.
        mHalf.countDown();
        server.stop(0);
    }

    // Serves every file with this status; a 200 sends half the bytes, then the rest once released
    private void serve(final int status) throws Exception {
        // The loopback port is fixed, and create throws if it is taken; a backlog of 0 uses the
        // system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8000), 0);
        server.createContext("/", exchange -> {
            // The request path is appended to the relative directory content, so a request for
            // /a/b.mp4 reads content/a/b.mp4; a missing file throws inside the handler.
            byte[] data = Files.readAllBytes(Paths.get("content" + exchange.getRequestURI().getPath()));
            // For 200 the full length is declared, so the client can measure progress; -1 means no
            // body, so a 404 sends headers only.
            exchange.sendResponseHeaders(status, status == 200 ? data.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (status == 200) {
                    // For the 16-byte video checked later, this writes 8 bytes, which is the 50
                    // the progress bar is expected to show.
                    out.write(data, 0, data.length / 2);
                    out.flush();
                    // Blocks this server thread, not the test thread, until the test or stopServer
                    // counts down.
                    mHalf.await();
                    out.write(data, data.length / 2, data.length - data.length / 2);
                }
            } catch (InterruptedException e) {
                // Wrapped because the handler lambda may throw only IOException.
                throw new RuntimeException(e);
            }
        });
        server.start();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of a drain plus 10 ms, about ten seconds, ending as soon as done is
        // true.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            settle();
            Thread.sleep(10);
        }
        // Checked again after the loop, so a timeout fails the test instead of passing silently.
        assertTrue(done.getAsBoolean());
    }

    private boolean downloading() {
        return ZUDownloadManager.getInstance().isDownloadingProduct(product);
    }

    @Test
    public void tappingABoughtVideoDownloadsItShowingProgressThenPlaysIt() throws Exception {
        serve(200);
        thumb.performClick();
        // Waits for any progress first, then expects exactly 50, because the server pauses after
        // the first half.
        waitFor(() -> bar.getProgress() > 0);
        assertEquals(50, bar.getProgress());
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The tile stays unclickable while its download runs.
        assertFalse(thumb.isClickable());
        // Lets the handler write the remaining 8 bytes.
        mHalf.countDown();
        waitFor(() -> !downloading());
        // 16 bytes, the full size of the served file.
        assertEquals(16, new File(product.getVideoPath()).length());
        assertTrue(product.downloaded());
        assertEquals(View.INVISIBLE, bar.getVisibility());
        // On completion the tile starts VideoActivity with a playlist whose first item is this
        // same product instance.
        Intent play = nextStarted(screen);
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertSame(product, ((ZUPlaylist) play.getParcelableExtra("playlist")).getItens().get(0));
    }

    @Test
    public void aFailedDownloadKeepsNoFileAndTheTileCanStartItAgain() throws Exception {
        // Every request gets a 404 with no body.
        serve(404);
        thumb.performClick();
        waitFor(() -> !downloading());
        assertFalse(product.downloaded());
        // No partial file with the .part suffix may be left beside the video path.
        assertFalse(new File(product.getVideoPath() + ".part").exists());
        assertTrue(thumb.isClickable());
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertNull(nextStarted(screen));
        // A second tap starts a fresh attempt at once, before any drain.
        thumb.performClick();
        assertTrue(downloading());
        assertFalse(thumb.isClickable());
        // Waits for the second attempt to end, so the server is not stopped in the middle of a
        // request.
        waitFor(() -> !downloading());
    }
}
