/*
 * Builds the single-clip trim editor on top of VideoEditActivity. setupEditor puts the clip on one
 * video track, converts the duration to microseconds and fills the filter strip from the asset
 * packages. loadPlayer later shows a still of the trim start and enables the operation bar and
 * saving. A filter tap replaces every effect on the clip and reseeks the timeline at
 * currentPosition so the preview shows the change. The operation bar's seek callbacks stop
 * streaming when a drag starts and reseek on every reported position, and applyEdit only handles
 * removing the source when the edit replaced it.
 */
package com.motorola.cn.gallery.app;

import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.motorola.cn.gallery.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.filtershow.ui.VideoFilterAdapter;
import videofilter.VideoFilterItem;

/**
 * The video editor opened from the photo page's edit on a video: one clip on one track of the
 * timeline, trimmed on the operation bar, with a strip of packaged filters. The filters are the
 * ".videofx" packages under assets/videofilter, each named and identified by its file name.
 */
public class VideoTrimActivity extends VideoEditActivity {
    private static final String TAG = "VideoTrimActivity";
    private static final String FILTER_ASSET_DIR = "videofilter";

    /**
     * The first entry added is the no-filter item with an empty package id, and the packages
     * follow in the order getAssets().list returns them, so a strip position maps straight to
     * filterIndex and back to its item.
     */
    private final ArrayList<VideoFilterItem> filterItems = new ArrayList<>();

    @Override
    protected void setupEditor() {
        videoTrack = timeline.appendVideoTrack();
        videoClip = videoTrack.appendClip(videoPath);
        // LocalVideo keeps milliseconds; the editor works in microseconds.
        totalDuration = mediaItem.getDuration() * 1000;

        filterItems.add(new VideoFilterItem(getString(R.string.none), ""));
        try {
            // list returns the names directly under assets/videofilter; if it fails, the strip
            // holds only the no-filter entry.
            String[] packages = getAssets().list(FILTER_ASSET_DIR);
            if (packages != null) {
                for (String name : packages) {
                    if (name.endsWith(".videofx")) {
                        // Strips the suffix, e.g. "warm.videofx" becomes "warm", which serves both
                        // as the shown name and as the package id.
                        String id = name.substring(0, name.length() - ".videofx".length());
                        filterItems.add(new VideoFilterItem(id, id));
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "list video filters failed", e);
        }
        filterController = new VideoFilterAdapter(filterItems);
        filterController.setListener(new VideoFilterAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                filterIndex = position;
                packagedFx = filterItems.get(position).getPackageId();
                // Effects are cleared first so switching filters never stacks two packages; when
                // hasFilter reports none, the clip is left bare.
                videoClip.removeAllFx();
                if (hasFilter()) {
                    videoClip.appendPackagedFx(packagedFx);
                }
                // Reseeks at the current position so the preview frame is redrawn with the new
                // effect.
                streamingContext.seekTimeline(timeline, currentPosition, 1, 2);
                filterController.setSelectedPosition(position);
                updateDoneButton();
            }
        });
        filterRecyclerView.setLayoutManager(
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        filterRecyclerView.setAdapter(filterController);
    }

    /**
     * Shows the first frame of the trim range as the preview and lays the clip out on the
     * operation bar; saving is allowed from here on.
     */
    @Override
    protected void loadPlayer() {
        // The retriever is released in finally whether or not the frame read succeeded; a
        // RuntimeException from a bad path leaves frameBitmap as it was, and the preview is then
        // not set.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // getFrameAtTime takes microseconds, the same unit as the editor's times, so the still
            // matches the trim start.
            frameBitmap = retriever.getFrameAtTime(trimStartTime);
        } catch (RuntimeException e) {
            Log.e(TAG, "read preview frame failed", e);
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                Log.e(TAG, "release retriever failed", e);
            }
        }
        if (frameBitmap != null) {
            picPreview.setImageBitmap(frameBitmap);
            picPreviewContainer.setVisibility(View.VISIBLE);
            setPreviewFrame(frameBitmap);
        }
        operationBar.setCurrentTime(currentPosition);
        operationBar.setDuration(totalDuration);
        operationBar.setTouchEnabled(true);
        streamingContext.seekTimeline(timeline, currentPosition, 1, 2);
        isDoneEnabled = true;
        updateDoneButton();
    }

    /**
     * Replacing the original removes it from the media store, which deletes its file; a source
     * that the store does not list is deleted directly. The new file is scanned by the caller.
     */
    @Override
    protected void applyEdit(boolean originalFileDeleted, String inputPath, String outputPath) {
        Log.d(TAG, "applyEdit " + inputPath + " -> " + outputPath + " replace " + originalFileDeleted);
        if (originalFileDeleted) {
            // Matches the store row by its DATA path; the returned count tells whether the store
            // listed the file at all.
            int deleted = getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Video.Media.DATA + "=?", new String[]{inputPath});
            if (deleted == 0) {
                // Fallback for a source the store does not list.
                new File(inputPath).delete();
            }
        }
    }

    @Override
    protected boolean isFilterMode() {
        // Filter mode is read from the filter icon's selected state, which showTrimPanel and
        // showFilterPanel always set opposite to the trim icon.
        return filterActionIcon.isSelected();
    }

    @Override
    protected void showTrimPanel() {
        trimActionIcon.setSelected(true);
        filterActionIcon.setSelected(false);
        // The trim controls and the filter strip are swapped so only one of the two panels shows
        // at a time.
        findViewById(R.id.vidoe_controller_ll).setVisibility(View.VISIBLE);
        filterRecyclerView.setVisibility(View.GONE);
    }

    @Override
    protected void showFilterPanel() {
        trimActionIcon.setSelected(false);
        filterActionIcon.setSelected(true);
        findViewById(R.id.vidoe_controller_ll).setVisibility(View.GONE);
        filterRecyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSeekStart() {
        // Playback stops when a drag begins, so each dragged position is shown by a seek rather
        // than by the running stream.
        streamingContext.stop();
    }

    @Override
    public void onSeekStop() {
    }

    @Override
    public void onSeekPosition(long time) {
        // Keeps currentPosition in step so a later filter tap or loadPlayer reseeks to the dragged
        // time.
        currentPosition = time;
        streamingContext.seekTimeline(timeline, time, 1, 2);
    }
}
