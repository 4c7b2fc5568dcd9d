package com.motorola.cn.gallery.app.gif;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import app.group.GifFrames;

/**
 * The GIF surface of GifPlayerActivity. setImageURI decodes the GIF and shows its frames in turn,
 * each for its own delay, and starts over after the last; the image matrix places them. Content
 * that is not a GIF is left to ImageView.
 */
public class GifView extends ImageView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GifFrames gifFrames;
    private int frameIndex;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            // The index wraps after the last frame. With 5 frames, index 4 is followed by 0.
            showFrame((frameIndex + 1) % gifFrames.getFrameCount());
        }
    };

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageURI(Uri uri) {
        // A frame still pending from the previous GIF is cancelled before gifFrames is replaced.
        // Otherwise two loops would run, or the old one would index into the new frames.
        handler.removeCallbacks(nextFrame);
        gifFrames = null;
        try (InputStream inputStream = getContext().getContentResolver().openInputStream(uri)) {
            GifFrames frames = new GifFrames(inputStream);
            // A null stream or a GIF with no frames falls back to ImageView below.
            if (inputStream != null && frames.getFrameCount() > 0) {
                gifFrames = frames;
            }
        } catch (IOException e) {
            Log.e("GifView", "gif open failed", e);
        }
        if (gifFrames == null) {
            super.setImageURI(uri);
            return;
        }
        showFrame(0);
    }

    private void showFrame(int index) {
        frameIndex = index;
        setImageBitmap(gifFrames.getFrame(index));
        if (gifFrames.getFrameCount() > 1) {
            // A single frame is shown still, and no loop is scheduled.
            handler.postDelayed(nextFrame, gifFrames.getDelay(index));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the frame loop so the handler does not keep posting frames to a detached view.
        handler.removeCallbacks(nextFrame);
        super.onDetachedFromWindow();
    }
}
