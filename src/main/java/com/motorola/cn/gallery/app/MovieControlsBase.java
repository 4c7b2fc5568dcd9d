/*
 * Video controls for a player screen. The constructor builds a full-width bar, pinned to the
 * bottom of a frame, holding the play button, the seek bar and the time text. The host pushes the
 * playback state and the times in through setPlaybackState and setTimes. Clicks, media keys and
 * seek-bar drags go back out through the PlaybackListener. The disabled and controlsLocked flags
 * gate the click and key paths, and onDestroy drops the listener so later input reaches no one.
 */
package com.motorola.cn.gallery.app;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.motorola.cn.gallery.R;

import java.util.Locale;

/**
 * Video controls: a bottom bar with the play/pause button, the seek bar and the time text, laid over
 * the player's content. Play, pause and seek go to the PlaybackListener.
 */
public abstract class MovieControlsBase implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * Only PLAYING changes the button; every other state, ENDED and ERROR included, shows the play
     * icon.
     */
    public enum PlaybackState {
        PLAYING, PAUSED, ENDED, ERROR, LOADING
    }

    /**
     * This class itself fires only onPlayPause and the three seek callbacks; nothing here calls
     * onControlsShown or onControlsHidden.
     */
    public interface PlaybackListener {
        void onPlayPause();

        void onSeekStart();

        void onSeekMove(int time);

        void onSeekEnd();

        void onControlsShown();

        void onControlsHidden();
    }

    protected final Context context;
    protected final Activity activity;
    protected final FrameLayout contentView;
    protected final LinearLayout bottomBar;
    protected final ImageView playButton;
    protected final SeekBar progressView;
    protected final TextView timeView;
    protected PlaybackListener playbackListener;
    /**
     * Starts as PAUSED so the button the constructor draws shows the play icon.
     */
    protected PlaybackState playState = PlaybackState.PAUSED;
    /**
     * Never assigned in this class. While true, onTouchEvent consumes every touch and play-button
     * clicks are ignored.
     */
    protected boolean controlsLocked;
    /**
     * Blocks play-button clicks and key handling, but not the seek-bar callbacks.
     */
    protected boolean disabled;

    public MovieControlsBase(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        contentView = new FrameLayout(context);
        bottomBar = new LinearLayout(context);
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        playButton = new ImageView(context);
        playButton.setId(R.id.play_button);
        playButton.setOnClickListener(this);
        progressView = new SeekBar(context);
        progressView.setOnSeekBarChangeListener(this);
        timeView = new TextView(context);
        bottomBar.addView(playButton);
        // A width of 0 with weight 1 lets the seek bar take all the width left between the button
        // and the time text.
        bottomBar.addView(progressView, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        bottomBar.addView(timeView);
        contentView.addView(bottomBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Runs after the button exists, so the first icon matches playState.
        updatePlayButton();
    }

    public View getView() {
        return contentView;
    }

    public void setListener(PlaybackListener listener) {
        playbackListener = listener;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setPlaybackState(PlaybackState state) {
        playState = state;
        updatePlayButton();
    }

    public void setTimes(int currentTime, int totalTime) {
        // A negative total clamps the maximum to 0. For example, setTimes(65000, 185000) sets max
        // 185000 and shows "01:05 / 03:05".
        progressView.setMax(Math.max(totalTime, 0));
        progressView.setProgress(currentTime);
        timeView.setText(formatTime(currentTime) + " / " + formatTime(totalTime));
    }

    /**
     * Drops partial seconds and never wraps minutes into hours: 999 gives "00:00", 3725000 gives
     * "62:05", and a negative value gives "00:00".
     */
    static String formatTime(int millis) {
        int seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private void updatePlayButton() {
        playButton.setImageResource(playState == PlaybackState.PLAYING
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        playButton.setContentDescription(playState == PlaybackState.PLAYING ? "pause" : "play");
    }

    @Override
    public void onClick(View view) {
        if (view == playButton && !disabled && !controlsLocked && playbackListener != null) {
            playbackListener.onPlayPause();
        }
    }

    public void showControls() {
        bottomBar.setVisibility(View.VISIBLE);
    }

    public void hideControls() {
    }

    protected void refreshLayout() {
        contentView.requestLayout();
    }

    protected void onTouchLocked() {
        showControls();
    }

    /**
     * Returns false when unlocked, which leaves the touch to the caller.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (controlsLocked) {
            onTouchLocked();
            return true;
        }
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false lets the key go on to other handlers.
        if (disabled || playbackListener == null) {
            return false;
        }
        // These keys toggle playback whatever the current state.
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_SPACE
                || keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
            playbackListener.onPlayPause();
            return true;
        }
        // The && parts bind first. A play key while already playing, or a pause key while not
        // playing, falls through and returns false.
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY && playState != PlaybackState.PLAYING
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE && playState == PlaybackState.PLAYING) {
            playbackListener.onPlayPause();
            return true;
        }
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only user drags seek. Progress set by setTimes arrives with fromUser false, so feeding
        // the time back does not trigger a seek.
        if (fromUser && playbackListener != null) {
            playbackListener.onSeekMove(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        if (playbackListener != null) {
            playbackListener.onSeekStart();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        if (playbackListener != null) {
            playbackListener.onSeekEnd();
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDetach() {
    }

    public void onDestroy() {
        playbackListener = null;
    }
}
