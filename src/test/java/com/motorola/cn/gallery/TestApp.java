package com.motorola.cn.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.database.GalleryProvider2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import app.group.GroupUtils;
import app.group.ThreadPool;
import app.group.WidgetUpdater;
import mediastore.MediaStoreProvider;

/** What the device gives the app before it starts: WorkManager, the media provider, the gallery's provider. */
public final class TestApp {
    private TestApp() {
    }

    /** Writes a JPEG of one colour, dated as if taken at time. */
    public static File jpeg(File file, long time, int width, int height, int rgb) throws Exception {
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, width, height);
        ImageIO.write(image, "jpg", file);
        // Set after writing, because the write itself would reset the modification time.
        file.setLastModified(time);
        return file;
    }

    /** Writes the header of an MP4 (ftyp, moov with mvhd and one trak's tkhd) of that length and size, with no samples. */
    public static File mp4(File file, long durationMs, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        // mvhd, 108 bytes: size, type, version and flags, creation and modification times, then
        // timescale 1000, so the duration counts milliseconds.
        java.nio.ByteBuffer mvhd = java.nio.ByteBuffer.allocate(108).putInt(108).put("mvhd".getBytes())
                .putInt(0).putInt(0).putInt(0).putInt(1000).putInt((int) durationMs);
        java.nio.ByteBuffer tkhd = java.nio.ByteBuffer.allocate(92).putInt(92).put("tkhd".getBytes());
        // Width at offset 84 and height at 88, as 16.16 fixed point. Sizes of 32768 or more
        // overflow the int.
        tkhd.putInt(84, width << 16).putInt(88, height << 16);
        // 232 bytes in all: ftyp 16 (size, type and brand "isom", minor version 0x200), then moov
        // 8 + 108 + 8 + 92 = 216 holding mvhd and a trak of 8 + 92 = 100.
        java.nio.ByteBuffer mp4 = java.nio.ByteBuffer.allocate(16 + 8 + 108 + 8 + 92)
                .putInt(16).put("ftypisom".getBytes()).putInt(0x200)
                .putInt(8 + 108 + 8 + 92).put("moov".getBytes()).put(mvhd.array())
                .putInt(8 + 92).put("trak".getBytes()).put(tkhd.array());
        java.nio.file.Files.write(file.toPath(), mp4.array());
        return file;
    }

    /** How many pictures the media provider lists, trashed ones as the MediaStore match argument says. */
    public static int images(int matchTrashed) {
        Bundle args = new Bundle();
        args.putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, matchTrashed);
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, args, null)) {
            return c.getCount();
        }
    }

    /** WorkManager on a direct executor; androidx.startup initializes it only once per test JVM. */
    public static void workManager() {
        try {
            WorkManager.initialize(RuntimeEnvironment.getApplication(),
                    new Configuration.Builder().setExecutor(Runnable::run).build());
        } catch (IllegalStateException alreadyInitialized) {
            // Kept from an earlier test in the same JVM.
        }
    }

    /**
     * Starts the app's world as a device would: WorkManager on a direct executor, the media provider
     * filled from the folder (or empty when null), and the gallery's provider after its first sync.
     */
    public static MediaStoreProvider device(File pictures) throws Exception {
        workManager();
        // A new process: no widget has drawn in it (the photo page is a filmstrip after one has).
        WidgetUpdater.markActive(-1);
        // The media provider is registered before the scan fills it.
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        if (pictures != null) {
            media.scanFolder(pictures);
        }
        // The storage root is a volume the platform knows (Environment.isExternalStorageManager asks).
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        new File(GroupUtils.cameraDir).mkdirs();
        new File(GroupUtils.screenshotsDir).mkdirs();
        // Published before onCreate, as a device does, so the sync it starts reaches this instance.
        GalleryProvider2 provider = new GalleryProvider2();
        ShadowContentResolver.registerProviderInternal("com.motorola.cn.gallery.provider", provider);
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.motorola.cn.gallery.provider";
        provider.attachInfo(RuntimeEnvironment.getApplication(), info);
        // Returns once the provider's first sync has landed.
        idle();
        return media;
    }

    /** Lets background work (AsyncTasks, the app's thread pools) finish and its results land on the main thread. */
    public static void idle() throws InterruptedException {
        // Five rounds, because results handled on the main thread can start new background work.
        for (int i = 0; i < 5; i++) {
            CountDownLatch done = new CountDownLatch(1);
            // The executor is serial, so this runs only after every AsyncTask queued earlier.
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            done.await();
            // Polls at most 100 × 20 ms = 2 s per round, draining the main looper as results
            // arrive.
            for (int k = 0; k < 100 && poolsBusy(); k++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A finger's tap on the middle of the view, dispatched through its window; a list item clicks once its press has shown. */
    public static void tap(View view) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre of the view in window coordinates.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // A centre past the root's size could reach no view, so the tap fails loudly instead.
        if (x >= view.getRootView().getWidth() || y >= view.getRootView().getHeight()) {
            throw new AssertionError("off the screen: " + view);
        }
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger is up 50 ms after down, and the looper then runs 200 ms for the press and the
        // click posted after it.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        idle();
    }

    private static boolean poolsBusy() {
        // Only GalleryAppImpl has these pools. Under any other Application, nothing counts as
        // busy.
        if (!(RuntimeEnvironment.getApplication() instanceof GalleryAppImpl)) {
            return false;
        }
        GalleryAppImpl app = (GalleryAppImpl) RuntimeEnvironment.getApplication();
        for (ThreadPool pool : new ThreadPool[]{app.getDefaultExecutor(), app.getFgExecutor()}) {
            // The private executor field is read by reflection. A pool is busy while a task runs
            // or one waits in its queue.
            ThreadPoolExecutor executor = ReflectionHelpers.getField(pool, "executor");
            if (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
