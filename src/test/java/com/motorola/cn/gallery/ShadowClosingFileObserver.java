package com.motorola.cn.gallery;

import android.app.Application;
import android.os.Build;
import android.os.FileObserver;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowFileObserver;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's file observer, less its leak: each one holds an inotify instance until the JVM ends,
 * and the gallery's provider makes one in every test, past the user's limit (128) in one test JVM.
 * The observers of earlier tests are closed when the next test makes one. Set in robolectric.properties.
 */
@Implements(FileObserver.class)
public class ShadowClosingFileObserver extends ShadowFileObserver {
    /**
     * Guarded by synchronizing on the list itself. It holds only the watch services made under the
     * current owner.
     */
    private static final List<WatchService> OPEN = new ArrayList<>();
    private static Application owner;

    /**
     * Applies only to the List<File> constructor, which FileObserver has from Q.
     */
    @Implementation(minSdk = Build.VERSION_CODES.Q)
    @Override
    protected void __constructor__(List<File> files, int mask) {
        // super runs first, so the watch service exists before it is recorded below.
        super.__constructor__(files, mask);
        synchronized (OPEN) {
            // The field, not getApplication(): a test's leftover thread may make one while the next
            // test's application is being created, and waiting for it there would deadlock.
            Application current = RuntimeEnvironment.application;
            if (owner != current) {
                for (WatchService watchService : OPEN) {
                    try {
                        watchService.close();
                    } catch (IOException ignored) {
                        // Closed already.
                    }
                }
                OPEN.clear();
                owner = current;
            }
            // Read by name through reflection. This depends on ShadowFileObserver keeping a field
            // called watchService.
            OPEN.add(ReflectionHelpers.getField(this, "watchService"));
        }
    }
}
