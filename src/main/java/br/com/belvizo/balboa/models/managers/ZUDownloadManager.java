/*
 * Starts one background thread per video download and streams contentURL plus the video name into
 * a ".part" file next to the final path. Progress and the final result are posted to the main
 * thread, where each ZUProductView showing the product is notified. The list of in-flight product
 * IDs blocks a second download of the same product until the result is posted. That list is
 * updated on the main thread, so download is called there.
 */
package br.com.belvizo.balboa.models.managers;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.support.ui.ZUProductView;

/**
 * Downloads product videos from the content server, one at a time per product, and reports to
 * the tiles of the product on the main thread.
 */
public class ZUDownloadManager {

    private static ZUDownloadManager ourInstance = new ZUDownloadManager();

    /**
     * IDs of the products being downloaded. Only touched on the main thread.
     */
    private final ArrayList<String> mDownloading = new ArrayList<>();

    public static ZUDownloadManager getInstance() {
        return ourInstance;
    }

    private ZUDownloadManager() {
    }

    public boolean isDownloadingProduct(ZUProduct product) {
        // IDs are compared by value, so two instances of the same product share one download.
        return mDownloading.contains(product.getProductID());
    }

    // --------------------------------------
    // Download
    // --------------------------------------
    public void download(final ZUProduct product) {
        // A repeat request while a download runs is ignored, since its views already get the
        // updates.
        if (isDownloadingProduct(product)) {
            return;
        }
        mDownloading.add(product.getProductID());
        for (ZUProductView view : ZUProductView.viewsWithProduct(product)) {
            view.onDowloadStarted();
        }

        // A handler on the main looper lets the worker thread hand view updates back to the main
        // thread.
        final Handler mHandler = new Handler(Looper.getMainLooper());
        final String url = ZUConfigManager.getInstance().getContentURL() + product.getVideoFileName();
        final File file = new File(product.getVideoPath());

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The video is written to a temporary file and gets its name only when complete.
                File temp = new File(file.getPath() + ".part");
                boolean success = false;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // This is -1 when the server sends no length, and views then get a total of -1
                    // in onProgress.
                    final long total = connection.getContentLength();
                    InputStream input = connection.getInputStream();
                    OutputStream output = new FileOutputStream(temp);
                    byte[] buffer = new byte[8192];
                    long read = 0;
                    int count;
                    while ((count = input.read(buffer)) != -1) {
                        output.write(buffer, 0, count);
                        read += count;
                        // A final copy of the running count for the posted runnable, because read
                        // keeps changing.
                        final long readed = read;
                        // One post per buffer: a 10485760-byte video read 8192 bytes at a time
                        // gives 1280 progress updates.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                for (ZUProductView view : ZUProductView.viewsWithProduct(product)) {
                                    view.onProgress(readed, total);
                                }
                            }
                        });
                    }
                    output.close();
                    input.close();
                    connection.disconnect();
                    // Completion needs the byte count to match the declared length (or no declared
                    // length) and the rename to succeed. For example, 5000000 of 5242880 bytes
                    // fails, and the partial file is deleted.
                    success = (total < 0 || read == total) && temp.renameTo(file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!success) {
                    temp.delete();
                }

                final boolean finished = success;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Freeing the ID here, on the main thread, lets a later download of the
                        // product start again.
                        mDownloading.remove(product.getProductID());
                        for (ZUProductView view : ZUProductView.viewsWithProduct(product)) {
                            if (finished) {
                                view.onDowloadFinished();
                            } else {
                                view.onDownloadFailed();
                            }
                        }
                    }
                });
            }
        }).start();
    }
}
