/*
 * Runs as a page inside the gallery's state host. onCreate resolves the item, either from its path
 * or from a media URI, builds a PhotoDataModel over the album (or over the item alone), and
 * attaches a bottom-bar container to the activity's root layout. The model reports each change of
 * current item through onPhotoChanged, which caches the item and its favourite flag and rebuilds
 * the bottom bar; the bar's clicks come back through onButtonClick. A tapped video plays in an
 * overlay added to the same root, and pause or Back closes it first. The bar container is shown on
 * resume, hidden on pause and detached on destroy.
 */
package core;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.print.PrintHelper;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.ActivityState;
import com.motorola.cn.gallery.app.MovieControls;
import com.motorola.cn.gallery.app.MovieControlsBase;
import com.motorola.cn.gallery.app.PhotoDataModel;
import com.motorola.cn.gallery.app.PhotoPageBottomControls;
import com.motorola.cn.gallery.app.ProcessingAwarePage;
import com.motorola.cn.gallery.app.VideoTrimActivity;
import com.motorola.cn.gallery.app.gif.GifPlayerActivity;
import com.motorola.cn.gallery.filtershow.FilterShowActivity;
import com.motorola.cn.gallery.ui.MenuExecutor;
import com.motorola.cn.gallery.ui.PageStateHost;
import com.motorola.cn.gallery.ui.PhotoView;
import com.motorola.cn.gallery.ui.SelectionManager;

import java.io.FileNotFoundException;

import album.GroupBucketHelper;
import album.LocalVideo;
import album.MediaItem;
import album.MediaObject;
import album.MediaSet;
import album.Path2;
import album.VideoItem;
import app.group.GalleryUtils;
import app.group.Logger;

/**
 * The full-screen photo page: the item at "media-item-path" of the album at "media-set-path"
 * (index "index-hint"), in the photo view, with its neighbours a swipe away, zoom and pan, and the
 * bottom bar (share, edit, favourite, delete, info).
 */
public class SinglePhotoPage extends ProcessingAwarePage implements PhotoView.PhotoListener,
        PhotoPageBottomControls.BottomControlsListener, PhotoDataModel.DataListener {
    private static final String TAG = "SinglePhotoPage";
    public static final String KEY_MEDIA_SET_PATH = "media-set-path";
    public static final String KEY_MEDIA_ITEM_PATH = "media-item-path";
    public static final String KEY_INDEX_HINT = "index-hint";
    private static final int REQUEST_EDIT = 4;

    private PhotoView photoView;
    private PhotoDataModel model;
    private PhotoPageBottomControls bottomControls;
    private RelativeLayout bottomContainer;
    private SelectionManager selectionManager;
    private MenuExecutor menuExecutor;
    private PageStateHost.FirstScreenListener firstScreenListener;
    private boolean firstScreenDrawn;
    private MediaItem currentItem;
    private boolean favorite;
    private MovieControls movieControls;
    private VideoView videoView;
    /**
     * Refreshes the player's time display every 500 ms by reposting itself; the loop ends at the
     * first run after stopVideo clears videoView.
     */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (videoView != null) {
                movieControls.setTimes(videoView.getCurrentPosition(), videoView.getDuration());
                videoView.postDelayed(this, 500);
            }
        }
    };

    @Override
    public void onCreate(Bundle data, Bundle restoreState) {
        super.onCreate(data, restoreState);
        selectionManager = new SelectionManager(activity, false);
        menuExecutor = new MenuExecutor(activity, selectionManager);
        photoView = new PhotoView(activity, selectionManager);
        photoView.setListener(this);
        setContentPane(photoView);

        // The item path in the arguments wins; the media URI is looked up only when no path was
        // given.
        String itemString = data.getString(KEY_MEDIA_ITEM_PATH);
        Path2 itemPath = itemString != null ? Path2.fromString(itemString) : null;
        Uri mediaUri = data.getParcelable("media_uri_intent_extra");
        if (itemPath == null && mediaUri != null) {
            // Opened by the camera's quick view on the picture just taken.
            itemPath = activity.getDataManager().findPathByUri(mediaUri, null);
        }
        String setString = data.getString(KEY_MEDIA_SET_PATH);
        MediaSet mediaSet = setString != null ? activity.getDataManager().getMediaSet(setString) : null;
        // The index hint defaults to 0 when the caller gives none.
        model = new PhotoDataModel(photoView, mediaSet, itemPath, data.getInt(KEY_INDEX_HINT, 0),
                activity.getThreadPool());
        if (mediaSet == null && itemPath != null) {
            // Without an album the item is shown alone.
            MediaObject object = activity.getDataManager().getMediaObject(itemPath);
            // An object that is not a MediaItem leaves the model with a null single item.
            model.setSingleItem(object instanceof MediaItem ? (MediaItem) object : null);
        }
        model.setDataListener(this);
        photoView.setModel(model);

        // The bar lives in the activity's root layout rather than in the content pane, so
        // onDestroy removes it from there.
        bottomContainer = new RelativeLayout(activity);
        RelativeLayout root = activity.findViewById(R.id.gallery_root);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        root.addView(bottomContainer, lp);
    }

    /** The settings' "lock portrait" keeps the photo page upright. */
    @Override
    protected int getScreenOrientation() {
        return GalleryUtils.isScreenLockPortrait() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : super.getScreenOrientation();
    }

    @Override
    public void onResume() {
        super.onResume();
        setContentPane(photoView);
        model.resume();
        photoView.onResume();
        // Resume and pause swap this page's bar with the app's bottom tab bar.
        bottomContainer.setVisibility(View.VISIBLE);
        activity.hideBottomTabBar();
        activity.showHeaderBar();
        bindPageTitleBar(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // An open video player is closed before the model and view pause, so playback does not go
        // on behind a paused page.
        stopVideo();
        model.pause();
        photoView.onPause();
        bottomContainer.setVisibility(View.GONE);
        activity.showBottomTabBar();
        activity.showHeaderView();
        activity.findViewById(R.id.btn_detail_info).setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        photoView.onDestroyGlue();
        if (bottomControls != null) {
            bottomControls.release();
        }
        // The container is detached only while it still has a parent.
        if (bottomContainer != null && bottomContainer.getParent() != null) {
            ((RelativeLayout) bottomContainer.getParent()).removeView(bottomContainer);
        }
    }

    @Override
    public void setFirstScreenListener(PageStateHost.FirstScreenListener listener) {
        firstScreenListener = listener;
        // A listener set after the first image was drawn is told at once, so it does not wait for
        // an event that has already passed.
        if (listener != null && firstScreenDrawn) {
            listener.onFirstScreenNailDrawn();
        }
    }

    /**
     * The transition page under this one goes once this page has drawn its first screen.
     */
    @Override
    public void setProcessingPage(ActivityState page) {
        // Any page that is not a first-screen listener clears the listener.
        setFirstScreenListener(page instanceof PageStateHost.FirstScreenListener
                ? (PageStateHost.FirstScreenListener) page : null);
    }

    public PhotoDataModel getModel() {
        return model;
    }

    public MediaItem getCurrentItem() {
        return currentItem;
    }

    @Override
    public MediaObject getCurrentMediaObject() {
        return currentItem;
    }

    // ---- model ----

    @Override
    public void onPhotoChanged(int index, Path2 path) {
        // On every item change, the item, its favourite flag and the whole bottom bar are
        // refreshed together, so toggleFavorite and isButtonEnabled act on the item last reported.
        currentItem = model.getMediaItem(0);
        favorite = currentItem != null && GroupBucketHelper.isInFavoriteGroup(
                activity.getContentResolver(), currentItem.getFilePath());
        boolean isVideo = currentItem instanceof LocalVideo || currentItem instanceof VideoItem;
        // The old bar is released and its views are removed before the new one fills the same
        // container, so bars never stack.
        if (bottomControls != null) {
            bottomControls.release();
            bottomContainer.removeAllViews();
        }
        // The last argument is true when there is no current item.
        bottomControls = new PhotoPageBottomControls(this, activity, bottomContainer, false, isVideo,
                currentItem == null);
        bottomControls.updateFavoriteIcon(favorite);
        bottomControls.refresh(false);
        bottomControls.showNormalButtons();
    }

    @Override
    public void onLoadingFinished(boolean loadFailed) {
        // A failed load leaves nothing to show, so the page closes itself.
        if (loadFailed) {
            Logger.w(TAG, "nothing to show");
            activity.getStateManager().finishState(this);
        }
    }

    // ---- photo view ----

    @Override
    public void onSingleTap(int x, int y) {
        // A video opens the inline player unless one is already open; a non-null movieControls
        // marks an open player.
        if (currentItem != null && isVideo(currentItem) && movieControls == null) {
            playVideo(currentItem);
        } else if (GalleryUtils.isGifItem(currentItem)) {
            // The photo view shows a GIF's first frame; the player animates it.
            activity.startActivity(new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(currentItem.getContentUri(), "image/gif")
                    .setClass(activity, GifPlayerActivity.class));
        }
    }

    /**
     * A tap on a video plays it over the page, under the play/pause and seek bar; back closes it.
     */
    private void playVideo(MediaItem item) {
        movieControls = new MovieControls(activity, activity.findViewById(R.id.header), activity);
        videoView = new VideoView(activity);
        // The video view goes in at index 0 so the controls draw above it; the black, clickable
        // frame covers the photo view and keeps taps from reaching it.
        FrameLayout player = (FrameLayout) movieControls.getView();
        player.setBackgroundColor(Color.BLACK);
        player.setClickable(true);
        player.addView(videoView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        ((RelativeLayout) activity.findViewById(R.id.gallery_root)).addView(player,
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        movieControls.setListener(new MovieControlsBase.PlaybackListener() {
            @Override
            public void onPlayPause() {
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
                // The state is read back after the toggle, so the controls show the actual
                // playback state.
                movieControls.setPlaybackState(videoView.isPlaying()
                        ? MovieControlsBase.PlaybackState.PLAYING : MovieControlsBase.PlaybackState.PAUSED);
            }

            @Override
            public void onSeekStart() {
            }

            @Override
            public void onSeekMove(int time) {
                // Seeking follows the thumb on every move, not only on release.
                videoView.seekTo(time);
            }

            @Override
            public void onSeekEnd() {
            }

            @Override
            public void onControlsShown() {
            }

            @Override
            public void onControlsHidden() {
            }
        });
        videoView.setOnCompletionListener(
                mp -> movieControls.setPlaybackState(MovieControlsBase.PlaybackState.ENDED));
        videoView.setVideoURI(item.getContentUri());
        videoView.start();
        movieControls.setPlaybackState(MovieControlsBase.PlaybackState.PLAYING);
        // Starts the progress loop, which then reposts itself.
        progress.run();
    }

    private void stopVideo() {
        // Does nothing when no player is open; both onPause and Back call it.
        if (movieControls == null) {
            return;
        }
        videoView.stopPlayback();
        View player = movieControls.getView();
        ((ViewGroup) player.getParent()).removeView(player);
        movieControls.onDestroy();
        movieControls = null;
        // Clearing videoView also ends the progress loop at its next run.
        videoView = null;
    }

    @Override
    public void onCurrentImageUpdated() {
        // The first-screen callback fires once per page; later images do not repeat it.
        if (!firstScreenDrawn) {
            firstScreenDrawn = true;
            if (firstScreenListener != null) {
                firstScreenListener.onFirstScreenNailDrawn();
            }
        }
    }

    /**
     * The photo view events from here to the bottom-bar section are ones this page takes no action
     * on.
     */
    @Override
    public void onCameraCenteredChanged(boolean centered) {
    }

    @Override
    public void onHintVisibilityChanged(boolean visible) {
    }

    @Override
    public void onCloseDetail() {
        activity.getStateManager().finishState(this);
    }

    @Override
    public void onBottomMenuChanged(boolean isCamera) {
    }

    @Override
    public void onTouchDown(int x, int y) {
    }

    @Override
    public void onItemPressed(Path2 path, int slot) {
    }

    @Override
    public void setTransitionFlag(boolean flag) {
    }

    @Override
    public void onPendingHideCancelled() {
    }

    @Override
    public void onTransitionEnd() {
    }

    @Override
    public void onSelectedCount(int count) {
    }

    // ---- bottom bar ----

    @Override
    public boolean isBarVisible() {
        return true;
    }

    @Override
    public boolean isButtonEnabled(int button) {
        // Because && binds tighter than ||, only print depends on the media type: for a video,
        // print is off while share, edit, favourite, delete and more stay on. With no item, every
        // button is off.
        return currentItem != null && (button == R.id.photo_bottom_share_button
                || button == R.id.photo_bottom_edit_button || button == R.id.favorite_button
                || button == R.id.photo_bottom_delete_button || button == R.id.photo_bottom_more_button
                || button == R.id.photo_bottom_print_button && !isVideo(currentItem));
    }

    @Override
    public void prepareButtons() {
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public void onButtonClick(int button) {
        MediaItem item = currentItem;
        if (item == null) {
            return;
        }
        if (button == R.id.photo_bottom_share_button) {
            share(item);
        } else if (button == R.id.photo_bottom_edit_button) {
            edit(item);
        } else if (button == R.id.favorite_button) {
            toggleFavorite(item);
        } else if (button == R.id.photo_bottom_delete_button) {
            delete(item);
        } else if (button == R.id.photo_bottom_print_button) {
            print(item);
        } else if (button == R.id.photo_bottom_more_button) {
            // "Set as": the apps that take the item as a wallpaper, a contact photo, ...
            selectionManager.leaveSelectionMode();
            // The menu executor works on the selection, so the item is made the only selected one
            // for the operation, and the selection is cleared again afterwards.
            selectionManager.toggleSelection(item.getPath());
            menuExecutor.executeOperation(R.id.more_view, null, false, false);
            selectionManager.leaveSelectionMode();
        }
    }

    private boolean isVideo(MediaItem item) {
        return item instanceof LocalVideo || item instanceof VideoItem;
    }

    private void share(MediaItem item) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(item.getMimeType());
        intent.putExtra(Intent.EXTRA_STREAM, item.getContentUri());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // The chooser lists the apps that accept the MIME type; the read grant lets the chosen
            // app open the content URI.
            activity.startActivity(Intent.createChooser(intent, null));
        } catch (ActivityNotFoundException e) {
            Logger.w(TAG, "no app to share with");
        }
    }

    /**
     * A photo opens in the photo editor, a video in the video editor.
     */
    private void edit(MediaItem item) {
        Intent intent;
        if (isVideo(item)) {
            intent = new Intent(activity, VideoTrimActivity.class);
            intent.putExtra("media-item-path", item.getPath().toString());
            intent.putExtra("video_roatedegress", item.getRotation());
        } else {
            Uri uri = item.getContentUri();
            intent = new Intent(Intent.ACTION_EDIT);
            intent.setDataAndType(uri, "image/*");
            intent.setClass(activity, FilterShowActivity.class);
            intent.putExtra("current_index", model.getCurrentIndex());
            // The watermark's capture time.
            intent.putExtra(FilterShowActivity.KEY_PHOTO_TAKE_TIME,
                    java.text.DateFormat.getDateTimeInstance().format(new java.util.Date(item.getDateInMs())));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // Both editors start for a result under REQUEST_EDIT.
        activity.startActivityForResult(intent, REQUEST_EDIT);
    }

    private void print(MediaItem item) {
        try {
            // PrintHelper opens the URI itself; a file it cannot open ends in the catch with only
            // a log line.
            new PrintHelper(activity).printBitmap(item.getName(), item.getContentUri());
        } catch (FileNotFoundException e) {
            Logger.w(TAG, "cannot print " + item.getContentUri());
        }
    }

    private void toggleFavorite(MediaItem item) {
        String path = item.getFilePath();
        // The flag cached in onPhotoChanged decides the direction, so add and remove alternate
        // without another query.
        if (favorite) {
            GroupBucketHelper.deleteFromFavoriteGroup(activity.getContentResolver(), path);
        } else {
            GroupBucketHelper.addToFavoriteGroup(activity.getContentResolver(), path, item.getMediaType());
        }
        favorite = !favorite;
        bottomControls.updateFavoriteIcon(favorite);
    }

    /**
     * The item goes the way of a delete from an album: confirmed, then to the trash.
     */
    private void delete(MediaItem item) {
        selectionManager.leaveSelectionMode();
        // As with "more", the item is made the only selection before the executor's confirm dialog
        // runs.
        selectionManager.toggleSelection(item.getPath());
        menuExecutor.reset();
        menuExecutor.showConfirmDialog(R.id.ll_delete, activity.getString(R.string.delete),
                new MenuExecutor.MenuCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public boolean onComplete(int result) {
                        // After the delete, the model reloads so the page reflects the items that
                        // are left.
                        model.refresh();
                        return true;
                    }

                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onConfirm(boolean confirm) {
                        // A cancelled dialog clears the selection made for it.
                        if (!confirm) {
                            selectionManager.leaveSelectionMode();
                        }
                    }

                    @Override
                    public void onPrepare() {
                    }
                });
    }

    @Override
    protected void onBackPressed() {
        // Back closes an open player first and leaves the page on screen.
        if (movieControls != null) {
            stopVideo();
            return;
        }
        // The flag is read from the page's arguments; when it is absent, Back pops only this page
        // from the state stack.
        if (data.getBoolean("call_from_processing_page")) {
            // The camera's review: Back returns to the camera.
            activity.finish();
            return;
        }
        activity.getStateManager().finishState(this);
    }
}
