/*
 * Builds a temporary media folder with three JPEGs in two folders and one video file, scans it
 * into a test MediaStore provider, starts the gallery provider and waits for its first sync, then
 * checks the "/local/all" album set through the app's DataManager. setUp must keep its order:
 * files written and dated, MediaStore scanned, gallery provider attached, serial executor drained.
 * Each test reads albums by folder name through albumsByName, which loads the set with load; that
 * helper keeps reloading while the set reports it is loading and idles the main looper between
 * passes.
 */
package album;

import com.motorola.cn.gallery.TestApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ProviderInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;


import com.motorola.cn.gallery.app.GalleryAppImpl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import core.GalleryApp;
import app.group.GroupUtils;
import com.motorola.cn.gallery.database.GalleryProvider2;
import mediastore.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
@Config(application = GalleryAppImpl.class)
public class LocalAlbumSetTest {
    private DataManager dataManager;

    /**
     * Writes a blank 16x12 JPEG, creating missing parent folders first, and sets its modified time
     * in epoch milliseconds; these times give the newest-first order checked below.
     */
    private static void jpeg(File file, long time) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", file);
        file.setLastModified(time);
    }

    @Before
    public void setUp() throws Exception {
        TestApp.workManager();
        File root = Files.createTempDirectory("media").toFile();
        // Dates: hill (1.6e12) is newest, then cat (1.55e12), beach (1.5e12), and the video
        // (1.4e12) is oldest, so Trips sorts as hill, beach, waves.
        jpeg(new File(root, "Pictures/Trips/beach.jpg"), 1_500_000_000_000L);
        jpeg(new File(root, "Pictures/Trips/hill.jpg"), 1_600_000_000_000L);
        jpeg(new File(root, "Pictures/Pets/cat.jpg"), 1_550_000_000_000L);
        // The video is written as raw bytes and dated on its own, since jpeg only makes images.
        try (FileOutputStream out = new FileOutputStream(new File(root, "Pictures/Trips/waves.mp4"))) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0});
        }
        new File(root, "Pictures/Trips/waves.mp4").setLastModified(1_400_000_000_000L);
        // scanFolder indexes every file under root into the test MediaStore provider, so the album
        // queries see four items in two folders.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY).scanFolder(root);
        // The gallery's own provider starts on the main thread, watching the camera folders.
        new File(GroupUtils.cameraDir).mkdirs();
        new File(GroupUtils.screenshotsDir).mkdirs();
        // Published before onCreate, as a device does, so the sync it starts reaches this instance.
        GalleryProvider2 provider = new GalleryProvider2();
        ShadowContentResolver.registerProviderInternal("com.motorola.cn.gallery.provider", provider);
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.motorola.cn.gallery.provider";
        // attachInfo runs the provider's onCreate, which starts the sync waited for below; it
        // comes after registration so that sync resolves this instance.
        provider.attachInfo(RuntimeEnvironment.getApplication(), info);
        // Waits for the first sync of the local media mirror, which the provider starts on creation.
        CountDownLatch synced = new CountDownLatch(1);
        // Awaiting a countdown queued on the serial executor works because that executor runs
        // tasks one at a time in order, so the latch opens only after the sync task queued before
        // it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(synced::countDown);
        synced.await();
        // The cast holds only because @Config sets GalleryAppImpl as the application.
        dataManager = ((GalleryApp) RuntimeEnvironment.getApplication()).getDataManager();
    }

    /** Reloads the set and waits for its background load to be applied. */
    private static void load(MediaSet set) throws InterruptedException {
        set.reload();
        // There is no timeout: a set that never stops loading keeps the test waiting here.
        while (set.isLoading()) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            set.reload();
        }
    }

    /**
     * Keys each sub-album of the freshly loaded set by its name; two folders of the same name
     * would leave only the last one in the map.
     */
    private HashMap<String, MediaSet> albumsByName() throws InterruptedException {
        MediaSet albums = dataManager.getMediaSet("/local/all");
        load(albums);
        HashMap<String, MediaSet> byName = new HashMap<>();
        for (int i = 0; i < albums.getSubMediaSetCount(); i++) {
            MediaSet album = albums.getSubMediaSet(i);
            byName.put(album.getName(), album);
        }
        return byName;
    }

    @Test
    public void listsEachFolderWithItsCountAndNewestItemAsCover() throws Exception {
        HashMap<String, MediaSet> albums = albumsByName();

        MediaSet trips = albums.get("Trips");
        MediaSet pets = albums.get("Pets");
        assertNotNull(trips);
        assertNotNull(pets);
        // Trips holds two images and the video, so 3; each cover is its folder's newest file by
        // the dates set in setUp.
        assertEquals(3, trips.getMediaItemCount());
        assertEquals(1, pets.getMediaItemCount());
        assertEquals("hill.jpg", ((ImageItem2) trips.getCoverItem()).getFileName());
        assertEquals("cat.jpg", ((ImageItem2) pets.getCoverItem()).getFileName());
    }

    @Test
    public void listsAnAlbumNewestFirst() throws Exception {
        MediaSet trips = albumsByName().get("Trips");
        // Loads the album's own items before they are read; getMediaItems(0, 10) asks for up to
        // ten from the start.
        trips.reload();

        StringBuilder names = new StringBuilder();
        for (MediaItem item : trips.getMediaItems(0, 10)) {
            names.append(((ImageItem2) item).getFileName()).append(' ');
        }
        assertEquals("hill.jpg beach.jpg waves.mp4 ", names.toString());
    }

    @Test
    public void deletingAnItemDropsItsAlbumCountByOne() throws Exception {
        MediaSet trips = albumsByName().get("Trips");
        // Index 1 is beach.jpg in the newest-first order.
        MediaItem beach = trips.getMediaItems(0, 10).get(1);

        dataManager.delete(beach.getPath());

        // albumsByName loads the whole set again, so the count reflects the delete: 3 - 1 = 2.
        assertEquals(2, albumsByName().get("Trips").getMediaItemCount());
    }
}
