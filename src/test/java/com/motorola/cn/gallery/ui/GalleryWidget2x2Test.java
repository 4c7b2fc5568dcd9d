/*
 * Drives the GalleryWidget2x2 home-screen widget through Robolectric. setUp writes two
 * solid-colour JPEGs into a temporary Pictures folder, scans them into MediaStoreProvider and
 * creates one widget instance whose id every helper uses. tick() calls the provider's onReceive
 * directly with an update intent, and shownUri() reads back the item URI the widget saved in the
 * "gallery_widgets" preferences. The cases check three things: that pictures added to the group
 * appear, open in GalleryActivity on tap and rotate after enough ticks; that an empty album shows
 * the placeholder; and that deleting the widget clears its scheduled alarm.
 */
package com.motorola.cn.gallery.ui;

import com.motorola.cn.gallery.TestApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.GalleryActivity;
import com.motorola.cn.gallery.app.GalleryAppImpl;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import album.GroupBucketHelper;
import app.group.GroupUtils;
import mediastore.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
@Config(application = GalleryAppImpl.class)
public class GalleryWidget2x2Test {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context context;
    private AppWidgetManager widgets;
    private int widgetId;

    @Before
    public void setUp() throws Exception {
        TestApp.workManager();
        // GalleryProvider2 watches the camera and screenshot folders, which a device has.
        new File(GroupUtils.cameraDir).mkdirs();
        new File(GroupUtils.screenshotsDir).mkdirs();
        context = RuntimeEnvironment.getApplication();
        File folder = tmp.newFolder("Pictures");
        writePicture(new File(folder, "a.jpg"), Color.RED);
        writePicture(new File(folder, "b.jpg"), Color.BLUE);
        // Registering the provider under MediaStore.AUTHORITY makes the context's resolver queries
        // reach it, and scanFolder indexes a.jpg and b.jpg.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY).scanFolder(folder);

        this.folder = folder;
        widgets = AppWidgetManager.getInstance(context);
        // The returned id names this widget instance in every intent extra and in the preferences
        // key read by shownUri.
        widgetId = shadowOf(widgets).createWidget(GalleryWidget2x2.class, R.layout.gallery_widget2x2_layout);
    }

    /**
     * setUp assigns this field and addPicturesToWidget reads it, so setUp must run first.
     */
    private File folder;

    /** The user opened the gallery from the widget and added the folder's pictures to it. */
    private void addPicturesToWidget() {
        GalleryAppImpl.getInstance().setScanProgress(widgetId);
        ContentResolver resolver = context.getContentResolver();
        // The paths match the files scanned in setUp, so they correspond to rows already in the
        // provider.
        GroupBucketHelper.addToSystemGroup(resolver, new File(folder, "a.jpg").getPath(), 1);
        GroupBucketHelper.addToSystemGroup(resolver, new File(folder, "b.jpg").getPath(), 1);
    }

    /**
     * The try-with-resources closes the stream, so the JPEG is complete on disk before the folder
     * is scanned.
     */
    private static void writePicture(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * The update reaches a fresh provider instance without broadcast dispatch; the widget id goes
     * both under the standard extra and under the "appWidgetId2x2" key.
     */
    private void tick() {
        Intent tick = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        tick.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        tick.putExtra("appWidgetId2x2", widgetId);
        new GalleryWidget2x2().onReceive(context, tick);
    }

    /**
     * Returns null until the widget has stored a URI for this id.
     */
    private String shownUri() {
        return context.getSharedPreferences("gallery_widgets", Context.MODE_PRIVATE)
                .getString("uri_" + widgetId, null);
    }

    @Test
    public void showsTheAlbumsItemsInTurnAndOpensThemOnTap() {
        addPicturesToWidget();
        tick();
        // getViewFor returns the view last pushed to this widget id through AppWidgetManager, so
        // it reflects the tick just run.
        View view = shadowOf(widgets).getViewFor(widgetId);
        assertEquals(View.VISIBLE, view.findViewById(R.id.iv2Widget2x2).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.rlWidget2x2).getVisibility());
        // The URI is captured after the first tick, before the click or any further ticks.
        String first = shownUri();

        view.findViewById(R.id.iv2Widget2x2).performClick();
        // The click's intent is launched on the application, and getNextStartedActivity returns
        // the one started.
        Intent opened = shadowOf(GalleryAppImpl.getInstance()).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(first, opened.getData().toString());

        // The default interval shows each item for 15 minute ticks.
        for (int i = 1; i <= 15; i++) {
            tick();
        }
        // With two pictures in the album, the shown URI after 15 more ticks is expected to be the
        // other item.
        assertNotEquals(first, shownUri());
    }

    @Test
    public void anEmptyAlbumShowsThePlaceholder() {
        // addPicturesToWidget is not called, so the album has no items when this tick runs.
        tick();

        View view = shadowOf(widgets).getViewFor(widgetId);
        assertEquals(View.VISIBLE, view.findViewById(R.id.rlWidget2x2).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.iv2Widget2x2).getVisibility());
    }

    /** The minute tick is sent to this provider, and it stops when the user removes the widget. */
    @Test
    public void removingTheWidgetStopsItsMinuteTick() {
        AlarmManager alarms = context.getSystemService(AlarmManager.class);
        // An alarm is expected to be already scheduled once setUp has created the widget; the test
        // unwraps its PendingIntent to reach the intent it will send.
        Intent tick = shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(new ComponentName(context, GalleryWidget2x2.class), tick.getComponent());

        Intent removed = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED);
        removed.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        new GalleryWidget2x2().onReceive(context, removed);

        // The whole alarm list must be empty, so no other alarm may be left scheduled after
        // deletion.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }
}
