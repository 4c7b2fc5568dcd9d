/*
 * Tests the Search tab and the search screen against a device with three classified pictures.
 * setUp switches off the multimodal flag, scans the pictures, swaps in a fresh category store,
 * classifies once and then labels row 2 as food. openSearchTab and search drive the launcher the
 * way a user does: they catch each activity a click starts and build it with Robolectric. rows
 * reads the result list after forcing a layout. waitFor and freshCategoryStore are shared with
 * CategoryClassifyWorkerTest, and the place tests insert rows straight into the location database.
 */
package com.motorola.cn.gallery.app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.TestApp;
import com.motorola.cn.gallery.app.GalleryActivity;
import com.motorola.cn.gallery.app.GalleryAppImpl;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import album.MediaSet;
import app.localmedia.LocationDatabaseHelper;
import app.localmedia.SearchHistory;
import category.CategoryStore;
import category.ImageRecord;
import core.SinglePhotoPage;

@RunWith(RobolectricTestRunner.class)
@Config(application = GalleryAppImpl.class)
public class SearchActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Three pictures: one document by its name, one labelled food by an earlier classification. The
     * multimodal app is absent (an earlier test's stays in a static flag otherwise).
     */
    @Before
    public void setUp() throws Exception {
        // The flag is static, so it is set by reflection with a null target.
        Field supported = MultiModalSearchManager.class.getDeclaredField("supported");
        supported.setAccessible(true);
        supported.set(null, false);
        File camera = new File(folder.getRoot(), "DCIM/Camera");
        TestApp.jpeg(new File(camera, "IMG_1_DOC.jpg"), 1_000_000L, 40, 30, 0xffffff);
        TestApp.jpeg(new File(camera, "IMG_2.jpg"), 2_000_000L, 40, 30, 0xff8800);
        TestApp.jpeg(new File(camera, "IMG_3.jpg"), 3_000_000L, 40, 30, 0x0000ff);
        TestApp.device(folder.getRoot());
        CategoryStore store = freshCategoryStore();
        // Classification runs directly here rather than through the tab's button.
        CategoryClassifyWorker.classifyOnce(null);
        waitFor(() -> store.getClassifiedCount() == 3 && !CategoryClassifyWorker.isRunning());
        // Row 2, IMG_2.jpg, gets the food label with a score of 6.0 once classification has
        // finished.
        store.addRecord(new ImageRecord(2), "food", 6.0f);
    }

    /** The app's store is a static singleton: each test's app gets its own, as each process does. */
    public static CategoryStore freshCategoryStore() throws Exception {
        // The store lives in the static instance field of GalleryAppImpl's nested ServiceHolder
        // class; replacing it makes getCategoryStore return the new store.
        Field holder = Class.forName(GalleryAppImpl.class.getName() + "$ServiceHolder").getDeclaredField("instance");
        holder.setAccessible(true);
        holder.set(null, CategoryStore.create(GalleryAppImpl.getInstance(), false));
        return GalleryAppImpl.getInstance().getCategoryStore();
    }

    public static void waitFor(BooleanSupplier done) throws Exception {
        // There are up to 200 rounds of 200 ms, so at most 40 s of looper time; the loop stops as
        // soon as done holds, and the final assert fails if it never did.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            // The clock moves too, for the app's delayed refreshes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            TestApp.idle();
        }
        assertTrue(done.getAsBoolean());
    }


    /** The result rows laid out on screen: category rows by their title and count. */
    static List<String> rows(SearchActivity activity) {
        RecyclerView list = activity.findViewById(R.id.search_result_list);
        // RecyclerView creates child views only after measure and layout, and an exact 1080 by
        // 4000 gives room for these few results.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.category_title);
            // Children without category_title, such as photo cells, are skipped; a category row
            // reads like "document 1".
            if (title != null) {
                rows.add(title.getText() + " " + ((TextView) list.getChildAt(i).findViewById(R.id.count_view)).getText());
            }
        }
        return rows;
    }

    /** The launcher's Search tab. */
    private GalleryActivity openSearchTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        gallery.findViewById(R.id.tab_search).performClick();
        // Idling after the tab click lets the tab's content load before the hint is checked.
        TestApp.idle();
        // Without the multimodal app the search box offers this device's search only.
        assertEquals(gallery.getString(R.string.search_view_hint_local),
                ((SearchView) gallery.findViewById(R.id.search_view)).getQueryHint().toString());
        return gallery;
    }

    /** The Search tab's search box opens the search screen. */
    private SearchActivity search(String word) throws Exception {
        GalleryActivity gallery = openSearchTab();
        // Clicking the dummy view starts SearchActivity, and that intent is taken from the
        // launcher's shadow.
        gallery.findViewById(R.id.dummy).performClick();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().get();
        activity.submitQuery(word);
        View noResult = activity.findViewById(R.id.search_no_result_container);
        // This waits for either a result row or the no-result panel, so the helper returns on both
        // outcomes.
        waitFor(() -> !rows(activity).isEmpty() || noResult.getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void matchingWordListsItsCategoryWithItsPhotosAndGoesFirstInHistory() throws Exception {
        SearchActivity activity = search("document");
        // Only IMG_1_DOC.jpg is a document.
        assertEquals(List.of("document 1"), rows(activity));
        List<String> history = SearchHistory.getInstance().load();
        // load() lists the oldest first; the history row shows it reversed, newest first.
        assertEquals("document", history.get(history.size() - 1));

        // The second search builds a new launcher and search screen, and food matches row 2,
        // labelled in setUp.
        assertEquals(List.of("food 1"), rows(search("food")));
    }

    @Test
    public void searchTabsDocumentsPanelHoldsTheFinerDocumentLabelsToo() throws Exception {
        // A qrcode label on row 3 is expected to appear in the Document panel.
        GalleryAppImpl.getInstance().getCategoryStore().addRecord(new ImageRecord(3), "qrcode", 6.0f);
        openSearchTab();
        List<String> documents = new ArrayList<>();
        CategoryManager.getInstance().getResults(R.string.category_document).forEach(a -> documents.add(a.getName()));
        // The panel lists the document label first, then qrcode.
        assertEquals(List.of("document", "qrcode"), documents);
    }

    @Test
    public void wordMatchingNothingShowsNoRows() throws Exception {
        SearchActivity activity = search("zzqx");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_no_result_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.search_result_list).getVisibility());
        TextView summary = activity.findViewById(R.id.search_no_result_summary);
        assertEquals(activity.getString(R.string.search_no_result_summary, "zzqx"), summary.getText().toString());
    }

    @Test
    public void categoryRowOpensItsPhotosInGalleryActivity() throws Exception {
        SearchActivity activity = search("document");
        RecyclerView list = activity.findViewById(R.id.search_result_list);
        // The first child is the category row.
        list.getChildAt(0).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        // The category_album_path extra names the media set, which holds the single document
        // picture.
        MediaSet album = gallery.getDataManager().getMediaSet(intent.getStringExtra("category_album_path"));
        assertEquals(1, album.getMediaItemCount());
    }

    /** A photo cell of the results opens the photo page on that photo, the results to swipe through. */
    @Test
    public void photoCellOpensThePhotoPageOnItAmongTheResults() throws Exception {
        // Row 3 also becomes a document, so the results give two photos to swipe through.
        GalleryAppImpl.getInstance().getCategoryStore().addRecord(new ImageRecord(3), "document", 6.0f);
        SearchActivity activity = search("document");
        assertEquals(List.of("document 2"), rows(activity));
        RecyclerView list = activity.findViewById(R.id.search_result_list);
        View cell = null;
        // This takes the first child that holds a search_image view.
        for (int i = 0; cell == null; i++) { // the first photo cell, below the category row
            cell = list.getChildAt(i).findViewById(R.id.search_image);
        }
        TestApp.tap(cell);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        SinglePhotoPage page = (SinglePhotoPage) gallery.getStateManager().getTopState();
        // A count of 2 matches the two document pictures.
        waitFor(() -> page.getModel().getItemCount() == 2 && page.getCurrentItem() != null);
        // The page opens on the photo whose path the cell's intent carried.
        assertEquals(intent.getStringExtra("media-item-path"), page.getCurrentItem().getPath().toString());
    }

    @Test
    public void placesMoreShowsTheCategoryInItsBarAndTheBackArrowClosesIt() throws Exception {
        for (int id = 4; id <= 7; id++) { // four places: more than a portrait row's three
            // The towns take ids 4 to 7 and use the same has_address and media_type values as the
            // single-place test.
            LocationDatabaseHelper.getInstance().getWritableDatabase().execSQL(
                    "insert into location(_id, locality, has_address, media_type) values(?, ?, 1, 0)",
                    new Object[]{id, "Town " + id});
        }
        GalleryActivity gallery = openSearchTab();
        TestApp.tap(gallery.findViewById(R.id.more_container));
        CategoryMoreActivity more = Robolectric.buildActivity(CategoryMoreActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().get();
        // The bar's custom view holds both the title and the back button.
        View bar = more.getSupportActionBar().getCustomView();
        TextView title = bar.findViewById(R.id.title);
        assertEquals(more.getString(R.string.category_location), title.getText().toString());
        assertTrue(title.isShown());
        int[] barAt = new int[2];
        int[] listAt = new int[2];
        bar.getLocationInWindow(barAt);
        more.findViewById(R.id.recycler_view).getLocationInWindow(listAt);
        // The list's top in the window must be at or below the bar's bottom edge.
        assertTrue(listAt[1] >= barAt[1] + bar.getHeight()); // the places start below the bar
        TestApp.tap(bar.findViewById(R.id.back_button));
        assertTrue(more.isFinishing());
    }

    @Test
    public void placeWithAnAddressInLocationDbIsARow() throws Exception {
        // This inserts one place row, Lyon in France, that the search below should find.
        LocationDatabaseHelper.getInstance().getWritableDatabase().execSQL(
                "insert into location(_id, locality, country, has_address, media_type) values(3, 'Lyon', 'France', 1, 0)");
        // The search matches the locality, and the row shows a count of one picture.
        assertEquals(List.of("Lyon 1"), rows(search("Lyon")));
    }
}
