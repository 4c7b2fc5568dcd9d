package com.motorola.cn.gallery.ui;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.motorola.cn.gallery.app.AbstractGalleryActivity;
import com.motorola.cn.gallery.app.GalleryAppImpl;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import album.MediaItem;
import gl.BitmapTexture;
import gl.GLCanvas;
import gl.Texture;

/**
 * The full-resolution layer of the photo page. When the current photo is shown larger than its
 * screen nail, the part on screen is decoded from the file at the needed sample size (a region
 * decode, off the GL thread) and drawn over the screen nail.
 */
public class PageStateHost extends GLView {
    /**
     * One thread is shared by all instances, so region decodes run one at a time in submission
     * order.
     */
    private static final ExecutorService DECODER = Executors.newSingleThreadExecutor();

    /**
     * What the host shows: the page's current image.
     */
    public interface ImageSource {
        Texture getCurrentTexture();
    }

    /**
     * Told when a full-resolution region of the current photo is ready to draw.
     */
    public interface StateListener {
        void onRegionDecoded();
    }

    /**
     * Told when the page's first screen nail has been drawn.
     */
    public interface FirstScreenListener {
        void onFirstScreenNailDrawn();
    }

    public int imageWidth;
    public int imageHeight;

    private final AbstractGalleryActivity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ImageSource model;
    private DisplayImage texture;
    private StateListener stateListener;
    private MediaItem mediaItem;
    private BitmapRegionDecoder decoder;
    private boolean scalingEnabled = true;
    private boolean paused;
    private int centerX;
    private int centerY;
    private float scale;
    private int rotation;
    private final Rect wantedRegion = new Rect();
    private Rect tileRegion;
    private BitmapTexture tile;
    private int generation;

    public PageStateHost(AbstractGalleryActivity activity) {
        this.activity = activity;
    }

    /**
     * Whether the device is a tablet (smallest width of 600 dp or more).
     */
    public static boolean isTablet() {
        Configuration config = GalleryAppImpl.getInstance().getResources().getConfiguration();
        return config.smallestScreenWidthDp >= 600;
    }

    public void setModel(ImageSource model) {
        this.model = model;
    }

    public void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    public void setScaling(boolean enabled) {
        scalingEnabled = enabled;
        invalidate();
    }

    public void setTexture(DisplayImage image) {
        if (texture != image) {
            texture = image;
            dropTile();
        }
        // The size is refreshed even when the image is the same object.
        imageWidth = image != null ? image.getWidth() : 0;
        imageHeight = image != null ? image.getHeight() : 0;
    }

    /**
     * The photo whose file the regions come from; a photo of another file drops the old decoder.
     */
    public synchronized void setMediaItem(MediaItem item) {
        // The item is compared by identity, so a different object for the same file still drops
        // the decoder.
        if (item == mediaItem) {
            return;
        }
        mediaItem = item;
        // This runs under this object's lock, which decodeRegion also holds, so the decoder is
        // never recycled during a decode.
        closeDecoder();
        dropTile();
    }

    public void notifyModelInvalidated() {
        if (model != null && model.getCurrentTexture() instanceof DisplayImage) {
            setTexture((DisplayImage) model.getCurrentTexture());
        }
        invalidate();
    }

    /**
     * Where the photo is: the image point at the view centre, the scale, and the rotation.
     */
    public void setPosition(int centerX, int centerY, float scale, int rotation) {
        if (this.centerX == centerX && this.centerY == centerY && this.scale == scale
                && this.rotation == rotation) {
            return;
        }
        this.centerX = centerX;
        this.centerY = centerY;
        this.scale = scale;
        this.rotation = rotation;
        requestRegion();
        invalidate();
    }

    public void pause() {
        // This is set before closing, so a decode that starts afterwards returns null instead of
        // reopening the decoder.
        paused = true;
        synchronized (this) {
            closeDecoder();
        }
        // dropTile bumps the generation, so regions still being decoded are thrown away when they
        // arrive.
        dropTile();
    }

    public void resume() {
        paused = false;
        requestRegion();
    }

    private boolean needsTiles() {
        if (!scalingEnabled || paused || scale <= 0 || texture == null || mediaItem == null
                || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        if (!(texture instanceof TiledImage)) {
            return false;
        }
        Bitmap nail = ((TiledImage) texture).getBitmap();
        // Tiles are needed only when the image shows more pixels than its screen nail holds.
        return nail != null && imageWidth * scale > nail.getWidth() * 1.05f;
    }

    private void requestRegion() {
        if (!needsTiles()) {
            return;
        }
        // At 90 or 270 degrees, the view's width covers the image's height, so the sides swap.
        boolean swap = rotation == 90 || rotation == 270;
        int viewW = swap ? getHeight() : getWidth();
        int viewH = swap ? getWidth() : getHeight();
        // Half the view in image pixels, rounded up. A 1080-wide view at scale 0.25 covers 2160
        // image pixels either side of centre.
        int halfW = (int) Math.ceil(viewW / 2f / scale);
        int halfH = (int) Math.ceil(viewH / 2f / scale);
        Rect region = new Rect(centerX - halfW, centerY - halfH, centerX + halfW, centerY + halfH);
        // This clips the region to the image in place. With no overlap, nothing is requested.
        if (!region.intersect(0, 0, imageWidth, imageHeight)) {
            return;
        }
        // An unchanged region is not decoded again.
        if (region.equals(wantedRegion)) {
            return;
        }
        wantedRegion.set(region);
        final int sample = sampleSizeFor(scale);
        // Any later request or dropTile changes generation and makes this result stale.
        final int gen = ++generation;
        final Rect target = new Rect(region);
        DECODER.execute(() -> {
            Bitmap bitmap = decodeRegion(target, sample);
            if (bitmap == null) {
                return;
            }
            // The tile is installed on the main thread. A stale bitmap is recycled there, not
            // drawn.
            mainHandler.post(() -> {
                if (gen != generation) {
                    bitmap.recycle();
                    return;
                }
                tile = new BitmapTexture(bitmap);
                tileRegion = target;
                invalidate();
                if (stateListener != null) {
                    stateListener.onRegionDecoded();
                }
            });
        });
    }

    /**
     * This returns the largest power of two with scale * sample <= 1, and at least 1. At scale 0.3
     * it gives 2, at 0.25 it gives 4, at 0.5 and above it gives 1. Scale must be above zero, or
     * the loop never ends. needsTiles ensures this.
     */
    static int sampleSizeFor(float scale) {
        int sample = 1;
        while (scale * sample * 2 <= 1f) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * This is synchronized with setMediaItem and pause. The decoder opens lazily on the first
     * decode after the item changes.
     */
    private synchronized Bitmap decodeRegion(Rect region, int sample) {
        if (mediaItem == null || paused) {
            return null;
        }
        try {
            if (decoder == null) {
                String path = mediaItem.getFilePath();
                if (path == null) {
                    return null;
                }
                decoder = BitmapRegionDecoder.newInstance(path);
            }
            if (decoder == null) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            // The decoder may read a file of another size than the item reports: clip to it.
            Rect clipped = new Rect(region);
            if (!clipped.intersect(0, 0, decoder.getWidth(), decoder.getHeight())) {
                return null;
            }
            return decoder.decodeRegion(clipped, options);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    private void closeDecoder() {
        if (decoder != null) {
            decoder.recycle();
            decoder = null;
        }
    }

    private void dropTile() {
        // The bump makes decodes in flight stale. Clearing wantedRegion lets the same region be
        // requested again.
        generation++;
        wantedRegion.setEmpty();
        tile = null;
        tileRegion = null;
    }

    @Override
    protected void onDraw(GLCanvas canvas) {
        // These are read once into locals, so the tile and its region stay a matching pair for
        // this frame.
        BitmapTexture tile = this.tile;
        Rect region = tileRegion;
        // needsTiles is checked again, so a tile is not drawn once the photo is back at its nail's
        // size.
        if (tile == null || region == null || !needsTiles()) {
            return;
        }
        // Image point (centerX, centerY) lies at the view centre; the tile covers region.
        canvas.save();
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        if (rotation != 0) {
            canvas.rotate(rotation, 0f, 0f, 1f);
        }
        // Region edges relative to the centre point, in view pixels. At left 1000, centerX 1500
        // and scale 0.5, the edge is 250 px left of centre.
        RectF target = new RectF((region.left - centerX) * scale, (region.top - centerY) * scale,
                (region.right - centerX) * scale, (region.bottom - centerY) * scale);
        canvas.drawTexture(tile, new RectF(0, 0, tile.getWidth(), tile.getHeight()), target);
        canvas.restore();
    }
}
