/*
 * Drives the album-list page: a GL state that loads a media set through AlbumSetDataLoader, shows
 * the albums in an AlbumSetSlotView grid, and wires the activity's shared title bar, selection
 * mode and dialogs around that grid. Taps reach onSlotTapped, which either toggles selection or
 * posts a delayed pick message; onAlbumPicked turns that message into a nested page, a result for
 * the caller, or an outside activity. Loading progress is kept as bits in mLoadFlags. The album
 * loader and the media-set sync each set a bit and clear it when they finish, and updateLoadState
 * decides the empty and selectable states only once no bits remain. onResume registers the
 * observers and listeners and starts loading, onPause stops the loader and unregisters most of
 * them, and onDestroy releases the views and the preference listener. Work from the thread pool,
 * sync callbacks and the file-send client reaches the UI through mUiHandler messages or
 * runOnUiThread.
 */
package com.motorola.cn.gallery.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.albumsort.SortAlbumActivity;
import com.motorola.cn.gallery.app.search.SearchActivity;
import com.motorola.cn.gallery.cloud.CloudUtils;
import com.motorola.cn.gallery.cloud.SettingActivity;
import com.motorola.cn.gallery.trash.LenovoTrashListActivity;
import com.motorola.cn.gallery.ui.ActionModeHelper;
import com.motorola.cn.gallery.ui.AlbumSetDataSource;
import com.motorola.cn.gallery.ui.AlbumSetSlotView;
import com.motorola.cn.gallery.ui.AlbumSetView;
import com.motorola.cn.gallery.ui.GLView;
import com.motorola.cn.gallery.ui.InteractionLock;
import com.motorola.cn.gallery.ui.SlotView;
import com.motorola.cn.gallery.ui.TalkBackViewHelper;
import com.motorola.cn.gallery.ui.SelectionManager;
import com.motorola.cn.gallery.ui.UiHandler;

import album.AlbumNameCache;
import album.BucketAlbum;
import album.GroupBucketHelper;
import album.ImageItem;
import album.LocalAlbumSet;
import album.LocalVideo;
import album.MediaItem;
import album.MediaSet;
import album.Path2;

import app.checkin.CheckinStore;
import app.albumcache.AlbumSetDataLoader;
import app.albumcache.CloudHelper;
import app.albumcache.SyncListener;
import model.OverlayHelper;
import checks.Assertions;
import app.dialog.ResponsiveDialog;
import gl.GLCanvas;
import readyfor.ReadyForClient;
import startup.Preloader;
import app.group.ActivityStateUtils;
import app.group.Future;
import app.group.GalleryUtils;
import app.group.GroupUtils;
import app.group.Logger;
import app.group.ThreadPool;
import app.group.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// Representing a list of Albums.
public class AlbumSetPage extends ActivityState implements SelectionManager.SelectionListener, SendHelper.Listener, MediaSet.SyncListener {
    private static final String TAG = "AlbumSetPage";
    /**
     * Request code used when a set that has sub sets opens a nested AlbumSetPage for a result.
     */
    private static final int REQUEST_DO_ANIMATION = 1;

    /**
     * Created in onCreate. The slot view's onLayout resets its position on every layout, and the
     * page resumes and pauses it along with itself.
     */
    private SendHelper mSendHelper;
    /**
     * Although its type is named AlbumSetView, this object is the adapter of mAlbumSetView: it
     * holds the pressed and selected slot state, prepares and releases slots, and reports special
     * items.
     */
    private AlbumSetView mAlbumSetController;
    /**
     * The GL slot grid. It is the only component added to mSlotView and is laid out below the
     * overlay.
     */
    private AlbumSetSlotView mAlbumSetView;

    /**
     * Set in onCreate from the activity's overlay helper.
     */
    protected OverlayHelper mAlbumSetState;

    /**
     * True between onResume and onPause. Picks, taps and the load-state decision are skipped while
     * it is false.
     */
    private boolean mIsActive = false;
    /**
     * Loads the albums of mMediaSet. Its LoadingListener callbacks set and clear load bit 1.
     */
    private AlbumSetDataLoader mAlbumSetAdapter;
    private TalkBackViewHelper mTalkBackHelper;

    /**
     * Read again from AlbumSetConfig on resume, on configuration changes and on multi-window
     * changes, so the slot layout follows the current window.
     */
    private AlbumSetConfig mSetupHolder;
    /**
     * Title bar heights that adjustTitleHeight applies, converted from scaled units to pixels once
     * when the page is constructed.
     */
    protected int mLandscapeTitleHeight = GalleryUtils.scaleToPx(52);
    protected int mPortraitTitleHeight = GalleryUtils.scaleToPx(60);
    protected int mTitleIconSize = GalleryUtils.scaleToPx(28);

    /**
     * Views of the activity's shared title bar. bindTitleBar looks them up again on each resume
     * and configuration change, so they always point at the current bar.
     */
    private LinearLayout mLeftContainer;
    private LinearLayout mRightContainer;
    private TextView mTitleText;
    private TextView mRightText;
    private ImageButton mBackButton;
    private ImageButton mNewFolderButton;
    private ImageButton mSettingButton;
    private ImageButton mSelectButton;
    private ImageButton mSearchButton;
    private ImageButton mLogoButton;
    /**
     * Read from the get-content argument. It makes the select and back buttons act as cancel and
     * decides the type-bits value passed on to AlbumPage.
     */
    protected boolean mGetContent;
    private Animation mFadeInAnimation;
    private ImageButton mDetailInfoButton;

    /**
     * Root GL view of the page. It draws its child grid under a scale matrix built from the pinch
     * focus fields, and it lays the grid out below the overlay.
     */
    private final GLView mSlotView = new GLView() {
        private final float[] mMatrix = new float[16];

        @Override
        protected void onDraw(GLCanvas canvas) {
            // Saved here and restored after the children draw, so the pinch scale applies only to
            // this view's content.
            canvas.save(2);
            // The scale pivot is the view centre shifted by the gesture focus; for example, a
            // 1080-pixel-wide view with mFocusX 0 pivots at x 540.
            GalleryUtils.setScaleMatrix(mMatrix,
                    getWidth() / 2 + mFocusX, getHeight() / 2 + mFocusY,
                    mFocusScale);
            canvas.multiplyMatrix(mMatrix, 0);
            super.onDraw(canvas);
            canvas.restore();
        }

        @Override
        protected void onLayout(
                boolean changed, int left, int top, int right, int bottom) {
            mSendHelper.resetPosition();
            final boolean isLargeScreen = ActivityStateUtils.isLargeScreen(activity);
            // No navigation padding is added in multi-window mode on a large screen. Otherwise the
            // grid starts below the overlay plus that padding; for example, an overlay of 200 and
            // a padding of 48 give a top of 248.
            int shift = activity.isInMultiWindowMode() && isLargeScreen
                    ? 0 : activity.getNavigationPadding();
            int slotViewTop = activity.getOverlayHelper().getHeight() + shift;
            int slotViewBottom = bottom - top;
            int slotViewRight = right - left;

            // Outside a transition, every relayout clears the selected path held by the adapter.
            if (!mInTransition) {
                mAlbumSetController.setSelectedPath(null);
            }
            // Coordinates are relative to this view, so the grid fills the full width and runs
            // from the computed top to the bottom.
            mAlbumSetView.layout(0, slotViewTop, slotViewRight, slotViewBottom);
        }
    };

    /**
     * Only onScrollFinished acts, releasing the activity's touch block. The tap handler returns
     * true without doing anything, and the remaining callbacks are empty.
     */
    private SlotView.Listener mGestureListener = new SlotView.Listener() {
        @Override
        public void onTouchDown() {
        }

        @Override
        public boolean onSlotTap(int slotIndex) {
            return true;
        }

        @Override
        public void onTouchUp() {
        }

        @Override
        public void onSlotLongTap(int slotIndex) {
        }

        @Override
        public void onScrollFinished(boolean scrolled) {
            activity.setTouchBlocked(false);
        }
    };

    /**
     * While this is true, back presses are ignored and layouts keep the adapter's selected path.
     */
    private boolean mInTransition;
    /**
     * The media-path argument, captured in onCreate before the views are built. It is passed to
     * AlbumSetView, and the "more" entry checks it for "image".
     */
    private String mMediaPath;
    /**
     * Bit set of pending loads: bit 1 for the album loader and bit 2 for the media-set sync.
     * updateLoadState acts only when the value is 0.
     */
    private int mLoadFlags = 0;

    /**
     * Set only when a sync ends with result 0. Until then, each onResume requests another sync.
     */
    private boolean mSyncDone = false;
    /**
     * Set when an empty list is found on a single-state stack. It is cleared on the next
     * updateLoadState call that does not take the empty branch.
     */
    private boolean mEmptyAlbumFlag = false;
    /**
     * Progress dialog shown while a send is being prepared. It is dismissed on MSG_UPDATE_FINISH
     * or MSG_FINISH_STATE.
     */
    private ProgressDialog mProgressDialog = null;

    private ActionModeHelper mActionModeHelper;
    protected SelectionManager mSelectionManager;
    protected Bundle arguments;
    private MediaSet mMediaSet;
    /**
     * Future of the pending requestSync call. onPause cancels it and clears bit 2 so the flags do
     * not stay set.
     */
    private Future<Integer> mLoadingTask = null;

    /**
     * When true, the next loader finish turns off slot animation and leaves selection mode, then
     * resets the flag.
     */
    private boolean mPendingReload = false;
    private ResponsiveDialog mNewAlbumDialog;
    private ResponsiveDialog mRenameDialog;
    /**
     * Created in onCreate. Each MSG_ code below is handled by its handleMessage, and codes not
     * listed there throw AssertionError.
     */
    private Handler mUiHandler;
    /**
     * Read from the get-album argument. A tapped selectable set is then returned to the caller as
     * album-path and the activity finishes.
     */
    protected boolean mGetAlbum;
    /**
     * Message codes for mUiHandler. MSG_PICK_ALBUM carries the slot index in arg1, and
     * MSG_RESET_SENDING uses arg1 = 1 to suppress the success toast.
     */
    final static int MSG_PICK_ALBUM = 1;
    final static int MSG_FINISH_STATE = 2;
    private final static int MSG_START_MOVE_ANIMATION = 4;
    private final static int MSG_REMOVE_SELECTED = 5;
    final static int MSG_RESET_SCROLL = 6;
    static final int MSG_RESET_SENDING = 9;
    final static int MSG_SHOW_PROGRESS = 7;
    final static int MSG_UPDATE_FINISH = 8;

    /**
     * Set and rect captured by the last long press in onSlotDown.
     */
    private MediaSet mPickedSet;
    private Rect mPickedRect;
    /**
     * The type-bits argument, 7 when absent. In get-content mode it picks the type-bits value
     * passed to AlbumPage.
     */
    private int mTypeBits;
    /**
     * Pinch focus and scale, written by onGestureUpdate under the render lock and read by onDraw.
     */
    private float mFocusX, mFocusY, mFocusScale;

    /**
     * Whether enough ordinary albums exist to allow selection. updateLoadState computes it and
     * onPause clears it until the next load.
     */
    private boolean mCanSelect = false;

    @Override
    protected int getThemeColor(Bundle bundle) {
        return R.color.default_background;
    }

    /**
     * Registered on the Gallery_Preference file in onResume and unregistered in onDestroy, so it
     * also hears changes while the page is paused.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mPrefsListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    // A change to the trash setting makes the local album set notify its
                    // observers, so the list can pick up the change.
                    if (key.equals("trash_enabled")) {
                        if (mMediaSet instanceof LocalAlbumSet) {
                            ((LocalAlbumSet) mMediaSet).notifyChange();
                        }
                    }
                    // The title bar is rebuilt for classify_started only while the page is active
                    // and search is enabled, and only if classification had not been reported as
                    // started when the change arrived.
                    if (mIsActive && FeatureFlags.isEnabled(FeatureFlags.Feature.SEARCH)
                            && !GalleryUtils.isClassifyStarted()) {
                        if (key.equals("classify_started")) {
                            refreshActionBar();
                        }
                    }
                }
            };

    /**
     * Opens AlbumSetAddPage in merge mode with the selected album paths as strings. The strings
     * are copied before selection mode is left, so leaving the mode does not change the list
     * passed on. The media path comes from getTopSetPath(7).
     */
    private void mergeFolders() {
        ArrayList<String> folder = new ArrayList<>();
        List<Path2> items = mSelectionManager.getSelectedItems(false);
        if (items != null && items.size() > 0) {
            for (Path2 item : items) {
                folder.add(item.toString());
            }
        }
        Bundle data = new Bundle();
        data.putBoolean("media-merge", true);
        data.putString("media-path", activity.getDataManager().getTopSetPath(7));
        data.putString(AlbumSetAddPage.subtitleKey, activity.getString(R.string.folder_merge));
        data.putStringArrayList("media-merge-paths", folder);
        mSelectionManager.leaveSelectionMode();
        activity.getStateManager().startState(AlbumSetAddPage.class, data);
    }


    /**
     * Updates the count text only in selection mode with at least one album selected. With a count
     * of zero, the previous text stays.
     */
    private void updateSelectionCount() {
        if (mSelectionManager.isSelectionMode()) {
            int selectedFolderCount = mSelectionManager.getSelectedItemCount();
            boolean hasSelectedFolders = selectedFolderCount > 0;
            Logger.debug("devlog", "AlbumSetPage, selectedFolderCount=" + selectedFolderCount);
            if (hasSelectedFolders) {
                mActionModeHelper.setCountText(getSelectedCountText());
            }
        }
    }

    /**
     * Acts only once the title bar has been bound. Outside picker mode it returns early when
     * another state is on top, because the title bar views belong to the activity and may be
     * showing that other state.
     */
    private void setSelectButtonEnabled(boolean enabled) {
        if (mRightContainer != null) {
            if (activity.isPickerMode()) {
                mSelectButton.setEnabled(enabled || true);
            } else {
                if (!(activity.getStateManager().getTopState() instanceof AlbumSetPage)) {
                    return;
                }
                mSelectButton.setEnabled(enabled);
            }
        }
    }

    /**
     * Rebuilds the shared title bar for the current mode. Outside selection mode it shows the
     * all-albums title and sets the visibility and click handlers of the buttons for pick mode or
     * for normal mode. In selection mode on tablets it leaves selection mode. It then updates the
     * bar visibility, the search button and the search tab. Click listeners are assigned again on
     * every call, replacing the earlier ones.
     */
    private void refreshActionBar() {
        if (!mGetContent || activity.isPickerMode()) {
            GalleryUtils.setPaddingDp(activity, mBackButton, 16, 0, 0, 0);
        }
        GalleryUtils.setPaddingDp(activity, mTitleText, 8, 0, 0, 0);
        // Removes any click handler left on the right container by an earlier mode.
        mRightContainer.setOnClickListener(null);
        if (!mSelectionManager.isSelectionMode()) {
            mTitleText.setText(R.string.tab_all_albums);
            // Pick mode keeps only the select button on phones and a back button with a cancel
            // icon. The select handler below then behaves as back.
            if (mGetContent || activity.isPickerMode()) {
                if (!ActivityStateUtils.isTabletMode(activity)) {
                    mSelectButton.setVisibility(View.VISIBLE);
                } else {
                    mSelectButton.setVisibility(View.GONE);
                }
                mRightText.setVisibility(View.GONE);
                mNewFolderButton.setVisibility(View.GONE);
                mSettingButton.setVisibility(View.GONE);
                mBackButton.setVisibility(View.VISIBLE);
                mBackButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_cancel));
            } else {
                // Normal mode: the back button is hidden and the right container shows the
                // new-folder popup and the settings entry.
                mRightText.setVisibility(View.GONE);
                mBackButton.setVisibility(View.GONE);
                if (!ActivityStateUtils.isTabletMode(activity)) {
                    // Select and new-folder show once the media permissions are granted, on
                    // phones; on tablets their visibility is left as bindTitleBar set it.
                    boolean isLogin = CloudHelper.hasPermissions(activity);
                    mSelectButton.setVisibility(isLogin ? View.VISIBLE : View.GONE);
                    mNewFolderButton.setVisibility(isLogin ? View.VISIBLE : View.GONE);
                }
                mRightContainer.setVisibility(View.VISIBLE);
                // The new-folder button opens a popup menu with two entries: new folder and sort
                // albums.
                mNewFolderButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu popupMenu = new PopupMenu(activity, v, Gravity.NO_GRAVITY,
                                0, R.style.PopupMenuStyle);
                        MenuInflater inflater = popupMenu.getMenuInflater();
                        inflater.inflate(R.menu.album_sorting, popupMenu.getMenu());
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                int id = item.getItemId();
                                switch (id) {
                                    case R.id.new_folder:
                                        // Creating a folder needs the media permissions; without
                                        // them they are asked for and the dialog is not shown.
                                        if (!CloudHelper.getInstance().isReady()) {
                                            CloudHelper.getInstance().showNotReadyTip();
                                            break;
                                        }
                                        showNewAlbumDialog();
                                        break;

                                    // Sorting is handled by a separate activity, so the page
                                    // itself does not change here.
                                    case R.id.sort_album:
                                        Intent intent = new Intent();
                                        intent.setClass(activity, SortAlbumActivity.class);
                                        activity.startActivity(intent);
                                        break;

                                    default:
                                        break;
                                }
                                return true;
                            }
                        });
                        popupMenu.show();
                    }
                });
                // Settings is shown only on devices that are not low-RAM and not in compact mode.
                if (!GalleryUtils.isLowRamDevice() && !ActivityStateUtils.isCompactMode(activity)) {
                    mSettingButton.setVisibility(View.VISIBLE);
                } else {
                    mSettingButton.setVisibility(View.GONE);
                }
                mSettingButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(activity, SettingActivity.class);
                        activity.startActivity(intent);
                    }
                });

                // This runs after the permission-based visibility above, so compact mode hides
                // both buttons even when permissions are granted.
                if (ActivityStateUtils.isCompactMode(activity)) {
                    mNewFolderButton.setVisibility(View.GONE);
                    mSettingButton.setVisibility(View.GONE);
                }
            }

            // In pick modes the select button acts as back. Otherwise it clears the long-press
            // state and leaves selection mode.
            mSelectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mGetContent || activity.isPickerMode()) {
                        onBackPressed();
                    } else {
                        GalleryUtils.setLongPress(activity, false);
                        mSelectionManager.leaveSelectionMode();
                    }
                }
            });
            // In picker mode the back button finishes the whole activity instead of popping only
            // this state.
            if (activity.isPickerMode()) {
                mBackButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.finish();
                    }
                });
            }
        } else {
            // Tablets do not keep selection mode through a refresh; entering this branch on a
            // tablet leaves it.
            if (ActivityStateUtils.isTabletMode(activity)) {
                mSelectionManager.leaveSelectionMode();
            }
        }

        updateTitleBarVisibility(activity.getResources().getConfiguration());

        // The search button is shown only when search is on as a button (not as a tab), on a
        // phone, with search data ready and the media permissions granted.
        if (FeatureFlags.isEnabled(FeatureFlags.Feature.SEARCH) &&
                !FeatureFlags.isEnabled(FeatureFlags.Feature.SEARCHTAB) &&
                !ActivityStateUtils.isTabletMode(activity) &&
                GalleryUtils.isClassifyStarted() && CloudHelper.getInstance().isReady()) {
            mSearchButton.setVisibility(View.VISIBLE);
            mSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(activity, SearchActivity.class);
                    activity.startActivity(intent);
                }
            });
        } else {
            mSearchButton.setVisibility(View.GONE);
        }

        // The search tab follows its flag alone, whatever the button conditions above decided.
        activity.setSearchTabEnabled(FeatureFlags.isEnabled(FeatureFlags.Feature.SEARCHTAB));
    }

    /**
     * Acts only for a local set on a phone, and only when this page is on top. The select button
     * is then enabled if the set has extra albums or mCanSelect is true. Other sets and tablets
     * leave the button as it is.
     */
    void updateSelectEnabled() {
        if ((null != mMediaSet && mMediaSet instanceof LocalAlbumSet) && !ActivityStateUtils.isTabletMode(activity)) {
            boolean isTopState =
                    activity.getStateManager().getTopState() instanceof AlbumSetPage;
            if (isTopState) {
                if (mSelectButton != null) {
                    mSelectButton.setEnabled(((LocalAlbumSet) mMediaSet).hasExtraAlbums() || mCanSelect);
                }
            }
        }
    }

    /**
     * Clears the given load bit. Once no bits remain and the page is active, it decides the empty
     * and selectable states. Example: onResume sets bit 1 and, before a successful sync, bit 2,
     * giving 3. The loader finishing clears bit 1 and leaves 2, so nothing is decided until
     * onSyncDone clears bit 2 and the value reaches 0.
     */
    private void updateLoadState(int flag) {
        mLoadFlags &= ~flag;
        if (mLoadFlags == 0 && mIsActive) {
            int count = mAlbumSetAdapter.getCount();
            if (count == 0) {
                // An empty list on a nested page finishes that page with empty-album set in its
                // result. On the bottom page, the page stays and selection is disabled.
                if (activity.getStateManager().getStateCount() > 1) {
                    Intent data = new Intent();
                    data.putExtra("empty-album", true);
                    setResult(Activity.RESULT_OK, data);
                    activity.getStateManager().finishState(this);
                } else {
                    setSelectButtonEnabled(false);
                    mCanSelect = false;
                    mEmptyAlbumFlag = true;
                    mAlbumSetView.invalidate();
                }
                // Returning here skips the reset at the end of the method, so mEmptyAlbumFlag
                // stays true until the next call.
                return;
            } else {
                if (mMediaSet != null) {
                    boolean canSelect = false;
                    if (mMediaSet instanceof LocalAlbumSet) {
                        // Selection needs more than two ordinary albums, counted as sub sets minus
                        // the updating flag minus extra albums. For example, 6 sets with flag 1
                        // and 2 extra give 5 - 2 = 3, which allows selection; 5 sets with flag 0
                        // and 3 extra give 2, which does not.
                        int total = ((LocalAlbumSet) mMediaSet).getSubMediaSetCount() - ((LocalAlbumSet) mMediaSet).getUpdatingFlag();
                        canSelect = total - ((LocalAlbumSet) mMediaSet).getExtraAlbumCount() > 2;
                    }
                    setSelectButtonEnabled(canSelect);
                    mCanSelect = canSelect;
                    // If selection is no longer allowed, any active selection is ended so the mode
                    // cannot outlive the condition.
                    if (!canSelect && mSelectionManager.isSelectionMode()) {
                        mSelectionManager.leaveSelectionMode();
                    }
                }
            }
        }

        // Reached by every call that does not take the empty return.
        if (mEmptyAlbumFlag) {
            mEmptyAlbumFlag = false;
        }
    }

    /**
     * Dismisses and forgets the new-album dialog only while it is showing. A dialog that was
     * already closed keeps its reference.
     */
    private void dismissNewAlbumDialog() {
        if (mNewAlbumDialog != null && mNewAlbumDialog.isShowing()) {
            mNewAlbumDialog.dismiss();
            mNewAlbumDialog = null;
        }
    }

    private void releaseResources() {
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed during a transition. In selection mode, back only leaves that mode and
        // does not pop the page.
        if (mInTransition) return;
        if (mSelectionManager.isSelectionMode()) {
            mSelectionManager.leaveSelectionMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActionSelected(int action) {
        switch (action) {
            case R.id.folder_merge: {
                mergeFolders();
                break;
            }
            // handleRemoveSelected reads the current selection, so it must run before selection
            // mode is left.
            case R.id.btn_remove: {
                handleRemoveSelected();
                mSelectionManager.leaveSelectionMode();
                break;
            }
            case R.id.ll_delete: {
                // Delete needs prepareDeleteAction to run before the shared handleAction call.
                mActionModeHelper.prepareDeleteAction();
                mActionModeHelper.handleAction(R.id.ll_delete);
                break;
            }
            case R.id.folder_hide: {
                mActionModeHelper.handleAction(R.id.folder_hide);
                break;
            }
            case R.id.share_layout: {
                mActionModeHelper.handleAction(R.id.share_layout);
                break;
            }
            case R.id.folder_rename: {
                // Renaming from the selection bar goes through the shared name-cache dialog, not
                // through showRenameDialog below.
                AlbumNameCache.getInstance().showRenameDialog(activity, mSelectionManager, mAlbumSetController);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Builds content URIs for every image and video in the target set's bucket, taken from
     * MediaStore. The set's items are scanned only until one image and one video have been seen,
     * to decide which tables to query. Rows with a positive size are then fetched, images first
     * and videos after. Returns null when the set holds neither kind.
     */
    private List<Uri> collectSelectedUris(MediaSet targetSet) {
        int relationId = targetSet.getBucketId();
        boolean foundImage = false;
        boolean foundVideo = false;
        List<Uri> result = null;
        List<Uri> temp = null;
        // Fetches every item of the set only to detect the two kinds; the loop below stops as soon
        // as both have been found.
        ArrayList<MediaItem> foundItemSubList = targetSet.getMediaItems(0, targetSet.getMediaItemCount());
        if (null != foundItemSubList) {
            for (int i = 0; i < foundItemSubList.size() && (!foundImage || !foundVideo); i++) {
                if (!foundImage) {
                    if (foundItemSubList.get(i) instanceof ImageItem) {
                        foundImage = true;
                    }
                }
                if (!foundVideo) {
                    if (foundItemSubList.get(i) instanceof LocalVideo) {
                        foundVideo = true;
                    }
                }
            }
        }
        if (foundImage) {
            String where = "bucket_id = ? and _size >0 ";
            String[] selectionArgs = new String[]{String.valueOf(relationId)};
            result = queryMediaUris(activity.getContentResolver(),
                    where, selectionArgs, true, true);
        }
        if (foundVideo) {
            String where = "bucket_id = ? and _size >0 ";
            String[] selectionArgs = new String[]{String.valueOf(relationId)};
            temp = queryMediaUris(activity.getContentResolver(),
                    where, selectionArgs, false, true);
            // When the set has only videos, the video list becomes the result. Otherwise, the
            // videos are appended after the images.
            if (null == result) {
                result = temp;
            } else {
                result.addAll(temp);
            }
        }
        return result;
    }

    /**
     * Queries _ID from the image or video table with the given filter and returns content URIs.
     * When isUris is false it returns plain integer ids instead, which is why the list is raw. A
     * RuntimeException is logged and the rows read so far are returned. The cursor is closed in
     * every case.
     */
    private List queryMediaUris(ContentResolver cr, String where,
                                String[] selectionArgs, boolean isImages, boolean isUris) {
        List uris = new ArrayList();
        Cursor cursor = null;
        try {
            Uri queryUri = isImages ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            cursor = cr.query(queryUri,
                    new String[]{
                            MediaStore.MediaColumns._ID
                    }, where, selectionArgs, null);
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(0);
                    // Each id is appended to the table's content URI; for example, id 42 becomes
                    // the images content URI followed by /42.
                    Uri uri = ContentUris.withAppendedId(isImages ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI :
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                    uris.add(isUris ? uri : id);
                }
            }
        } catch (RuntimeException e) {
            Logger.error(TAG, "RuntimeException : " + e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return uris;
    }

    /**
     * Rebuilds the page for the new configuration. The title bar views are looked up again before
     * refreshActionBar uses them, and the slot layout is read again. The action-mode helper is
     * reattached to the edit container and shown again if it was showing. Any open new-album
     * dialog is dismissed.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        bindTitleBar();
        updateSelectionCount();
        refreshActionBar();
        mSetupHolder = AlbumSetConfig.getInstance(activity);
        mAlbumSetView.setLayoutConfig(mSetupHolder.slotLayout);
        mAlbumSetController.prepareSlots();
        mAlbumSetController.resumeLoading();

        if (mTalkBackHelper != null) {
            mTalkBackHelper.refresh();
        }

        if (mActionModeHelper != null) {
            mActionModeHelper.attachTo((ViewGroup) activity.getEditTitleBarContainer());
            if (mActionModeHelper.isShowing()) {
                mActionModeHelper.show();
            }
            mActionModeHelper.refresh();
        }
        activity.initBottomBar();
        activity.setTab(GalleryActivity.Tab.TAB_ALBUM);
        dismissNewAlbumDialog();
        updateSelectEnabled();
    }

    /**
     * Formats the selected album count with the plural resource. Locale.US keeps the digits ASCII;
     * for example, a count of 3 picks the plural string for 3 and fills in 3.
     */
    private String getSelectedCountText() {
        int count = mSelectionManager.getSelectedItemCount();
        int resId = R.plurals.number_of_albums_selected;
        Resources r = activity.getResources();
        String format = r.getQuantityString(resId, count);
        return String.format(Locale.US, format, count);
    }

    /**
     * Looks up the title bar views from the activity, hides the left text and the detail-info
     * button, shows the logo, and shows select only on phones. The select button's enabled state
     * is re-applied from mCanSelect. This must run before refreshActionBar, which relies on these
     * fields.
     */
    private void bindTitleBar() {
        View view = activity.getTitleBarView();
        mTitleText = (TextView) view.findViewById(R.id.title_bar_center_main_text);
        mRightContainer = (LinearLayout) view.findViewById(R.id.title_bar_right_container);
        mRightText = (TextView) mRightContainer.findViewById(R.id.right_text);

        view.findViewById(R.id.left_text).setVisibility(View.GONE);
        mLeftContainer = (LinearLayout) view.findViewById(R.id.title_bar_left_container);
        mBackButton = (ImageButton) view.findViewById(R.id.left_icon);
        mNewFolderButton = (ImageButton) mRightContainer.findViewById(R.id.right_switch_and_new_folder_image);
        mSettingButton = (ImageButton) mRightContainer.findViewById(R.id.right_setting_image);
        mSelectButton = (ImageButton) mRightContainer.findViewById(R.id.right_select_image);
        mSearchButton = (ImageButton) mRightContainer.findViewById(R.id.right_search_image);
        mFadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.actionbar_fade_in);

        mDetailInfoButton = (ImageButton)view.findViewById(R.id.btn_detail_info);
        mDetailInfoButton.setVisibility(View.GONE);

        setSelectButtonEnabled(mCanSelect);

        mLogoButton = (ImageButton) view.findViewById(R.id.logo_icon);
        mLogoButton.setVisibility(View.VISIBLE);
        mLogoButton.setBackgroundResource(R.drawable.ic_motorola_logo);
        boolean isTabletMode = ActivityStateUtils.isTabletMode(activity);
        if (!isTabletMode) {
            mSelectButton.setVisibility(View.VISIBLE);
        } else {
            mSelectButton.setVisibility(View.GONE);
        }
    }

    /*
     * transfer the data from AlbumSetPage to AlbumSetView.
     */
    private void initializeData(Bundle data) {
        arguments = data;
        String mediaPath = data.getString("media-path");
        // Uses mSelectionManager and mAlbumSetController, so initializeViews must have run first.
        mMediaSet = activity.getDataManager().getMediaSet(mediaPath);
        mSelectionManager.setDataSet(mMediaSet);

        // mMediaSet must be non-null at this point, because getName is called on it straight away.
        Logger.info("cloudsyncLog", "initializeData mMediaSet:" + mMediaSet.getName() + " " + mMediaSet.isLoading() + " mediaPath:" + mediaPath);
        // The loader reports through LoadingListener, which sets and clears load bit 1.
        mAlbumSetAdapter = new AlbumSetDataLoader(activity, mMediaSet, 256);
        mAlbumSetAdapter.setCallback(new LoadingListener());
        mAlbumSetController.setMediaSet(mAlbumSetAdapter);
    }

    /**
     * Builds the selection manager, the slot grid and its adapter in that order, since each is
     * passed to the next. It then adds the grid to mSlotView and maps slot events to page methods:
     * a press sets the pressed slot, a long press calls onSlotDown, a tap calls onSlotTapped, and
     * an item pick opens the rename dialog.
     */
    private void initializeViews() {
        mSelectionManager = new SelectionManager(activity, true);
        mSelectionManager.setSelectionListener(this);
        mSetupHolder = AlbumSetConfig.getInstance(activity);
        mAlbumSetView = new AlbumSetSlotView(activity, mSetupHolder.slotLayout, mSelectionManager);
        mAlbumSetController = new AlbumSetView(activity, mSelectionManager, mAlbumSetView, mSetupHolder.labelStyle, mSetupHolder.placeholderColor, mMediaPath);

        mAlbumSetView.setAdapter(mAlbumSetController);
        // The talkback helper is created only if accessibility is active when the page is created;
        // otherwise it is cleared.
        if (GalleryUtils.isAccessibilityActive(activity)) {
            mTalkBackHelper = TalkBackViewHelper.create(GalleryAppImpl.getInstance().getCurrentActivity());
            mTalkBackHelper.init();
            mAlbumSetView.setTalkBackHelper(mTalkBackHelper);
        } else {
            if (mTalkBackHelper != null) {
                mTalkBackHelper = null;
            }
        }
        mActionModeHelper = new ActionModeHelper(
                activity, mSelectionManager, (ViewGroup) activity.getEditTitleBarContainer());
        mSlotView.addComponent(mAlbumSetView);
        mAlbumSetView.setItemPickListener(new AlbumSetSlotView.OnItemPickListener() {
            @Override
            public void onItemPicked(AlbumSetDataSource.AlbumItem item, int position) {
                onAlbumItemLongClick(item, position);
            }
        });
        mAlbumSetView.setSlotListener(new AlbumSetSlotView.NoOpSlotListener() {
            @Override
            public void onSlotPressed(int position) {
                setSelectedSlot(position);
            }

            @Override
            public void onSlotLongPressed(int position, Rect rect) {
                onSlotDown(position, rect);
            }

            @Override
            public void onPressCancelled(boolean b) {
                updateSelectAllState(b);
            }

            @Override
            public void onSlotSelected(int position) {
                onSlotTapped(position);
            }

            @Override
            public void setTitleVisible(boolean visible, int paddingOffset) {
                // setTitleVisible may be called off the UI thread, so the work is posted. It acts
                // only if the activity is alive and this page is on top.
                AlbumSetPage.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!AlbumSetPage.this.activity.isDestroyed() &&
                                AlbumSetPage.this.activity.getStateManager().getTopState() instanceof AlbumSetPage) {
                            TextView titleView;
                            String title;
                            if (AlbumSetPage.this.mSelectionManager.isSelectionMode()) {
                                titleView = AlbumSetPage.this.mActionModeHelper.getTitleView();
                                title = AlbumSetPage.this.mActionModeHelper.getTitleText();
                            } else {
                                titleView = AlbumSetPage.this.mTitleText;
                                title = GalleryAppImpl.getInstance().getResources().getString(R.string.tab_all_albums);
                            }
                            int orientation = AlbumSetPage.this.activity.getOrientation();
                            AlbumSetPage.this.activity.updateSystemUiFlags();
                            // In portrait, with widget titles enabled and not in compact mode, the
                            // title fades with scrolling: alpha = (offset - text size - top
                            // margin) / 255. For example, offset 300, size 30 and margin 15 give
                            // 1.0, while offset 150 gives about 0.41.
                            if (orientation == Configuration.ORIENTATION_PORTRAIT
                                    && FeatureFlags.isEnabled(FeatureFlags.Feature.WIDGETTITLE)
                                    && !ActivityStateUtils.isCompactMode(AlbumSetPage.this.activity)) {
                                if (!visible) {
                                    titleView.setVisibility(View.GONE);
                                } else {
                                    float widgetTitleTextSize = GalleryAppImpl.getInstance().getResources().getDimension(R.dimen.widget_title_text_size);
                                    float paddingTop = GalleryAppImpl.getInstance().getResources().getDimension(R.dimen.widget_title_margin_top);
                                    float alpha = (paddingOffset - widgetTitleTextSize - paddingTop) / 0xff;
                                    titleView.setAlpha(alpha);
                                    titleView.setText(title);
                                    titleView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // In every other layout the title is shown fully opaque.
                                titleView.setText(title);
                                titleView.setAlpha(1);
                                titleView.setVisibility(View.VISIBLE);
                            }
                            // The status bar and header are reset to the default background each
                            // time the title visibility changes.
                            int defaultStatusBarColor = AlbumSetPage.this.activity.getResources().getColor(R.color.default_background);
                            AlbumSetPage.this.activity.getWindow().setStatusBarColor(defaultStatusBarColor);
                            AlbumSetPage.this.activity.getHeaderView().setBackgroundResource(R.color.default_background);
                        }
                    }
                });
            }

            @Override
            public void onScrollChanged() {
                notifyScroll();

            }

        });
    }

    /**
     * Splits the selected sets by type. Renamable sets that are not protected are updated in
     * the white-bucket table; other sets that are not reserved are deleted from it. Empty or
     * null selections do nothing.
     */
    private void handleRemoveSelected() {

        // Each path is resolved through the data manager, so every selected path must map to a
        // set.
        ArrayList<Path2> items = mSelectionManager.getSelectedItems(false);
        if (items == null || items.size() == 0) return;
        ArrayList<String> imageList = new ArrayList<>();
        ArrayList<String> videoList = new ArrayList<>();
        for (Path2 item : items) {
            MediaSet mediaSet = activity.getDataManager().getMediaSet(item);
            if (mediaSet.isRenamable()) {
                if (!mediaSet.isProtected()) {
                    videoList.add(item.toString());
                }
            } else {
                if (!mediaSet.isReserved()) {
                    imageList.add(item.toString());
                }
            }
        }
        // Both batch calls run after the loop, whichever lists are empty. Deletion runs before the
        // update.
        GroupBucketHelper.batchDeleteWhiteBuckets(activity.getContentResolver(), imageList);
        GroupBucketHelper.batchUpdateWhiteBuckets(activity.getContentResolver(), videoList, false);
    }

    private void setSelectedSlot(int position) {
        mAlbumSetController.setPressedSlot(position);
    }

    /**
     * Runs updateSendSelection on the thread pool. With bSend, a non-empty drag list switches the
     * selection manager to send mode and hands the list to the file-send client. An empty list
     * shows a toast on the UI thread. A RemoteException posts MSG_RESET_SENDING with arg1 = 1, so
     * no success toast follows. Without bSend, the method only updates the list.
     */
    private void onLongPressSet(final MediaSet mediaSet, final boolean bSend, final boolean bSelected) {

        Logger.info(TAG, " |onLongPress |mediaSet = " + mediaSet + " |bSend = " + bSend + " |bSelected = " + bSelected + " |");
        activity.getThreadPool().submit(new ThreadPool.Job<Object>() {
            @Override
            public Object run(ThreadPool.JobContext jobContext) {
                if (bSend) {
                    try {
                        boolean result = updateSendSelection(mediaSet, bSelected);
                        if (result) {
                            mSelectionManager.setSendMode(true);
                            GalleryAppImpl.getInstance().getReadyForClient().sendFiles(mSelectionManager.getReadyDragUris());

                            // Logs each URI that was handed to the client.
                            if (mSelectionManager.getReadyDragUris() != null
                                    && mSelectionManager.getReadyDragUris().size() > 0) {
                                for (int i = 0; i < mSelectionManager.getReadyDragUris().size(); i++) {
                                    Uri uri = (Uri) mSelectionManager.getReadyDragUris().get(i);
                                    Logger.info(TAG, " |sendFiles.size = " + mSelectionManager.getReadyDragUris().size() + " |uri = " + uri + " |" + i + " |");
                                }
                            }
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToast(activity, activity.getResources().getString(R.string.ready_for_not_support_cloud));
                                }
                            });
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        Logger.info(TAG, " |RemoteException = "+e.toString()+" |");
                        mUiHandler.sendMessage(mUiHandler.obtainMessage(MSG_RESET_SENDING, 1, 0));
                    }
                } else {
                    updateSendSelection(mediaSet, bSelected);
                }
                return null;
            }
        });
    }

    /**
     * Scrolling is forwarded to the cloud tip controller.
     */
    private void notifyScroll() {
        activity.getCloudTipController().onScroll();
    }

    /**
     * Marks the folder in the action-mode helper, then copies the helper's updated title into the
     * grid.
     */
    @Override
    public void onItemToggled(Path2 path, boolean isFolderChecked) {
        mActionModeHelper.setFolderSelected(path, isFolderChecked);
        mAlbumSetView.setTitle(mActionModeHelper.getTitleText());
    }

    /**
     * Connects the album loader to the load bits: a start sets bit 1 and a finish clears it.
     */
    private class LoadingListener implements SyncListener {

        @Override
        public void onLoadingStarted() {
            Logger.info("cloudsyncLog", "MyLoadingListener onLoadingStarted");
            setLoadFlag(1);
            if (mPendingReload) {
            }

        }

        @Override
        public void onLoadingFinished(boolean fail) {
            Logger.info("cloudsyncLog", "MyLoadingListener onLoadingFinished");
            // Clearing bit 1 may finish the page or change the select state before the
            // pending-reload cleanup below runs.
            updateLoadState(1);
            if (mPendingReload) {
                mAlbumSetView.setAnimationActive(false);
                mSelectionManager.leaveSelectionMode();
                mPendingReload = false;
            }
            // Runs after the load-state decision so it sees the new mCanSelect. The helper is told
            // last that loading finished.
            updateSelectEnabled();

            mActionModeHelper.onLoadCompleted();
        }
    }

    /**
     * True clears the pressed slot by setting index -1; false resets the press state instead.
     */
    private void updateSelectAllState(boolean isPress) {
        AlbumSetView controller = mAlbumSetController;
        if (isPress) {
            controller.setPressedSlot(-1);
        } else {
            controller.resetPress();
        }
    }

    /**
     * Restarts loading with a fresh slot layout. onCreate calls it when the stored state has
     * albumpage_preload set. The layout is applied before startLoader and slot preparation.
     */
    public void reloadAlbumSet() {

        mSetupHolder = AlbumSetConfig.getInstance(activity);
        mAlbumSetView.setLayoutConfig(mSetupHolder.slotLayout);
        mAlbumSetAdapter.startLoader();
        mAlbumSetController.prepareSlots();
        mAlbumSetController.resumeLoading();
    }


    /**
     * Applies a selection-mode change. Mode 1 shows the action-mode helper, may reset the page
     * mode, and hides covers. Mode 2 clears the helper, restores covers and rebuilds the title
     * bar. Mode 4 hides covers and then falls into mode 3, which refreshes the counts and the
     * title. Any other value returns without a redraw.
     */
    @Override
    public void onModeChanged(int mode) {
        switch (mode) {
            case 1:
                mActionModeHelper.show();
                if (GalleryUtils.needsScrollReset(activity)) {
                    setPageMode(0);
                }
                mAlbumSetController.setHideCover(true);
                break;
            case 2:
                mActionModeHelper.clearSelectionMode();
                mAlbumSetView.setTitle(mActionModeHelper.getTitleText());
                mAlbumSetController.setHideCover(false);
                refreshActionBar();
                break;
            case 4:
                mAlbumSetController.setHideCover(true);
                // falls through
            case 3:
                mActionModeHelper.updateCounts();
                mAlbumSetView.setTitle(mActionModeHelper.getTitleText());
                break;
            default:
                return;
        }
        mSlotView.invalidate();
    }

    /**
     * Order matters. mMediaPath is read before initializeViews passes it to AlbumSetView, the
     * views exist before initializeData attaches the loader to them, and the title bar is bound
     * after both.
     */
    @Override
    public void onCreate(Bundle data, Bundle storedState) {
        super.onCreate(data, storedState);
        mMediaPath = data.getString("media-path");
        // The search UI shares the activity layout, so it is hidden while this page is shown.
        activity.findViewById(R.id.search_content_container).setVisibility(View.INVISIBLE);
        activity.findViewById(R.id.search_header_container).setVisibility(View.INVISIBLE);
        initializeViews();
        initializeData(data);
        bindTitleBar();
        Preloader.init();
        Context context = activity.getContextForApp();
        // type-bits falls back to 7 when the argument is absent.
        mTypeBits = data.getInt("type-bits", 7);
        mGetContent = data.getBoolean("get-content", false);
        mGetAlbum = data.getBoolean("get-album", false);
        Logger.info(TAG, "AlbumSetPage oncreate" +
                "typeBits:" + mTypeBits +
                " mGetContent:" + mGetContent +
                " mGetAlbum:" + mGetAlbum);
        mSendHelper = new SendHelper(context, this);
        mAlbumSetState = activity.getOverlayHelper();
        mUiHandler = new UiHandler(activity.getGlRootView()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_PICK_ALBUM: {
                        // A delayed pick is dropped without the media permissions.
                        if (CloudHelper.hasPermissions(activity)) {
                            onAlbumPicked(message.arg1);
                        }
                        break;
                    }
                    // The progress dialog is dismissed before the state finishes, so it is not
                    // left on screen.
                    case MSG_FINISH_STATE:
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        activity.getStateManager().finishState(AlbumSetPage.this);
                        break;
                    case MSG_START_MOVE_ANIMATION: {
                        mAlbumSetView.startMoveAnimation();
                        break;
                    }
                    case MSG_REMOVE_SELECTED:
                        handleRemoveSelected();
                        break;
                    case MSG_RESET_SCROLL:
                        mAlbumSetView.scrollTo(0);
                        break;
                    case MSG_SHOW_PROGRESS:
                        mProgressDialog = new ProgressDialog(activity);
                        String message1 = activity.getString(R.string.ready_for_send_and_processing);
                        mProgressDialog.setMessage(message1);
                        mProgressDialog.setIndeterminate(true);
                        mProgressDialog.setCancelable(false);
                        mProgressDialog.show();
                        break;
                    case MSG_UPDATE_FINISH:
                        Logger.info(TAG, " |MSG_UPDATE_FINISH |");
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        // Returns when ReadyFor is enabled, connected and linked; otherwise the
                        // case ends here.
                        if (FeatureFlags.isEnabled(FeatureFlags.Feature.READYFOR) && mCloudReady && mCloudLinked) return;
                        break;
                    // Only codes not listed in this switch reach this throw. The position of the
                    // label does not change which case matches.
                    default:
                        throw new AssertionError(message.what);
                    case MSG_RESET_SENDING:
                        Logger.info(TAG, " |MSG_LEAVE_SENDING_FILE_MODE |");
                        // Skipped when the activity is gone or finishing, or when there is no drag
                        // list.
                        if (activity == null || mSelectionManager == null || mSelectionManager.getReadyDragUris() == null || activity.isFinishing())
                            return;
                        mSelectionManager.leaveSelectionMode();
                        mSelectionManager.getReadyDragUris().clear();
                        mSelectionManager.setSendMode(false);
                        // arg1 = 0 means the send succeeded and shows the toast; failures post
                        // arg1 = 1. MSG_UPDATE_FINISH then dismisses the progress dialog.
                        if (message.arg1 == 0) ToastUtil.showToast(activity, activity.getString(R.string.ready_for_send_files_succeeded));
                        mUiHandler.sendMessage(mUiHandler.obtainMessage(MSG_UPDATE_FINISH));
                        break;
                }
            }
        };
        // Both flags are read once here. Afterwards the connection listener updates mCloudReady
        // only.
        if (FeatureFlags.isEnabled(FeatureFlags.Feature.READYFOR) && GalleryUtils.isReadyForSupported()) {
            mCloudReady = GalleryAppImpl.getInstance().connectReadyFor();
            mCloudLinked = GalleryAppImpl.getInstance().getReadyForClient().isReady();
        }

        // A stored state marked for preload reloads the albums immediately instead of waiting for
        // onResume.
        if (storedState != null && storedState.getBoolean("albumpage_preload")) {
            reloadAlbumSet();
        }
    }

    @Override
    protected boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Converts a slot's rectangle into a centre point in mSlotView coordinates. For example, frame
     * top 150, slot top 400, slot bottom 600 and scrollY 300 give 150 + 500 - 300 = 350.
     */
    private void computeSlotCenter(int slotIndex, int[] center) {
        Rect frame = new Rect();
        mSlotView.getBoundsOf(mAlbumSetView, frame);
        Rect renderFrame = mAlbumSetView.getSlotRect(slotIndex);
        int scrollX = mAlbumSetView.getScrollX();
        int scrollY = mAlbumSetView.getScrollY();
        center[0] = frame.left + (renderFrame.left + renderFrame.right) / 2 - scrollX;
        center[1] = frame.top + (renderFrame.top + renderFrame.bottom) / 2 - scrollY;
    }

    /**
     * Held weakly so the page does not keep a toast alive. cancelToast cancels it only if it is
     * still reachable.
     */
    WeakReference<Toast> mToastRef = null;

    /**
     * Turns a delayed pick into navigation. For an ordinary set, it either returns album-path to
     * the caller in get-album mode, opens another AlbumSetPage for a set with sub sets, or opens
     * AlbumPage. The cloud entry, the more entry and system id 9 open an outside view,
     * MoreAlbumSetPage or the trash list. Nothing happens when the page is inactive or the slot
     * has no set.
     */
    private void onAlbumPicked(int slotIndex) {
        if (!mIsActive) return;
        Logger.debug(TAG, "pickAlbum, slotIndex = " + slotIndex);
        MediaSet targetSet = mAlbumSetAdapter.getItem(slotIndex);
        Logger.debug(TAG, "pickAlbum, targetSet = " + targetSet);
        if (targetSet == null) return;
        cancelToast();

        String mediaPath = targetSet.getPath().toString();
        Logger.debug(TAG, "pickAlbum, mediaPath = " + mediaPath
                + " targetSet.getSystemId():" + targetSet.getSystemId());
        // Names are compared with resource text, so the special entries are recognised by their
        // localized labels.
        if (!targetSet.getName().equals(activity.getResources().getText(R.string.folder_cloudsync))
                && !targetSet.getName().equals(activity.getResources().getText(R.string.folder_more))
                && targetSet.getSystemId() != 9) {
            // Copies the page arguments and adds the slot centre for the next page.
            Bundle data = new Bundle(getData());
            int[] center = new int[2];
            computeSlotCenter(slotIndex, center);
            data.putIntArray("set-center", center);

            if (mGetAlbum && targetSet.isSelectable()) {
                Activity activity = this.activity;
                Intent intent =
                        new Intent().putExtra("album-path", targetSet.getPath().toString());
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else {
                int mediaType = 2;
                int subMediaSetCount = targetSet.getSubMediaSetCount();
                data.putString("media-path", mediaPath);
                // Sets with sub sets open another AlbumSetPage for result; leaf sets open
                // AlbumPage.
                if (subMediaSetCount > 0) {
                    activity.getStateManager().startStateForResult(
                            AlbumSetPage.class, REQUEST_DO_ANIMATION, data);

                } else {
                    // In get-content mode, type bits are mapped for AlbumPage: 5 gives 1, 6 keeps
                    // 2, and any other value gives 3. The default of 7 therefore gives 3.
                    if (mGetContent) {
                        if (mTypeBits == 5) {
                            mediaType = 1;
                        } else if (mTypeBits != 6) {
                            mediaType = 3;
                        }
                        data.putInt("type-bits", mediaType);
                    }
                    activity.getStateManager().startState(AlbumPage.class, data);
                }
            }
        } else {
            Intent intent;
            if (targetSet.getName().equals(activity.getResources().getText(R.string.folder_cloudsync))) {
                // The cloud entry needs a hop URI from CloudSyncQueryTask. Until one arrives, the
                // tap does nothing.
                if (TextUtils.isEmpty(cloudHopUri)) return;
                intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(cloudHopUri));
            } else if (targetSet.getName().equals(activity.getResources().getText(R.string.folder_more))) {
                Bundle data = new Bundle();
                int typeBits;
                // The more entry gets 23 if this page's path contains "image" and 21 otherwise,
                // and its top set path is built from that value.
                if (!TextUtils.isEmpty(mMediaPath) && mMediaPath.contains("image")) {
                    typeBits = 23;
                } else {
                    typeBits = 21;
                }
                data.putInt("type-bits", typeBits);
                data.putString("media-path",
                        activity.getDataManager().getTopSetPath(typeBits));
                data.putBoolean("get-content", mGetContent);

                activity.getStateManager().startState(MoreAlbumSetPage.class, data);
                return;
            } else {
                // The trash entry opens only for system id 9 on a phone, non-compact layout with
                // trash support, and needs the media permissions first.
                if (targetSet.getSystemId() != 9 || ActivityStateUtils.isTabletMode(activity)
                        || !GalleryUtils.isTrashEnabled() || ActivityStateUtils.isCompactMode(activity)) {
                    return;
                }
                if (!CloudHelper.getInstance().isReady()) {
                    CloudHelper.getInstance().showNotReadyTip();
                    return;
                }
                intent = new Intent();
                intent.setClass(activity, LenovoTrashListActivity.class);
            }
            activity.startActivity(intent);
        }
    }

    private void cancelToast() {
        WeakReference<Toast> toastRef = mToastRef;
        if (toastRef != null) {
            Toast toast = toastRef.get();
            if (toast != null) toast.cancel();
        }
    }

    /**
     * Merges the target set's media URIs into the shared drag list. When selecting, URIs not yet
     * present are added; when deselecting, URIs present are removed. Returns whether the list
     * holds any URI afterwards, so deselecting the last set returns false. Example: with an empty
     * list and a set of 3 URIs, selecting adds all 3 and returns true.
     */
    private boolean updateSendSelection(MediaSet targetSet, boolean bSelected) {
        List<Uri> uris = collectSelectedUris(targetSet);
        boolean bAddUri = false;
        List<Uri> selectedUris = mSelectionManager.getReadyDragUris();
        if (selectedUris != null && uris != null) {
            for (int i = 0; i < uris.size(); i++) {
                Uri uri = uris.get(i);
                // continue skips the removal check for a URI that was just added.
                if (!selectedUris.contains(uri) && bSelected) {
                    mSelectionManager.getReadyDragUris().add(uri);
                    Logger.info(TAG, " |uri size = " + mSelectionManager.getReadyDragUris().size() + " |doReadyForSendFiles = " + targetSet + " |add --> uri = " + uri + " |");
                    continue;
                }

                if (selectedUris.contains(uri) && !bSelected) {
                    mSelectionManager.getReadyDragUris().remove(uri);
                    Logger.info(TAG, " |uri size = " + mSelectionManager.getReadyDragUris().size() + " |doReadyForSendFiles = " + targetSet + " |remove --> uri = " + uri + " |");
                }

            }
        }

        // The drag list must be non-null here even when the merge loop was skipped.
        if (mSelectionManager.getReadyDragUris().size() != 0) {
            bAddUri = true;
        }

        return bAddUri;
    }

    /**
     * A local set is invalidated first. The grid, the adapter slots and the helper are then
     * released, the new-album dialog is dismissed, and the preference listener added in onResume
     * is unregistered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "AlbumSetPage onDestroy");
        if (mMediaSet instanceof LocalAlbumSet) {
            ((LocalAlbumSet) mMediaSet).invalidate();
        }
        mAlbumSetView.release();
        mAlbumSetController.releaseSlots();
        mActionModeHelper.release();
        dismissNewAlbumDialog();
        if (mTalkBackHelper != null) {
            mTalkBackHelper.release();
            mTalkBackHelper = null;
        }
        releaseResources();
        GalleryAppImpl.getInstance().getSharedPreferences("Gallery_Preference", Context.MODE_PRIVATE)
                .unregisterOnSharedPreferenceChangeListener(mPrefsListener);
        GalleryAppImpl.getInstance().clearConnected();
    }

    /**
     * Re-applies the title bar and the slot layout for the new window size, then asks the GL root
     * to render.
     */
    @Override
    public void onMultiWindowModeChanged(boolean inMultiWindowMode) {
        refreshActionBar();
        updateSelectEnabled();
        mSetupHolder = AlbumSetConfig.getInstance(activity);
        mAlbumSetView.setLayoutConfig(mSetupHolder.slotLayout);
        mAlbumSetController.prepareSlots();
        activity.getGlRoot().requestRender();
    }

    /**
     * mIsActive is cleared first, so the updateLoadState call below only clears bit 2 and decides
     * nothing. A running sync is cancelled. mSyncDone stays false, so the next onResume requests
     * the sync again.
     */
    @Override
    public void onPause() {
        super.onPause();
        Logger.info(TAG, "AlbumSetPage onPause");
        mIsActive = false;
        mAlbumSetAdapter.stop();
        mAlbumSetView.clearTrashCache();
        mAlbumSetController.releaseSlots();
        mActionModeHelper.hide();
        mSendHelper.pause();
        if (mTalkBackHelper != null) {
            mTalkBackHelper.pause();
        }
        if (mLoadingTask != null) {
            mLoadingTask.cancel();
            mLoadingTask = null;
            updateLoadState(2);
        }
        // Paired with the registration in onResume.
        activity.getContentResolver().unregisterContentObserver(mCloudObserver);
        activity.getCloudTipController().hideTip(false);
        adjustTitleHeight();
        if (FeatureFlags.isEnabled(FeatureFlags.Feature.READYFOR) && mCloudReady && mCloudLinked) {
            GalleryAppImpl.getInstance().getReadyForClient().unregisterListener(mConnectionListener);
        }
        // Selection allowance is recomputed on the next load.
        mCanSelect = false;
        mSearchButton.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info(TAG, "onResume");
        activity.findViewById(R.id.search_content_container).setVisibility(View.INVISIBLE);
        activity.findViewById(R.id.search_header_container).setVisibility(View.INVISIBLE);
        if (FeatureFlags.isEnabled(FeatureFlags.Feature.READYFOR) && mCloudReady && mCloudLinked) {
            GalleryAppImpl.getInstance().getReadyForClient().registerListener(mConnectionListener);
        }
        // Set before loading starts, so load callbacks can reach their decision.
        mIsActive = true;
        setContentPane(mSlotView);
        bindTitleBar();
        refreshActionBar();
        // Bit 1 is set before startLoader, so the loader's finish callback has a bit to clear.
        setLoadFlag(1);
        mSetupHolder = AlbumSetConfig.getInstance(activity);
        mAlbumSetView.setLayoutConfig(mSetupHolder.slotLayout);
        mAlbumSetAdapter.startLoader();
        mAlbumSetController.prepareSlots();
        mAlbumSetController.resumeLoading();

        mSendHelper.resume();
        // The cloud brief URI is watched and also queried once now; each later change runs the
        // query again.
        activity.getContentResolver().registerContentObserver(CLOUD_BRIEF_URI, true, mCloudObserver);
        new CloudSyncQueryTask().execute();

        if (mActionModeHelper != null) {
            mActionModeHelper.attachTo((ViewGroup) activity.getEditTitleBarContainer());
            if (mActionModeHelper.isShowing()) {
                mActionModeHelper.show();
            }
            mActionModeHelper.refresh();
        }

        if (mTalkBackHelper != null) {
            mTalkBackHelper.resume();
        }

        // A sync is requested only until one succeeds. Bit 2 is set before the request, so
        // onSyncDone clears it.
        if (!mSyncDone) {
            setLoadFlag(2);
            mLoadingTask = mMediaSet.requestSync(this);
        }
        activity.setFullScreenLayout(true);
        activity.setTab(GalleryActivity.Tab.TAB_ALBUM);
        activity.updateActionBar();
        if (!activity.isPickerMode()) {
            activity.getCloudTipController().showTip(false);
        }
        if (mAlbumSetView != null) {
            mAlbumSetView.invalidate();
        }
        activity.onWindowFocusChanged(true);
        // Paired with the unregistration in onDestroy, not in onPause.
        GalleryAppImpl.getInstance().getSharedPreferences("Gallery_Preference", Context.MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener(mPrefsListener);
        activity.notifyResumed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void setLoadFlag(int flag) {
        mLoadFlags |= flag;
    }

    /**
     * Posts MSG_REMOVE_SELECTED, so handleRemoveSelected runs later from the handler instead of
     * inside the caller.
     */
    public void requestRefresh() {
        mUiHandler.sendMessage(mUiHandler.obtainMessage(MSG_REMOVE_SELECTED, 0, 0));
    }

    /**
     * Shows the new-album dialog. Complete checks the name, inserts a group row and directory,
     * records a display rename when the stored name differs, creates a cloud album when allowed,
     * and opens AlbumSetAddPage for the new group id. Input filters reject invalid characters and
     * cap the length, showing a message in the dialog.
     */
    private void showNewAlbumDialog() {
        CheckinStore.INSTANCE.logEvent(GalleryAppImpl.getInstance().getContext(), "g_a_n");
        Logger.info("CheckinPrefsUsageStats", "GALLERY_CLICK_ALBUM_NEW");

        ResponsiveDialog.Builder builder =
                new ResponsiveDialog.Builder(activity, GalleryUtils.getActionDialogTheme(activity));
        builder.setSubtitleId(R.string.album_add_title);
        builder.setFullScreenContent(true);
        builder.setLayoutMode(2);
        builder.setMessageId(R.string.album_set_add_group_hint);
        builder.setTitleVisible(activity.isInMultiWindowMode());
        builder.setNeutralButton(activity.getResources().getString(R.string.complete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Null or empty text returns without creating anything.
                        CharSequence charSequence = mNewAlbumDialog.getMessageText();
                        if (charSequence != null) {
                            String tmpStr = charSequence.toString();
                            if (TextUtils.isEmpty(tmpStr)) {
                                return;
                            }
                            if (!tmpStr.contains("/")) {
                                String targetName = tmpStr;
                                // && binds before ||. The name is refused or remapped when it is
                                // taken with an empty folder, is a system album name, or is
                                // already used as a new name.
                                if (GroupUtils.isGroupNameTaken(activity.getContentResolver(), tmpStr) && GroupUtils.isGroupFolderEmpty(tmpStr)
                                        || CloudUtils.isSystemAlbum(tmpStr) || AlbumNameCache.getInstance().isNewNameUsed(tmpStr)) {
                                    String groupFolderPath = GroupUtils.getGroupFolderPath(tmpStr);
                                    // Only the case of a name taken with an empty folder, with a
                                    // stored rename for that folder's bucket and an unused new
                                    // name, gets a generated duplicate name. Every other conflict
                                    // shows a toast and returns.
                                    if (GroupUtils.isGroupNameTaken(activity.getContentResolver(), tmpStr) && GroupUtils.isGroupFolderEmpty(tmpStr)
                                            && !TextUtils.isEmpty(AlbumNameCache.getInstance().getRename(GalleryUtils.getBucketId(groupFolderPath)))
                                            && !AlbumNameCache.getInstance().isNewNameUsed(tmpStr)) {
                                        targetName = GroupUtils.getRenamedDupName(activity.getContentResolver(), tmpStr);
                                    } else {
                                        Toast toast = Toast.makeText(activity, R.string.cloud_duplicate_name_album, Toast.LENGTH_SHORT);
                                        toast.show();
                                        return;
                                    }
                                }

                                Uri uri = GroupBucketHelper.insertGroup(activity.getContentResolver(), targetName);
                                GroupUtils.makeGroupDir(targetName);
                                // When the stored name differs, the typed name is saved as the
                                // display rename of the new folder's bucket.
                                if (!tmpStr.equals(targetName)) {
                                    AlbumNameCache.getInstance().putRename(GalleryUtils.getBucketId(GroupUtils.getGroupFolderPath(targetName)), tmpStr);
                                    Logger.info(TAG, "new Group " + targetName + " with rename to " + tmpStr);
                                }
                                if (uri != null) {
                                    // A cloud album is created only when logged in with auto sync
                                    // on. Its callback enables auto sync for the same name under
                                    // the group directory.
                                    if (activity.getCloudManager().isLogin() && activity.getCloudManager().isAutoSyncOn()) {
                                        final String syncName = targetName;
                                        activity.getCloudManager().createCloudAlbum(targetName, new Runnable() {
                                            @Override
                                            public void run() {
                                                activity.getCloudManager().setAlbumAutoSync(syncName,
                                                        GroupUtils.galleryGroupDir + syncName, true);
                                            }
                                        });
                                    }

                                    // The inserted row's URI must end in a numeric id, or parseInt
                                    // throws.
                                    int addGroupId = Integer.parseInt(uri.getLastPathSegment());
                                    Bundle data = new Bundle();
                                    data.putInt("addGroupId", addGroupId);
                                    // The title is the typed name in double quotes; for example,
                                    // Trip becomes "Trip".
                                    data.putString("set-title", '"' + tmpStr + '"');
                                    data.putString("media-path",
                                            activity.getDataManager().getTopSetPath(7));
                                    activity.getStateManager().startState(AlbumSetAddPage.class, data);
                                }
                            } else {
                                // A name containing a slash is refused with a toast.
                                Toast toast = Toast.makeText(activity,
                                        activity.getString(R.string.album_set_add_group_toast), Toast.LENGTH_LONG);
                                toast.show();
                            }
                        }
                    }
                });
        builder.setPositiveButton(activity.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        mNewAlbumDialog = builder.show();
        mNewAlbumDialog.setCanceledOnTouchOutside(false);
        mNewAlbumDialog.setCloseOnTouch(true);
        mNewAlbumDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        mNewAlbumDialog.getInputField().requestFocus();
        // Apply the input method fix on Android 11 and below in landscape.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R && activity.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            GalleryUtils.applyLandscapeInputMode(mNewAlbumDialog.getInputField());
        }
        int maxLength = activity.getResources().getInteger(R.integer.album_new_folder_name_length);
        // Two filters run in order. The first drops a whole insertion that contains invalid file
        // characters and shows a hint.
        mNewAlbumDialog.getInputField().setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (GalleryUtils.hasInvalidFileChars(source, true)) {
                    mNewAlbumDialog.setMessage(activity.getResources().getString(R.string.album_set_add_group_toast));
                    return "";
                }
                return null;
            }
        },
                new InputFilter.LengthFilter(maxLength) {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // keep is the room left after the replaced range. For example, max 20, 18
                        // chars present, nothing replaced and 5 typed gives 2 < 5, so the error is
                        // shown and the LengthFilter keeps only 2 of the 5.
                        int keep = maxLength - (dest.length() - (dend - dstart));
                        if (keep < end - start) {
                            mNewAlbumDialog.setMessage(activity.getString(R.string.album_add_error_message, maxLength));
                        }
                        return super.filter(source, start, end, dest, dstart, dend);
                    }
                }});
        mNewAlbumDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back dismisses only on its first key down; repeats and key ups pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        // The button in the positive slot starts disabled and is enabled only while the field is
        // non-empty.
        final Button positive = mNewAlbumDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positive != null) {
            positive.setEnabled(false);
            mNewAlbumDialog.addTextWatcher(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s != null && TextUtils.isEmpty(s.toString())) {
                        positive.setEnabled(false);
                    } else {
                        positive.setEnabled(true);
                    }
                }
            });
        }
    }

    /**
     * The albums as loaded for the slots: title and count per slot.
     */
    public AlbumSetDataSource getAlbumSetData() {
        return mAlbumSetController.getSlotView();
    }

    /**
     * A long click opens the rename dialog only for renamable sets.
     */
    private void onAlbumItemLongClick(AlbumSetDataSource.AlbumItem albumItem, int position) {
        if (albumItem != null) {
            MediaSet item = albumItem.mediaItem;
            if (item.isRenamable()) {
                showRenameDialog(item);
            }
        }
    }

    /**
     * Opens a rename dialog prefilled with the set's name, and only one at a time. Complete
     * renames through BucketAlbum, so every renamable set that reaches here must be a BucketAlbum
     * or the cast throws ClassCastException.
     */
    private void showRenameDialog(MediaSet mediaSet) {
        if (mRenameDialog != null && mRenameDialog.isShowing()) {
            return;
        }
        final MediaSet targetSet = mediaSet;
        if (targetSet == null || !targetSet.isRenamable()) {
            return;
        }
        ResponsiveDialog.Builder builder =
                new ResponsiveDialog.Builder(activity, GalleryUtils.getActionDialogTheme(activity));
        builder.setSubtitleId(R.string.albumset_rename);
        builder.setFullScreenContent(true);
        builder.setLayoutMode(2);
        builder.setMessage(targetSet.getName());
        builder.setNeutralButton(activity.getResources().getString(R.string.complete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String rename;
                        CharSequence charSequence = mRenameDialog.getMessageText();
                        if (charSequence != null) {
                            rename = charSequence.toString();
                            if (TextUtils.isEmpty(rename)) {
                                return;
                            }
                            if (TextUtils.isEmpty(rename)) {
                                return;
                            }

                            targetSet.getBucketId();
                            BucketAlbum bucketAlbum = (BucketAlbum) targetSet;
                            bucketAlbum.rename(rename);
                        }
                    }
                });
        builder.setPositiveButton(activity.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        mRenameDialog = builder.show();
        mRenameDialog.setCanceledOnTouchOutside(false);
        mRenameDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        mRenameDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Any non-repeated back event dismisses this dialog, whether key down or key up.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        final Button button = mRenameDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (button != null) {
            button.setEnabled(false);
            mRenameDialog.addTextWatcher(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s != null) {
                        if (!TextUtils.isEmpty(s.toString())) {
                            button.setEnabled(true);
                            int maxLength = activity.getResources().getInteger(R.integer.album_new_folder_name_length);
                            // Over-long text is cut to maxLength and the cursor is clamped. For
                            // example, max 20 with 23 chars and the cursor at 23 leaves 20 chars
                            // and the cursor at 20. setText re-enters this watcher, but the new
                            // text fits, so the recursion stops.
                            if (s.length() > maxLength) {
                                int selEndIndex = Selection.getSelectionEnd(s);
                                String str = s.subSequence(0, maxLength).toString();
                                EditText editText = mRenameDialog.getInputField();
                                editText.setText(str);
                                s = editText.getText();
                                if (selEndIndex > s.length()) {
                                    selEndIndex = s.length();
                                }
                                Selection.setSelection(s, selEndIndex);
                                mRenameDialog.setMessage(activity.getString(R.string.album_add_error_message, maxLength));
                            }
                        } else {
                            button.setEnabled(false);
                        }
                    } else {
                        button.setEnabled(true);
                    }
                }
            });
        }
    }

    public void onHideOverlay() {
        mAlbumSetController.releaseSlots();
    }

    /**
     * Writes the pinch focus under the render lock so onDraw never sees a half-updated set, then
     * requests a redraw.
     */
    @Override
    public void onGestureUpdate(float focusX, float focusY, float scale) {
        mSlotView.lockRendering();
        mFocusX = focusX;
        mFocusY = focusY;
        mFocusScale = scale;
        mSlotView.unlockRendering();
        mSlotView.invalidate();
    }

    public void onOverlayHidden() {
        if (mActionModeHelper != null) mActionModeHelper.hide();
    }

    /**
     * Long press. It is ignored in get-content, get-album and picker modes and on special items.
     * Otherwise it records the set and rect, sets the selection manager inactive and toggles the
     * set. When sending is enabled and supported, it also adds the set's media to the drag list in
     * the background.
     */
    public void onSlotDown(int index, Rect rect) {
        if (mGetContent || mGetAlbum || activity.isPickerMode()) { // do nothing!
            return;
        }
        if (!(mAlbumSetAdapter == null || mAlbumSetView == null)
                && !mAlbumSetController.isSpecialItem(index)) {
            MediaSet targetSet = mAlbumSetAdapter.getItem(index);
            if (targetSet != null) {
                mPickedSet = targetSet;
                mPickedRect = rect;


                mSelectionManager.setSelectionActive(false);
                mSelectionManager.toggleSelection(targetSet.getPath());
                mAlbumSetView.invalidate();

                if (FeatureFlags.isEnabled(FeatureFlags.Feature.READYFOR) &&
                        GalleryUtils.isReadyForSupported()) {
                    onLongPressSet(targetSet, true, true);
                }
            }
        }
    }

    /**
     * In selection mode a tap toggles the set, except on special items. Otherwise it flashes the
     * pressed slot and posts MSG_PICK_ALBUM with the index after 80 ms, so onAlbumPicked runs
     * later and checks mIsActive again.
     */
    public void onSlotTapped(int index) {
        if (!mIsActive) return;
        if (mSelectionManager.isSelectionMode()) {
            if (mAlbumSetController.isSpecialItem(index)) return;
            MediaSet targetSet = mAlbumSetAdapter.getItem(index);
            if (targetSet != null) {
                mSelectionManager.toggleSelection(targetSet.getPath());
            }
            mAlbumSetView.invalidate();
        } else {
            mAlbumSetController.setPressedSlot(index);
            mAlbumSetController.resetPress();
            mUiHandler.sendMessageDelayed(
                    mUiHandler.obtainMessage(MSG_PICK_ALBUM, index, 0), 80);
        }
    }

    /**
     * Sets the title bar height for the current orientation: the landscape value in landscape and
     * the portrait value otherwise.
     */
    private void adjustTitleHeight() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) activity.getTitleBarView().getLayoutParams();
        int orientation = activity.getOrientation();
        activity.updateSystemUiFlags();
        layoutParams.height = orientation == Configuration.ORIENTATION_LANDSCAPE ?
                mLandscapeTitleHeight : mPortraitTitleHeight;
        activity.getTitleBarView().setLayoutParams(layoutParams);
    }

    /**
     * Hides the whole title bar in selection mode. While the activity is editing, the right
     * container is INVISIBLE, so it keeps its space. newConfig is not read.
     */
    protected void updateTitleBarVisibility(Configuration newConfig) {
        View titleBar = activity.getTitleBarView();
        boolean isInSelectionMode = mSelectionManager.isSelectionMode();
        titleBar.setVisibility(isInSelectionMode ? View.GONE : View.VISIBLE);

        LinearLayout rightContainer = (LinearLayout) titleBar.findViewById(R.id.title_bar_right_container);
        rightContainer.setVisibility(activity.isEditing ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Each change on the cloud brief URI starts a new CloudSyncQueryTask.
     */
    private ContentObserver mCloudObserver = new ContentObserver(mUiHandler) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            new CloudSyncQueryTask().execute();
        }
    };

    /**
     * Static, so it is shared by every page instance. It stays empty until a query returns a hop
     * URI.
     */
    private static String cloudHopUri = "";

    private static final Uri CLOUD_BRIEF_URI = Uri.parse("content://com.syteza.cloudservice.option/photo_cloud_brief");

    /**
     * Reads the cloud summary row off the UI thread. On the UI thread, it then pushes the cover
     * paths and the count into the special cloud slot.
     */
    private class CloudSyncQueryTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... voids) {
            Bundle bundle = null;
            Cursor cursor = null;
            try {
                Uri uri = CLOUD_BRIEF_URI;
                cursor = activity.getContentResolver().query(uri, null, null, null, null);
                if (null != cursor && cursor.moveToFirst()) {
                    // Exactly one row is required. Zero rows or several rows leave the bundle
                    // null.
                    if (cursor.getCount() == 1) {
                        int totalCount = cursor.getInt(cursor.getColumnIndex("count"));
                        String firstPicPath = cursor.getString(cursor.getColumnIndex("thumb0"));
                        String secPicPath = cursor.getString(cursor.getColumnIndex("thumb1"));
                        String thirdPicPath = cursor.getString(cursor.getColumnIndex("thumb2"));
                        String content_hop_uri = cursor.getString(cursor.getColumnIndex("hop_uri"));
                        bundle = new Bundle();
                        // The count is stored under the key account and read back under the same
                        // key.
                        bundle.putInt("account", totalCount);
                        bundle.putString("content_hop_uri", content_hop_uri);
                        bundle.putString("firstPicPath", firstPicPath);
                        bundle.putString("secPicPath", secPicPath);
                        bundle.putString("thirdPicPath", thirdPicPath);
                        Logger.info("cloudsyncLog", "totalCount:" + totalCount + " firstPic: "
                                + firstPicPath + " secPic:" + secPicPath + " thirdPic:"
                                + thirdPicPath + " content_hop_uri:" + content_hop_uri);
                    }
                }
            } catch (Exception e) {
                // Any failure is logged and yields null, so onPostExecute changes nothing.
                e.printStackTrace();
                Logger.info("cloudsyncLog", "QueryCloudSyncSyncTask error");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return bundle;
        }

        @Override
        protected void onPostExecute(Bundle result) {
            if (result != null) {
                // The default of 999 applies only if account is missing. A bundle from
                // doInBackground always has it.
                int count = result.getInt("account", 999);
                String firstPicPath = result.getString("firstPicPath", "");
                String secPicPath = result.getString("secPicPath", "");
                String thirdPicPath = result.getString("thirdPicPath", "");
                cloudHopUri = result.getString("content_hop_uri", "");
                String[] coverPaths = new String[]{
                        firstPicPath, secPicPath, thirdPicPath
                };
                // Cover paths are set even when the count is zero. The slot is refreshed only for
                // a nonzero count.
                mAlbumSetController.getSlotView().setSamplePaths(coverPaths);
                if (count != 0) {
                    mAlbumSetController.getSlotView().setDefaultCount(String.valueOf(count));
                    int slotId = mAlbumSetController.getSlotView().indexOfSpecialAlbum();
                    Logger.info("cloudsyncLog", " \u4e91\u670d\u52a1slot id" + slotId);
                    mAlbumSetController.getSlotView().refreshSlot(slotId);
                }
            }
        }
    }

    /**
     * Set in onCreate. Together they gate listener registration in onResume and onPause, and the
     * early return after an update finish.
     */
    private boolean mCloudReady = false;
    private boolean mCloudLinked = false;
    private ReadyForClient.Listener mConnectionListener = new ReadyForClient.Listener() {
        @Override
        public void onConnectionStateChange(int status) {

            Logger.info(TAG, " |onConnectionStateChange = "+status+" |");

            // Status 1, logged as connected, sets mCloudReady; status 2 clears it. Other values
            // are ignored.
            switch (status) {
                case 1:
                    mCloudReady = true;
                    Logger.info(TAG, " |onConnectionStateChange ==>  |READY_FOR_CONNECTED");
                    break;
                case 2:
                    mCloudReady = false;
                    Logger.info(TAG, " |onConnectionStateChange ==>  |READY_FOR_DISCONNECTED");
                    break;
            }
        }

        @Override
        public void onSendFileStatus(int status, Bundle bundle) {
            // Completed posts a reset with arg1 = 0, so the success toast shows. Failed posts arg1
            // = 1. Prepare shows the progress dialog. Started and cancel only log.
            switch (status) {
                case 1:
                    Logger.info(TAG, " |onSendFileStatus ==>  |SEND_FILE_STATUS_STARTED");
                    break;

                case 4:
                    Logger.info(TAG, " |onSendFileStatus ==>  |SEND_FILE_STATUS_CANCEL");
                    break;

                case 2:
                    Logger.info(TAG, " |onSendFileStatus ==>  |SEND_FILE_STATUS_COMPLETED");
                    mUiHandler.sendMessage(mUiHandler.obtainMessage(MSG_RESET_SENDING));
                    break;

                case 3:
                    Logger.info(TAG, " |onSendFileStatus ==>  |SEND_FILE_STATUS_FAILED");
                    mUiHandler.sendMessage(mUiHandler.obtainMessage(MSG_RESET_SENDING, 1, 0));
                    break;

                case 5:
                    Logger.info(TAG, " |onSendFileStatus ==>  |SEND_FILE_STATUS_PREPARE");
                    mUiHandler.sendMessage(mUiHandler.obtainMessage(MSG_SHOW_PROGRESS));
                    break;
            }
        }
    };

    /**
     * May be called off the UI thread, so the state update is posted and runs under the
     * render-thread lock, keeping the GL side from drawing mid-update. Result 0 marks the sync
     * done, every result clears bit 2, and result 2 is logged as a failure.
     */
    @Override
    public void onSyncDone(final MediaSet mediaSet, final int resultCode) {
        if (resultCode == 2) {
            Logger.info(TAG, "onSyncDone: " + Assertions.sanitize(mediaSet.getName()) + " result=" + resultCode);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InteractionLock lock = activity.getGlRootView();
                lock.lockRenderThread();
                try {
                    if (resultCode == 0) {
                        mSyncDone = true;
                    }
                    updateLoadState(2);
                    if (resultCode == 2 && mIsActive) {
                        Logger.warn("AlbumSetPage", "failed to load album set");
                    }
                } finally {
                    lock.unlockRenderThread();
                }

            }
        });
    }
}
