/*
 * Shows the gallery trash as a grid of local and cloud items and lets the user select items to
 * restore or permanently delete. A loader supplies the local trash items. After each load the
 * cloud trash is fetched, either by querying a recycle-bin content URI on a new thread or through
 * the cloud manager's binder, and handed to the adapter on the UI thread. Delete and restore run
 * as one job on the app's foreground executor, where splitItems sizes a CountDownLatch with one
 * count for the local side and one for the cloud side, and postRealDeleteOrRestoreUI waits on that
 * latch before posting refresh. The fields errorMessage, localFileCount and countDownLatch are
 * shared between that job, the cloud callbacks and the main-thread refresh.
 */
package com.motorola.cn.gallery.trash;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.content.CursorLoader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.BottomDialog;
import app.dialog.ProgressDialog2;
import app.group.ActivityStateUtils;
import app.group.Future;
import app.group.GalleryUtils;
import app.group.GroupUtils;
import util.ImageCacheCleaner;
import app.group.ThreadPool;
import app.group.ToastUtil;

import album.GroupBucketHelper;

import com.bumptech.glide.Glide;
import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.cloud.CloudUtils;
import com.syteza.cloudservice.lpcs.CloudResult;
import com.syteza.cloudservice.lpcs.ResultCallback;

import imaging.BitmapUtils;

import core.GalleryApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Acts as the loader callback for the local trash list and as the click listener for the
 * action-bar views (check-all, action-mode and back image), with onClick dispatching by view id.
 */
public class TrashListFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<TrashItem>>, View.OnClickListener {
    private static final String TAG = "LenovoTrashListFragment";

    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment. refresh, the restore toast, the no-network toast and the observer callbacks all
     * run through it.
     */
    Handler handler = new Handler();
    /**
     * Created in onCreateView; the background job reads its selection and deduplication lists off
     * the main thread, and the cloud loaders hand it rows through runOnUiThread.
     */
    TrashListAdapter adapter;
    private GalleryApp galleryApp;

    private RecyclerView recyclerView;
    private GridLayoutManager portraitLayoutManager;
    private GridLayoutManager landscapeLayoutManager;
    private RelativeLayout emptyLayout;
    private RelativeLayout actionBar;
    private LinearLayout bottomBar;
    private Animation slideInAnimation;
    /**
     * Kept from initLoader in onCreate so refresh, onPause and the marker path can force or stop
     * loads directly.
     */
    private Loader<List<TrashItem>> loader;
    /**
     * The latest delete or restore job; submitting a new one first cancels the one held here.
     */
    private Future<Void> pendingJob;
    /**
     * Made by splitItems for each job, with one count per non-empty side (local, cloud).
     * postRealDeleteOrRestoreUI blocks on it until both sides have released.
     */
    private CountDownLatch countDownLatch;
    /**
     * At most one dialog at a time; dismissProgressDialog clears the field so the next action can
     * show a fresh one.
     */
    private ProgressDialog2 progressDialog;
    private TextView checkAllText;
    private TextView deleteCountText;
    private TextView restoreText;
    private TextView deleteText;
    private ImageButton actionModeButton;
    private ImageView actionBarImage;
    private ImageView notPhotoImage;

    private View restoreButton;
    private View deleteButton;

    /**
     * Local items of the current job not yet processed. Reaching zero releases the local count of
     * the latch, so with three local items it goes 3, 2, 1, 0 and only the last step releases.
     */
    private int localFileCount = 0;
    /**
     * Text for the restore toast, set by the local and cloud restore paths; refresh also compares
     * it against deleteMarker and the success string. It can hold deleteMarker instead of readable
     * text.
     */
    private String errorMessage = "";
    /**
     * Sentinel written into errorMessage by handleRestoreFlag and matched with equals in refresh.
     */
    private String deleteMarker = "DELETE";

    /**
     * Refilled by splitItems from each job's list; their sizes decide localFileCount and the latch
     * count.
     */
    List<TrashItem> cloudItems = new ArrayList<TrashItem>();
    List<TrashItem> localItems = new ArrayList<TrashItem>();

    /**
     * True while every item is selected; toggleSelectAll flips on it, and back press also leaves
     * selection mode when it is set.
     */
    boolean allSelected = false;

    /**
     * Touch listener for drag selection; a long click starts it at the pressed position.
     */
    private GridSelector gridSelector;
    /**
     * Two recycle-bin content URIs for the cloud trash; a platform check in GalleryUtils picks
     * which one is queried.
     */
    private static Uri lenovoRecycleUri = Uri.parse("content://com.lenovo.leos.cloud.sync.CloudAlbum/recycle/media");
    private static Uri zuiRecycleUri = Uri.parse("content://com.syteza.cloudservice.CloudAlbum/recycle/media");

    /**
     * Reloads the cloud trash through the binder on any change, with callbacks running on
     * handler's thread; onPause unregisters it.
     */
    private ContentObserver trashObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.d("cloudtrashddd", " mContentObserver change");
            loadCloudTrashItems();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Only views and the adapter are set up here; listeners and the layout manager are wired
        // in onActivityCreated, which runs after this method.
        View view = inflater.inflate(R.layout.lenovo_trash_list, container, false);

        bottomBar = (LinearLayout) view.findViewById(R.id.trash_bottom_bar);
        recyclerView = (RecyclerView) view.findViewById(R.id.content);
        restoreButton = (View) view.findViewById(R.id.btn_restore);
        deleteButton = (View) view.findViewById(R.id.btn_delete);

        emptyLayout = (RelativeLayout) view.findViewById(R.id.empty_layout);
        actionBar = (RelativeLayout) view.findViewById(R.id.trash_action_bar);
        actionBarImage = actionBar.findViewById(R.id.image_click);
        actionModeButton = actionBar.findViewById(R.id.action_mode);
        checkAllText = actionBar.findViewById(R.id.check_all);
        deleteCountText = actionBar.findViewById(R.id.deleteCount);
        notPhotoImage = emptyLayout.findViewById(R.id.not_photo);

        adapter = new TrashListAdapter(this);

        deleteText = view.findViewById(R.id.tv_add_to);
        restoreText = view.findViewById(R.id.tv_delete);

        // Recomputes the title margins each time insets are applied, because the top margin is
        // derived from the status bar height.
        actionBar.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                updateTitleLayout();
                return insets;
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");

        // Order matters: initRecyclerView attaches the adapter and creates gridSelector, which the
        // long-click listener set in bindItemListeners uses, and bindBottomBarListeners loads
        // slideInAnimation before selection mode can show the bar.
        initRecyclerView();
        bindBottomBarListeners();
        bindItemListeners();
        setScreenOrientation();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // In the shown code galleryApp is used only as the context for loading the slide-in
        // animation.
        galleryApp = (GalleryApp) getActivity().getApplication();

        // Loader id 0 with this fragment as callback; forceLoad starts the first query at once,
        // and later loads are forced by refresh.
        loader = getLoaderManager().initLoader(0, null, this);
        loader.forceLoad();

        clearGlideCache();
    }

    /**
     * Both Glide caches are emptied each time the fragment is created, so thumbnails are decoded
     * again rather than taken from cache.
     */
    private void clearGlideCache() {
        // The disk cache has to be cleared off the main thread, the memory cache on it
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(getActivity()).clearDiskCache();
            }
        }).start();

        Glide.get(getActivity()).clearMemory();
    }

    /**
     * Safe to call when no dialog is showing; clearing the field lets showProgressDialog create a
     * new dialog for the next action.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Releases one count of the current latch; before the first job has created a latch it does
     * nothing.
     */
    private void releaseCountDown() {
        if (countDownLatch != null) {
            countDownLatch.countDown();
        }
    }

    /**
     * Resets per-job state and sizes the latch, running on the job thread. Example: 3 local and 2
     * cloud items give localFileCount 3 and a latch of 2; 0 local and 4 cloud give localFileCount
     * 0 and a latch of 1. With an empty list no new latch is made and the previous one stays in
     * the field.
     */
    private void splitItems(List<TrashItem> realList) {
        localFileCount = 0;
        errorMessage = "";
        cloudItems.clear();
        localItems.clear();
        for (int i = 0; i < realList.size(); i++) {
            TrashItem trashItem = realList.get(i);
            if (trashItem.isCloudFile()) {
                cloudItems.add(trashItem);
            } else {
                localItems.add(trashItem);
            }
        }
        Log.i("TrashDebug", "countLatch 本地 ：  " + localItems.size() + "  云 " + cloudItems.size());
        if (localItems.size() > 0) {
            localFileCount = localItems.size();
        }
        // Two counts when both sides have items, one when only one side has, so each side releases
        // exactly its own share.
        if (localItems.size() > 0 && cloudItems.size() > 0) {
            countDownLatch = new CountDownLatch(2);
            Log.i("TrashDebug", "countDownLatch...2 ");
        } else if (localItems.size() > 0 || cloudItems.size() > 0) {
            countDownLatch = new CountDownLatch(1);
            Log.i("TrashDebug", "countDownLatch...1 ");
        }

    }

    /**
     * A dialog that is already showing is kept, so a second delete or restore does not stack
     * another dialog. It is non-cancelable, and refresh is what dismisses it.
     */
    private void showProgressDialog(boolean isDeleteAction) {
        if (isDeleteAction) {
            if (progressDialog != null) {
                return;
            }
            progressDialog = new ProgressDialog2(getContext());
            progressDialog.setMessageId(R.string.trash_delete_ing_file);
        } else {
            if (progressDialog != null) {
                return;
            }
            progressDialog = new ProgressDialog2(getContext());
            progressDialog.setMessageId(R.string.trash_restoring_file);

        }
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public Loader<List<TrashItem>> onCreateLoader(int id, Bundle args) {
        Log.d(TAG, "list fragment onCreateLoader");
        return new TrashLoader(getActivity(), true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.lenovo_trash_list_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu action enters selection mode the same way as the action-mode button.
        if (item.getItemId() == R.id.action_mode) {
            enterSelectionMode();
            adapter.enterSelectMode();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLoadFinished(Loader<List<TrashItem>> loader, List<TrashItem> data) {
        Log.d(TAG, "list fragment onLoadFinished data.size() = " + data.size() + " login:"
                + ((GalleryApp) getActivity().getApplication()).getCloudManager().isLogin()
                + " isAutoSyncAllowed:" + ((GalleryApp) getActivity().getApplication()).getCloudManager().isAutoSyncAllowed());
        // Runs on the main thread after each load. An empty list shows the empty layout and hides
        // the action-mode button, a non-empty one shows the grid; loadCloudData runs in both
        // cases, so cloud items can still make the grid visible when there are no local ones.
        if (data.size() <= 0) {
            adapter.setData(data);
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            actionModeButton.setVisibility(View.GONE);
        }
        if (data.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            adapter.setData(data);
            actionModeButton.setVisibility(View.VISIBLE);
        }
        loadCloudData();

    }

    @Override
    public void onLoaderReset(Loader<List<TrashItem>> loader) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the loader while paused; the refresh in onResume forces a new load.
        loader.stopLoading();
        getActivity().getContentResolver().unregisterContentObserver(trashObserver);
        Log.d(TAG, "trashlist onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "trashlist onResume");
        // Focus is requested on every resume so the root view keeps receiving the back key.
        registerKeyListener();
        // Every resume ends in refresh, which closes any progress dialog, leaves selection mode
        // and reloads the list.
        handleRestoreFlag();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "trashlist onDestroy");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies title and bottom-bar margins and switches to the grid manager for the new
        // orientation.
        setScreenOrientation();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_all:
                toggleSelectAll();
                break;
            case R.id.action_mode:
                enterSelectionMode();
                break;
            case R.id.image_click:
                handleBackPress();
                break;
            default:
                break;
        }
    }

    /**
     * Starts with nothing selected, so the label is reset to select-all and allSelected to false;
     * updateBottomBarLayout then sees adapter.isSelectMode and adds the bottom margin.
     */
    public void enterSelectionMode() {
        checkAllText.setText(R.string.select_all);
        adapter.enterSelectMode();
        setBottomBarVisible(true);
        allSelected = false;
        updateBottomBarLayout();
    }

    /**
     * Also puts the delete label back into the count text, which onSelectionChanged overwrites
     * with numbers.
     */
    private void exitSelectionMode() {
        allSelected = false;
        setBottomBarVisible(false);
        adapter.exitSelectMode();
        deleteCountText.setText(R.string.settings_delete);
        updateBottomBarLayout();
    }


    private void showDeleteConfirmDialog() {
        // Delete always goes through this confirmation: OK starts the permanent delete, Cancel
        // re-enables the delete button and closes the dialog.
        BottomDialog bottomDialog = GalleryUtils.createDialogBuilder(getActivity(), getContext().getString(R.string.delete_confirm))
                .setPositiveButtonRes(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteSelected();

                            }
                        })
                .setNegativeButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteButton.setEnabled(true);
                        dialog.dismiss();
                    }
                }).create();
        bottomDialog.setSubtitle(getContext().getString(R.string.trash_permanent_delete));
        bottomDialog.show();
    }

    /**
     * The progress dialog is shown on the main thread before the job is queued; refresh later
     * dismisses it.
     */
    private void deleteSelected() {
        showProgressDialog(true);
        startRealDeleteOrRestoreJob(false);
    }

    private void restoreSelected() {
        showProgressDialog(false);
        startRealDeleteOrRestoreJob(true);
    }

    /**
     * The first back press leaves selection mode; only outside selection mode does it close the
     * activity.
     */
    private void handleBackPress() {
        if (adapter.isSelectMode() || allSelected) {
            exitSelectionMode();
        } else {
            getActivity().finish();
        }
    }

    /**
     * Mirrors the adapter's selection in the action bar and bottom bar; buttons are enabled and
     * text colored only with at least one item selected. Example: total 5, count 5 sets
     * allSelected and shows deselect-all, count 3 clears it and shows select-all, and count 0
     * disables both buttons. The label changes only while the check-all text is visible, which is
     * in selection mode.
     */
    public void onSelectionChanged(int count, int total) {
        if (getContext() != null) {
            deleteCountText.setText(String.valueOf(count));
        }
        if (count > 0) {
            if (deleteButton != null) {
                deleteButton.setEnabled(true);
            }
            if (restoreButton != null) {
                restoreButton.setEnabled(true);
            }
            if (restoreText != null) {
                restoreText.setTextColor(getActivity().getResources().getColor(R.color.photo_text_bg));
            }
            if (deleteText != null) {
                deleteText.setTextColor(getActivity().getResources().getColor(R.color.photo_text_bg));
            }
            if (count == total) {
                allSelected = true;
                if (checkAllText.getVisibility() == View.VISIBLE) {
                    checkAllText.setText(R.string.deselect_all);
                }
            } else {
                allSelected = false;
                if (checkAllText.getVisibility() == View.VISIBLE) {
                    checkAllText.setText(R.string.select_all);
                }
            }
        } else {
            if (deleteButton != null) {
                deleteButton.setEnabled(false);
            }
            if (restoreButton != null) {
                restoreButton.setEnabled(false);
            }
            if (restoreText != null) {
                restoreText.setTextColor(getActivity().getResources().getColor(R.color.bottom_bar_text_pressed_color));
            }
            if (deleteText != null) {
                deleteText.setTextColor(getActivity().getResources().getColor(R.color.bottom_bar_text_pressed_color));
            }
            if (count == 0) {
                allSelected = false;
                if (checkAllText.getVisibility() == View.VISIBLE) {
                    checkAllText.setText(R.string.select_all);
                }
            }
        }
    }

    /**
     * Layout managers are created once per orientation and reused on later rotations, with column
     * counts from an integer resource for each orientation. The empty-state picture is hidden in
     * landscape.
     */
    private void setScreenOrientation() {
        Log.d(TAG, "setScreenOrientation");
        updateTitleLayout();
        updateBottomBarLayout();
        boolean isLand = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLand) {
            if (landscapeLayoutManager == null) {
                landscapeLayoutManager = new GridLayoutManager(getActivity(),
                        getResources().getInteger(R.integer.local_time_album_cols_land));
            }
        } else {
            if (portraitLayoutManager == null) {
                portraitLayoutManager = new GridLayoutManager(getActivity(),
                        getResources().getInteger(R.integer.local_time_album_cols_port));
            }
        }

        if (recyclerView != null) {
            recyclerView.setLayoutManager(
                    isLand ? landscapeLayoutManager : portraitLayoutManager);
        }
        if (notPhotoImage != null) {
            notPhotoImage.setVisibility(isLand ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Only the key-down of back is consumed; its key-up and all other keys fall through to default
     * handling.
     */
    private boolean handleKeyEvent(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            return true;
        }
        return false;
    }

    /**
     * Sets the status bar color, picks the grid manager for the current orientation the same way
     * setScreenOrientation does, attaches the adapter and installs scroll and drag-selection
     * handling.
     */
    private void initRecyclerView() {
        Log.d(TAG, "initRecyclerView");
        getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.default_background));
        if (recyclerView == null) {
            return;
        }

        boolean isLand =
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLand) {
            if (landscapeLayoutManager == null) {
                landscapeLayoutManager = new GridLayoutManager(getActivity(),
                        getResources().getInteger(R.integer.local_time_album_cols_land));
            }
        } else {
            if (portraitLayoutManager == null) {
                portraitLayoutManager = new GridLayoutManager(getActivity(),
                        getResources().getInteger(R.integer.local_time_album_cols_port));
            }
        }

        recyclerView.setLayoutManager(isLand ? landscapeLayoutManager : portraitLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                final GridLayoutManager lm = (GridLayoutManager) recyclerView.getLayoutManager();
                // When scrolling stops, the idle flag is set first and every visible item is then
                // rebound, so those binds see the idle state; any vertical movement clears the
                // flag again.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    GalleryUtils.setScrollIdle(getActivity(), true);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy != 0) {
                    GalleryUtils.setScrollIdle(getActivity(), false);
                }
            }
        });

        initSelectionDecoration();
    }

    /**
     * Drag selection reports each covered range with its target state straight to
     * adapter.selectRange; the with-calls configure auto-scrolling near the top and bottom edges
     * of the grid.
     */
    private void initSelectionDecoration() {
        GridSelector.SelectListener selectListener = new GridSelector.SelectListener() {
            @Override
            public void onSelectChange(int start, int end, boolean selected) {
                adapter.selectRange(start, end, selected);
            }
        };
        gridSelector = new GridSelector()
                .withSelectListener(selectListener)
                .withMaxScrollDistance(100)
                .withTopOffset(16)
                .withBottomOffset(100)
                .withHotspotHeight(100)
                .withScrollAboveTopRegion(true)
                .withScrollBelowBottomRegion(true);
        recyclerView.addOnItemTouchListener(gridSelector);
    }

    /**
     * Listeners are bound only when all three action-bar views were found. A tap toggles one item;
     * a long press enters selection mode, selects the item and starts drag selection from it,
     * returning true so no plain click follows.
     */
    private void bindItemListeners() {
        if (checkAllText != null && actionBarImage != null && actionModeButton != null) {
            checkAllText.setOnClickListener(this);
            actionBarImage.setOnClickListener(this);
            actionModeButton.setOnClickListener(this);
            if (adapter != null) {
                adapter.setItemClickListener(new TrashListAdapter.TrashItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        Log.d(TAG, "|onItemClick | pos = " + position);
                        adapter.toggleItem(position, false);
                    }

                    @Override
                    public boolean onItemLongClick(View v, int position) {
                        Log.d(TAG, "|onLongClick| pos = " + position);
                        enterSelectionMode();
                        adapter.toggleItem(position, true);
                        gridSelector.startDragSelection(position);
                        return true;
                    }
                });
            }
        }
    }

    /**
     * setOnKeyListener replaces any earlier listener, so repeated resumes do not stack key
     * handlers.
     */
    private void registerKeyListener() {
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();

        getView().setOnKeyListener((v, keyCode, event) -> handleKeyEvent(v, keyCode, event));
    }

    /**
     * Places the grid below the title; in selection mode the bottom margin equals the bottom bar
     * height so the bar does not cover the last rows, otherwise the margin is zero.
     */
    private void updateBottomBarLayout() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.trash_action_bar_title);
        params.bottomMargin =
                adapter.isSelectMode()? getContext().getResources().getDimensionPixelOffset(R.dimen.bottom_bar_height_horizontal) : 0;
        if (recyclerView!= null){
            recyclerView.setLayoutParams(params);
        }
    }

    /**
     * Top margin is a fixed dimension in multi-window on a large screen, otherwise a value derived
     * from the status bar height. New params are built on each call, so no earlier margin is kept.
     */
    private void updateTitleLayout() {
        final boolean isMultiWindow = ActivityStateUtils.isLargeScreen(getActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin =
                isMultiWindow && getActivity().isInMultiWindowMode() ?
                        getResources().getDimensionPixelSize(R.dimen.trash_title_top_margin)
                        : ActivityStateUtils.getTopMargin(GalleryUtils.getStatusBarHeight(getActivity()));
        params.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.trash_title_bottom_margin);
        if (actionBar != null){
            actionBar.setLayoutParams(params);
        }
    }

    /**
     * The animation is loaded once and reused. Restore starts straight away, while delete first
     * asks for confirmation.
     */
    private void bindBottomBarListeners() {
        if (slideInAnimation == null) {
            slideInAnimation = AnimationUtils.loadAnimation(galleryApp.getContext(),
                    R.anim.slide_in_bottom);
        }
        if (restoreButton != null && deleteButton != null) {
            restoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    restoreSelected();
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteConfirmDialog();

                }
            });
        }
    }

    /**
     * Selection mode shows the check-all text and bottom bar in place of the action-mode button;
     * the slide-in plays only when the bar is shown.
     */
    private void setBottomBarVisible(boolean visible) {
        actionModeButton.setVisibility(visible ? View.GONE : View.VISIBLE);
        checkAllText.setVisibility(visible ? View.VISIBLE : View.GONE);
        bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            bottomBar.startAnimation(slideInAnimation);
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * Without a network connection the cloud side of the latch is released at once so the delete
     * job can finish, and a toast is posted to the main thread. When the user is not logged in or
     * auto sync is not allowed, or the call fails, the cloud count is released at once too.
     */
    private void deleteCloudItems(final List<String> cloudItems) {
        if (!CloudUtils.isNetConnected(getActivity())) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        ToastUtil.showToast(getActivity(), getActivity().getString(R.string.wb_network_connect_failed));
                    }
                }
            });
            releaseCountDown();
            return;
        }
        try {
            if (((GalleryApp) getActivity().getApplication()).getCloudManager().isLogin()
                    && ((GalleryApp) getActivity().getApplication()).getCloudManager().isAutoSyncAllowed()) {
                ((GalleryApp) getActivity().getApplication()).getCloudManager().getiBinder().deleteTrashItems(cloudItems, new ResultCallback.ResultCallbackStub() {
                    @Override
                    public void onResult(CloudResult result) {
                        Log.i(TAG, "result as  " + result.toString());
                        releaseCountDown();
                    }
                });
            } else {
                releaseCountDown();
            }
        } catch (Exception e) {
            e.printStackTrace();
            releaseCountDown();
        }

    }

    /**
     * With a cloud provider present, the recycle URI is queried on a new thread, but only when
     * logged in with auto sync on and allowed, and results reach the adapter through
     * runOnUiThread. Without a provider the binder path in loadCloudTrashItems is used instead.
     */
    private void loadCloudData() {
        if (GalleryUtils.hasCloudProvider(getContext())) {
            // app is captured before the thread starts, because getActivity can return null by the
            // time the thread runs.
            GalleryApp app = (GalleryApp) getActivity().getApplication();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (app.getCloudManager().isLogin() && app.getCloudManager().isAutoSyncOn()
                            && app.getCloudManager().isAutoSyncAllowed()) {
                        Cursor cursor = null;
                        try {
                            cursor = app.getContentResolver().query(
                                    GalleryUtils.isLenovoPlatform(getContext())? lenovoRecycleUri: zuiRecycleUri,
                                    null, null, null, null);
                            // Any cloud rows make the grid visible and replace the adapter's cloud
                            // data, even when the local list was empty.
                            if (adapter != null && cursor != null && cursor.getCount() > 0) {
                                List<TrashMediaItem> list = TrashMediaItem.fromCursor(cursor);
                                Log.i("TrashDebug", "startLoadCloudData cloud size  " + list.size());
                                final Activity activity = getActivity();
                                if (activity == null) {
                                    Log.w(TAG, "startLoadCloudData getActivity null 1");
                                    return;
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        emptyLayout.setVisibility(View.GONE);
                                        actionModeButton.setEnabled(true);
                                        adapter.setCloudData(list);
                                        actionModeButton.setVisibility(View.VISIBLE);
                                    }
                                });
                            } else if (cursor.getCount() == 0 && adapter != null) {
                                final Activity activity = getActivity();
                                if (activity == null) {
                                    Log.w(TAG, "startLoadCloudData getActivity null 2");
                                    return;
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.clearCloudData();
                                        if (actionModeButton.getVisibility() == View.GONE) {
                                            actionModeButton.setVisibility(View.GONE);
                                        }
                                    }
                                });

                            }
                        } catch (Exception e) {
                            Log.i("TrashDebug", "startLoadCloudData ex  " + e.getMessage());
                            e.printStackTrace();
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                }
            }).start();
        } else if (!GalleryUtils.hasCloudProvider(getContext())) {
            loadCloudTrashItems();
        }
    }

    /**
     * Asks the cloud service to fetch its trash bin, but only when logged in with auto sync
     * allowed. When it answers, the callback queries the recycle URI newest deletion first by
     * deleted_time and posts either the rows or a clear to the adapter on the UI thread.
     */
    private void loadCloudTrashItems() {
        try {
            if (((GalleryApp) getActivity().getApplication()).getCloudManager().isLogin()
                    && ((GalleryApp) getActivity().getApplication()).getCloudManager().isAutoSyncAllowed()) {
                Log.d("cloudtrashddd", " call fetschTrashbin");

                ((GalleryApp) getActivity().getApplication()).getCloudManager().getiBinder()
                        .fetchTrashbin(
                                new ResultCallback.ResultCallbackStub() {
                                    @Override
                                    public void onResult(CloudResult result) {

                                        try {
                                            Log.d("cloudtrashddd", " " + result.getExtra());
                                            Cursor cursor = null;
                                            // The cursor loader needs a looper on this binder thread
                                            try {
                                                // Looper.prepare throws when the thread already has
                                                // a looper, as on a later callback on the same
                                                // thread; the exception is swallowed so the existing
                                                // looper is used.
                                                Looper.prepare();
                                            } catch (RuntimeException e) {

                                            }
                                            CursorLoader cursorLoader = new CursorLoader(
                                                    getContext(),
                                                    GalleryUtils.isLenovoPlatform(getContext())
                                                            ? lenovoRecycleUri
                                                            : zuiRecycleUri,
                                                    null, null, null,
                                                    "deleted_time DESC");
                                            // loadInBackground runs the query synchronously on
                                            // this callback thread.
                                            cursor = cursorLoader.loadInBackground();

                                            Log.d("cloudtrashddd", " cursor" + cursor.getCount());
                                            if (adapter != null && cursor.getCount() > 0) {
                                                final List<TrashMediaItem> items = TrashMediaItem.fromCursor(cursor);
                                                Log.d("cloudtrashddd", " size" + items.size());
                                                final Activity activity = getActivity();
                                                if (activity == null) {
                                                    Log.w(TAG, "startLoadCloudTrashItem getActivity null 1");
                                                    return;
                                                }
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        adapter.setCloudData(items);
                                                    }
                                                });
                                            } else if (cursor.getCount() == 0 && adapter != null) {
                                                final Activity activity = getActivity();
                                                if (activity == null) {
                                                    Log.w(TAG, "startLoadCloudTrashItem getActivity null 2");
                                                    return;
                                                }
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        adapter.clearCloudData();
                                                    }
                                                });
                                            }
                                        } catch (Exception e) {
                                            Log.d("cloudtrashddd",
                                                    " something wrong happed during startLoadCloudTrashItem");
                                            e.printStackTrace();
                                        }
                                    }
                                });
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks the calling thread until every count of the latch is released, so it must be called
     * off the main thread; in the shown code the callers are the job thread and the restore
     * callback. For restore it then posts a toast with errorMessage, and both paths end in
     * refresh.
     */
    private void postRealDeleteOrRestoreUI(final boolean isRestore) {
        try {
            Log.d(TAG, " |postRealDeleteOrRestoreUI isRestore = " + isRestore + " |");
            if (countDownLatch != null) {
                countDownLatch.await();
            }

            if (isRestore){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                    }
                });
            }

            refresh();

        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends cloud ids for restore through the binder and sets errorMessage to the toast text.
     * Every path releases the cloud count and then calls postRealDeleteOrRestoreUI(true), so a
     * cloud restore always ends with a toast and refresh.
     */
    private void recoverCloudItems(List<String> cloudItems) {
        Log.d(TAG, " |startRecoveryCloudTrashItem |cloudIds size = " + cloudItems.size() + " |-->BEGIN");

        if (!CloudUtils.isNetConnected(getActivity()) && getContext() != null) {
            Log.d(TAG, " |startRecoveryCloudTrashItem | isNetConnected = false | return |-->END");
            errorMessage = getContext().getString(R.string.wb_network_connect_failed);
            releaseCountDown();
            postRealDeleteOrRestoreUI(true);
            return;
        }
        try {
            if (((GalleryApp) getActivity().getApplication()).getCloudManager().isLogin()
                    && ((GalleryApp) getActivity().getApplication()).getCloudManager().isAutoSyncAllowed()) {
                ((GalleryApp) getActivity().getApplication()).getCloudManager().getiBinder().restoreTrashItems(cloudItems, new ResultCallback.ResultCallbackStub() {
                    @Override
                    public void onResult(CloudResult result) {
                        Log.d(TAG, " |onResult = " + result.toString() + " |-->END");
                        if (getContext() != null) {
                            if (!result.isSuccess()) {
                                String errorCode = result.getErrCode();
                                Log.d(TAG, " |result.isSuccess() = false |errorCode = " + errorCode + " |");

                                // A failed result releases its count once, before the error
                                // code is checked.
                                errorMessage = getContext().getString(R.string.recovery_trash_error);
                                releaseCountDown();

                                // Code "11" replaces the generic failure text with the cloud-space
                                // message, and the USERSPACE_NO_ENOUGH code replaces it with the
                                // user-space message.
                                if ("11".equals(errorCode)) {
                                    Log.e(TAG, "pickTrash errorCode: ResultCode.RESULT_ERROR_NO_SPACE, errMsg:"
                                            + errorMessage);
                                    errorMessage = getActivity().getString(R.string.cloud_space_not_enough_for_recycle);
                                }

                                if ("USERSPACE_NO_ENOUGH".equals(errorCode)) {
                                    errorMessage = getContext().getString(R.string.insufficient_user_space);
                                }
                            }

                            if (result.isSuccess()) {
                                Log.d(TAG, " |result.isSuccess() = true |");

                                errorMessage = getContext().getString(R.string.recovery_trash_success);
                                releaseCountDown();
                            }
                        } else {
                            releaseCountDown();
                        }

                        // Runs even when getContext() is null, so the waiting thread is never left
                        // without the UI step. In that case the count is released just above.
                        postRealDeleteOrRestoreUI(true);
                    }
                });
            } else {
                releaseCountDown();
                postRealDeleteOrRestoreUI(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            releaseCountDown();
            postRealDeleteOrRestoreUI(true);
        }
    }

    /**
     * Clears the MediaStore trashed flag for one local item; items under the two group folders
     * first have their group record cleaned. The file name decides image or video, and the row is
     * updated through a URI built from item.getDataPath() and the media id. A failed update posts
     * a refresh, but the item still counts toward the latch.
     */
    private void restoreItem(TrashItem item) {
        String trashPath = item.getFullPath();
        if (trashPath != null && (trashPath.contains("DCIM/Camera" + File.separator + "ZuiGalleryGroup" + File.separator)
                || trashPath.contains("Pictures" + File.separator + "GalleryGroup" + File.separator))) {
            cleanGroupFolder(item);
        }
        Uri baseUri = null;
        boolean isImage = GalleryUtils.isImageFileName(item.getFullPath());
        if (isImage) {
            baseUri = MediaStore.Images.Media.getContentUri(item.getDataPath(), (long) item.getMediaId());
            ContentResolver resolver = getContext().getContentResolver();
            ContentValues values = new ContentValues();

            try {
                values.put("is_trashed", 0);
                // One changed row means the update matched; the count is only logged.
                int count = resolver.update(baseUri, values, null, null);
                Log.d(TAG, " |restoreItem(Image) = " + item.getTitle() + " |baseUri = " + baseUri + " |update success = " + (count == 1));
            } catch (Exception e) {
                Log.d(TAG, " |restoreItem Exception = " + e.getMessage());
                e.printStackTrace();
                refresh();
            }
        } else {
            baseUri = MediaStore.Video.Media.getContentUri(item.getDataPath(), (long) item.getMediaId());

            ContentResolver resolver = getContext().getContentResolver();
            ContentValues values = new ContentValues();
            try {
                values.put("is_trashed", 0);
                int count = resolver.update(baseUri, values, null, null);
                Log.d(TAG, " |restoreItem(Video) = " + item.getTitle() + " |baseUri = " + baseUri + " |update success = " + (count == 1));
            } catch (Exception e) {
                Log.d(TAG, " |restoreItem Exception = " + e.getMessage());
                e.printStackTrace();
                refresh();
            }

        }

        // The decrement stops at zero. When the last local item is done, updateDeleteResultMessage
        // picks the message from the counts left, then the local count is released. Example: with
        // 2 local and 1 cloud item the latch is 2 here, so errorMessage is emptied for the cloud
        // callback to fill; with local items only it is 1 and the success text is set.
        if (localFileCount > 0) {
            localFileCount--;
        }
        Log.d(TAG, " |restoreItem  countDown = " + localFileCount + " |");
        if (localFileCount == 0) {
            if (countDownLatch != null) {
                updateDeleteResultMessage();
                countDownLatch.countDown();
            }
            Log.d(TAG, " |restoreItem localFileCount countDown = " + localFileCount + " |");
        }
    }

    /**
     * Derives the album folder name and removes the group record of that title when the folder
     * still exists but the path maps to no group id. Example:
     * "/a/GalleryGroup/Trip/.trashed-x.jpg" is cut at "/.trashed" to "/a/GalleryGroup/Trip",
     * giving the name "Trip". Without "/.trashed" the whole path is kept and its last segment is
     * used.
     */
    private void cleanGroupFolder(TrashItem item) {
        String filePath = item.getFullPath();
        int index = filePath.indexOf("/.trashed");
        String unTrashFilePath = filePath;
        if (index != -1) {
            unTrashFilePath = filePath.substring(0, index);
        }
        String dirPath = unTrashFilePath.substring(unTrashFilePath.lastIndexOf("/") + 1, unTrashFilePath.length());
        long id = GroupUtils.getGroupIdForPath(getActivity().getContentResolver(), dirPath, unTrashFilePath);
        boolean isGroupFolderExist = GroupUtils.groupFolderExists(dirPath);
        if (isGroupFolderExist && id <= 0) {
            GroupBucketHelper.deleteGroupsByTitle(getActivity().getContentResolver(), dirPath);
        }
    }

    /**
     * When the detail screen has set needRefresh, errorMessage is set to the delete marker so that
     * refresh reloads the list. The flag is cleared so this happens only once.
     */
    private void handleRestoreFlag() {
        if (TrashDetailFragment.needRefresh) {
            errorMessage = deleteMarker;
            TrashDetailFragment.needRefresh = false;
        }
        refresh();
    }

    // 筛选出本地和云端的，分别恢复
    private void restoreSelectedItems(List<TrashItem> items, List<String> cloudItems) {
        if (items.size() > 0) {
            cloudItems.clear();
            for (int i = 0; i < items.size(); i++) {
                TrashItem trashItem = items.get(i);
                if (!trashItem.isCloudFile()) {// Local Item
                    restoreItem(trashItem);
                    Log.d(TAG, " |Local Item = " + trashItem.getTitle() + " |");
                } else {
                    GroupUtils.setCloudTrashRecovery(getActivity(), true);
                    // A media id that appears more than once is sent only once.
                    if (!cloudItems.contains(String.valueOf(trashItem.getMediaId()))) {
                        cloudItems.add(String.valueOf(trashItem.getMediaId()));
                    }
                    Log.d(TAG, " |Cloud Item = " + trashItem.getTitle() + " |");
                }
            }

            if (cloudItems.size() > 0) {
                recoverCloudItems(cloudItems);
                Log.d(TAG, " |startRecoveryCloudTrashItem |");
            } else {
                postRealDeleteOrRestoreUI(true);
                Log.d(TAG, " |postRealDeleteOrRestoreUI |");
            }
        }
    }

    /**
     * Runs on the job thread. Each local item is removed from MediaStore and lowers
     * localFileCount, and reaching zero releases the local share of the latch. Cloud items are
     * gathered as unique media-id strings and sent in one deleteCloudItems call after the loop.
     */
    private void deleteLocalOrCloud(List<TrashItem> items, List<String> cloudIds) {
        if (items.size() > 0) {
            cloudIds.clear();
            // Collects image ids only, each followed by a comma, so ids 12 and 15 give "12,15,";
            // after the loop the string goes to ImageCacheCleaner.
            StringBuilder needCleanImageIds = new StringBuilder();
            for (int i = 0; i < items.size(); i++) {
                TrashItem trashItem = items.get(i);
                if (!trashItem.isCloudFile()) {
                    Uri baseUri;
                    if (GalleryUtils.isImageFileName(trashItem.getFullPath())) {
                        baseUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                (long) trashItem.getMediaId());
                        needCleanImageIds.append(trashItem.getMediaId()).append(",");
                    } else {
                        baseUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                (long) trashItem.getMediaId());
                    }
                    // Only API 30 and above delete local rows, using the trashed-match query
                    // arguments. Below that, local items are not deleted here, but they are still
                    // counted, so the local count of the latch is released.
                    if (GalleryUtils.isSdkAtLeast(30)) {
                        // The bundle limits the match to trashed rows with MATCH_ONLY and sets the
                        // allow-movement query argument to false.
                        Bundle bundle = new Bundle();
                        bundle.putInt(MediaStore.QUERY_ARG_MATCH_TRASHED,
                                MediaStore.MATCH_ONLY);
                        bundle.putBoolean(
                                "android:query-arg-allow-movement",
                                false);
                        try {
                            getActivity().getContentResolver().delete(baseUri, bundle);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i("TrashDebug", "delete exception as " + e.getMessage());
                            // A failed delete posts a refresh, but the item still counts down
                            // below so the latch is released.
                            refresh();
                        }
                    }
                    // Same decrement as in restore: it stops at zero, and only the step that
                    // reaches zero releases the latch.
                    localFileCount = localFileCount > 0 ? localFileCount - 1 : localFileCount;
                    if (localFileCount == 0) {
                        if (countDownLatch != null) {
                            countDownLatch.countDown();
                        }
                        Log.i("TrashDebug", "deleteLocalOrCloud localFileCount countDown..  " + localFileCount);
                    }

                } else {
                    if (!cloudIds.contains(String.valueOf(trashItem.getMediaId()))) {
                        cloudIds.add(String.valueOf(trashItem.getMediaId()));
                    }
                }
            }
            ImageCacheCleaner.getInstance().clean(needCleanImageIds.toString());
            if (cloudIds.size() > 0) {
                deleteCloudItems(cloudIds);
            }

        }

    }


    /**
     * Deletes a group folder only when no group id is found for it (id 0 or less), the folder
     * exists and it is empty; in every other case it is left alone.
     */
    private void deleteGroupFolderDirectory(String folderName, String folderPath) {
        long id = GroupUtils.getGroupIdForPath(getActivity().getContentResolver(), folderName, folderPath);
        boolean isFolderInGroup = id > 0;
        boolean isGroupFolderExist = GroupUtils.groupFolderExists(folderName);
        Log.e(TAG, "deleteGroupFolderDirectory: " + folderName + "--path--" + folderPath +
                "--isGroupFolderExist--" + isGroupFolderExist + "--isFolderInGroup--" + isFolderInGroup);
        if (!isFolderInGroup && isGroupFolderExist) {
            boolean isGroupFolderIsEmpty = GroupUtils.isGroupFolderEmpty(folderName);
            Log.e(TAG, "deleteGroupFolderDirectory: " + isGroupFolderIsEmpty);
            if (isGroupFolderIsEmpty) {
                GroupUtils.deleteGroupFolder(getActivity().getContentResolver(), folderName);
            }
        }
    }

    /**
     * Reads the latch count just before the local release. Count 1 means only the local side is
     * pending, so the restore succeeded; count 2 means the cloud callback is still due and will
     * set the text, so it is emptied; any other count leaves it unchanged.
     */
    private void updateDeleteResultMessage() {
        if (countDownLatch.getCount() == 1) {
            if (getContext() == null) return;
            errorMessage = getContext().getString(R.string.recovery_trash_success);
        } else if (countDownLatch.getCount() == 2) {
            errorMessage = "";
        }
    }

    /**
     * Flips on allSelected, selecting or clearing every item and switching the label to offer the
     * opposite action.
     */
    private void toggleSelectAll() {
        if (!allSelected) {
            checkAllText.setText(R.string.deselect_all);
            adapter.selectAll();
            allSelected = true;
        } else {
            allSelected = false;
            checkAllText.setText(R.string.select_all);
            adapter.deselectAll();
        }

    }

    /**
     * Posted to handler, so its body runs on that thread whichever thread calls it. The delete
     * marker forces a load before the context check. With a context, both later branches dismiss
     * the progress dialog, leave selection mode and force a reload, whichever text errorMessage
     * holds; errorMessage itself is not cleared here.
     */
    private void refresh() {
        Log.d(TAG, " |refresh() |errMsg = " + errorMessage);
        handler.post(new Runnable() {
            @Override
            public void run() {
                    if (errorMessage.equals(deleteMarker)){
                        if (loader != null) {
                            loader.forceLoad();
                        }
                    }
                if (getContext() == null) return;
                if (!errorMessage.equals(getString(R.string.recovery_trash_success))){
                    dismissProgressDialog();
                    exitSelectionMode();
                    if (loader != null) {
                        loader.forceLoad();
                    }
                    Log.i("TrashDebug", "errMsg  as  " + errorMessage);
                }

                if (errorMessage.equals(getString(R.string.recovery_trash_success))) {
                    dismissProgressDialog();
                    exitSelectionMode();
                    if (loader != null) {
                        loader.forceLoad();
                        Log.i("TrashDebug", "refresh...loader...");
                    }
                }
            }
        });
    }

    /**
     * Public entry that starts a delete without the confirmation dialog or a progress dialog.
     */
    public void startDeleteJob() {
        startRealDeleteOrRestoreJob(false);
    }

    /**
     * Asks any still-pending job to cancel, then submits the new one on the app's foreground
     * executor, so the field always holds the latest job.
     */
    private void startRealDeleteOrRestoreJob(boolean isRestore) {
        if (pendingJob != null) {
            pendingJob.cancel();
            pendingJob = null;
        }
        pendingJob = GalleryAppImpl.getInstance().getFgExecutor().submit(
                new RealDeleteOrRestoreJob(isRestore));
    }

    /**
     * Background work for both actions; the restore flag picks the path.
     */
    private class RealDeleteOrRestoreJob implements ThreadPool.Job<Void> {
        private final boolean restore;

        public RealDeleteOrRestoreJob(boolean isRestore) {
            this.restore = isRestore;
        }

        @Override
        public Void run(ThreadPool.JobContext jc) {
            List<String> cloudItems = new ArrayList<String>();
            List<TrashItem> deleteList = new ArrayList<>();
            deleteList.addAll(adapter.getSelectedItems());
            Log.d(TAG, " |RealDeleteOrRestoreJob |size = " + deleteList.size() + " |");
            // Items in the deduplication list are handled like selected ones, so they are deleted
            // or restored too.
            if (adapter.getDeduplicationList().size() > 0) {
                deleteList.addAll(adapter.getDeduplicationList());
            }
            Log.d(TAG, " |RealDeleteOrRestoreJob |TotalList size = " + deleteList.size() + " |DeduplicationList size = " + adapter.getDeduplicationList().size() + " |");
            splitItems(deleteList);
            if (restore) {
                restoreSelectedItems(deleteList, cloudItems);
            } else {
                deleteLocalOrCloud(deleteList, cloudItems);
                // Runs after the local deletes and the cloud request have started, so it can
                // overlap a cloud call still in flight.
                for (String s : GroupUtils.groupDirs) {
                    File dir = new File(s);
                    if (dir.isDirectory()) {
                        File[] files = dir.listFiles();
                        // listFiles returns null on an I/O error; that directory is then skipped.
                        if (files == null) {
                            continue;
                        }
                        for (int i = 0; i < files.length; i++) {
                            if (files[i].isDirectory()) {
                                deleteGroupFolderDirectory(files[i].getName(), files[i].getPath());
                            }
                        }
                    }
                }
                // Waits here on the job thread until the cloud side has also released its count,
                // then posts refresh.
                postRealDeleteOrRestoreUI(false);
            }

            return null;
        }
    }

}
