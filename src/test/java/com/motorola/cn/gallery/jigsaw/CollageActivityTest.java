/*
 * Exercises the collage screen under Robolectric with native graphics: collages and montages built
 * from JPEGs written to external storage, piece edits, layout and border changes, saves to DCIM
 * folders, and round trips to the gallery's picker and album view. Each test writes small
 * solid-colour JPEGs, then opens CollageActivity through start(), which passes the URIs in a
 * bundle extra and waits until every piece has loaded. The tests then tap views or call listeners
 * directly, and decode the saved file to check its size or pixels. The helpers tap, save, frame
 * and jpeg serve all tests, and BinderThreadScanner makes one test's media scanner answer off the
 * main thread.
 */
package com.motorola.cn.gallery.jigsaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.motorola.cn.gallery.R;


import android.Manifest;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.motorola.cn.gallery.TestApp;
import com.motorola.cn.gallery.app.AlbumPage;
import com.motorola.cn.gallery.app.AlbumPageTest;
import com.motorola.cn.gallery.app.GalleryActivity;
import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.ui.GLRootView;
import java.util.concurrent.TimeUnit;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import mediastore.MediaStoreProvider;
import mediastore.ShadowMediaScanner;
import puzzle.PuzzleView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageActivityTest {

    /**
     * The app's start-up schedules its check-in upload through WorkManager, which has no
     * initializer under Robolectric.
     */
    @Before
    public void initWorkManager() {
        TestApp.workManager();
    }

    /**
     * Three photos open as a three-piece collage; saving writes a JPEG to DCIM/Collage holding all
     * three photos and hands it to the media scanner.
     */
    @Test
    public void threePhotosMakeACollageSavedToDcimCollage() throws Exception {
        // External storage is marked mounted before any file is written or saved.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        ArrayList<Uri> uris = new ArrayList<>();
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        dir.mkdirs();
        for (int i = 0; i < colors.length; i++) {
            // Each photo is a 120x90 solid-colour JPEG (red, green, blue), so each can later be
            // found in the saved collage by colour alone.
            uris.add(Uri.fromFile(jpeg(new File(dir, "p" + i + ".jpg"), colors[i])));
        }
        // start returns once three pieces have loaded, or after about 4 s of polling.
        CollageActivity activity = start(uris);
        PuzzleView puzzleView = activity.findViewById(R.id.puzzle_view);
        assertEquals(3, puzzleView.getJigsawPieceList().size());

        activity.findViewById(R.id.save_collage).performClick();
        // Runs what the save posted to the main looper before the folder is listed.
        shadowOf(Looper.getMainLooper()).idle();

        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "Collage").listFiles();
        // Exactly one file must be in DCIM/Collage, and its absolute path must be among the paths
        // handed to the shadow scanner connection.
        assertNotNull(saved);
        assertEquals(1, saved.length);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
        // The device's scanner adds what it is handed to the media provider.
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // The path scanned is the one the save handed over; afterwards the provider's images table
        // must hold one row whose data column is that path.
        media.scanFile(Environment.getExternalStorageDirectory(), new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next()));
        try (Cursor row = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.MediaColumns.DATA + "=?", new String[]{saved[0].getAbsolutePath()}, null)) {
            assertEquals(1, row.getCount());
        }
        Bitmap result;
        try (FileInputStream in = new FileInputStream(saved[0])) {
            result = BitmapFactory.decodeStream(in);
        }
        // The saved width is 2200 pixels, far more than any 120-pixel source, so the pieces are
        // scaled up.
        assertEquals(2200, result.getWidth());
        boolean[] found = new boolean[3];
        // A 40-pixel grid from (10, 10) samples the image; a flag is set once any sample is near
        // pure red, green or blue (one channel above 200, the other two below 60), so all three
        // photos must show somewhere.
        for (int y = 10; y < result.getHeight(); y += 40) {
            for (int x = 10; x < result.getWidth(); x += 40) {
                int p = result.getPixel(x, y);
                found[0] |= Color.red(p) > 200 && Color.green(p) < 60 && Color.blue(p) < 60;
                found[1] |= Color.green(p) > 200 && Color.red(p) < 60 && Color.blue(p) < 60;
                found[2] |= Color.blue(p) > 200 && Color.red(p) < 60 && Color.green(p) < 60;
            }
        }
        assertTrue(found[0] && found[1] && found[2]);
    }

    /**
     * The montage tab saves the photos as one long image in DCIM/Jigsaw: each brought to the
     * chosen 3:4 ratio at one width and stacked with the padding around and between them.
     */
    @Test
    public void montageOfTwoPhotosSavesOneTallImage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ArrayList<Uri> uris = new ArrayList<>();
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        dir.mkdirs();
        uris.add(Uri.fromFile(jpeg(new File(dir, "a.jpg"), Color.RED)));
        uris.add(Uri.fromFile(jpeg(new File(dir, "b.jpg"), Color.BLUE)));
        CollageActivity activity = start(uris);

        // The tab switch is idled so the montage is built before the save is tapped.
        activity.findViewById(R.id.tab_collage_montage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.save_collage).performClick();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Jigsaw");
        // The montage save ends asynchronously: the loop sleeps 20 ms and idles, up to 200 times
        // (about 4 s), until a path reaches the scanner.
        for (int i = 0; i < 200 && ShadowMediaScannerConnection.getSavedPaths().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        Bitmap result;
        try (FileInputStream in = new FileInputStream(saved[0])) {
            result = BitmapFactory.decodeStream(in);
        }
        int margin = 6;
        // Each photo fills the width less two margins at a 4:3 height-to-width ratio; e.g. for a
        // 1000-pixel width, each is (1000 - 12) * 4/3 ≈ 1317.3 high, so the image is 2 * 1317.3 +
        // 3 * 6 ≈ 2652.7 high, within 4 pixels. The margin appears three times down the image:
        // above, between and below.
        float imageHeight = (result.getWidth() - 2 * margin) * 4f / 3f;
        assertEquals(2 * imageHeight + 3 * margin, result.getHeight(), 4f);
    }

    /**
     * A collage needs at least two photos: with one the screen says so and closes.
     */
    @Test
    public void onePhotoIsRefused() throws Exception {
        ArrayList<Uri> uris = new ArrayList<>();
        // A single URI, to a file that does not exist; the count check must refuse it.
        uris.add(Uri.parse("file:///nothing.jpg"));
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("media-image-paths", uris);
        // The same extras as start() but without call_by_gallery, and built directly, since start
        // would wait for pieces that never come.
        Intent intent = new Intent().putExtra("jigsawImagePaths", bundle);
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();

        // The activity finishes during setup, and the count error is the latest toast.
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.jigsaw_image_count_error), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The add button opens the gallery's picker: its album list offers no new-folder or settings
     * icon, and its cancel icon leaves the collage as it was; two photos tapped in an album and
     * Done come back as two more pieces.
     */
    @Test
    @Config(application = GalleryAppImpl.class)
    public void addButtonPicksPhotosInTheGalleryForMorePieces() throws Exception {
        File root = new File(Environment.getExternalStorageDirectory(), "Pictures");
        ArrayList<Uri> uris = new ArrayList<>();
        // The two collage photos sit directly in external storage, outside Pictures; the album
        // Trips under Pictures holds two more, blue and yellow, 64x48, with distinct timestamps.
        uris.add(Uri.fromFile(jpeg(new File(root.getParentFile(), "a.jpg"), Color.RED)));
        uris.add(Uri.fromFile(jpeg(new File(root.getParentFile(), "b.jpg"), Color.GREEN)));
        TestApp.jpeg(new File(root, "Trips/c.jpg"), 1_500_000_000_000L, 64, 48, 0x0000ff);
        TestApp.jpeg(new File(root, "Trips/d.jpg"), 1_500_000_100_000L, 64, 48, 0xffff00);
        // TestApp.device gets Pictures as its root, and media read permissions are granted so the
        // gallery can list its albums.
        TestApp.device(root);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        CollageActivity collage = start(uris);
        PuzzleView puzzleView = collage.findViewById(R.id.puzzle_view);

        TestApp.tap(collage.findViewById(R.id.add_photo));
        // The add button starts an activity for a result; Robolectric only records its intent, so
        // the GalleryActivity is built from that intent by hand.
        ShadowActivity.IntentForResult pick = shadowOf(collage).getNextStartedActivityForResult();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pick.intent).setup().get();
        TestApp.idle();
        View bar = gallery.getTitleBarView();
        // In this picking mode the title bar must hide the new-folder and settings icons.
        assertFalse(bar.findViewById(R.id.right_switch_and_new_folder_image).isShown());
        assertFalse(bar.findViewById(R.id.right_setting_image).isShown());
        TestApp.tap(bar.findViewById(R.id.left_icon)); // cancel
        assertTrue(gallery.isFinishing());
        // The gallery's result is fed back to the collage by hand; after a cancel the two original
        // pieces must remain.
        shadowOf(collage).receiveResult(pick.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, puzzleView.getJigsawPieceList().size());

        TestApp.tap(collage.findViewById(R.id.add_photo));
        pick = shadowOf(collage).getNextStartedActivityForResult();
        gallery = Robolectric.buildActivity(GalleryActivity.class, pick.intent).setup().get();
        TestApp.idle();
        AlbumPageTest fingers = AlbumPageTest.on(gallery);
        // Opens the album named Trips through AlbumPageTest's helpers, then advances the main
        // looper 200 ms.
        fingers.pressAlbum("Trips", false);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        AlbumPage album = (AlbumPage) gallery.getStateManager().getTopState();
        // Frames are drawn at least twice and at most ten times, stopping once the album reports
        // at least two items.
        for (int k = 0; k < 10 && (k < 2 || album.getAlbumData().getCount() < 2); k++) {
            frame(gallery);
        }
        // Items 0 and 1 are the two Trips photos; Done must finish the gallery with RESULT_OK and
        // both URIs in the result's ClipData.
        fingers.tapItem(0);
        fingers.tapItem(1);
        TestApp.tap(gallery.getTitleBarView().findViewById(R.id.right_text)); // Done

        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        ClipData clip = shadowOf(gallery).getResultIntent().getClipData();
        assertEquals(2, clip.getItemCount());
        shadowOf(collage).receiveResult(pick.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        // The new pieces load in the background; polls up to about 4 s until four pieces exist.
        for (int i = 0; i < 200 && puzzleView.getJigsawPieceList().size() < 4; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(4, puzzleView.getJigsawPieceList().size());
        java.util.Set<Uri> pieces = new java.util.HashSet<>();
        puzzleView.getJigsawPieceList().forEach(piece -> pieces.add(piece.getUri()));
        // Both picked URIs must be among the pieces, compared as a set, since the order of the
        // pieces is not checked.
        assertTrue(pieces.contains(clip.getItemAt(0).getUri()) && pieces.contains(clip.getItemAt(1).getUri()));
    }

    /**
     * A saved collage says it was saved, and the gallery that it starts shows the album Collage
     * with the saved photo in it.
     */
    @Test
    @Config(application = GalleryAppImpl.class, shadows = BinderThreadScanner.class)
    public void savedCollageOpensTheCollageAlbumWithIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(jpeg(new File(root, "s0.jpg"), Color.RED)));
        uris.add(Uri.fromFile(jpeg(new File(root, "s1.jpg"), Color.GREEN)));
        // Here the device's root is the whole of external storage, where the saved collage's DCIM
        // folder also lies.
        TestApp.device(root);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        CollageActivity collage = start(uris);

        TestApp.tap(collage.findViewById(R.id.save_collage));
        // Saving both shows a toast and starts another activity; polls until both have happened,
        // up to about 2 s.
        for (int i = 0; i < 100 && (shadowOf(collage).peekNextStartedActivity() == null
                || ShadowToast.getLatestToast() == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The saved message must not speak of video.
        assertFalse(ShadowToast.getTextOfLatestToast().toLowerCase().contains("video"));
        // The started intent is recorded, not launched, so the gallery is built from it by hand.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(collage).getNextStartedActivity()).setup().get();
        TestApp.idle();
        AlbumPage album = (AlbumPage) gallery.getStateManager().getTopState();
        // Frames are drawn at least twice and at most ten times, stopping once the album has an
        // item.
        for (int k = 0; k < 10 && (k < 2 || album.getAlbumData().getCount() == 0); k++) {
            frame(gallery);
        }
        TextView title = gallery.getTitleBarView().findViewById(R.id.title_bar_center_main_text);
        // The album is titled Collage and holds exactly one item, whose path is the file in
        // DCIM/Collage.
        assertEquals("Collage", title.getText().toString());
        assertEquals(1, album.getAlbumData().getCount());
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "Collage").listFiles();
        assertEquals(saved[0].getAbsolutePath(), album.getAlbumData().getItem(0).getFilePath());
    }

    /**
     * Another layout chosen in the layout tab rearranges the pieces; a tapped piece opens its panel: replace puts
     * a picked photo in it, rotate turns its image a quarter, mirror flips it, and
     * delete leaves one piece fewer.
     */
    @Test
    public void layoutChoiceAndTappedPieceReplaceRotateMirrorDelete() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ArrayList<Uri> uris = new ArrayList<>();
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        dir.mkdirs();
        for (int i = 0; i < 3; i++) {
            uris.add(Uri.fromFile(jpeg(new File(dir, "t" + i + ".jpg"), Color.RED)));
        }
        CollageActivity activity = start(uris);
        PuzzleView view = activity.findViewById(R.id.puzzle_view);
        // The layout list is the RecyclerView at the root of the fragment in
        // collage_style_container; it is measured and laid out 1000 pixels wide by hand so its
        // view holders exist.
        androidx.recyclerview.widget.RecyclerView styles = (androidx.recyclerview.widget.RecyclerView)
                activity.getSupportFragmentManager().findFragmentById(R.id.collage_style_container).getView();
        styles.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        styles.layout(0, 0, 1000, styles.getMeasuredHeight());
        // Copied, so the check after the layout change compares against the old values.
        android.graphics.RectF first = new android.graphics.RectF(view.getJigsawPieceList().get(0).getArea().getAreaRect());
        // Choosing the layout at position 1 must keep three pieces but move the first one.
        styles.findViewHolderForAdapterPosition(1).itemView.performClick(); // another layout
        assertEquals(3, view.getJigsawPieceList().size());
        assertTrue(!first.equals(view.getJigsawPieceList().get(0).getArea().getAreaRect()));
        puzzle.PuzzlePiece piece = view.getJigsawPieceList().get(0);
        float x = piece.getArea().centerX(), y = piece.getArea().centerY();
        // Down and up at the piece's centre, 10 ms apart, make a short tap, which must make it the
        // handling piece.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(piece, view.getHandlingPiece());

        Uri green = Uri.fromFile(jpeg(new File(dir, "green.jpg"), Color.GREEN));
        activity.findViewById(R.id.collage_edit_replace_ll).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The picker's answer is made by hand: a ClipData with the green photo's URI, returned as
        // RESULT_OK.
        Intent picked = new Intent();
        picked.setClipData(android.content.ClipData.newRawUri("", green));
        shadowOf(activity).receiveResult(pick.intent, android.app.Activity.RESULT_OK, picked);
        // The replacement loads in the background; polls up to about 2 s until the piece holds the
        // green URI.
        for (int i = 0; i < 100 && !green.equals(piece.getUri()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(green, piece.getUri());

        float[] v = new float[9];
        activity.findViewById(R.id.collage_edit_rotate_ll).performClick();
        piece.getMatrix().getValues(v);
        // After a quarter turn the matrix's scale-x is near 0 and its skew-x is non-zero, since
        // for 90 degrees the cosine is 0 and the sine is ±1. det is the determinant of its
        // top-left 2x2 part, v[0] * v[4] - v[1] * v[3].
        assertTrue(Math.abs(v[android.graphics.Matrix.MSCALE_X]) < 1e-3 && Math.abs(v[android.graphics.Matrix.MSKEW_X]) > 0);
        float det = v[0] * v[4] - v[1] * v[3];
        activity.findViewById(R.id.collage_edit_mirror_ll).performClick();
        piece.getMatrix().getValues(v);
        // A mirror flips the determinant's sign, so the product of the old and new values is
        // negative; e.g. det 1 for a pure rotation becomes -1 once mirrored.
        assertTrue(det * (v[0] * v[4] - v[1] * v[3]) < 0);

        activity.findViewById(R.id.collage_edit_delete_ll).performClick();
        // Deletion ends asynchronously; polls up to about 2 s while three pieces remain.
        for (int i = 0; i < 100 && view.getJigsawPieceList().size() == 3; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, view.getJigsawPieceList().size());
    }

    /**
     * The borders tab's padding slider leaves a blank border round the saved picture; its
     * corner-radius slider leaves its corner blank.
     */
    @Test
    public void edgingSlidersSetTheSavedBorder() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ArrayList<Uri> uris = new ArrayList<>();
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        dir.mkdirs();
        uris.add(Uri.fromFile(jpeg(new File(dir, "e0.jpg"), Color.RED)));
        uris.add(Uri.fromFile(jpeg(new File(dir, "e1.jpg"), Color.RED)));
        CollageActivity activity = start(uris);
        activity.findViewById(R.id.tab_collage_edging).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.ViewGroup panel = (android.view.ViewGroup) activity.getSupportFragmentManager()
                .findFragmentById(R.id.collage_style_container).getView();
        // Children 1 and 3 of the edging panel are taken as the radius and padding sliders; their
        // listeners are called directly with fromUser true instead of dragging.
        android.widget.SeekBar radius = (android.widget.SeekBar) panel.getChildAt(1);
        android.widget.SeekBar padding = (android.widget.SeekBar) panel.getChildAt(3);
        shadowOf(padding).getOnSeekBarChangeListener().onProgressChanged(padding, 0, true);
        // plain is saved with padding 0 and the radius as it was at start.
        Bitmap plain = save(activity, "Collage");
        shadowOf(padding).getOnSeekBarChangeListener().onProgressChanged(padding, 40, true);
        // Reopening the tab builds a new panel, which must show radius 0 and padding 40, the
        // values kept from before.
        activity.findViewById(R.id.tab_collage_edging).performClick(); // reopened, it shows the kept values
        shadowOf(Looper.getMainLooper()).idle();
        panel = (android.view.ViewGroup) activity.getSupportFragmentManager()
                .findFragmentById(R.id.collage_style_container).getView();
        assertEquals(0, ((android.widget.SeekBar) panel.getChildAt(1)).getProgress());
        assertEquals(40, ((android.widget.SeekBar) panel.getChildAt(3)).getProgress());
        Bitmap padded = save(activity, "Collage");
        shadowOf(padding).getOnSeekBarChangeListener().onProgressChanged(padding, 0, true);
        // rounded is saved with padding back at 0 and the radius at 80.
        shadowOf(radius).getOnSeekBarChangeListener().onProgressChanged(radius, 80, true);
        Bitmap rounded = save(activity, "Collage");
        // inset is 1% of the width, e.g. 22 pixels for a 2200-pixel save: inside the red photo
        // with no padding, inside the blank border with padding 40.
        int inset = plain.getWidth() / 100;
        assertTrue(Color.red(plain.getPixel(inset, plain.getHeight() / 2)) > 200 && Color.green(plain.getPixel(inset, plain.getHeight() / 2)) < 60);
        // A blank border has green above 200, which no red photo pixel has.
        assertTrue(Color.green(padded.getPixel(inset, padded.getHeight() / 2)) > 200);
        // At (2, 2) the rounded save's corner is blank (green above 200), while in plain the same
        // point is red photo (green below 60).
        assertTrue(Color.green(rounded.getPixel(2, 2)) > 200 && Color.green(plain.getPixel(2, 2)) < 60);
    }

    /**
     * A piece rotated and mirrored keeps both when opening the edging tab resizes the collage
     * view, and the saved collage shows the piece turned: its photo's red top on the left.
     */
    @Test
    public void rotateAndMirrorSurviveTheEdgingTab() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        dir.mkdirs();
        // A 120x90 photo, red in its top half and blue in its bottom half, so a turn shows in
        // where the red lands.
        Bitmap twoTone = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        twoTone.eraseColor(Color.BLUE);
        android.graphics.Paint red = new android.graphics.Paint();
        red.setColor(Color.RED);
        new android.graphics.Canvas(twoTone).drawRect(0, 0, 120, 45, red);
        File turned = new File(dir, "two.jpg");
        try (FileOutputStream out = new FileOutputStream(turned)) {
            twoTone.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(turned));
        uris.add(Uri.fromFile(jpeg(new File(dir, "g.jpg"), Color.GREEN)));
        CollageActivity activity = start(uris);
        PuzzleView view = activity.findViewById(R.id.puzzle_view);
        int height = view.getHeight();
        // The order of pieces is not assumed; index is whichever piece holds the two-tone photo.
        int index = Uri.fromFile(turned).equals(view.getJigsawPieceList().get(0).getUri()) ? 0 : 1;
        android.graphics.RectF area = view.getJigsawPieceList().get(index).getArea().getAreaRect();
        // Taps here go through the window, as a finger's would, at the piece's centre and then on
        // the edit buttons.
        tap(activity, view, area.centerX(), area.centerY());
        tap(activity, activity.findViewById(R.id.collage_edit_rotate_ll), 5, 5);
        tap(activity, activity.findViewById(R.id.collage_edit_mirror_ll), 5, 5);
        tap(activity, activity.findViewById(R.id.tab_collage_edging), 5, 5);
        android.view.ViewGroup panel = (android.view.ViewGroup) activity.getSupportFragmentManager()
                .findFragmentById(R.id.collage_style_container).getView();
        View padding = panel.getChildAt(3);
        // A tap a quarter of the way along the padding slider sets a non-zero padding; the collage
        // view's height must change, showing the tab resized it.
        tap(activity, padding, padding.getWidth() / 4f, padding.getHeight() / 2f);
        assertTrue(view.getHeight() != height && ((android.widget.SeekBar) padding).getProgress() > 0);

        Bitmap saved = save(activity, "Collage");
        area = new android.graphics.RectF(view.getJigsawPieceList().get(index).getArea().getAreaRect());
        // scale maps view coordinates to the 2200-pixel-wide save; e.g. a 550-pixel-wide view
        // gives 4.
        float scale = 2200f / view.getWidth();
        // At a quarter and three quarters of the piece's height, its left quarter must be red and
        // its right quarter blue: after rotate and mirror, the photo's red top lies on the left.
        for (float y : new float[]{area.top + area.height() / 4, area.bottom - area.height() / 4}) {
            int left = saved.getPixel((int) ((area.left + area.width() / 4) * scale), (int) (y * scale));
            int right = saved.getPixel((int) ((area.right - area.width() / 4) * scale), (int) (y * scale));
            assertTrue(Color.red(left) > 200 && Color.blue(left) < 60);
            assertTrue(Color.blue(right) > 200 && Color.red(right) < 60);
        }
    }

    /**
     * The edit bar opened on a collage piece stays open on the montage tab; its mirror, tapped
     * there before any montage photo is chosen, changes nothing.
     */
    @Test
    public void mirrorOnTheMontageTabWithNoPhotoChosenChangesNothing() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        dir.mkdirs();
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(jpeg(new File(dir, "m0.jpg"), Color.RED)));
        uris.add(Uri.fromFile(jpeg(new File(dir, "m1.jpg"), Color.BLUE)));
        CollageActivity activity = start(uris);
        PuzzleView view = activity.findViewById(R.id.puzzle_view);
        android.graphics.RectF area = view.getJigsawPieceList().get(0).getArea().getAreaRect();
        // Tapping the first piece opens its edit bar, which must stay visible after the switch to
        // the montage tab.
        tap(activity, view, area.centerX(), area.centerY());
        tap(activity, activity.findViewById(R.id.tab_collage_montage), 5, 5);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.collage_edit_ll).getVisibility());

        tap(activity, activity.findViewById(R.id.collage_edit_mirror_ll), 5, 5);

        com.motorola.cn.gallery.jigsaw.montage.MontageView montage = activity.findViewById(R.id.montage_view);
        // Every montage image's matrix must still be the identity; if the list is empty the loop
        // checks nothing, and the test rests on the activity not finishing.
        for (app.montage.MontageImageState piece : montage.getMontageData()) {
            assertTrue(piece.getMatrix().isIdentity());
        }
        assertFalse(activity.isFinishing());
    }

    /** A finger's tap at (x, y) of the view, dispatched through the activity's window. */
    private static void tap(CollageActivity activity, View view, float x, float y) {
        // getLocationInWindow gives the view's top-left in window coordinates; adding x and y
        // turns the view-relative point into one the decor view can route to the view.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = activity.getWindow().getDecorView();
        // Down and up share a down time and are 50 ms apart, a short tap; the looper is then
        // advanced 50 ms so work the tap posted can run.
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /**
     * Empties the folder first so that the one file read afterwards is the new save; listFiles
     * gives null while the folder does not exist, hence the check. It expects the save to finish
     * within one idle of the main looper, and fails when the folder is still empty.
     */
    private static Bitmap save(CollageActivity activity, String folder) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), folder);
        if (dir.listFiles() != null) for (File f : dir.listFiles()) f.delete();
        activity.findViewById(R.id.save_collage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        try (FileInputStream in = new FileInputStream(dir.listFiles()[0])) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * Runs one render pass by hand with null GL objects: the surface is created, sized to the view
     * but at least 1x1 so an unlaid-out view still gets a size, one frame is drawn, and the app's
     * queues are idled.
     */
    private static void frame(GalleryActivity gallery) throws Exception {
        GLRootView gl = (GLRootView) gallery.getGlRootView();
        gl.onSurfaceCreated(null, null);
        gl.onSurfaceChanged(null, Math.max(gl.getWidth(), 1), Math.max(gl.getHeight(), 1));
        gl.onDrawFrame(null);
        TestApp.idle();
    }

    /**
     * Passes the URIs in a Bundle under media-image-paths, inside the jigsawImagePaths extra, with
     * call_by_gallery set; then polls every 20 ms, up to 200 times (about 4 s), until there is a
     * piece for each URI. It returns even if that count is never reached, leaving the callers'
     * assertions to catch it.
     */
    private static CollageActivity start(ArrayList<Uri> uris) throws InterruptedException {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("media-image-paths", uris);
        Intent intent = new Intent().putExtra("jigsawImagePaths", bundle).putExtra("call_by_gallery", true);
        ActivityController<CollageActivity> controller =
                Robolectric.buildActivity(CollageActivity.class, intent).setup();
        CollageActivity activity = controller.get();
        PuzzleView puzzleView = activity.findViewById(R.id.puzzle_view);
        for (int i = 0; i < 200 && puzzleView.getJigsawPieceList().size() < uris.size(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /**
     * Writes a 120x90 JPEG of one colour at quality 95; a solid colour comes back close to its
     * value, which is why tests check channels against loose bounds such as above 200 and below
     * 60.
     */
    private static File jpeg(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** The device's media scanner, which tells its listener on a binder thread, one with no looper. */
    @Implements(MediaScannerConnection.class)
    public static class BinderThreadScanner extends ShadowMediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            // The parent shadow scans as before, but each completion callback is started on a new
            // plain thread, so code answering the scan runs on a thread with no Looper.
            ShadowMediaScanner.scanFile(context, paths, mimeTypes,
                    (path, uri) -> new Thread(() -> callback.onScanCompleted(path, uri)).start());
        }
    }
}
