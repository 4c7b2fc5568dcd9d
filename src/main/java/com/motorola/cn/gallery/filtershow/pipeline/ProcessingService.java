package com.motorola.cn.gallery.filtershow.pipeline;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import com.motorola.cn.gallery.filtershow.FilterShowActivity;

import java.io.File;

import render.RenderContext;
import render.RenderListener;
import render.RenderParams;
import render.RenderRequest;
import saving.ImageSaver;

/**
 * The editor's pipeline: FilterShowActivity binds to it, and once connected it renders the
 * requests of the editor (previews, thumbnails, regions) on a worker thread over the loaded
 * photo, hands the results back on the main thread, and saves the edited photo.
 */
public class ProcessingService extends Service implements RenderRequest.Processor {
    private final IBinder binder = new LocalBinder();
    /**
     * Results are handed back on the main looper, where views may be touched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private HandlerThread workerThread;
    private Handler worker;
    private FilterShowActivity activity;
    private Bitmap originalBitmap;
    private Bitmap highresBitmap;
    private float previewScaleFactor = 1f;
    private float highresScaleFactor = 1f;

    public class LocalBinder extends Binder {
        public ProcessingService getService() {
            return ProcessingService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        workerThread = new HandlerThread("FilterShowPipeline");
        workerThread.start();
        // All rendering and saving share this one thread, so they run one at a time in the order
        // they were posted.
        worker = new Handler(workerThread.getLooper());
    }

    @Override
    public void onDestroy() {
        // Unhooked before the thread quits so new requests stop coming. quitSafely still runs the
        // messages already due, such as a pending save.
        RenderRequest.setProcessor(null);
        workerThread.quitSafely();
        activity = null;
        super.onDestroy();
    }

    public void setFiltershowActivity(FilterShowActivity filterShowActivity) {
        activity = filterShowActivity;
    }

    /**
     * Takes the editor's render requests from now on, then lets the activity start editing.
     */
    public void setupPipeline() {
        RenderContext.create();
        // From here on, RenderRequest hands requests to post(). startEditing runs after this so
        // its first requests find the processor set.
        RenderRequest.setProcessor(this);
        if (activity != null) {
            activity.startEditing();
        }
    }

    /**
     * Synchronized with sourceFor, so a request gets whichever bitmap was set when it was posted.
     */
    public synchronized void setOriginalBitmap(Bitmap bitmap) {
        originalBitmap = bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        setOriginalBitmap(bitmap);
    }

    public void setPreviewScaleFactor(float scaleFactor) {
        previewScaleFactor = scaleFactor;
    }

    public synchronized void setHighresPreviewBitmap(Bitmap bitmap) {
        highresBitmap = bitmap;
    }

    public void setHighresPreviewScaleFactor(float scaleFactor) {
        highresScaleFactor = scaleFactor;
    }

    /**
     * Keeps the requests already posted: nothing posts them again, and each renders its own state
     * (dropping them lost the first preview when a refresh came before the worker took it).
     */
    public void reset() {
    }

    @Override
    public void post(final RenderRequest request) {
        // The source is chosen at post time, not render time, so a later setOriginalBitmap leaves
        // queued requests unchanged.
        final Bitmap source = sourceFor(request.getKind());
        worker.post(new Runnable() {
            @Override
            public void run() {
                request.render(source);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread, always after render has finished on the worker.
                        request.deliver();
                    }
                });
            }
        });
    }

    private synchronized Bitmap sourceFor(int kind) {
        // High-resolution requests fall back to the original until a high-resolution bitmap is
        // set.
        if (kind == RenderRequest.HIGHRES_RENDERING && highresBitmap != null) {
            return highresBitmap;
        }
        return originalBitmap;
    }

    /**
     * Renders the whole stack over the high-resolution image (or the preview) for the listener.
     */
    public void applyRender(RenderParams params, float scale, RenderListener listener) {
        // Submitted with the HIGHRES kind, so sourceFor picks the high-resolution bitmap when one
        // is set.
        RenderRequest.submit(this, null, params, RenderRequest.HIGHRES_RENDERING, listener);
    }

    /**
     * Renders the stack over the photo for the part of it now on screen at the given zoom.
     */
    public void renderRegion(RenderParams params, float scale, Rect bounds, Rect destination,
            RenderListener listener) {
        RenderRequest request = RenderRequest.create(this, null, params,
                RenderRequest.PARTIAL_RENDERING, listener);
        request.setScale(scale);
        // Copied so the caller may reuse its Rect after the request is queued.
        request.setRect(new Rect(bounds));
        post(request);
    }

    /**
     * Writes the stack rendered over the full-size photo to the file on the worker thread, then
     * tells the activity on the main thread.
     */
    public void saveImage(final Uri source, RenderParams params, final File out) {
        // The state is copied now, so edits made while the save waits in the queue do not reach
        // the file.
        final RenderParams preset = new RenderParams(params);
        worker.post(new Runnable() {
            @Override
            public void run() {
                final boolean saved = ImageSaver.save(ProcessingService.this, source, preset, out,
                        previewScaleFactor > 0 ? 1f / previewScaleFactor : 1f);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // onDestroy nulls the activity, so if it is gone by the time the save
                        // ends, nobody is told.
                        if (activity != null) {
                            activity.onImageSaved(out.getAbsolutePath(), saved);
                        }
                    }
                });
            }
        });
    }

    public float getPreviewScaleFactor() {
        return previewScaleFactor;
    }

    public float getHighresScaleFactor() {
        return highresScaleFactor;
    }
}
