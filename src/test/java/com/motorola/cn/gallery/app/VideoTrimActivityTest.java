/*
 * Drives VideoTrimActivity on a ten-second 320x240 MP4 header scanned into the media provider from
 * DCIM/Camera, and checks what a trim saves. Trims are set through onTrimChanged in microseconds
 * or by dragging the start handle with touch events. Done opens a dialog whose list item 0
 * replaces the original and item 1 saves a new file. Results are read from the streaming context's
 * compiled range and volume, the files left in the camera folder, and the video table. setUp has
 * to run before open, since open scans into the provider that setUp installs.
 */
package com.motorola.cn.gallery.app;

import com.motorola.cn.gallery.TestApp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.meicam.sdk.NvsStreamingContext;
import com.motorola.cn.gallery.R;

import java.io.File;

import static com.motorola.cn.gallery.TestApp.tap;

import mediastore.MediaStoreProvider;
import mediastore.ShadowMediaScanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = GalleryAppImpl.class, shadows = ShadowMediaScanner.class)
public class VideoTrimActivityTest {

    /**
     * Camera folder that open writes into; the tests list it afterwards to find the saved files.
     */
    private File folder;
    private MediaStoreProvider store;

    @Before
    public void setUp() {
        TestApp.workManager();
        // The app starts its services, the video SDK among them, when the main looper is idle
        // or a second has passed.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Installed under MediaStore.AUTHORITY, so both the activity's lookups and the test's own
        // query reach it.
        store = Robolectric.setupContentProvider(MediaStoreProvider.class, android.provider.MediaStore.AUTHORITY);
    }

    /**
     * Writes and scans clip.mp4, then launches with the local video item path built from the
     * scanned URI's last segment and rotation 0; a URI ending in 5 gives /local/video/item/5.
     */
    private VideoTrimActivity open() throws Exception {
        folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        folder.mkdirs();
        File video = TestApp.mp4(new File(folder, "clip.mp4"), 10_000, 320, 240);
        Uri uri = store.scanFile(Environment.getExternalStorageDirectory(), video);
        String path = "/local/video/item/" + uri.getLastPathSegment();
        Intent intent = new Intent().putExtra("media-item-path", path)
                .putExtra("video_roatedegress", 0);
        return Robolectric.buildActivity(VideoTrimActivity.class, intent).setup().get();
    }

    /**
     * Depth-first search that returns the first ListView under view, or null; it is used to reach
     * the save dialog's choices.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    @Test
    public void secondHalfSavedAsNewIsCompiledBesideTheSource() throws Exception {
        VideoTrimActivity activity = open();
        View done = activity.findViewById(R.id.done_container);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vidoe_controller_ll).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.videofilter_rcl).getVisibility());

        // Times are in microseconds: 0 to 10_000_000 is the whole clip and leaves done disabled,
        // while starting at 5_000_000 trims to the second half and enables it.
        activity.onTrimChanged(0, 10_000_000);
        assertFalse(done.isEnabled());
        activity.onTrimChanged(5_000_000, 10_000_000);
        assertTrue(done.isEnabled());

        done.performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView items = findList(menu.getWindow().getDecorView());
        // Position 1 saves as new; idling the main looper then runs whatever the click posted
        // before the asserts.
        items.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(new long[]{5_000_000, 10_000_000},
                NvsStreamingContext.getInstance().getCompiledRange());
        // The new file must match VID_, eight digits, an underscore, six digits, then .mp4;
        // exactly one appears, and the source stays.
        String[] saved = folder.list((dir, name) -> name.matches("VID_\\d{8}_\\d{6}\\.mp4"));
        assertEquals(1, saved.length);
        assertTrue(new File(folder, "clip.mp4").exists());
        // The saved file's path must also have a row in the video table.
        try (Cursor listed = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, "_data = ?", new String[]{new File(folder, saved[0]).getPath()}, null)) {
            assertTrue(listed.moveToFirst());
        }
    }

    @Test
    public void draggingTheStartHandleHalfwayTrimsToTheSecondHalfOfTheScannedLength() throws Exception {
        VideoTrimActivity activity = open();
        assertEquals(320, activity.mediaItem.getWidth());
        assertEquals(240, activity.mediaItem.getHeight());
        android.content.res.Resources res = activity.getResources();
        int handle = res.getDimensionPixelSize(R.dimen.trim_bar_width);
        // The start handle travels the bar width minus both handles.
        int track = res.getDimensionPixelSize(R.dimen.video_ecitor_controller_bar_width) - 2 * handle;
        int[] at = new int[2];
        activity.operationBar.getLocationInWindow(at);
        float y = at[1] + res.getDimensionPixelSize(R.dimen.slow_bar_space_height) + 1;
        View root = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // The drag starts 1 px inside the bar, moves through a quarter of the track to half of it,
        // and lifts there.
        float[] xs = {at[0] + 1, at[0] + 1 + track / 4f, at[0] + 1 + track / 2f, at[0] + 1 + track / 2f};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], xs[i], y, 0));
        }

        // Half the track maps to half of 10_000_000 us. The tolerance is one track pixel's worth
        // of time, so a 500 px track allows 20_000 us.
        assertEquals(5_000_000L, activity.trimStartTime, 10_000_000L / track);
        // Only the start handle moved, so the end stays at the full length.
        assertEquals(10_000_000L, activity.trimEndTime);
    }

    @Test
    public void replacingTheOriginalRemovesItFromTheMediaStore() throws Exception {
        VideoTrimActivity activity = open();
        activity.onTrimChanged(5_000_000, 10_000_000);
        activity.findViewById(R.id.done_container).performClick();
        // Position 0 replaces the original.
        findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new File(folder, "clip.mp4").exists());
        // Only the trimmed output is left in the folder.
        assertEquals(1, folder.list().length);
    }

    @Test
    public void muteSavesTheTrackSilentAndIsKeptForTheNextEdit() throws Exception {
        VideoTrimActivity activity = open();
        activity.findViewById(R.id.video_edit_mute_button).performClick();
        activity.onTrimChanged(5_000_000, 10_000_000);
        activity.findViewById(R.id.done_container).performClick();

        // When muted, the saved track's left volume gain is 0.
        assertEquals(0f, activity.videoTrack.getVolumeGain().leftVolume, 0f);
        // Pressing mute on a second activity brings the output volume to 1, which the test reads
        // as the first edit's mute having been kept and now switched off.
        open().findViewById(R.id.video_edit_mute_button).performClick();
        assertEquals(1f, NvsStreamingContext.getInstance().getAudioOutputDeviceVolume(), 0f);
    }

    @Test
    public void chosenFilterReachesTheClipAndVueFallsBackToItsStoreLink() throws Exception {
        VideoTrimActivity activity = open();
        tap(activity.findViewById(R.id.filte_action));
        ViewGroup strip = activity.findViewById(R.id.videofilter_rcl);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // "None", then the packages shipped under assets/videofilter; a tap on one picks it.
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            names.add(((android.widget.TextView) strip.getChildAt(i).findViewById(R.id.filter_name)).getText().toString());
        }
        assertEquals(java.util.Arrays.asList(activity.getString(R.string.none), "Cool", "Mono", "Warm"), names);
        View done = activity.findViewById(R.id.done_container);
        // With no filter chosen and no trim made, done starts disabled.
        assertFalse(done.isEnabled());
        tap(strip.getChildAt(names.indexOf("Warm")));
        assertTrue(done.isEnabled());
        tap(done);
        // Child 1 of the dialog's list is save-as-new, tapped through touch dispatch rather than
        // performItemClick.
        tap(findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getChildAt(1));
        // The saved video is the compile of the timeline whose clip carries the filter.
        assertEquals(java.util.Arrays.asList("Warm"),
                activity.timeline.getVideoTrackByIndex(0).getClipByIndex(0).getPackagedFxIds());
        // No trim was made, so the compile spans the whole 0 to 10_000_000 us.
        assertArrayEquals(new long[]{0, 10_000_000}, NvsStreamingContext.getInstance().getCompiledRange());
        assertEquals(1, folder.list((dir, name) -> name.startsWith("VID_")).length);

        // Vue is absent: its button is hidden, and the hand-off falls back to its store page.
        assertEquals(View.GONE, activity.findViewById(R.id.vue_btn).getVisibility());
        activity.findViewById(R.id.vue_btn).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("leapp", store.getData().getScheme());
    }
}
