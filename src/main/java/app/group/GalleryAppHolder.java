package app.group;

import android.app.Application;

import com.motorola.cn.gallery.app.GalleryAppImpl;

/**
 * The application, for code that is handed no context (broadcast receivers, static helpers).
 * init registers it from Application.onCreate.
 */
public class GalleryAppHolder {
    /**
     * volatile, so a thread other than the one that ran init sees the registered application.
     */
    private static volatile Application app;

    private GalleryAppHolder() {
    }

    public static void init(Application application) {
        app = application;
    }

    /**
     * The registered application, or null before its onCreate has run.
     */
    public static Application getApp() {
        return app;
    }

    /**
     * The application instance as soon as it is constructed, before onCreate has registered it.
     */
    public static Application getFallbackApp() {
        // Does not depend on init having run.
        return GalleryAppImpl.getInstance();
    }
}
