package app.localmedia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.provider.MediaStore;

import com.motorola.cn.gallery.TestApp;
import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.app.search.MultiModalSearchManager;
import com.motorola.cn.gallery.app.search.SearchActivityTest;
import com.motorola.multimodal.service.MultiModalSearchService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.label.Album;
import app.service.ServiceKind;
import imagesearch.MultimodalClient;
import provider.ScanContract;

@RunWith(RobolectricTestRunner.class)
@Config(application = GalleryAppImpl.class)
public class SearchResultProviderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * The multimodal app as a device has it: its package, the service behind its action and its scan
     * provider. The client singletons are made again, as in a new process.
     */
    public static void installMultimodalApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.motorola.multimodal";
        info.versionName = "1.3.11";
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(info);
        ComponentName name = new ComponentName(info.packageName, MultiModalSearchService.class.getName());
        packages.addServiceIfNotPresent(name);
        packages.addIntentFilterForService(name, new IntentFilter(ServiceKind.MULTI_MODAL_SEARCH.getKey()));
        shadowOf(app).setComponentNameAndServiceForBindService(name,
                Robolectric.setupService(MultiModalSearchService.class).onBind(new Intent()));
        Robolectric.setupContentProvider(MultiModalSearchService.Provider.class, ScanContract.AUTHORITY);
        setStatic(MultimodalClient.class, "instance", null);
        Constructor<MultiModalSearchManager> manager = MultiModalSearchManager.class.getDeclaredConstructor();
        manager.setAccessible(true);
        setStatic(Class.forName(MultiModalSearchManager.class.getName() + "$SingletonHolder"), "INSTANCE",
                manager.newInstance());
    }

    /** Later tests run without the multimodal app. */
    @After
    public void uninstallMultimodalApp() throws Exception {
        setStatic(MultiModalSearchManager.class, "supported", false);
    }

    /** The ids of the pictures that a text search through the provider returns. */
    private static List<Long> find(String text) throws Exception {
        List<Long> ids = new ArrayList<>();
        List<Boolean> done = new ArrayList<>();
        SearchResultProvider provider = new SearchResultProvider();
        provider.setListener(new SearchDataLoader.ResultListener() {
            @Override
            public void onResult(List<Album> results, String keyword) {
                results.forEach(album -> album.getItems().forEach(item -> ids.add(item.getId())));
                done.add(true);
            }

            @Override
            public void clear() {
            }
        });
        provider.search(text);
        SearchActivityTest.waitFor(() -> !done.isEmpty());
        return ids;
    }

    /**
     * Two pictures, the second with "beach" in its name, on a device with the multimodal app, after
     * the app's first refresh. The app's refreshes (at start, after a media change) end by syncing
     * the service's index; the returned count counts them.
     */
    private AtomicInteger twoPicturesIndexed() throws Exception {
        File camera = new File(folder.getRoot(), "DCIM/Camera");
        TestApp.jpeg(new File(camera, "IMG_1.jpg"), 1_000_000L, 40, 30, 0x00ff00);
        TestApp.jpeg(new File(camera, "IMG_2_beach.jpg"), 2_000_000L, 40, 30, 0xffcc00);
        installMultimodalApp();
        AtomicInteger refreshes = new AtomicInteger();
        GalleryAppImpl.CategoryUpdatedCallback counter = refreshes::incrementAndGet;
        GalleryAppImpl.getInstance().addCallback(counter);
        TestApp.device(folder.getRoot());
        SearchActivityTest.waitFor(() -> refreshes.get() == 1);
        return refreshes;
    }

    @Test
    public void wordInOnePicturesNameFindsItUntilItIsDeletedAndSynced() throws Exception {
        AtomicInteger refreshes = twoPicturesIndexed();

        assertEquals(List.of(2L), find("Beach"));

        GalleryAppImpl.getInstance().getContentResolver().delete(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2), null, null);
        SearchActivityTest.waitFor(() -> refreshes.get() == 2);
        assertEquals(List.of(), find("beach"));
    }

    /** The service app's scan provider while it has no scan status to give. */
    public static class NoScanStatusProvider extends MultiModalSearchService.Provider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            return "query_scan_status".equals(method) ? new Bundle() : super.call(method, arg, extras);
        }
    }

    /**
     * A delete during a scan stops the scan and then syncs the index; with no scan status to read,
     * the sync still goes out, and the syncs after it are not dropped.
     */
    @Test
    public void aDeleteDuringAScanSyncsTheIndexWhenTheServiceGivesNoScanStatus() throws Exception {
        AtomicInteger refreshes = twoPicturesIndexed();
        Robolectric.setupContentProvider(NoScanStatusProvider.class, ScanContract.AUTHORITY);
        MultiModalSearchManager manager = MultiModalSearchManager.getInstance();
        manager.startScan(Robolectric.buildActivity(Activity.class).setup().get());

        // As the delete menu does: the photo goes, the running scans are checked, then its id is synced.
        GalleryAppImpl.getInstance().getContentResolver().delete(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2), null, null);
        GalleryAppImpl.getInstance().checkImmediateScanningStatus();
        manager.sendSyncDataRequest(List.of(2), true);
        SearchActivityTest.waitFor(() -> refreshes.get() == 2);
        assertEquals(List.of(), find("beach"));
    }
}
