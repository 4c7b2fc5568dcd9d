/*
 * Shows one album's items as a selectable grid and applies the selection gathered across albums,
 * kept in AlbumSetAddPage's shared map, to a target group when Done is tapped: the favorites
 * group, the widget system group, or a move or copy into another group. Each tap updates both the
 * page's own SelectionManager and the shared map, so choices survive switching between albums.
 * Load and sync progress are tracked in the pendingFlags bit mask, and the title or empty-album
 * handling runs only once every bit is clear and the page is resumed. onCreate builds the grid and
 * reads arguments before onResume attaches the load listener and requests a sync, and onStop
 * cancels any sync still running. Finishing work posts message 4 to the UI handler, which
 * dismisses any progress dialog, clears the state stack and leaves.
 */
package com.motorola.cn.gallery.app;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.cloud.CloudUtils;
import com.motorola.cn.gallery.ui.AlbumSlotRenderer;
import com.motorola.cn.gallery.ui.AnimationHolder;
import com.motorola.cn.gallery.ui.GLView;
import com.motorola.cn.gallery.ui.InteractionLock;
import com.motorola.cn.gallery.ui.OffsetHolder;
import com.motorola.cn.gallery.ui.SelectionManager;
import com.motorola.cn.gallery.ui.SlotView;
import com.motorola.cn.gallery.ui.UiHandler;

import album.GroupBucketHelper;
import album.LocalAlbum;
import album.MediaItem;
import album.MediaObject;
import album.MediaSet;
import album.Path2;
import album.VideoItem;

import core.GalleryApp;
import app.albumcache.SyncListener;
import app.albumcache.ViewConfig;
import app.dialog.BottomDialog;
import app.dialog.ProgressDialog2;
import checks.Assertions;
import app.group.DebouncedClickListener;
import app.group.Future;
import app.group.GalleryUtils;
import app.group.GroupUtils;
import app.group.Logger;
import app.group.ToastUtil;
import app.group.WidgetUpdater;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AlbumAddPage extends ActivityState implements
		SelectionManager.SelectionListener, MediaSet.SyncListener{

	/**
	 * True from onResume until onStop; while false, updateSyncState only clears bits and
	 * showSyncError returns at once.
	 */
	private boolean resumed = false;
	/**
	 * Last hasNewImage value reported by the load listener; it is passed to showSyncError as
	 * alwayShow, so a load with new images lets the sync error toast show even when the album has
	 * items.
	 */
	private boolean syncFlag;
	/**
	 * Set in onCreate from 0.3 scaled by screen density; its negation feeds the scale matrix built
	 * in onLayout.
	 */
	private float pageOffset;
	private Handler handler;
	private SlotView albumGrid;
	private AlbumSlotRenderer albumView;
	protected SelectionManager selectionManager;
	private AlbumDataAdapter albumData;
	private Path2 mediaPath;
	private MediaSet mediaSet;
	private String parentMediaPath;
	/**
	 * Move-or-copy choice dialog; dismissed and dropped on a configuration change.
	 */
	private BottomDialog moveDialog;

	/**
	 * From the "get-content" argument; when true, slot taps do nothing and the shared selection is
	 * not restored in onCreate.
	 */
	private boolean getContent;
	/**
	 * Handle from mediaSet.requestSync; onStop cancels it and clears bit 2.
	 */
	private Future<Integer> syncTask = null;
	/**
	 * Result code from the latest onSyncDone; showSyncError shows its toast only when this is 2.
	 */
	private int syncResult;
	// bit 1: album data loading, bit 2: media set sync
	private int pendingFlags = 0;
	/**
	 * Set only when a sync reports result 0; after that, onResume and onConfigurationChanged no
	 * longer request a sync.
	 */
	private boolean syncDone = false;
	private OffsetHolder layoutHelper = new OffsetHolder();
	private ProgressDialog2 progressDialog;

	private AnimationHolder resumeAnimation;
	/**
	 * Read from "addGroupId", -1 when absent; the Done handler compares it with the favorites and
	 * widget group ids, and otherwise uses it as the move or copy destination.
	 */
	private int targetAlbumId;
	/**
	 * Holds the copy of this album's shared selection only during onCreate, then is reset to null.
	 */
	private Set<Path2> pendingPaths;

	/**
	 * Walks every album's selected paths in the shared map and toggles each one's favorite
	 * membership. It then clears the shared selection and posts message 4 so the page leaves; the
	 * success toast follows the loop.
	 */
	private void addAllToFavorites() {
		Set<Map.Entry<Path2, Set<Path2>>> selectItems = AlbumSetAddPage.selectedItems.entrySet();
		for (Map.Entry<Path2, Set<Path2>> entry : selectItems) {
			Set<Path2> items = entry.getValue();
			for (Path2 path2 : items) {
				addPathToFavorites(path2);
			}
		}
		AlbumSetAddPage.clearAllSelections();
		handler.sendEmptyMessage(4);
		ToastUtil.showToast(activity, activity.getString(R.string.add_to_favo_succ));
	}

	/**
	 * Toggles membership: a path already in the favorite group is removed, otherwise it is added
	 * with its media type. An album is keyed by its folder path and an item by its file path, so a
	 * selected album counts as one entry.
	 */
	private void addPathToFavorites(Path2 path) {
		MediaObject object = activity.getDataManager().getMediaObject(path);
		String filePath;
		if (object.isAlbum()) {
			filePath = ((MediaSet) object).getFolderPath();
		} else {
			filePath = ((MediaItem) object).getFilePath();
		}
		boolean isFavorite = GroupBucketHelper.isInFavoriteGroup(activity
				.getContentResolver(), filePath);
		ContentResolver cr = activity.getContentResolver();
		if (isFavorite) {
			GroupBucketHelper.deleteFromFavoriteGroup(cr, filePath);
		} else {
			GroupBucketHelper.addToFavoriteGroup(cr, filePath, object.getMediaType());
		}
	}

	/**
	 * Sorts the shared selection into three lists for the batch copy. An album contributes its
	 * cover item's file path, a VideoItem its cloud id, a type-2 item its file path, and any other
	 * groupable type a "path-type" key; types matching none of these are skipped. Example:
	 * "/a.jpg" of type 2 selected twice plus a video with cloud id 7 gives fileList ["/a.jpg"] and
	 * cloudIdList ["7"].
	 */
	private void batchAddToAlbum(final boolean copy) {
		final ArrayList<String> fileList = new ArrayList<String>();
		final ArrayList<String> keyList = new ArrayList<String>();
		final List<String> cloudIdList = new ArrayList<String>();
		Set<Map.Entry<Path2, Set<Path2>>> selectItems = AlbumSetAddPage.selectedItems.entrySet();
		for (Map.Entry<Path2, Set<Path2>> entry : selectItems) {
			Set<Path2> items = entry.getValue();
			for (Path2 path2 : items) {
				MediaObject object = activity.getDataManager().getMediaObject(path2);
				if (object.isAlbum()) {
					String filePath = ((LocalAlbum) object).getCoverItem().getFilePath();
					fileList.add(filePath);
					continue;
				}
				MediaItem mediaItem = (MediaItem) object;
				int type = mediaItem.getMediaType();
				String filePath = mediaItem.getFilePath();
				// file can have same path but
				// different type
				if (mediaItem instanceof VideoItem) {
					long cloudId = ((VideoItem) mediaItem).getCloudId();
					cloudIdList.add(String.valueOf(cloudId));
				} else if (type == 2) {
					if (!fileList.contains(filePath)) {
						fileList.add(filePath);
					}
				} else if (MediaObject.isGroupableType(type)) {
					String filePathItem = filePath + "-" + type;
					if (!keyList.contains(filePathItem)) {
						keyList.add(filePathItem);
					}
				}
			}
		}

		// The non-cancelable progress dialog appears only above five entries in total: 3 files, 2
		// keys and 1 cloud id make 6 and show it, while 5 do not. The handler dismisses it on
		// message 4 or 2.
		if (fileList.size() + keyList.size() + cloudIdList.size() > 5) {
			progressDialog = new ProgressDialog2(activity);
			progressDialog.setSubtitle(activity.getString(R.string.album_is_adding_to_group));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		// The copies run on a worker thread, local group copies first and then the cloud copy,
		// which also receives the handler.
		new Thread() {
			public void run() {
				GroupUtils.batchCopyToGroup(activity, activity.getContentResolver(), fileList,
						keyList, targetAlbumId, copy);
				CloudUtils.batchCopy2Album((GalleryApp) activity.getApplication(), cloudIdList,
						targetAlbumId, copy, handler);
				// With more than five cloud ids, message 4 (close and leave) is posted 3000 ms
				// later instead of at once.
				if (cloudIdList.size() > 5) {
					handler.sendEmptyMessageDelayed(4, 3000L);
				} else {
					handler.sendEmptyMessage(4);
				}
			}
		}.start();
	}

	/**
	 * Lets the resume animation map a path to a visible slot and that slot to screen coordinates.
	 * findSlotIndex scans from the grid's start index, skips empty slots, matches paths by
	 * reference and returns -1 when nothing matches.
	 */
	private final AnimationHolder.Listener transitionListener = new AnimationHolder.Listener() {
		@Override
		public int findSlotIndex(Path2 path) {
			int start = albumGrid.getStartIndex();
			int end = albumGrid.getSlotHeight();
			for (int i = start; i < end; i++) {
				MediaObject item = albumData.getItem(i);
				if (null == item) {
					continue;
				}
				if (item.getPath() == path) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public Rect getSlotBounds(int slotIdx) {
			// Moves the slot rect into screen space by adding the grid's origin and subtracting
			// the scroll. Example: slot top 20, grid top 100, scrollY 50 gives top 70.
			Rect bounds = albumGrid.getSlotRect(slotIdx);
			Rect offset = albumGrid.getBounds();
			int scrollX = albumGrid.getScrollX();
			int scrollY = albumGrid.getScrollY();
			bounds.offset(offset.left - scrollX, offset.top - scrollY);
			return bounds;
		}
	};

	/**
	 * Content pane for this page; it lays out the grid below the overlay and draws it under a
	 * scale matrix, with any resume animation drawn on top.
	 */
	private final GLView gridRenderer = new GLView() {
		private final float[] matrix = new float[16];

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			// The grid starts below the overlay height plus the navigation padding and fills the
			// rest of the view. The scale matrix is centered at half the width and height and uses
			// -pageOffset. The pressed item is cleared before the slots are laid out again.
			int slotViewTop = activity.getOverlayHelper().getHeight()
					+ activity.getNavigationPadding();
			int slotViewBottom = b - t;
			int slotViewRight = r - l;
			albumView.setPressedItem(null);
			layoutHelper.setOffset(0, slotViewTop);
			albumGrid.setBounds(0, slotViewTop, slotViewRight, slotViewBottom);
			SlotView view = albumGrid;
			activity.refreshLayouts();
			boolean isPortrait = Configuration.ORIENTATION_PORTRAIT == activity.getOrientation();
			view.updateLayoutBounds(slotViewTop, slotViewBottom, isPortrait);
			GalleryUtils.setScaleMatrix(matrix, slotViewRight / 2, slotViewBottom / 2, -pageOffset);
		}

		@Override
		protected void onDraw(gl.GLCanvas canvas) {
			// The matrix is applied between save and restore, so it affects only this view's
			// drawing. While a resume animation runs, every frame invalidates again; once draw
			// returns false, the animation is dropped and the slot filter removed, so all slots
			// draw normally.
			canvas.save(2);
			canvas.multiplyMatrix(matrix, 0);
			super.onDraw(canvas);
			if (resumeAnimation != null) {
				if (!resumeAnimation.draw(canvas)) {
					resumeAnimation = null;
					albumView.setSlotFilter(null);
				}
				invalidate();
			}
			canvas.restore();
		}
	};

	/**
	 * Ties album data load events to bit 1 of pendingFlags.
	 */
	private class SyncStateListener implements SyncListener {

		@Override
		public void onLoadingFinished(boolean hasNewImage) {
			// Bit 1 is cleared before showSyncError is called, because that method returns early
			// while any bit is still set.
			updateSyncState(1);
			syncFlag = hasNewImage;
			showSyncError(syncFlag);
		}

		@Override
		public void onLoadingStarted() {
			addPendingFlag(1);
			syncFlag = false;
		}

	}

	private void onAlbumScrolled(int slot) {
		albumView.setFocusedSlot(slot);
	}

	/**
	 * Does nothing in get-content mode or for an empty slot. Otherwise it toggles the path both in
	 * the shared map, under this album's path, and in the local manager, then redraws.
	 */
	private void onItemClick(int idx) {
		if (getContent) {
			return;
		}
		MediaObject album = albumData.getItemAt(idx);
		if (album == null) {
			return;
		}
		AlbumSetAddPage.toggleSelection(mediaSet.getPath(), album.getPath());
		selectionManager.toggleSelection(album.getPath());
		albumGrid.refresh();
	}

	/**
	 * Must run before readArguments, which hands the data set and adapter to the manager, renderer
	 * and grid created here.
	 */
	private void initAlbumView() {
		selectionManager = new SelectionManager(activity, false);
		selectionManager.setSelectionListener(this);
		ViewConfig config = ViewConfig.from(activity);
		albumGrid = new SlotView(activity, config.slotConfig, selectionManager);
		albumView = new AlbumSlotRenderer(activity, albumGrid, selectionManager,
				config.spacingX, config.spacingY);
		albumGrid.setSlotProvider(albumView);
		gridRenderer.addComponent(albumGrid);
		
		// A tap toggles selection, the end of a scroll clears or requests focus, and a long press
		// moves focus to that slot.
		albumGrid.setListener(new SlotView.EmptySlotViewListener() {

			@Override
			public void onSlotClicked(int slotIndex, int slotCount) {
				onItemClick(slotIndex);
			}

			@Override
			public void onScrollEnd(boolean isEnd) {
				onSelectAllChanged(isEnd);
			}

			@Override
			public void onSlotLongPressed(int slot) {
				onAlbumScrolled(slot);
			}
		});
	}

	private void onSelectAllChanged(boolean isEnd) {
		if (isEnd) {
			albumView.setFocusedSlot(-1);
		} else {
			albumView.requestFocus();
		}
	}

	/**
	 * Pops back to the previous state when there is one. Otherwise, when a parent path was given,
	 * it replaces this page with AlbumSetPage on that path and keeps the other arguments. With
	 * neither, nothing happens.
	 */
	private void returnToParent() {
		if (activity.getStateManager().getStateCount() > 1) {
			super.onBackPressed();
		} else if (parentMediaPath != null) {
			Bundle data = new Bundle(getData());
			data.putString("media-path", parentMediaPath);
			activity.getStateManager()
					.switchState(this, AlbumSetPage.class, data);
		}
	}

	private void addPendingFlag(int flag) {
		pendingFlags |= flag;
	}

	/**
	 * Clears the given bit and goes on only when no bits remain and the page is resumed. Example:
	 * with pendingFlags at 3, updateSyncState(1) leaves 2 and returns; a later updateSyncState(2)
	 * leaves 0 and continues. An empty album ends this state with an "empty-album" result.
	 */
	private void updateSyncState(int flag) {
		pendingFlags &= ~flag;
		if (pendingFlags != 0 || !resumed) {
			return;
		}
		if (albumData.getItemCount() == 0) {
			Intent result = new Intent();
			result.putExtra("empty-album", true);
			setResult(Activity.RESULT_OK, result);
			activity.getStateManager().finishState(this);
		}
		selectionManager.invalidateTotal();
		updateTitle();
	}

	/**
	 * Shows a toast only when no bits are pending, the last sync result is 2, the page is resumed,
	 * and either alwayShow is true or the album is empty.
	 */
	private void showSyncError(boolean alwayShow) {
		if (pendingFlags != 0) {
			return;
		}
		if (syncResult != 2 || !resumed) {
			return;
		}
		if (!alwayShow && albumData.getItemCount() != 0) {
			return;
		}
		Toast.makeText(activity, R.string.sync_album_error, Toast.LENGTH_LONG).show();
	}

	private TextView titleText;
	private TextView doneText;
	private LinearLayout leftContainer;
	private LinearLayout rightContainer;
	private ImageButton backButton;
	private Animation fadeInAnimation;

	/**
	 * Looks up the title bar views on every call, because onConfigurationChanged calls it again;
	 * setupActionBar depends on these fields being set.
	 */
	private void initTitleBar() {
		View titleLayout = activity.getTitleBarView();
		titleLayout.findViewById(R.id.title_bar_center_sub_text).setVisibility(View.GONE);
		leftContainer = (LinearLayout) titleLayout.findViewById(R.id.title_bar_left_container);
		titleText = (TextView) titleLayout.findViewById(R.id.title_bar_center_main_text);
		if (mediaSet != null) {
			setTitleText(mediaSet.getName());
		}
		rightContainer = (LinearLayout) titleLayout.findViewById(R.id.title_bar_right_container);
		rightContainer.setVisibility(View.VISIBLE);
		doneText = (TextView) rightContainer.findViewById(R.id.right_text);
		backButton = (ImageButton) leftContainer.findViewById(R.id.left_icon);
		backButton
				.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_back_arrow_back_24));
		fadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.actionbar_fade_in);
	}

	/**
	 * Needs "media-path". "parent-media-path" is kept for returnToParent and "addGroupId" defaults
	 * to -1. The adapter is built with a SyncStateListener and set as the renderer's data source.
	 */
	private void readArguments(Bundle args) {
		String pathString = args.getString("media-path");
		mediaPath = Path2.fromString(pathString);
		parentMediaPath = args.getString("parent-media-path");
		targetAlbumId = args.getInt("addGroupId", -1);
		mediaSet = activity.getDataManager().getMediaSet(mediaPath);
		if (mediaSet == null) {
			Assertions.warn("MediaSet is null. Path = %s", mediaPath);
		}
		selectionManager.setDataSet(mediaSet);
		albumData = new AlbumDataAdapter(activity, mediaSet, true);
		albumData.setSyncListener(new SyncStateListener());
		albumView.setDataSource(albumData);
		albumGrid.setPanoAlbum(mediaSet.isPanorama());
	}

	@Override
	public void onItemToggled(Path2 id, boolean selectMode) {
		updateBottomBar();
	}

	public void clearSelectionView() {
		albumView.resume();
	}

	@Override
	protected int getThemeColor(Bundle data) {
		return R.color.default_background;
	}

	@Override
	protected void onBackPressed() {
		if (selectionManager.isSelectionMode()) {
			AlbumSetAddPage.clearSelection(mediaSet.getPath());
			if (!selectionManager.isAllSelected()) {
				List<Path2> list = selectionManager.getSelectedItems(false);
				if (null != list && !list.isEmpty()) {
					Set<Path2> itemsToSelect = new HashSet<Path2>(list);
					selectionManager.setItemsSelected(itemsToSelect, true);
					albumGrid.refresh();
					return;
				}
			} else {
				selectionManager.reenterSelectionMode();
			}
			returnToParent();
			return;
		}
		returnToParent();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
	}

	/**
	 * Rebuilds the title and action bars. It then either starts a sync again, setting bit 2, or,
	 * once a sync has succeeded, clears bit 2 so the title refreshes. The new slot layout is
	 * applied, the renderer's model unloaded, and any open move dialog dismissed.
	 */
	protected void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		initTitleBar();
		setupActionBar();
		if (!syncDone) {
			addPendingFlag(2);
			syncTask = mediaSet.requestSync(this);
		} else {
			updateSyncState(2);
		}
		ViewConfig newConfig = ViewConfig.from(activity);
		albumGrid.setLayoutSpec(newConfig.slotConfig);
		albumView.unloadModel();

		if (moveDialog != null) {
			moveDialog.dismiss();
			moveDialog = null;
		}
	}

	/**
	 * Builds the grid, reads arguments and sets up the title bar in that order. Unless in
	 * get-content mode, it restores this album's selection from a copy of the shared map, or
	 * enters selection mode with nothing selected. "auto-select-all" selects everything after
	 * that.
	 */
	protected void onCreate(Bundle data,Bundle saved) {
		super.onCreate(data, saved);
		pageOffset = GalleryUtils.scaleByDensity(0.3f);
		initAlbumView();
		readArguments(data);
		initTitleBar();
		getContent = data.getBoolean("get-content", false);
		if (!getContent) {
			pendingPaths = AlbumSetAddPage.getSelectionCopy(mediaSet.getPath());
			if (pendingPaths != null && !pendingPaths.isEmpty()) {
				selectionManager.setItemsSelected(pendingPaths, false);
			} else {
				selectionManager.enterSelectionMode();
			}
			pendingPaths = null;
		}
		if (data.getBoolean("auto-select-all")) {
			selectionManager.selectAll();
		}
		activity.updateActionBar();
		activity.hideBottomTabBar();
		// Message 4 dismisses the progress dialog, clears the state stack, then finishes the
		// activity if widgets exist or goes home otherwise. Message 2 only dismisses the dialog,
		// and any other message throws AssertionError.
		handler = new UiHandler(activity.getGlRootView()) {

			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				case 4:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					activity.getStateManager().clearStack();
					if (WidgetUpdater.hasWidgets()) {
						activity.finish();
					} else {
						activity.getStateManager().returnHome();
					}
					break;
				case 2:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					break;
				default:
					throw new AssertionError(message.what);
				}
			}
		};
	}

	@Override
	protected boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	protected void onScrollRangeChanged(long min, long max) {
		if (albumGrid != null) {
			albumGrid.setScrollFraction(min, max);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (albumData != null) {
			// Detached so load callbacks cannot change sync state while paused; onResume attaches
			// it again.
			albumData.setSyncListener(null);
		}
		albumView.pauseLoading();
	}

	@Override
	protected void onStop() {
		// Marks the page as not resumed first, so updateSyncState(2) below only clears the bit.
		// Cancelling the sync and clearing bit 2 here lets the next resume start from a clean
		// mask.
		super.onStop();
		resumed = false;
		albumView.setSlotFilter(null);
		albumData.pause();
		albumView.resume();
		if (syncTask != null) {
			syncTask.cancel();
			syncTask = null;
			updateSyncState(2);
		}
		activity.hideBottomTabBar();
	}

	@Override
	protected void onResume() {
		// Takes the resume animation stored under "resume_animation" in the task pool; while it
		// runs it also acts as the slot filter. Bit 1 is set before the listener is attached and
		// the data resumes, so the load's finish clears it. Bit 2 is set, and a sync requested,
		// unless an earlier sync succeeded.
		super.onResume();
		resumed = true;
		AnimationHolder holder = (AnimationHolder) activity.getTaskPool().get("resume_animation");
		resumeAnimation = holder;
		if (resumeAnimation != null) {
			albumView.setSlotFilter(resumeAnimation);
			resumeAnimation.setListener(transitionListener);
			resumeAnimation.start();
		}
		setContentPane(gridRenderer);
		setupActionBar();

		addPendingFlag(1);
		syncFlag = false;
		albumData.setSyncListener(new SyncStateListener());
		albumData.resume();
		albumView.unloadModel();
		albumView.setFocusedSlot(-1);
		if (!syncDone) {
			addPendingFlag(2);
			syncTask = mediaSet.requestSync(this);
		}
		activity.updateActionBar();
		activity.hideBottomTabBar();
		activity.setTabsEnabled(false);
		layoutHelper.setOffset(0, 0);
	}
	
	protected void onDisplayChanged(int dm) {
		if (albumGrid != null) {
			albumGrid.setPanoOffset(dm);
		}
	}

	/**
	 * In landscape the right container's background is set to transparent (color 0).
	 */
	protected void updateBackground() {
		View headerView = activity.getHeaderView();
		activity.refreshLayouts();
		if (Configuration.ORIENTATION_LANDSCAPE == activity.getOrientation()) {
			rightContainer.setBackgroundColor(0);
		}
		headerView.setBackgroundResource(R.color.default_background);
	}

	@Override
	public void onModeChanged(int mode) {
		switch (mode) {
		case 1:
			if (GalleryUtils.isPortraitOrientation(activity)) {
				activity.setPortraitLocked(true);
			}
			break;
		case 2:
		case 3:
			break;
		default:
			return;
		}
		gridRenderer.invalidate();
	}

	protected void onViewReady() {
		if (albumGrid != null) {
			albumGrid.stopScrollAnimation();
		}
	}

	@Override
	public void onSyncDone(final MediaSet media, final int result) {
		Logger.info("AlbumAddPage", "onSyncDone: " + Assertions.sanitize(media.getName()) + " result="
				+ result);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				InteractionLock view = activity.getGlRootView();
				view.lockRenderThread();
				syncResult = result;
				try {
					if (result == 0) {
						syncDone = true;
					}
					updateSyncState(2);
					showSyncError(syncFlag);
				} finally {
					view.unlockRenderThread();
				}
			}
		});
	}

	private void setupActionBar() {
		// Back button and title padding are 16 dp and 12 dp in portrait and 0 in landscape. Done
		// is enabled and colored only when at least one item is selected. The click listeners are
		// attached again on every call.
		int orientation = activity.getOrientation();
		activity.refreshLayouts();
		if (Configuration.ORIENTATION_PORTRAIT == orientation) {
			GalleryUtils.setPaddingDp(activity, backButton, 16, 0, 0, 0);
			GalleryUtils.setPaddingDp(activity, titleText, 12, 0, 0, 0);
		} else {
			GalleryUtils.setPaddingDp(activity, backButton, 0, 0, 0, 0);
			GalleryUtils.setPaddingDp(activity, titleText, 0, 0, 0, 0);
		}
		leftContainer.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		doneText.setText(R.string.done);
		if (selectionManager.getSelectedItemCount() > 0) {
			doneText.setEnabled(true);
			doneText.setTextColor(activity.getResources().getColor(R.color.right_text_color));
			rightContainer.setEnabled(true);
		} else {
			doneText.setEnabled(false);
			doneText.setTextColor(activity.getResources().getColor(
					R.color.bottom_bar_text_pressed_color));
			rightContainer.setEnabled(false);
		}

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back finishes the page directly and skips onBackPressed's selection handling.
				activity.getStateManager().finishState(AlbumAddPage.this);
			}
		});

		/* set done button listener */
		rightContainer.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Done is wrapped in a debouncing listener. A target equal to the group for system
				// id 1 goes to favorites, and one equal to the group for the scan progress plus
				// 1000 goes to the widget group. Any other target opens the move-or-copy dialog.
				GalleryAppImpl.getInstance().setLandscapeFlag(false);
				if (targetAlbumId == GroupBucketHelper.getGroupIdBySystemId(
						GalleryAppImpl.getInstance().getContentResolver(),
						1)) {
					addAllToFavorites();
				} else if (targetAlbumId == GroupBucketHelper.getGroupIdBySystemId(
						GalleryAppImpl.getInstance().getContentResolver(),
						GalleryAppImpl.getInstance().getScanProgress()
								+ 1000)) {
					addAllToWidget();
				} else {
					moveDialog = new BottomDialog.Builder(activity, GalleryUtils
							.getActionDialogTheme(activity)).setMessageResNotCancelable(
							R.string.cloud_select_move_way).setItems(
							activity.getResources().getStringArray(R.array.select_move_ways),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Choice 0 (move) is passed as true, which the copy helpers
									// take as isMove; copy passes false. The shared selection is cleared right away, while the
									// worker thread still holds its own lists.
									batchAddToAlbum(which == 0);
									AlbumSetAddPage.clearAllSelections();
									dialog.dismiss();
								}
							}, 1).setPositiveButtonRes(android.R.string.cancel, null).show();
				}
			}
		}));
		titleText.startAnimation(fadeInAnimation);
		updateBackground();
	}

	/**
	 * Same flow as addAllToFavorites, but it toggles membership in the system group through
	 * addPathToWidget and shows the widget success toast.
	 */
	private void addAllToWidget() {
		Set<Map.Entry<Path2, Set<Path2>>> selectItems = AlbumSetAddPage.selectedItems.entrySet();
		for (Map.Entry<Path2, Set<Path2>> entry : selectItems) {
			Set<Path2> items = entry.getValue();
			for (Path2 path2 : items) {
				addPathToWidget(path2);
			}
		}
		AlbumSetAddPage.clearAllSelections();
		handler.sendEmptyMessage(4);
		ToastUtil.showToast(activity, activity.getString(R.string.add_to_widget_succ));
	}

	/**
	 * A path whose object cannot be found is skipped; otherwise membership is toggled, keyed by
	 * folder path for an album and file path for an item.
	 */
	private void addPathToWidget(Path2 path) {
		MediaObject object = activity.getDataManager().getMediaObject(path);
		if (object == null) {
            return;
        }
		String filePath;
		if (object.isAlbum()) {
			filePath = ((MediaSet) object).getFolderPath();
		} else {
			filePath = ((MediaItem) object).getFilePath();
		}
		boolean isWidget = GroupBucketHelper.isInSystemGroup(activity.getContentResolver(),
				filePath);
		ContentResolver cr = activity.getContentResolver();
		if (isWidget) {
			GroupBucketHelper.deleteFromSystemGroup(cr, filePath);
		} else {
			GroupBucketHelper.addToSystemGroup(cr, filePath, object.getMediaType());
		}
	}

	private void setTitleText(String title) {
		if (titleText != null) {
			titleText.setText(title);
		}
	}

	/**
	 * Done is enabled only when selectCount is above zero. When all are selected, the counts use
	 * the totals if every item is selected; otherwise the selected counts are subtracted from the
	 * totals, for example 10 albums minus 3 gives 7. The title reads image-and-video when there
	 * are videos plus ids or keys, video-only when there are just videos, and photo otherwise.
	 */
	private void updateBottomBar() {
		int selectCount = selectionManager.getSelectedItemCount();
		int idCount = selectionManager.getSelectedIdCount();
		int cloudIdCount = selectionManager.getSelectedCloudIdCount();
		int keyCount = selectionManager.getSelectedKeyCount();
		if(selectCount>0){
			doneText.setEnabled(true);
			rightContainer.setEnabled(true);
			doneText.setTextColor(activity.getResources().getColor(R.color.right_text_color));
		}
		else{
			doneText.setEnabled(false);
			doneText.setTextColor(activity.getResources().getColor(R.color.bottom_bar_text_pressed_color));
			rightContainer.setEnabled(false);
		}
		if (selectionManager.isAllSelected()) {
			if (selectionManager.isEveryItemSelected()) {
				idCount = selectionManager.getAlbumCount();
				cloudIdCount = selectionManager.getSourceSize();
			} else {
				idCount = selectionManager.getAlbumCount() - idCount;
				cloudIdCount = selectionManager.getSourceSize() - cloudIdCount;
			}
		}
		String title = null;
                if (cloudIdCount > 0) {
                    if (idCount > 0 || keyCount > 0) {
                        title = activity.getResources().getString(
                                R.string.selected_image_video, selectCount);
                    } else {
                        title = activity.getResources().getString(
                        R.string.selected_video, selectCount);
                    }
                } else {
                    title = activity.getResources().getString(
                    R.string.selected_photo, selectCount);
                }

		setTitleText(title);
	}

	/**
	 * Runs only in selection mode and inverts the counts the same way as updateBottomBar, but
	 * ignores the key count. With nothing selected, the title falls back to the album name.
	 */
	private void updateTitle() {
		if (selectionManager.isSelectionMode()) {
			int selected = selectionManager.getSelectedItemCount();
			int idcount = selectionManager.getSelectedIdCount();
			int cloudIdCount = selectionManager.getSelectedCloudIdCount();
			if (selectionManager.isAllSelected()) {
				if (selectionManager.isEveryItemSelected()) {
					idcount = selectionManager.getAlbumCount();
					cloudIdCount = selectionManager.getSourceSize();
				} else {
					idcount = selectionManager.getAlbumCount() - idcount;
					cloudIdCount = selectionManager.getSourceSize() - cloudIdCount;
				}
			}
			Logger.debug("jdoe", "AlbumAddPage, count=" + selected + ",imageCount=" + idcount
					+ ",videoCount=" + cloudIdCount);
			String sTitle;
			if (cloudIdCount > 0) {
				if (idcount > 0) {
					sTitle = activity.getResources().getString(
							com.motorola.cn.gallery.R.string.selected_image_video, selected);
				} else {
					sTitle = activity.getResources().getString(
							com.motorola.cn.gallery.R.string.selected_video, selected);
				}
			} else {
				sTitle = activity.getResources().getString(
						com.motorola.cn.gallery.R.string.selected_photo, selected);
			}
			if (titleText != null) {
				if (selected <= 0) {
					titleText.setText(mediaSet.getName());
				} else {
					titleText.setText(sTitle);
				}
			}
		}
	}

}
