/*
 * A Glide target that hands a loaded bitmap and its source URI to a save callback, choosing the
 * callback method by the loader mode given at construction. The callback is held weakly, so a
 * result that arrives after the callback has been collected is dropped. The other lifecycle hooks
 * do nothing.
 */
package app.jigsaw;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.lang.ref.WeakReference;

public class JigsawImageTarget implements Target<Bitmap> {

    private WeakReference<JigsawSaveCallback> listener;
    private int type;
    private Uri uri;

    public JigsawImageTarget(JigsawSaveCallback listener, int type, Uri uri) {
        this.listener = new WeakReference<>(listener);
        this.type = type;
        this.uri = uri;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        JigsawSaveCallback callback = listener.get();
        // MODE_LOAD goes to onWallpaperSet, MODE_ADD to onShared and MODE_BATCH to onCropped; any
        // other mode drops the bitmap.
        if (callback == null) return;
        if (type == com.motorola.cn.gallery.jigsaw.CollageImageLoader.MODE_LOAD) {
            callback.onWallpaperSet(resource, uri);
        } else if (type == com.motorola.cn.gallery.jigsaw.CollageImageLoader.MODE_ADD) {
            callback.onShared(resource, uri);
        }else if (type == com.motorola.cn.gallery.jigsaw.CollageImageLoader.MODE_BATCH) {
            callback.onCropped(resource, uri);
        }
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onLoadFailed(Drawable placeholder) {

    }

    @Override
    public void onLoadCleared(Drawable placeholder) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public Request getRequest() {
        // No request is stored: getRequest always returns null and setRequest discards its
        // argument.
        return null;
    }

    @Override
    public void getSize(SizeReadyCallback cb) {
        // Reached when the request has no valid override size: the bitmap is loaded at its own size.
        cb.onSizeReady(SIZE_ORIGINAL, SIZE_ORIGINAL);
    }

    @Override
    public void removeCallback(SizeReadyCallback cb) {
    }

    @Override
    public void setRequest(Request request) {

    }
}
