/*
 * Shows the sub-albums of one media set as a GL slot grid that is filled by an AlbumSetDataLoader,
 * and lets the user open, pick, select, merge, hide, remove or rename those albums. onCreate
 * builds the views first, then the data from the argument bundle, then a UiHandler. onResume
 * starts the loader and, until a sync reports success, a media set sync; each is tracked as one
 * bit of pendingMask. When both bits are clear while the page is resumed, updateLoadingState
 * decides whether to close the page because it is empty or because the extra entry is no longer
 * shown. Taps are posted to the handler and handled in pickAlbum, long presses toggle albums into
 * the selection, and selection mode changes arriving through onModeChanged drive the bottom action
 * bar and the title bar. A content observer and a background task read a cloud summary into the
 * slot view.
 */
package com.motorola.cn.gallery.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.ui.AlbumSetSlotView;
import com.motorola.cn.gallery.ui.AlbumSetView;
import com.motorola.cn.gallery.ui.ActionModeHelper;
import com.motorola.cn.gallery.ui.InteractionLock;
import com.motorola.cn.gallery.ui.GLView;
import com.motorola.cn.gallery.ui.SelectionManager;
import com.motorola.cn.gallery.ui.UiHandler;

import album.AlbumNameCache;
import album.BucketAlbum;
import album.GroupBucketHelper;
import album.LocalAlbumSet;
import album.LocalAlbumSetMore;
import album.MediaSet;
import album.Path2;

import checks.Assertions;
import app.dialog.ResponsiveDialog;
import gl.GLCanvas;
import lesafe.LesafeCrypto;
import com.motorola.cn.gallery.ui.AlbumSetDataSource;
import app.albumcache.AlbumSetDataLoader;
import app.albumcache.SyncListener;
import model.OverlayHelper;
import app.group.Constants;
import app.group.Future;
import app.group.GalleryUtils;
import app.group.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

// Page listing the folders shown under the "more" entry of the album set.
public class MoreAlbumSetPage extends ActivityState implements
        SelectionManager.SelectionListener,
        SendHelper.Listener,
        MediaSet.SyncListener {
    private static final String TAG ="MoreAlbumSetPage";
    /**
     * Codes for messages handled by the UiHandler made in onCreate; any code that handler does not
     * list makes it throw AssertionError.
     */
    private static final int MSG_PICK_ALBUM = 1;
    private static final int MSG_ALBUM_LOADING = 2;
    private static final int MSG_MOVE_ANIMATION = 4;
    private static final int MSG_REMOVE_ANIMATION = 5;
    private static final int MSG_REFRESH_COMPLETE = 6;
    // Bits of pendingMask: album set reload and media set sync still running.
    private static final int BIT_LOADING_RELOAD = 1;
    private static final int BIT_LOADING_SYNC = 2;
    /**
     * Keys read from the argument bundle in onCreate and initializeData, and written again into
     * the copies of that bundle handed to child pages.
     */
    private static final String KEY_GET_CONTENT = "get-content";
    private static final String KEY_GET_ALBUM = "get-album";
    private static final String KEY_TYPE_BITS = "type-bits";
    private static final String KEY_MEDIA_PATH = "media-path";

    /**
     * Both flags are read from the arguments. pickAlbum makes a tap on a selectable album return
     * its path as the activity result, pickContent changes the type bits passed to AlbumPage, and
     * either flag blocks long-press selection.
     */
    protected boolean pickContent = false;
    protected boolean pickAlbum = false;
    protected Bundle savedArguments;
    protected SelectionManager selectionManager;
    protected OverlayHelper pageState;
    private AlbumSetConfig layoutConfig;
    private MediaSet mediaSet;

    private AlbumSetSlotView albumSetView;
    private boolean resumed = false;
    private AlbumSetView albumSetPresenter;
    private ActionModeHelper bottomBar;
    /**
     * Handle of the sync requested in onResume; onPause cancels it and clears it to null.
     */
    private Future<Integer> loadingFuture = null;
    /**
     * Holds BIT_LOADING_RELOAD and BIT_LOADING_SYNC; each bit is set before its work starts and
     * cleared when that work ends, and the page acts on the loaded data only once the mask is back
     * to zero.
     */
    private int pendingMask = 0;
    /**
     * Set only when a sync reports result 0; once it is true, onResume stops requesting a new
     * sync.
     */
    private boolean syncCompleted = false;
    private boolean finishedForEmpty = false;
    private SendHelper syncMonitor;
    /**
     * Gesture offsets written by onGestureUpdate under the render lock and read by onDraw to build
     * the scale matrix.
     */
    private float gestureX;
    private float gestureY;
    private float gestureZ;
    /**
     * Type mask taken from the arguments, 7 when the key is absent; pickAlbum remaps it before
     * opening AlbumPage in content-pick mode.
     */
    private int typeBits;

    private TextView centerSubText;
    private LinearLayout titleBarLeftContainer;
    private TextView leftText;
    private ImageButton leftIconButton;
    private LinearLayout titleBarRightContainer;
    private TextView centerMainText;
    private TextView rightText;
    private ImageButton rightSwitchButton;
    private ImageButton rightSelectButton;
    private ImageButton rightSettingButton;
    private Animation fadeInAnimation;
    private ImageButton detailInfoButton;
    private ImageButton logoIcon;
    /**
     * Album and slot rectangle of the last long press, stored by onSlotPressed.
     */
    private MediaSet pressedAlbum;
    private Rect pressedRect;
    private ResponsiveDialog alertDialog;
    private ResponsiveDialog renameDialog;
    private ProgressDialog progressDialog = null;
    private Handler  handler;
    private AlbumSetDataLoader albumSetModel;
    /**
     * When true, the next finished load turns off slot animation and leaves selection mode, then
     * resets itself to false.
     */
    private boolean reloadPending = false;

    /**
     * Root GL view of the page: it holds the slot view, draws it through a scale matrix built from
     * the gesture values, and places it below the title area on every layout pass.
     */
    private final GLView scrollableView = new GLView() {
        private final float[] matrix = new float[16];

        @Override
        protected void onDraw(GLCanvas canvas) {
            // Canvas state is saved so the matrix multiplied in below is undone by restore once
            // the children have drawn.
            canvas.save(2);
            // Tilt the content by the current gesture position.
            GalleryUtils.setScaleMatrix(matrix, getWidth() / 2 + gestureX, getHeight() / 2 + gestureY, gestureZ);
            canvas.multiplyMatrix(matrix, 0);
            super.onDraw(canvas);
            canvas.restore();
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            syncMonitor.resetPosition();
            // The slot view's top is the overlay height plus the action bar height plus the
            // album_set_top dimension. For example, an overlay of 0, a bar of 56 px and a
            // dimension of 12 px put the top at 68, and the slot view takes the full width and the
            // rest of the height.
            int titleHeight = (int) (activity.getActionBarHeight()
                    + activity.getResources().getDimension(R.dimen.album_set_top));
            int slotViewTop = activity.getOverlayHelper().getHeight() + titleHeight;
            // The presenter's selected path is cleared on each layout pass, before the slot view
            // is placed.
            albumSetPresenter.setSelectedPath(null);
            albumSetView.layout(0, slotViewTop, right - left, bottom - top);
        }
    };

    /**
     * Receives load start and load finish from the album set loader and keeps the reload bit of
     * pendingMask in step with them.
     */
    private class MyLoadingListener implements SyncListener {
        @Override
        public void onLoadingStarted() {
            Logger.debug("cloudsyncLog", "MyLoadingListener onLoadingStarted");
            addLoadingFlag(BIT_LOADING_RELOAD);
        }

        @Override
        public void onLoadingFinished(boolean loadingFailed) {
            Logger.debug("cloudsyncLog", "MyLoadingListener onLoadingFinished");
            updateLoadingState(BIT_LOADING_RELOAD);
            // A pending reload also stops slot animation and ends selection mode once the new data
            // has arrived.
            if (reloadPending) {
                albumSetView.setAnimationActive(false);
                selectionManager.leaveSelectionMode();
                reloadPending = false;
            }
        }
    }

    /**
     * ORs a BIT_ value into pendingMask; setting the same bit twice changes nothing.
     */
    private void addLoadingFlag(int msg) {
        pendingMask |= msg;
    }

    /**
     * Clears the given bit, and only when no bit remains and the page is resumed does it act on
     * the loaded album count. An empty set closes this state with an empty-album result when
     * another state lies beneath it; otherwise it disables the select button and redraws. A
     * non-empty set enables the select button only for non-system album sets, and closes the page
     * when the extra entry is no longer to be shown.
     */
    private void updateLoadingState(int msg) {
        pendingMask &= ~msg;
        if ((pendingMask == 0) && resumed) {
            if (albumSetModel.getCount() == 0) {
                if (activity.getStateManager().getStateCount() > 1) {
                    Intent intent = new Intent();
                    intent.putExtra("empty-album", true);
                    setStateResult(Activity.RESULT_OK, intent);
                    activity.getStateManager().finishState(MoreAlbumSetPage.this);
                } else {
                    setRightButtonEnabled(false);
                    finishedForEmpty = true;
                    albumSetView.invalidate();
                }
            } else if (mediaSet != null) {
                // A system album set does not allow selection, so selection mode is left if it is
                // on.
                boolean selectAll = !albumSetModel.isSystemAlbum();
                setRightButtonEnabled(selectAll);
                if (!selectAll && selectionManager.isSelectionMode()) {
                    selectionManager.leaveSelectionMode();
                }
                if (!LocalAlbumSetMore.isMoreOthersShown()) {
                    // After this state closes, the new top state is checked; if it is an
                    // AlbumSetPage whose data set is a LocalAlbumSet, that set is notified of a
                    // change.
                    activity.getStateManager().finishState(MoreAlbumSetPage.this);
                    ActivityState state = activity.getStateManager().getTopState();
                    if (state instanceof AlbumSetPage) {
                        MediaSet set = ((AlbumSetPage) state).mSelectionManager.getDataSet();
                        if (set instanceof LocalAlbumSet) {
                            ((LocalAlbumSet) set).notifyChange();
                        }
                    }
                }
            }
        }
        if (finishedForEmpty) {
            finishedForEmpty = false;
        }
    }

    /**
     * In secure camera mode the select button stays enabled whatever value is passed. Nothing
     * happens before bindTitleBar has found the title bar views.
     */
    private void setRightButtonEnabled(boolean enabled) {
        if (titleBarRightContainer != null) {
            boolean locked = activity.isSecureCamera();
            rightSelectButton.setEnabled(locked ? true : enabled);
        }
    }

    private void releaseResources() {
    }

    @Override
    protected int getThemeColor(Bundle data) {
        return R.color.default_background;
    }

    /**
     * Writes the on-screen centre of a slot into result[0] and result[1]: the midpoint of the slot
     * rect, offset by the slot view's bounds inside scrollableView and minus its scroll. For a
     * slot rect of 100..300 by 40..240, a frame at (0, 68) and a scroll of (0, 120), x = 400 / 2 +
     * 0 - 0 = 200 and y = 280 / 2 + 68 - 120 = 88.
     */
    private void computeSlotCenter(int slotIndex, int[] result) {
        Rect frame =  new Rect();
        scrollableView.getBoundsOf(albumSetView, frame);

        Rect slotRect = albumSetView.getSlotRect(slotIndex);
        int x = slotRect.left + slotRect.right;
        int y = slotRect.top + slotRect.bottom;
        final int scrollX = albumSetView.getScrollX();
        final int scrollY = albumSetView.getScrollY();
        result[0] = frame.left + x / 2 - scrollX;
        result[1] = frame.top + y / 2 - scrollY;
    }

    /**
     * A weak reference, so the page does not keep a toast alive; dismissToast cancels the toast
     * only if it still exists.
     */
    WeakReference<Toast> toastRef = null;
    private void dismissToast() {
        if(toastRef != null){
            Toast toast = toastRef.get();
            if (toast != null) {
                toast.cancel();
            }
        }
    }

    /**
     * Back first leaves selection mode, and only outside selection mode does it close the state.
     */
    @Override
    public void onBackPressed() {
        if (selectionManager.isSelectionMode()) {
            selectionManager.leaveSelectionMode();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Splits the selected paths by kind. Buckets that are not protected are collected by id and
     * updated with false through batchUpdateWhiteBuckets, and non-bucket sets that are not
     * reserved are collected by id and deleted through batchDeleteWhiteBuckets. Protected buckets
     * and reserved sets are skipped, and an empty or null selection returns at once.
     */
    private void removeSelectedItems() {
        ArrayList<Path2> ids = selectionManager.getSelectedItems(false);
        if (ids == null || ids.size() == 0) {
            return;
        }
        ArrayList<String> selectedUrls = new ArrayList<String>();
        ArrayList<String> selectedBuckets = new ArrayList<String>();
        for (Path2 id : ids) {
            MediaSet set = activity.getDataManager().getMediaSet(id);
            if (set.isBucket()) {
                if (!set.isProtected()) {
                    selectedBuckets.add(id.getId());
                }
            } else {
                if (!set.isReserved()) {
                    selectedUrls.add(id.getId());
                }
            }
        }
        GroupBucketHelper.batchDeleteWhiteBuckets(activity.getContentResolver(), selectedUrls);
        GroupBucketHelper.batchUpdateWhiteBuckets(activity.getContentResolver(), selectedBuckets, false);
    }

    /**
     * Share, delete and hide are passed on to the action bar helper, while rename, merge and
     * remove are handled here. Remove also ends selection mode after the database updates.
     */
    @Override
    protected void onActionSelected(int action) {
        switch (action) {
        case R.id.share_layout:
            bottomBar.handleAction(R.id.share_layout);
            break;
        case R.id.ll_delete:
            bottomBar.handleAction(R.id.ll_delete);
            break;
        case R.id.folder_hide:
            bottomBar.handleAction(R.id.folder_hide);
            break;
        case R.id.folder_rename:
            // Rename from the action bar goes through the name cache's dialog, which also gets the
            // selection and the presenter.
            AlbumNameCache.getInstance().showRenameDialog(activity,selectionManager, albumSetPresenter);
            break;
        case R.id.folder_merge:
            mergeFolders();
            break;
        case R.id.btn_remove:
            removeSelectedItems();
            selectionManager.leaveSelectionMode();
        default:
            break;
        }
    }

    /**
     * Finds and redraws the title bar views again, reapplies the slot layout with zero top and
     * bottom padding as onResume does, and reattaches the action bar to the edit title container.
     * The action bar is shown again if it was showing, then refreshed.
     */
    @Override
    protected void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        bindTitleBar();//refresh title bar.
        updateTitleBar();
        layoutConfig = AlbumSetConfig.getInstance(activity);
        AlbumSetSlotView.LayoutConfig lconfig = layoutConfig.slotLayout;
        // The config's slot layout is edited in place, so the zero padding is set again wherever
        // the config is fetched.
        lconfig.paddingTop = 0;
        lconfig.paddingBottom = 0;
        albumSetView.setLayoutConfig(lconfig);
        albumSetPresenter.prepareSlots();
        if (bottomBar != null) {
            bottomBar.attachTo((ViewGroup) activity.getEditTitleBarContainer());
            if (bottomBar.isShowing()) {
                bottomBar.show();
            }
            bottomBar.refresh();
        }
    }

    /**
     * Marks the slot as pressed in the presenter for press feedback; nothing is scrolled here.
     */
    private void scrollToSlot(int slotIndex) {
        albumSetPresenter.setPressedSlot(slotIndex);
    }

    /**
     * A cancelled press that is still down clears the pressed slot with -1; otherwise the press
     * state is reset.
     */
    private void onPressStateChanged(boolean isPressed) {
        if (isPressed) {
            albumSetPresenter.setPressedSlot(-1);
        } else {
            albumSetPresenter.resetPress();
        }
    }

    @Override
    public void onCreate(Bundle icicle, Bundle savedArguments) {
        // Order matters: views and the selection manager are built first because initializeData
        // hands the media set to them, and the handler is built last on the GL root view.
        super.onCreate(icicle, savedArguments);
        initializeViews();
        initializeData(icicle);
        lesafe.LesafeCrypto.warmUp();
        Context context = activity.getContextForApp();
        // The flags and type bits are read from icicle, the same bundle initializeData takes the
        // media path from.
        Bundle data = icicle;
        typeBits = data.getInt(KEY_TYPE_BITS, 7);
        pickContent = data.getBoolean(KEY_GET_CONTENT, false);
        pickAlbum = data.getBoolean(KEY_GET_ALBUM, false);
        Logger.debug("awakadou","typeBits:" + typeBits
                + " mGetContent:" + pickContent + " mGetAlbum:" + pickAlbum);
        syncMonitor = new SendHelper(context, this);
        pageState = activity.getOverlayHelper();
        // The handler is bound to the GL root view. Taps reach it as MSG_PICK_ALBUM with the slot
        // index in arg1, after the delay set in onSlotClicked.
        handler = new UiHandler(activity.getGlRootView()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                case MSG_PICK_ALBUM:
                    pickAlbum(message.arg1);
                    break;
                case MSG_ALBUM_LOADING:
                    // Any progress dialog is dismissed before the page closes.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    activity.getStateManager().finishState(MoreAlbumSetPage.this);
                    break;
                case MSG_MOVE_ANIMATION:
                    albumSetView.startMoveAnimation();
                    break;
                // The remove-animation message performs the removal of the selected items itself.
                case MSG_REMOVE_ANIMATION:
                    removeSelectedItems();
                    break;
                case MSG_REFRESH_COMPLETE:
                    scrollableView.invalidate();
                    break;
                default:
                    throw new AssertionError(message.what);
                }
            }
        };
    }

    /**
     * Builds the selection manager, slot view and presenter around one AlbumSetConfig, makes the
     * presenter the slot view's adapter and adds the slot view to scrollableView. Item picks go to
     * onAlbumLongPressed, which opens the rename dialog for buckets.
     */
    private void initializeViews() {
        selectionManager = new SelectionManager(activity, true);
        selectionManager.setSelectionListener(this);
        layoutConfig = AlbumSetConfig.getInstance(activity);
        AlbumSetSlotView.LayoutConfig slotViewLayoutConfig = layoutConfig.slotLayout;
        slotViewLayoutConfig.paddingTop = 0;
        slotViewLayoutConfig.paddingBottom = 0;
        albumSetView = new AlbumSetSlotView(activity, layoutConfig.slotLayout, selectionManager);
        albumSetPresenter = new AlbumSetView(activity, selectionManager, albumSetView, layoutConfig.labelStyle, layoutConfig.placeholderColor,null);
        albumSetView.setAdapter(albumSetPresenter);
        bottomBar =new ActionModeHelper(activity, selectionManager, (ViewGroup)activity.getEditTitleBarContainer());
        scrollableView.addComponent(albumSetView);
        albumSetView.setItemPickListener(new AlbumSetSlotView.OnItemPickListener() {
            @Override
            public void onItemPicked(AlbumSetDataSource.AlbumItem item, int itemSlotIndex) {
                onAlbumLongPressed(item, itemSlotIndex);
            }
        });
        // A press shows the pressed highlight, a cancelled press resets it, a tap goes to
        // onSlotClicked, and a long press goes to onSlotPressed with the slot rectangle.
        albumSetView.setSlotListener(new AlbumSetSlotView.NoOpSlotListener() {
            @Override
            public void onPressCancelled(boolean isPressed) {
                onPressStateChanged(isPressed);
            }

            @Override
            public void onSlotPressed(int slotIndex) {
                scrollToSlot(slotIndex);
            }

            @Override
            public void onSlotSelected(int slotIndex) {
                onSlotClicked(slotIndex);
            }

            @Override
            public void onSlotLongPressed(int slotIndex, Rect rect) {
                MoreAlbumSetPage.this.onSlotPressed(slotIndex, rect);
            }
        });
    }

    @Override
    protected boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Resolves the media set from the media-path argument, makes it the selection data set, and
     * wraps it in a loader. The loader's load events feed MyLoadingListener, and the presenter
     * reads its slots from that loader.
     */
    private void initializeData(Bundle data) {
        savedArguments = data;
        String mediaPathStr = data.getString(KEY_MEDIA_PATH);
        mediaSet = activity.getDataManager().getMediaSet(mediaPathStr);
        selectionManager.setDataSet(mediaSet);
        Logger.debug("cloudsyncLog", "initializeData mMediaSet:" + mediaSet.getName() + " " + mediaSet.getMediaItemCount() + " mediaPath:" + mediaPathStr);
        albumSetModel = new AlbumSetDataLoader(activity, mediaSet, 96);
        albumSetModel.setCallback(new MyLoadingListener());
        albumSetPresenter.setMediaSet(albumSetModel);
    }

    /**
     * Runs from the delayed MSG_PICK_ALBUM message, so it checks again that the page is resumed
     * and that the slot still holds an album. The cloud entry opens cloudHopUri in a new task; the
     * other special name opens another MoreAlbumSetPage with the same arguments. Any other album
     * either returns its path when picking albums, or opens a nested page or AlbumPage with the
     * slot centre attached as set-center.
     */
    private void pickAlbum(int slotIndex) {
        if (!resumed) return;
        Logger.info(TAG, "pickAlbum, slotIndex = " + slotIndex);
        MediaSet targetSet = albumSetModel.getItem(slotIndex);
        Logger.info(TAG, "pickAlbum, targetSet = " + targetSet);
        if (targetSet == null) {
            return;
        } else {
            dismissToast();
        }
        String mediaPath = targetSet.getPath().toString();
        Logger.info(TAG, "pickAlbum, mediaPath = " + mediaPath);
        // The names are matched exactly. The cloud entry does nothing while no hop URI has been
        // read.
        if (targetSet.getName().equals("云相册")
                || targetSet.getName().equals("更多")) {
            if (targetSet.getName().equals("云相册")) {//cloud album.
                if (!TextUtils.isEmpty(cloudHopUri)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(cloudHopUri));
                    activity.startActivity(intent);
                }
            } else if (targetSet.getName().equals("更多")) {
                activity.getStateManager().startState(MoreAlbumSetPage.class, new Bundle(getData()));
            }
        } else {
            // The page arguments are copied, so the child gets the pick flags and type bits along
            // with its own media path and set-center.
            Bundle data = new Bundle(getData());
            int[] center = new int[2];
            computeSlotCenter(slotIndex, center);
            data.putIntArray("set-center", center);
            // Only selectable sets can be returned as the result; other sets go on to normal
            // navigation even in album-pick mode.
            if (pickAlbum && targetSet.isSelectable()) {
                activity.setResult(Activity.RESULT_OK,
                        new Intent().putExtra("album-path",
                                targetSet.getPath().toString()));
                activity.finish();
            } else {
                // Get the count of sub-albums.
                int count = targetSet.getSubMediaSetCount();
                data.putString(KEY_MEDIA_PATH, mediaPath);
                // A set with sub-albums opens another MoreAlbumSetPage with flag 1. A set without
                // sub-albums opens AlbumPage.
                if (count > 0) {
                    activity.getStateManager().startStateForResult(MoreAlbumSetPage.class,
                            1, data);
                } else {
                    // Handle AlbumPage of an empty album.
                    if (pickContent) {
                        // Maps the incoming type bits onto the value passed to AlbumPage: 5 becomes
                        // 1, 6 becomes 2, and any other value becomes 3.
                        final int typeBit;
                        if (typeBits == 5) {
                            typeBit = 1;
                        } else if (typeBits == 6) {
                            typeBit = 2;
                        } else {
                            typeBit = 3;
                        }
                        data.putInt(KEY_TYPE_BITS, typeBit);
                    }
                    activity.getStateManager().startState(AlbumPage.class, data);
                }
            }
        }
    }

    /**
     * In selection mode a tap toggles the album, unless the slot is empty or the album is
     * reserved, protected or of the special media type. Outside selection mode the tap shows press
     * feedback and posts MSG_PICK_ALBUM 80 ms later with the slot index in arg1.
     */
    public void onSlotClicked(int slotIndex) {
        if (!resumed) return;
        if (selectionManager.isSelectionMode()) {
            MediaSet targetSet = albumSetModel.getItem(slotIndex);
            if (targetSet == null) {
                return;
            } else if (targetSet.isReserved() || targetSet.isProtected()) {
                return;
            } else if (targetSet.getMediaType() == Constants.SPECIAL_TYPE) {
                return;
            }
            selectionManager.toggleSelection(targetSet.getPath());
            albumSetView.invalidate();
        } else {
            albumSetPresenter.setPressedSlot(slotIndex);
            albumSetPresenter.resetPress();
            // Picking is delayed a little after the press feedback.
            handler.sendMessageDelayed(handler.obtainMessage(MSG_PICK_ALBUM, slotIndex, 0), 80L);
        }
    }

    /**
     * A long press selects an album. It is ignored while picking, in secure camera mode, and for
     * empty slots or reserved or protected albums. Clear-on-empty is turned off before the toggle.
     */
    public void onSlotPressed(int slotIndex, Rect rect) {
        if (pickContent || pickAlbum || activity.isSecureCamera()) {
            return;
        }
        MediaSet targetSet = albumSetModel.getItem(slotIndex);
        if (targetSet == null) {
            return;
        } else if (targetSet.isReserved() || targetSet.isProtected()) {
            return;
        }
        pressedAlbum = targetSet;
        pressedRect = rect;
        selectionManager.setClearOnEmpty(false);
        selectionManager.toggleSelection(targetSet.getPath());
        albumSetView.invalidate();
    }

    @Override
    public void onPause() {
        // Undoes onResume: stops the loader, releases the slots, pauses the helpers and
        // unregisters the observer.
        super.onPause();
        Logger.debug("MoreAlbumSetPage", "onPause");
        resumed = false;
        albumSetModel.stop();
        albumSetPresenter.releaseSlots();
        bottomBar.pause();
        syncMonitor.pause();
        activity.getContentResolver().unregisterContentObserver(cloudSyncObserver);
        // A sync that is still running is cancelled and its bit cleared. resumed is already false,
        // so this updateLoadingState call cannot close the page.
        if (loadingFuture != null) {
            loadingFuture.cancel();
            loadingFuture = null;
            updateLoadingState(BIT_LOADING_SYNC);
        }
        setActionBarVisibility(View.GONE);
    }

    private void setActionBarVisibility(int visibility) {
        activity.getTitleBarView().setVisibility(visibility);
    }

    @Override
    public void onResume() {
        // Hides the search views, installs scrollableView, rebuilds the title bar, starts the
        // loader, starts watching the cloud provider and queries it once, and requests a sync
        // unless one has already succeeded. The slot layout is reapplied last with zero padding.
        super.onResume();
        Logger.debug("MoreAlbumSetPage", "onResume");
        activity.findViewById(R.id.search_content_container).setVisibility(View.INVISIBLE);
        activity.findViewById(R.id.search_header_container).setVisibility(View.INVISIBLE);
        resumed = true;
        setContentPane(scrollableView);
        bindTitleBar();
        updateTitleBar();
        // The reload bit is set before startLoader, so a load that finishes at once still finds
        // its bit to clear.
        addLoadingFlag(BIT_LOADING_RELOAD);
        albumSetModel.startLoader();
        albumSetPresenter.pauseLoading();
        syncMonitor.resume();
        activity.getContentResolver().registerContentObserver(
                Uri.parse("content://com.lenovo.leos.cloud.sync.option/photo_cloud_brief"), true, cloudSyncObserver);
        new QueryCloudSyncTask().execute();
        bottomBar.refresh();
        if (!syncCompleted) {
            // The sync bit is set before requestSync, so onSyncDone always clears a bit that was
            // set.
            addLoadingFlag(BIT_LOADING_SYNC);
            loadingFuture = mediaSet.requestSync(this);
        }
        activity.setTabsEnabled(true);
        activity.setTab(GalleryActivity.Tab.TAB_ALBUM);
        activity.refreshTabs();
        layoutConfig = AlbumSetConfig.getInstance(activity);
        AlbumSetSlotView.LayoutConfig slotViewLayoutConfig = layoutConfig.slotLayout;
        slotViewLayoutConfig.paddingTop = 0;
        slotViewLayoutConfig.paddingBottom = 0;
        albumSetView.setLayoutConfig(slotViewLayoutConfig);
        albumSetPresenter.prepareSlots();
    }

    /**
     * Looks up the title bar views into fields and makes the bar visible. It must run before
     * updateTitleBar or setRightButtonEnabled read those fields. The logo is always hidden.
     */
    private void bindTitleBar() {
        View customView = activity.getTitleBarView();
        activity.getTitleBarView().setVisibility(View.VISIBLE);
        centerSubText = (TextView) customView.findViewById(R.id.title_bar_center_sub_text);
        titleBarLeftContainer = (LinearLayout) customView.findViewById(R.id.title_bar_left_container);
        centerMainText = (TextView) customView.findViewById(R.id.title_bar_center_main_text);
        titleBarRightContainer = (LinearLayout) customView.findViewById(R.id.title_bar_right_container);
        rightText = (TextView) titleBarRightContainer.findViewById(R.id.right_text);
        rightSwitchButton = (ImageButton) titleBarRightContainer.findViewById(R.id.right_switch_and_new_folder_image);
        rightSelectButton = (ImageButton) titleBarRightContainer.findViewById(R.id.right_select_image);
        leftIconButton = (ImageButton) titleBarLeftContainer.findViewById(R.id.left_icon);
        leftText = (TextView) titleBarLeftContainer.findViewById(R.id.left_text);
        rightSettingButton = (ImageButton) titleBarRightContainer.findViewById(R.id.right_setting_image);
        fadeInAnimation = AnimationUtils.loadAnimation(activity,R.anim.actionbar_fade_in);
        detailInfoButton = (ImageButton) customView.findViewById(R.id.btn_detail_info);
        logoIcon = (ImageButton) customView.findViewById(R.id.logo_icon);
        logoIcon.setVisibility(View.GONE);
    }

    /**
     * Outside selection mode, or when picking content, shows the folder_more title with a fade-in
     * and a back arrow, and hides the other buttons and the right container. The back arrow gets a
     * 16 left margin in portrait and none otherwise. The search icon is hidden in every case, and
     * showRightContainer then makes the right container visible again.
     */
    private void updateTitleBar() {
        rightSettingButton.setVisibility(View.GONE);
        if (!selectionManager.isSelectionMode()
                || pickContent) {
            centerSubText.setVisibility(View.GONE);
            centerMainText.startAnimation(fadeInAnimation);
            centerMainText.setText(R.string.folder_more);
            centerMainText.setVisibility(View.VISIBLE);
            centerMainText.setAlpha(1.0f);
            int orientation = activity.getOrientation();
            activity.refreshOrientation();
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                GalleryUtils.setMargins(activity, leftIconButton, 16, 0, 0, 0);
            } else {
                GalleryUtils.setMargins(activity, leftIconButton, 0, 0, 0, 0);
            }
            if (rightSwitchButton != null) {
                rightSwitchButton.setVisibility(View.GONE);
            }
            if (rightSelectButton != null) {
                rightSelectButton.setVisibility(View.GONE);
            }
            if (detailInfoButton != null) {
                detailInfoButton.setVisibility(View.GONE);
            }
            if (titleBarLeftContainer != null) {
                if (leftText != null) {
                    leftText.setVisibility(View.GONE);
                }
                if (leftIconButton != null) {
                    leftIconButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_back_arrow_back_24));
                    leftIconButton.setVisibility(View.VISIBLE);
                }
                if (rightText != null) {
                    rightText.setText("");
                    rightText.setVisibility(View.INVISIBLE);
                }
                titleBarLeftContainer.setEnabled(true);
                titleBarLeftContainer.setVisibility(View.VISIBLE);
                // The back arrow calls this page's onBackPressed, so it follows the same
                // selection-mode rule as the back key.
                leftIconButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
            if (titleBarRightContainer != null) {
                Logger.debug("nixiangchidiansha", "titleBarRightContainer.setVisibility(View.GONE);");
                // Hidden here, then shown again by showRightContainer at the end of
                // updateTitleBar.
                titleBarRightContainer.setVisibility(View.GONE);
                titleBarRightContainer.setEnabled(true);
                titleBarRightContainer.setClickable(true);
            }
        }
        activity.getTitleBarView().findViewById(R.id.right_search_image).setVisibility(View.GONE);
        showRightContainer();
    }

    /**
     * Makes the right container visible with a transparent background; as the last step of
     * updateTitleBar it leaves the container shown whatever happened before.
     */
    protected void showRightContainer() {
        View customView = activity.getTitleBarView();
        activity.getHeaderView();
        LinearLayout rightContainer = (LinearLayout) customView.findViewById(R.id.title_bar_right_container);
        rightContainer.setBackgroundResource(R.color.transparent);
        rightContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Releases the presenter's slots; onResume and onConfigurationChanged prepare them again.
     */
    public void refreshAlbumSet() {
        albumSetPresenter.releaseSlots();
    }

    /**
     * Mode 1 shows the action bar, leaves immersive mode through setPageMode(0) and hides covers.
     * Mode 2 hides the bar, shows covers and rebuilds the title bar. Mode 4 hides covers and then,
     * like mode 3, updates the counts. Any other mode returns without changes, and each handled
     * mode redraws.
     */
    @Override
    public void onModeChanged(int mode) {
        switch (mode) {
            case 1:
                bottomBar.show();
                if (activity.isImmersiveMode()) {
                    setPageMode(0);
                }
                albumSetPresenter.setHideCover(true);
                break;
            case 2:
                bottomBar.hide();
                albumSetPresenter.setHideCover(false);
                scrollableView.invalidate();
                updateTitleBar();
                // Returns here because this mode has already redrawn before rebuilding the title
                // bar.
                return;
            case 4:
                albumSetPresenter.setHideCover(true);
                // fall through
            case 3:
                bottomBar.updateCounts();
                break;
            default:
                return;
        }
        scrollableView.invalidate();
    }

    @Override
    public void onItemToggled(Path2 item, boolean selected) {
        // Each toggle is passed to the action bar helper with its path and new state.
        bottomBar.setFolderSelected(item, selected);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    }

    /**
     * The three gesture values are written under the render lock, so onDraw never reads a
     * half-updated set, and a redraw is requested afterwards.
     */
    @Override
    public void onGestureUpdate(float x, float y, float z) {
        scrollableView.lockRendering();
        gestureX = x;
        gestureY = y;
        gestureZ = z;
        scrollableView.unlockRendering();
        scrollableView.invalidate();
    }

    @Override
    public void onDestroy() {
        // Releases the slot view and the action bar, resumes the presenter's loading, and
        // dismisses an alert dialog that is still showing.
        super.onDestroy();
        Logger.debug(TAG,"onDestroy");
        albumSetView.release();
        albumSetPresenter.resumeLoading();
        bottomBar.release();
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        releaseResources();
    }

    /**
     * Static, so the last hop URI read is kept across page instances for pickAlbum; it stays empty
     * until a query returns one.
     */
    private static String cloudHopUri = "";
    /**
     * Runs the cloud summary query again whenever the provider URI or one of its descendants
     * changes; onResume registers it and onPause unregisters it.
     */
    ContentObserver cloudSyncObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            new QueryCloudSyncTask().execute();
        }
    };

    /**
     * Reads the cloud provider's summary row off the UI thread and applies it on the UI thread. A
     * null cursor, a row count other than one, or any exception gives null, and then the slot view
     * is left as it is.
     */
    private class QueryCloudSyncTask extends AsyncTask<Void, Void, Bundle> {
        @Override
        protected Bundle doInBackground(Void... params) {
            try {
                Uri uri = Uri.parse("content://com.lenovo.leos.cloud.sync.option/photo_cloud_brief");
                Cursor cur = activity.getContentResolver().query(uri, null, null, null, null);
                if (cur == null) {
                    return null;
                }
                if (cur.moveToFirst() && cur.getCount() == 1) {
                    // Column values go into the bundle under other keys: count becomes account,
                    // hop_uri becomes content_hop_uri, and thumb0 to thumb2 become the three
                    // picture path keys.
                    int totalCount =  cur.getInt(cur.getColumnIndex("count"));
                    String firstPic = cur.getString(cur.getColumnIndex("thumb0"));
                    String secPic = cur.getString(cur.getColumnIndex("thumb1"));
                    String thirdPic = cur.getString(cur.getColumnIndex("thumb2"));
                    String cloudAlbumUri = cur.getString(cur.getColumnIndex("hop_uri"));
                    Bundle bundle = new Bundle();
                    bundle.putInt("account", totalCount);
                    bundle.putString("content_hop_uri", cloudAlbumUri);
                    bundle.putString("firstPicPath", firstPic);
                    bundle.putString("secPicPath", secPic);
                    bundle.putString("thirdPicPath", thirdPic);
                    Logger.debug("cloudsyncLog", "totalCount:" + totalCount + " firstPic: "
                            + firstPic + " secPic:" + secPic + " thirdPic:" + thirdPic + " content_hop_uri:" + cloudAlbumUri );
                    return bundle;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.debug("cloudsyncLog","QueryCloudSyncSyncTask error");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bundle result) {
            // The three sample thumbnail paths always replace the old ones. The count is set, and
            // the special album's slot redrawn, only when the count is not zero.
            if (result != null) {
                int totalCount = result.getInt("account", 999);
                String firstPic = result.getString("firstPicPath", "");
                String secPic = result.getString("secPicPath", "");
                String thirdPic = result.getString("thirdPicPath", "");
                cloudHopUri = result.getString("content_hop_uri", "");
                String[] paths = new String[]{firstPic, secPic, thirdPic};
                albumSetPresenter.getSlotView().setSamplePaths(paths);
                if (totalCount != 0) {
                    albumSetPresenter.getSlotView().setDefaultCount(String.valueOf(totalCount));
                    int index = albumSetPresenter.getSlotView().indexOfSpecialAlbum();
                    Logger.debug("cloudsyncLog", " 云服务slot id" + index);
                    albumSetPresenter.getSlotView().refreshSlot(index);
                }
            }
        }
    }

    /**
     * May arrive off the UI thread, so the state change is posted to it and done under the GL
     * render lock. Result 0 marks the sync complete so later resumes skip it, any result clears
     * the sync bit, and result 2 is logged.
     */
    @Override
    public void onSyncDone(final MediaSet mediaSet, final int result) {
        if (result == 2) {
            Logger.debug(TAG, "onSyncDone: " + Assertions.sanitize(mediaSet.getName())
                    + " result=" + result);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InteractionLock root = activity.getGlRootView();
                root.lockRenderThread();
                try {
                    if (result == 0) {
                        syncCompleted = true;
                    }
                    updateLoadingState(BIT_LOADING_SYNC);
                    if (result == 2 && resumed) {
                        Logger.warn(TAG, "failed to load album set");
                    }
                } finally {
                    root.unlockRenderThread();
                }
            }
        });
    }

    /**
     * Shows one rename dialog at a time, only for bucket albums, with the current name as the
     * message. The complete button renames the bucket to the entered text when that text is
     * non-empty, and the cancel button does nothing.
     */
    private void showRenameDialog(final MediaSet targetAlbum) {
        if (renameDialog != null && renameDialog.isShowing()) {
            return;
        }
        if (targetAlbum == null || !targetAlbum.isBucket()) {
            return;
        }
        ResponsiveDialog.Builder builder = new ResponsiveDialog.Builder(activity,
                GalleryUtils.getActionDialogTheme(activity));
        builder.setSubtitleId(R.string.albumset_rename);
        builder.setFullScreenContent(true);
        builder.setLayoutMode(2);
        builder.setMessage(targetAlbum.getName());
        builder.setNeutralButton(activity.getResources().getString(R.string.complete),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is read when the button is pressed. The BucketAlbum cast relies on the
                // isBucket check made before the dialog was built.
                CharSequence text = renameDialog.getMessageText();
                if (text != null) {
                    String newName = text.toString();
                    if (!TextUtils.isEmpty(newName)
                            && !TextUtils.isEmpty(newName)) {
                        targetAlbum.getMediaType();
                        ((BucketAlbum) targetAlbum).rename(newName);
                    }
                }
            }
        });
        builder.setPositiveButton(activity.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // no-op
            }
        });
        renameDialog = builder.show();
        // The dialog stays open on outside touches, so only its buttons or the back key close it.
        renameDialog.setCanceledOnTouchOutside(false);
        // This is done to force the keyboard to appear automatically when the
        // dialog is shown
        renameDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        renameDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent keyEvent) {
                // Back without repeat dismisses the dialog; every other key is passed on to the
                // dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && keyEvent.getRepeatCount() == 0) {
                    dialog.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Initially no text present, so we should disable the positive button.
        final Button button = renameDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // A watcher enables the positive button for non-empty text and disables it for empty text,
        // and cuts input that is longer than album_new_folder_name_length.
        if (button != null) {
            button.setEnabled(false);
            renameDialog.addTextWatcher(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start,
                        int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s != null) {
                        if (!TextUtils.isEmpty(s.toString())) {
                            button.setEnabled(true);
                            int nameLength = activity.getResources().getInteger(
                                    R.integer.album_new_folder_name_length);
                            // For example, with a limit of 20 and 25 characters typed with the
                            // cursor at 25, the text is cut to its first 20 characters, the cursor
                            // is clamped to 20, and the error message shows the limit.
                            if (s.length() > nameLength) {
                                int selectionEnd = Selection.getSelectionEnd(s);
                                String newText = (String) s.subSequence(0, nameLength).toString();
                                EditText et = renameDialog.getInputField();
                                // setText runs the watcher again, but the new text is within the
                                // limit, so the second pass only enables the button.
                                et.setText(newText);
                                Editable newable = et.getText();
                                Selection.setSelection(newable,
                                        selectionEnd > newable.length() ? newable.length()
                                                : selectionEnd);
                                renameDialog.setMessage(activity.getString(
                                        R.string.album_add_error_message, nameLength));
                            }
                        } else {
                            button.setEnabled(false);
                        }
                    } else {
                        // A null editable enables the button.
                        button.setEnabled(true);
                    }
                }
            });
        }
    }

    /**
     * Reached from the item-pick listener; null items and non-bucket albums are ignored.
     */
    private void onAlbumLongPressed(AlbumSetDataSource.AlbumItem albumItem, int index) {
        if (albumItem != null) {
            MediaSet targetAlbum = albumItem.mediaItem;
            if (targetAlbum.isBucket()) {
                showRenameDialog(targetAlbum);
            }
        }
    }

    /**
     * Collects the selected paths as strings, leaves selection mode, and opens AlbumSetAddPage in
     * merge mode. That page gets the top set path returned for 7 as its media path and the
     * folder_merge subtitle.
     */
    private void mergeFolders() {
        ArrayList<String> mergeFolders = new ArrayList<String>();
        List<Path2> list = selectionManager.getSelectedItems(false);
        if (list != null && list.size() > 0) {
            for (Path2 p : list) {
                mergeFolders.add(p.toString());
            }
        }

        Bundle data = new Bundle();
        data.putBoolean("media-merge", true);
        String albumName = activity.getDataManager().getTopSetPath(7);
        data.putString(KEY_MEDIA_PATH, albumName);
        data.putString(AlbumSetAddPage.subtitleKey, activity.getString(R.string.folder_merge));
        data.putStringArrayList("media-merge-paths", mergeFolders);
        // The paths were copied into strings first, so leaving selection mode here does not change
        // the list passed on.
        selectionManager.leaveSelectionMode();
        activity.getStateManager().startState(AlbumSetAddPage.class, data);
    }
}
