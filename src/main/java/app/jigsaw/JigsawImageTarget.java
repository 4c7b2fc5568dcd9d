package app.jigsaw;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import d3.h_2;

import java.lang.ref.WeakReference;

/**
 * Delivers a loaded bitmap to the callback according to the mode. The callback is held weakly, so
 * the result is dropped once the listener has been collected.
 */
public class JigsawImageTarget extends d3.g_2<Bitmap> {

    private WeakReference<JigsawSaveCallback> listener;
    private int type;
    private Uri uri;

    public JigsawImageTarget(JigsawSaveCallback listener, int type, Uri uri) {
        this.listener = new WeakReference<>(listener);
        this.type = type;
        this.uri = uri;
    }

    @Override
    public void b(Bitmap resource, e3.b_2<? super Bitmap> transition) {
        JigsawSaveCallback callback = listener.get();
        if (callback == null) return;
        // The modes map to callbacks as load to wallpaper, add to shared and batch to cropped; any
        // other type is ignored.
        if (type == com.motorola.cn.gallery.jigsaw.CollageImageLoader.MODE_LOAD) {
            callback.onWallpaperSet(resource, uri);
        } else if (type == com.motorola.cn.gallery.jigsaw.CollageImageLoader.MODE_ADD) {
            callback.onShared(resource, uri);
        }else if (type == com.motorola.cn.gallery.jigsaw.CollageImageLoader.MODE_BATCH) {
            callback.onCropped(resource, uri);
        }
    }

    @Override
    public void j(Drawable placeholder) {

    }

    @Override
    public void k() {

    }

    @Override
    public void f(Drawable placeholder) {

    }

    @Override
    public void c(Drawable placeholder) {

    }

    @Override
    public void a() {

    }

    @Override
    public void d() {

    }

    /**
     * No request is stored, so this always returns null.
     */
    @Override
    public c3.c_2 i() {
        return null;
    }

    @Override
    public void h(h_2 cb) {

    }

    @Override
    public void g(c3.c_2 request) {

    }
}
