/*
 * Plays a playlist of product videos full screen in landscape on a SurfaceView, with a
 * VideoControllerView offering next, previous, shuffle and loop. The playlist and starting index
 * come from intent extras. onResume creates or reuses the MediaPlayer through setupVideoPlayer.
 * playVideo loads each item synchronously, sizes the surface and installs a completion listener
 * that advances through the list. The activity serves as the controller's MediaPlayerControl, and
 * index is the shared cursor that next, prev and completion move.
 */
package br.com.belvizo.balboa.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.models.ZUPlaylist;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.support.ZUAnalytics;
import br.com.belvizo.balboa.support.ZUUIHelper;
import br.com.belvizo.balboa.support.ui.VideoControllerView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Random;

public class ZUVideoActivity extends ZUActivity implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, VideoControllerView.MediaPlayerControl {

    /**
     * Playback position in milliseconds, saved by onPause only while a video is playing. onResume
     * seeks back to it when it is nonzero.
     */
    private int currentPosition;
    /**
     * Set to true by LockScreenReceiver on screen off. Only that broadcast changes it, and it
     * decides which path onResume takes.
     */
    private boolean isDeviceLocked = false;
    private MediaPlayer mPlayer;
    private ZUPlaylist playlist;
    private BroadcastReceiver mReceiver;
    private SurfaceView surfaceView;

    /**
     * Replaced together with the player whenever setupVideoPlayer creates a new MediaPlayer.
     */
    VideoControllerView controller;

    /**
     * Playlist position of the current item; next, prev, the completion listener and onResume all
     * read and move it.
     */
    protected int index;

    /**
     * Ignores focus changes. The same instance goes to requestAudioFocus and abandonAudioFocus,
     * and AudioManager matches the two calls by listener.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    /**
     * Looks up a drawable named th_ plus the product's assets value in this app's package;
     * getIdentifier returns 0 when no such drawable exists.
     */
    public int getImageResouce(ZUProduct product) {
        return getResources().getIdentifier("th_" + product.getAssets(), "drawable", ZUApplication.getContext().getPackageName());
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.zu_activity_video;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.zu_activity_video);

        // Keeps the screen on, hides the status bar and lets the sensor choose between the two
        // landscape orientations.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        setupLockScreenReceiver();

        setupInterface();
    }

    @Override
    public void onResume() {
        super.onResume();

        // On a normal resume, setupInterface rereads index from the intent, so the current index
        // is saved and restored around that call. The old player is released so that
        // setupVideoPlayer builds a new player and controller. After a screen off, the existing
        // player is reused and only the item is reloaded.
        if (!isDeviceLocked) {
            int playing = index;
            setupInterface();
            index = playing;
            if (mPlayer != null) {
                mPlayer.release();
            }
            mPlayer = null;
        }

        setupVideoPlayer();

        // A nonzero position means onPause paused a playing video, so playback restarts and jumps
        // back to that point.
        if (currentPosition != 0) {
            mPlayer.start();
            mPlayer.seekTo(currentPosition);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // If the video is not playing, currentPosition keeps whatever value it already had.
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            currentPosition = mPlayer.getCurrentPosition();
        }
    }

    @Override
    public void onDestroy() {

        // The receiver is unregistered before the player is released and audio focus is given
        // back.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver  = null;
        }

        mPlayer.release();
        mPlayer = null;
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(focusListener);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Regaining window focus restarts playback whenever a player exists.
        if (hasFocus && mPlayer != null) {
            mPlayer.start();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back shows the interstitial, closes the screen and consumes the key so the default
        // handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showInterstitial();
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Attaches the new surface to the current player; playVideo registers this callback for
        // each item it loads.
        mPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A tap toggles the controller when the finger lifts, and hiding the controller also hides
        // the navigation bar again. Returning false leaves the event unconsumed.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (controller.isShowing()) {
                controller.hide();
                hideNavBar();
            } else {
                controller.show();
            }
        }

        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (mPlayer != null)
            mPlayer.start();

        // Binds the controller to this activity as its MediaPlayerControl and anchors it in the
        // controler_container view.
        controller.setMediaPlayer(this);
        controller.setAnchorView(findViewById(R.id.controler_container));

    }


    /**
     * Always reports 0 buffered percent to the controller.
     */
    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public int getCurrentPosition() {

        // Returns 0 while no player exists, for example between the release and re-creation steps
        // of onResume.
        if (mPlayer != null) {
            return mPlayer.getCurrentPosition();
        }

        return 0;
    }

    @Override
    public int getDuration() {
        if (mPlayer != null) {
            return mPlayer.getDuration();
        }

        return 0;
    }

    @Override
    public boolean isPlaying() {
        if (mPlayer != null) {
            return mPlayer.isPlaying();
        }

        return false;
    }

    /**
     * Unlike the getters, these calls forward without a null check, so they need a live player.
     */
    @Override
    public void pause() {
        mPlayer.pause();
    }

    @Override
    public void seekTo(int pos) {
        mPlayer.seekTo(pos);
    }

    @Override
    public void start() {
        mPlayer.start();
    }

    @Override
    public boolean canPause() {
        return true;
    }

    /**
     * Both seek directions report false, and full-screen toggling is reported as unavailable;
     * canPause is the only capability that returns true.
     */
    @Override
    public boolean canSeekBackward() {
        return false;
    }

    @Override
    public boolean canSeekForward() {
        return false;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void toggleFullScreen() {
    }

    private void setupInterface() {
        Intent intent = getIntent();
        // Rereads the playlist and index from the launching intent on every call; onResume saves
        // and restores index around this.
        playlist = intent.getParcelableExtra("playlist");
        index = intent.getIntExtra("index", 0);

        surfaceView = findViewById(R.id.surfaceview);
        registerForVisibilityChanges();

        loadInterstitial();
    }

    private void setupVideoPlayer(){
        // The player, the audio focus request and the controller are created only when no player
        // exists. The controller's action bar hide callback hides the navigation bar.
        if (mPlayer == null) {
            AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            mgr.setMode(AudioManager.MODE_NORMAL);
            mgr.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

            try {
                mPlayer = new MediaPlayer();
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                controller = new VideoControllerView(getApplicationContext());
                controller.setVideoControllerListener(new VideoControllerView.VideoControllerViewListener() {
                    @Override
                    public void onActionBarStatusHide() {
                        hideNavBar();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Next is disabled on the last item and previous on the first. For example, with 3 items
        // and index 2, hasNext is false and hasPrevious is true. A single-item playlist also calls
        // setSingleVideo.
        if (playlist.getItens().size() - 1 == index) {
            controller.setHasNext(false);
        } else {
            controller.setHasNext(true);
        }

        if (index == 0) {
            controller.setHasPrevious(false);
        } else {
            controller.setHasPrevious(true);
        }

        if (playlist.getItens().size() == 1) {
            controller.setSingleVideo();
        }

        playVideo(playlist.getItens().get(index));
    }

    private void setupLockScreenReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        mReceiver = new LockScreenReceiver();
        registerReceiver(mReceiver, filter);
    }

    private void playVideo(final ZUProduct product) {
        ZUAnalytics.logVideoStartedWithZUVideoAsset(product);
        hideNavBar();

        // reset returns the player to its idle state, so a new data source can be set even when an
        // item was loaded before.
        mPlayer.reset();

        try {
            // Embedded videos are read from a slice of an asset file, given by offset and length;
            // other videos are opened by path. The descriptor or stream is closed once the player
            // has its data source.
            if (product.isEmbedded()) {
                AssetFileDescriptor afd = product.getVideoFileDescriptor();
                mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else {
                FileInputStream fis = new FileInputStream(product.getVideoPath());
                mPlayer.setDataSource(fis.getFD());
                fis.close();
            }

            surfaceView.getHolder().addCallback(this);

            controller.setImageThumb(getImageResouce(product));
            controller.setVideoName(product.getName());
            controller.setCollectionNumber(product.collection.getName());

            // prepare blocks until the media is ready, and setVideoSize needs that to read the
            // video width and height.
            mPlayer.prepare();
            setVideoSize();

        } catch (FileNotFoundException e) {
            // A missing file and any other failure both show a toast and close the screen; the
            // return skips installing the listeners below.
            ZUUIHelper.showToast(getString(R.string.video_not_exist));
            finish();
            return;
        } catch (Exception e) {
            ZUUIHelper.showToast(getString(R.string.video_fail));
            e.printStackTrace();
            finish();
            return;
        }

        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                ZUAnalytics.logVideoEndedWithZUVideoAsset(product);
                // Completion advances index. Past the end, loop off loads the interstitial and
                // closes the screen, while loop on restarts at 0. Otherwise the next and previous
                // flags are recomputed; with 4 items, moving from index 2 to 3 disables next.
                index++;

                if (index >= playlist.getItens().size()) {
                    if (controller.isLoopOn() == false) {
                        loadInterstitial();
                        finish();
                        return;
                    } else {
                        index = 0;
                        playVideo(playlist.getItens().get(index));
                    }

                } else {

                    if (playlist.getItens().size() - 1 == index) {
                        controller.setHasNext(false);
                    } else {
                        controller.setHasNext(true);
                    }

                    if (index == 0) {
                        controller.setHasPrevious(false);
                    } else {
                        controller.setHasPrevious(true);
                    }

                    playVideo(playlist.getItens().get(index));
                }
            }


        });

        mPlayer.setOnPreparedListener(this);
        // The first listener calls next and the second calls prev.
        controller.setPrevNextListeners(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                next();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prev();
            }
        });


    }

    public void onActionBarStatusHide(){
        hideNavBar();
    }

    public void next() {

        // Shuffle draws from the whole playlist. With one item, the loop exits at once on index 0.
        if (controller.isShuffleSelected()) {
            int s;
            Random r = new Random();
            // pick a random video other than the current one (when there is another)
            do {
               s = r.nextInt(playlist.getItens().size());
            } while (s == index && playlist.getItens().size() > 1);

            index = s;
            playVideo(playlist.getItens().get(s));
            controller.hide();

        } else {
            // Without shuffle, next advances when a later item exists, wraps to 0 when loop is on,
            // and otherwise does nothing. For example, 3 items at index 2 with loop off keep
            // playing item 2.
            if (index + 1 < playlist.getItens().size()) {
                index++;
                if (playlist.getItens().size() - 1 == index) {
                    controller.setHasNext(false);
                } else {
                    controller.setHasNext(true);
                }

                if (index == 0) {
                    controller.setHasPrevious(false);
                } else {
                    controller.setHasPrevious(true);
                }

                playVideo(playlist.getItens().get(index));
                controller.hide();

            } else if (controller.isLoopOn()) {
                index = 0;
                playVideo(playlist.getItens().get(index));
                controller.hide();
            }

        }
    }

    public void prev() {
        // Mirrors next: steps back when it can, wraps to the last item when loop is on at index 0,
        // and otherwise does nothing.
        if (index - 1 >= 0) {
            index--;
            if (playlist.getItens().size() - 1 == index) {
                controller.setHasNext(false);
            } else {
                controller.setHasNext(true);
            }

            if (index == 0) {
                controller.setHasPrevious(false);
            } else {
                controller.setHasPrevious(true);
            }

            playVideo(playlist.getItens().get(index));
            controller.hide();
        } else if (controller.isLoopOn()) {
            index = playlist.getItens().size() - 1;
            playVideo(playlist.getItens().get(index));
            controller.hide();
        }
    }

    private void hideNavBar() {
        // These system UI flags need API 16, and older versions keep the bars. Without an
        // immersive flag, a touch brings the bars back, and the visibility listener answers that
        // by showing the controller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    private void registerForVisibilityChanges() {
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // A cleared FULLSCREEN flag means the system bars came back, so the controller is
                // shown. A set flag means they were hidden, so the controller hides too, keeping
                // the two in step.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {

                    if (!controller.isShowing())
                    controller.show();

                } else {
                    if (controller.isShowing()) {
                        controller.hide();
                    }
                }
            }
        });
    }

    private void setVideoSize() {
        // Only letterboxes. When the video is wider than the screen, the surface takes the full
        // width and a matching height. Example: a 1920x800 video (2.4) on a 1920x1080 screen
        // (about 1.78) gives 1920x800. A narrower or equal video keeps the layout's own size.
        float videoProportion = (float) mPlayer.getVideoWidth() / mPlayer.getVideoHeight();

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // getRealSize includes the area of the hidden system bars, which matches the full-screen
        // layout.
        display.getRealSize(size);

        int screenWidth = size.x;
        int screenHeight = size.y;

        float screenProportion = (float) screenWidth / screenHeight;
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();

        if (videoProportion > screenProportion) {
            lp.width = screenWidth;
            lp.height = (int) (screenWidth / videoProportion);
            surfaceView.setLayoutParams(lp);
        }
    }

    public class LockScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only screen off changes state; screen on and user present are received but change
            // nothing.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                isDeviceLocked = true;
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

            } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {

            }
        }
    }
}
