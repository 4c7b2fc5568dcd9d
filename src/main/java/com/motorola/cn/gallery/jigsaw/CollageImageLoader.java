/*
 * Decodes content Uris into bitmaps through Glide and collects the results in two parallel lists,
 * bitmaps and uris, kept at matching indices. Each decode is sized from the image's bounds and the
 * screen. Loads start from loadUris, reloadAll or addUri, and each one hands a JigsawImageTarget a
 * mode plus this object as its callback. The three callback methods append the result and tell the
 * LoadCallback listener when a batch finishes, when pieceCount pieces are held, or that one piece
 * was added. setUriList and setPieceCount must be called before reloadAll, and removals go through
 * removeUri or removeAndNotify so both lists stay aligned.
 */
package com.motorola.cn.gallery.jigsaw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.group.Logger;
import app.jigsaw.JigsawImageTarget;
import app.jigsaw.JigsawSaveCallback;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CollageImageLoader implements JigsawSaveCallback{

    private String tag = "ImageLoaderManager";
    private ArrayList<Uri> uriList;
    /**
     * Holds the decoded pieces; index i here pairs with index i in uris, since every add and
     * remove in this class touches both lists together.
     */
    private List<Bitmap> bitmaps = new ArrayList<>();
    private List<Uri> uris = new ArrayList<>();
    private LoadCallback listener;
    private int screenWidth;
    private int screenHeight;
    private WeakReference<CollageActivity> activityRef;
    private int batchSize;
    private int pieceCount;
    private int loadedCount;
    public static int MODE_LOAD = 1;
    public static int MODE_ADD = 2;
    public static int MODE_BATCH = 3;

    public CollageImageLoader(CollageActivity ctx) {
        activityRef = new WeakReference(ctx);
        // The screen size is read once here and later caps every decode size in computeTargetSize.
        DisplayMetrics metrics = activityRef.get().getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }
    public void clearGlideCache() {
        if (activityRef != null && activityRef.get() != null) {
            // Glide's disk cache clear runs on a new thread so it stays off the calling thread,
            // while the memory cache clear below runs on the calling thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Glide.get(activityRef.get()).clearDiskCache();
                }
            }).start();
            Glide.get(activityRef.get()).clearMemory();
        }
    }
    public void removeUri(Uri uri) {
        // Precondition: uri must be in uris, or indexOf returns -1 and the remove below throws
        // IndexOutOfBoundsException. Only the first matching entry is removed from both lists.
        int index = uris.indexOf(uri);
        bitmaps.remove(index);
        uris.remove(index);
    }
    public List<Bitmap> getBitmaps() {
        return bitmaps;
    }

    public List<Uri> getUris() {
        return uris;
    }



    /**
     * Scales src so its width becomes size while keeping the aspect ratio: a 2000x1500 source with
     * size 1000 gets scale 0.5 and comes back about 1000x750.
     */
    private Bitmap scaleBitmap(float size, Bitmap src) {
        Matrix matrix = new Matrix();
        float scale = size / src.getWidth();
        matrix.postScale(scale, scale, src.getWidth() / 2, src.getHeight() / 2);//注意宽高是原图
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);
    }

    // Reads only the image bounds and caps the load size at the shorter screen side.
    private int computeTargetSize(Uri uri) {
        int maxAllowed = Math.min(screenWidth, screenHeight);

        BitmapFactory.Options deOpt = new BitmapFactory.Options();
        deOpt.inJustDecodeBounds = true;
        InputStream is = null;
        try {
            is = activityRef.get().getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(is, null, deOpt);
        } catch (FileNotFoundException e) {
            Logger.log(tag, "load photo fail file not found exception");
        }
        catch (IllegalArgumentException e) {
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (Exception ignored) {
                }
            }
        }

        // Example: on a 1080x2400 screen, a 4000x3000 photo gives min(1080, 3000) = 1080 and an
        // 800x600 photo gives 600.
        int originalMax = Math.min(deOpt.outWidth, deOpt.outHeight);
        return Math.min(maxAllowed, originalMax);
    }


    /**
     * Each call starts a new batch: batchSize becomes this list's size, and onCropped reports
     * onBatchDone once that many results have arrived. The parameter hides the uris field, which
     * this method does not touch.
     */
    public void loadUris(List<Uri> uris) {
        if (uris == null || uris.size() == 0) {
            return;
        }
        batchSize = uris.size();
        for (int i = 0; i < uris.size(); i++) {
            Uri uri = uris.get(i);
            int target = computeTargetSize(uri);
            JigsawImageTarget jit = new JigsawImageTarget(this, MODE_BATCH, uri);
            // Disk and memory caching are both off, so every load decodes the Uri again at the
            // computed target size.
            Glide.with(activityRef.get()).asBitmap().load(uri).format(DecodeFormat.PREFER_ARGB_8888).override(target, target).
                    diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(jit);
        }
    }

    /**
     * Reloads the first pieceCount entries of uriList after emptying both lists, so the stored
     * count climbs from zero again. Requires setUriList with at least pieceCount entries.
     */
    public void reloadAll() {
        if (activityRef == null || activityRef.get() == null) {
            return;
        }
        this.bitmaps.clear();
        this.uris.clear();
        for (int i = 0; i < pieceCount; i++) {
            Uri uri = uriList.get(i);
            int target = computeTargetSize(uri);
            JigsawImageTarget jit = new JigsawImageTarget(this, MODE_LOAD, uri);
            Glide.with(activityRef.get()).asBitmap().load(uri).format(DecodeFormat.PREFER_ARGB_8888).override(target, target).
                    diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(jit);
        }
    }
    public void addUri(Uri uri) {
        if (uri == null) {
            return;
        }
        int target = computeTargetSize(uri);
        JigsawImageTarget jit = new JigsawImageTarget(this, MODE_ADD, uri);
        Glide.with(activityRef.get()).asBitmap().load(uri).format(DecodeFormat.PREFER_ARGB_8888).override(target, target).
                diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(jit);
    }
    @Override
    public void onWallpaperSet(Bitmap bitmap, Uri uri) {
        Bitmap newBitmap = scaleBitmap(1000.0f, bitmap);
        bitmaps.add(bitmap);
        uris.add(uri);
        // onFull fires only when the count lands exactly on pieceCount; with pieceCount 4 it fires
        // as the fourth piece is stored.
        if (bitmaps.size() == pieceCount) {
            if (listener != null) {
                listener.onFull();
            }
        }
    }
    @Override
    public synchronized void onCropped(Bitmap bitmap, Uri uri) {
        Bitmap newBitmap = scaleBitmap(1000.0f, bitmap);
        bitmaps.add(newBitmap);
        uris.add(uri);
        loadedCount += 1;
        if (loadedCount == batchSize) {
            if (listener != null) {
                listener.onBatchDone();
            }
            // Reset so the next loadUris batch counts from zero.
            loadedCount = 0;
        }
    }
    @Override
    public void onShared(Bitmap bitmap, Uri uri) {
        // Stores the 1000-wide copy and hands that same copy, not the loaded bitmap, to
        // onPieceAdded.
        Bitmap newBitmap = scaleBitmap(1000.0f, bitmap);
        bitmaps.add(newBitmap);
        uris.add(uri);
        if (listener != null) {
            listener.onPieceAdded(newBitmap,uri);
        }
    }


    public interface LoadCallback {
        void onBatchDone();
        void onFull();
        void onPieceAdded(Bitmap bitmap, Uri uri);
        void onRemoved();
    }

    public void removeAndNotify(Uri uri) {
        // Same precondition as removeUri; the listener hears onRemoved only after both lists have
        // dropped the entry.
        removeUri(uri);
        if (listener != null) {
            listener.onRemoved();
        }
    }
    public void setUriList(ArrayList<Uri> uriList) {
        this.uriList = uriList;
    }

    public void setListener(LoadCallback listener) {
        this.listener = listener;
    }

    public void setPieceCount(int pieceCount) {
        this.pieceCount = pieceCount;
    }
}
