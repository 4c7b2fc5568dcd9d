package com.motorola.cn.gallery.filtershow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.TestApp;
import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.database.GalleryContract;
import com.motorola.cn.gallery.filtershow.controller.HighEditSeekBarImage;
import com.motorola.cn.gallery.filtershow.pipeline.ProcessingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import app.filtershow.ui.CategoryAdapter;
import mediastore.ShadowMediaScanner;

/**
 * The editor as another app or the photo page starts it: EDIT on a photo's MediaStore URI.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = GalleryAppImpl.class, shadows = ShadowMediaScanner.class)
public class FilterShowActivityTest {
    private static final int GREY = 0x808080;
    private File photo;

    @Before
    public void setUp() throws Exception {
        photo = TestApp.jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_1.jpg"),
                1_600_000_000_000L, 400, 300, GREY);
    }

    /**
     * Exposure +50 applied and saved as a copy, all by taps once the photo shows (its Loading
     * dialog closed): a new, brighter JPEG beside the photo, listed by the media provider and
     * handed back as the result.
     */
    @Test
    public void exposureSavedAsCopyIsBrighterAndListed() throws Exception {
        FilterShowActivity activity = open();
        adjust(activity, "EXPOSURE", 50);
        TestApp.tap(activity.findViewById(R.id.applyFilter));
        View done = activity.findViewById(R.id.crop_top_bar_save);
        waitFor(done::isEnabled);
        TestApp.tap(done);
        TestApp.tap(ShadowDialog.getLatestDialog().findViewById(R.id.save_other_file));
        waitFor(activity::isFinishing);

        String[] names = photo.getParentFile().list();
        assertEquals(2, names.length);
        File saved = new File(photo.getParentFile(), names[0].equals("IMG_1.jpg") ? names[1] : names[0]);
        Bitmap result = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(400, result.getWidth());
        assertTrue(Color.red(result.getPixel(200, 150)) > 0x80 + 20);
        try (Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data = ?", new String[]{saved.getPath()}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0)),
                    shadowOf(activity).getResultIntent().getData());
        }
        // The gallery's own table has it too (the editor's save syncs it in).
        try (Cursor c = activity.getContentResolver().query(GalleryContract.LocalMediaContract.localMediaUri,
                new String[]{"_data"}, "_data = ?", new String[]{saved.getPath()}, null)) {
            assertTrue(c.moveToFirst());
        }
    }

    /**
     * Cancelling an adjustment (the editor's undo) brings the original pixels back.
     */
    @Test
    public void undoBringsTheOriginalBack() throws Exception {
        FilterShowActivity activity = open();
        adjust(activity, "EXPOSURE", 50);
        View shown = activity.findViewById(R.id.editorContainer);
        waitFor(() -> centre(shown) > 0x80 + 20);
        activity.findViewById(R.id.cancelFilter).performClick();
        View image = activity.findViewById(R.id.imageShow);
        waitFor(() -> Math.abs(centre(image) - 0x80) <= 6);
    }

    /**
     * Holding a finger on the edited photo (compare) shows the original until released.
     */
    @Test
    public void compareShowsTheOriginal() throws Exception {
        FilterShowActivity activity = open();
        adjust(activity, "EXPOSURE", 50);
        activity.findViewById(R.id.applyFilter).performClick();
        View image = activity.findViewById(R.id.imageShow);
        waitFor(() -> centre(image) > 0x80 + 20);
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 150, 0));
        assertEquals(0x80, centre(image), 6);
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 160, 150, 0));
        assertTrue(centre(image) > 0x80 + 20);
    }

    /**
     * After an edit, Back asks whether to discard it; "Save and exit" saves it as Done does (here
     * as a copy) and closes the editor.
     */
    @Test
    public void backThenSaveWritesTheEditAndCloses() throws Exception {
        FilterShowActivity activity = open();
        adjust(activity, "EXPOSURE", 50);
        TestApp.tap(activity.findViewById(R.id.applyFilter));
        View root = activity.getWindow().getDecorView();
        root.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        TestApp.idle();
        View save = ((app.dialog.BaseDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_NEGATIVE);
        assertEquals(activity.getString(R.string.save_and_exit), ((android.widget.TextView) save).getText().toString());
        TestApp.tap(save);
        TestApp.tap(ShadowDialog.getLatestDialog().findViewById(R.id.save_other_file));
        waitFor(activity::isFinishing);
        String[] names = photo.getParentFile().list((dir, name) -> !name.equals("IMG_1.jpg"));
        assertEquals(1, names.length);
        Bitmap saved = BitmapFactory.decodeFile(new File(photo.getParentFile(), names[0]).getPath());
        assertTrue(Color.red(saved.getPixel(200, 150)) > 0x80 + 20);
    }

    /** The bottom bar shows; its border button opens the border strip with what it lists ("None"). */
    @Test
    public void bottomBarBorderButtonOpensTheBorders() throws Exception {
        FilterShowActivity activity = open();
        assertTrue(activity.findViewById(R.id.bottom_layout).isShown());
        TestApp.tap(activity.findViewById(R.id.borderButton));
        View none = activity.getMainAdapter().getItem(0).getView();
        assertTrue(none.isShown());
        assertEquals(activity.getString(R.string.none), activity.getMainAdapter().getItem(0).getEffect().getName());
    }

    /**
     * What the editor refuses, each with its message: no photo, a GIF, two photos at once, a URI
     * not from the media provider.
     */
    @Test
    public void refusals() throws Exception {
        device();
        File gif = TestApp.jpeg(new File(photo.getParentFile(), "anim.gif"), 1_600_000_000_000L, 40, 30, GREY);
        Uri gifUri = ((mediastore.MediaStoreProvider) RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient(MediaStore.AUTHORITY).getLocalContentProvider())
                .scanFile(Environment.getExternalStorageDirectory(), gif);
        Application app = RuntimeEnvironment.getApplication();
        Intent two = new Intent(Intent.ACTION_EDIT, Uri.parse("content://media/external/images/media/1"));
        two.setClipData(android.content.ClipData.newRawUri("", Uri.parse("content://media/external/images/media/1")));
        two.getClipData().addItem(new android.content.ClipData.Item(gifUri));
        Object[][] cases = {
                {new Intent(Intent.ACTION_EDIT), R.string.no_such_item},
                {new Intent(Intent.ACTION_EDIT, gifUri), R.string.pic_not_support_edit},
                {two, R.string.photo_edit_count_error},
                {new Intent(Intent.ACTION_EDIT, Uri.fromFile(photo)), R.string.filtershow_unsupported_image},
        };
        for (Object[] c : cases) {
            Intent intent = ((Intent) c[0]).setClass(app, FilterShowActivity.class);
            FilterShowActivity activity = Robolectric.buildActivity(FilterShowActivity.class, intent).setup().get();
            TestApp.idle();
            assertTrue(intent.toString(), activity.isFinishing());
            assertEquals(app.getString((Integer) c[1]), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Opened by the screenshot launcher, the editor is in preview mode: share hands the photo to
     * the chooser, once however often it is tapped, and delete, once confirmed, removes it.
     */
    @Test
    public void previewModeSharesAndDeletes() throws Exception {
        FilterShowActivity activity = start(new Intent(Intent.ACTION_EDIT)
                .putExtra(FilterShowActivity.KEY_IS_SCREENSHOTS_LAUNCHER, true));
        View share = activity.findViewById(R.id.share_image);
        assertEquals(View.VISIBLE, share.getVisibility());
        shadowOf(activity).clearNextStartedActivities();
        TestApp.tap(share);
        TestApp.tap(share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getIntent().getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        TestApp.tap(activity.findViewById(R.id.del_image));
        assertTrue(photo.exists());
        TestApp.tap(((app.dialog.BaseDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_NEGATIVE));
        assertTrue(activity.isFinishing());
        assertFalse(photo.exists());
    }

    private FilterShowActivity open() throws Exception {
        FilterShowActivity activity = start(Intent.ACTION_EDIT);
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.del_image).getVisibility());
        return activity;
    }

    /**
     * The device with the photos written so far, then the editor started on the first for the
     * action. The device binds the editor's pipeline service as the manifest declares it.
     */
    public static FilterShowActivity start(String action) throws Exception {
        return start(new Intent(action));
    }

    /** The same with the intent's own extras (a camera's capture time, say). */
    public static FilterShowActivity start(Intent intent) throws Exception {
        return startController(intent).get();
    }

    /** The same, handing back the activity's controller (to turn the screen, say). */
    public static ActivityController<FilterShowActivity> startController(Intent intent) throws Exception {
        device();
        intent
                .setDataAndType(Uri.parse("content://media/external/images/media/1"), "image/*")
                .setClass(RuntimeEnvironment.getApplication(), FilterShowActivity.class);
        // As on a device, the activity's context has a display (the sticker and watermark editors
        // size themselves by it); Robolectric gives one only when asked.
        System.setProperty("robolectric.createActivityContexts", "true");
        ActivityController<FilterShowActivity> controller;
        try {
            controller = Robolectric.buildActivity(FilterShowActivity.class, intent).setup();
        } finally {
            System.clearProperty("robolectric.createActivityContexts");
        }
        TestApp.idle();
        // The Loading dialog stays up until the photo's load has ended.
        waitFor(() -> !controller.get().isLoading());
        return controller;
    }

    private static void device() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        TestApp.device(root);
        ShadowStatFs.registerStats(root, 1 << 20, 1 << 19, 1 << 19);
        Application app = RuntimeEnvironment.getApplication();
        ProcessingService service = Robolectric.setupService(ProcessingService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ProcessingService.class), service.onBind(null));
    }

    /** Adjust, then the named adjustment, then its slider to the value. */
    static void adjust(FilterShowActivity activity, String name, int value) throws Exception {
        TestApp.tap(((ViewGroup) activity.findViewById(R.id.edit_effect_recycleview)).getChildAt(2));
        CategoryAdapter effects = activity.getEffectAdapter();
        for (int i = 0; i < effects.getCount(); i++) {
            if (name.equals(effects.getItem(i).getEffect().getName())) {
                TestApp.tap(effects.getItem(i).getView());
            }
        }
        ((HighEditSeekBarImage) activity.findViewById(R.id.mprimarySeekBar)).setCurrentIndex(value + 100);
        TestApp.idle();
    }

    /** The editor's tick, then Done and "Save as a copy": the new file beside the photo. */
    public static Bitmap applyAndSave(FilterShowActivity activity, File photo) throws Exception {
        TestApp.idle();
        TestApp.tap(activity.findViewById(R.id.applyFilter));
        TestApp.tap(activity.findViewById(R.id.crop_top_bar_save));
        TestApp.tap(ShadowDialog.getLatestDialog().findViewById(R.id.save_other_file));
        waitFor(activity::isFinishing);
        for (String name : photo.getParentFile().list()) {
            if (!name.equals(photo.getName())) {
                return BitmapFactory.decodeFile(new File(photo.getParentFile(), name).getPath());
            }
        }
        throw new AssertionError("nothing saved");
    }


    /** Lets the pipeline's renders land until the condition holds (at most 5 s). */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            TestApp.idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The red level at the middle of what the view shows. */
    static int centre(View view) {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return Color.red(shot.getPixel(view.getWidth() / 2, view.getHeight() / 2));
    }
}
