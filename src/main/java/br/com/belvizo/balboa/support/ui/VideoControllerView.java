/*
 * A FrameLayout of playback controls inflated from zu_video_controller. Play/pause acts through
 * the MediaPlayerControl given to setMediaPlayer and relabels itself from isPlaying(). Loop and
 * shuffle keep their on/off state in each button's selected flag, which isLoopOn and
 * isShuffleSelected read back. Previous and next only call the listeners passed to
 * setPrevNextListeners, and hide() reports to the VideoControllerViewListener, so both must be set
 * before those buttons or hide are used.
 */
package br.com.belvizo.balboa.support.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.belvizo.balboa.R;

/**
 * Controls shown over the video: thumbnail, name and collection, previous, play/pause, next, loop
 * and shuffle. The controls are inflated at construction and start hidden; setAnchorView only
 * attaches them to their container.
 */
public class VideoControllerView extends FrameLayout {

    /**
     * Of these methods, this class calls only isPlaying, pause and start.
     */
    public interface MediaPlayerControl {
        int getBufferPercentage();
        int getCurrentPosition();
        int getDuration();
        boolean isPlaying();
        void pause();
        void seekTo(int pos);
        void start();
        boolean canPause();
        boolean canSeekBackward();
        boolean canSeekForward();
        boolean isFullScreen();
        void toggleFullScreen();
    }

    /**
     * Called from hide() each time the controls are hidden.
     */
    public interface VideoControllerViewListener {
        void onActionBarStatusHide();
    }

    /**
     * Opaque ARGB background colours a toggle button takes when switched off and on.
     */
    private static final int kToggleOffColor = 0xFF555555;
    private static final int kToggleOnColor = 0xFF2E7D32;

    private MediaPlayerControl mPlayer;
    private VideoControllerViewListener mListener;
    private Button mPauseButton;
    private Button mNextButton;
    private Button mPrevButton;
    private Button mLoopButton;
    private Button mShuffleButton;
    private ImageView mThumb;
    private TextView mName;
    private TextView mCollection;

    // --------------------------------------
    // Constructors
    // --------------------------------------
    public VideoControllerView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.zu_video_controller, this);
        // The controls stay out of the layout until show() makes them visible.
        setVisibility(GONE);

        mPauseButton = findViewById(R.id.vc_pause);
        mNextButton = findViewById(R.id.vc_next);
        mPrevButton = findViewById(R.id.vc_prev);
        mLoopButton = findViewById(R.id.vc_loop);
        mShuffleButton = findViewById(R.id.vc_shuffle);
        mThumb = findViewById(R.id.vc_thumb);
        mName = findViewById(R.id.vc_name);
        mCollection = findViewById(R.id.vc_collection);

        // Flips playback, then relabels the button at once from the player's new state.
        mPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                } else {
                    mPlayer.start();
                }
                updatePausePlay();
            }
        });

        // One listener serves both toggles; the state lives in the clicked view's selected flag,
        // and the background follows it.
        OnClickListener toggleListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                v.setBackgroundColor(v.isSelected() ? kToggleOnColor : kToggleOffColor);
            }
        };
        mLoopButton.setOnClickListener(toggleListener);
        mShuffleButton.setOnClickListener(toggleListener);
    }

    // --------------------------------------
    // Setup
    // --------------------------------------
    public void setMediaPlayer(MediaPlayerControl player) {
        // Relabels play/pause right away, so the label matches a player that is already playing.
        mPlayer = player;
        updatePausePlay();
    }

    public void setAnchorView(ViewGroup view) {
        // Attaches only once: while the view has a parent, a later call with another container
        // does nothing.
        if (getParent() == null) {
            view.addView(this, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
    }

    public void setVideoControllerListener(VideoControllerViewListener listener) {
        mListener = listener;
    }

    /**
     * Note the order: next first, then previous.
     */
    public void setPrevNextListeners(OnClickListener next, OnClickListener prev) {
        mNextButton.setOnClickListener(next);
        mPrevButton.setOnClickListener(prev);
    }

    public void setHasNext(boolean hasNext) {
        // INVISIBLE keeps the button's space, so the other controls do not shift as it comes and
        // goes.
        mNextButton.setVisibility(hasNext ? VISIBLE : INVISIBLE);
    }

    public void setHasPrevious(boolean hasPrevious) {
        mPrevButton.setVisibility(hasPrevious ? VISIBLE : INVISIBLE);
    }

    public void setSingleVideo() {
        // GONE removes all four buttons from the layout, unlike setHasNext and setHasPrevious.
        mNextButton.setVisibility(GONE);
        mPrevButton.setVisibility(GONE);
        mLoopButton.setVisibility(GONE);
        mShuffleButton.setVisibility(GONE);
    }

    public void setImageThumb(int resId) {
        mThumb.setImageResource(resId);
    }

    public void setVideoName(String name) {
        mName.setText(name);
    }

    public void setCollectionNumber(String collection) {
        mCollection.setText(collection);
    }

    // --------------------------------------
    // State
    // --------------------------------------
    public void show() {
        setVisibility(VISIBLE);
        updatePausePlay();
    }

    /**
     * Requires a listener set through setVideoControllerListener, since it is called
     * unconditionally.
     */
    public void hide() {
        setVisibility(GONE);
        mListener.onActionBarStatusHide();
    }

    public boolean isShowing() {
        // INVISIBLE counts as not showing; only VISIBLE does.
        return getVisibility() == VISIBLE;
    }

    public boolean isLoopOn() {
        return mLoopButton.isSelected();
    }

    public boolean isShuffleSelected() {
        return mShuffleButton.isSelected();
    }

    // The player is known only once the video is prepared
    private void updatePausePlay() {
        if (mPlayer != null) {
            // The label names the action a tap would take: "Pausar" while playing, "Tocar" while
            // stopped.
            mPauseButton.setText(mPlayer.isPlaying() ? "Pausar" : "Tocar");
        }
    }
}
