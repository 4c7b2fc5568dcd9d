/*
 * Base activity for the gallery screens. It builds the shared chrome around a GL render view:
 * header and title bar, edit title bar, bottom tab bar, action-mode bottom bar, overflow info and
 * a screen-cache snapshot. It passes menu, back, activity results and lifecycle calls to the
 * ActivityStateManager that holds the stack of pages. Back presses, menu selections, activity
 * results, state saving and destruction reach the state manager under the GL root's render lock.
 * setContentView must run before bindViews and most getters, since it finds or inflates the views
 * the other methods touch, and onConfigurationChanged inflates the orientation layouts again.
 * While paused, a ContentObserver on the media store starts a background group sync; after
 * markRestarting the next pause and resume skip their release and resume work.
 */
package com.motorola.cn.gallery.app;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.motorola.cn.gallery.ui.SubsamplingScaleImageView;
import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.cloud.CloudManager;
import com.motorola.cn.gallery.cloud.CloudTipLayoutController;
import com.motorola.cn.gallery.database.GalleryProvider2;
import com.motorola.cn.gallery.ui.GLRootView;
import com.motorola.cn.gallery.ui.InteractionLock;
import com.motorola.cn.gallery.ui.ScaleView;
import com.motorola.cn.gallery.ui.SegmentedButtonGroup;
import com.motorola.cn.gallery.ui.SelectionManager;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import app.albumcache.BaseActivity;
import core.GalleryApp;
import core.GalleryContext;
import core.LayoutInfoListener;
import core.PageHelper;
import core.ResourceHelper;
import core.StateResult;

import album.DataManager;
import album.GroupBucketHelper;
import data.ImageLoader;
import data.ThumbnailCache;

import menu.MenuHelper;
import model.OverlayHelper;

import localtime.LocalTimeAlbumPage;

import gl.GLRoot;

import util.DeviceUtils;
import app.group.Future;
import app.group.ActivityStateUtils;
import app.group.GalleryUtils;
import app.group.GestureWrapper;
import util.KeyEventHandler;
import util.KeyEventListener;
import util.LifecycleHelper;
import app.group.BitmapCache;
import app.group.ThreadPool;
import app.group.ToastUtil;
import util.WidgetHelper;

@SuppressLint("NewApi")
public class AbstractGalleryActivity extends BaseActivity implements GalleryContext {
    /**
     * Backs getTaskPool; the activity hands the map out and does not read it itself.
     */
    private final HashMap<String, Object> transitionStore = new HashMap<>();
    /**
     * Backs getEventDispatcher, handed out the same way as transitionStore.
     */
    private final HashMap<String, Object> transitionStack = new HashMap<>();
    private static final String MULIT_WIN = "mulit_win";
    private static final String TAG = "AbstractGalleryActivity";
    /**
     * Window width in pixels under which isSmallMultiWindow reports a small window: a
     * 720-pixel-wide split window counts as small, a 1080-pixel one does not.
     */
    private static final int MULTI_WINDOW_MIN_PHYSICAL_WIDTH = 1080;
    /**
     * The what of the message that the handler built in onResume answers by running onIdleLoad.
     */
    private static final int MSG_IDLE_RESUME_GL_ROOT = 1;
    /**
     * Static, so every instance shares it: true only while a motion listener handles a generic
     * motion event or a keyboard up or down key passed on by onKeyDown.
     */
    public static boolean isDispatchingInput;
    /** Whether a list scrolled past its end while selecting springs back there. */
    public static boolean scrollBackEnabled;
    /**
     * Orientation at creation, recorded in onCreate.
     */
    public int initialOrientation;
    /**
     * Written unchanged as the whole system UI visibility value by updateSystemUiFlags in
     * landscape immersive mode.
     */
    private final int statusKey = 8976;
    protected boolean isSecureCameraCall;
    protected boolean needsRefresh;
    protected boolean isCameraLaunch;
    protected boolean isDeleting;
    protected volatile Uri pendingUri;
    protected volatile Uri resultUri;
    protected boolean isEditing;
    protected boolean isDefaultMode;
    protected boolean isTitleHidden;
    protected boolean isFolderMode;
    protected boolean isImmersive;
    private boolean isStartedFromIntent;
    private int pageMode = 1;
    private ScaleView scaleView;
    private boolean isPending;
    /**
     * Volatile; set by onMultiWindowModeChanged and kept across recreation through the instance
     * state under the MULIT_WIN key.
     */
    private volatile boolean isMultiWindow;
    private final String multiWinKey = MULIT_WIN;
    private final int maxWidth = MULTI_WINDOW_MIN_PHYSICAL_WIDTH;
    private CloudTipLayoutController cloudTipController;
    /**
     * Set in onResume from whether the window is freeform; while it and multi-window mode both
     * hold, the header gets no status bar padding or height.
     */
    private boolean isMultiWindowSwitch;
    /**
     * Set by markRestarting: the next onPause skips the release work, the next onResume clears the
     * mark and returns early, and onDestroy does the release itself while the mark is set.
     */
    private boolean isRestarting = false;
    public int navBarHeight = 0;
    private View bottomTabLayout;
    /**
     * Starts on the time tab; refreshTabs selects the tab view that matches it.
     */
    private GalleryActivity.Tab currentTab = GalleryActivity.Tab.TAB_TIME;
    private boolean tabsEnabled = true;
    private boolean searchTabEnabled = true;
    private OverlayHelper overlayHelper;
    private LinearLayout actionBarRightContainer;
    private ImageButton rightIcon;
    private boolean isPortraitLocked = false;
    /**
     * True between onPause and the next onResume.
     */
    private boolean isPausedFlag = false;
    private TextView rightTextView;
    private SegmentedButtonGroup segmentedButtons;
    /**
     * Created in onResume only on the deferred camera-launch path and handed to the app, which is
     * to signal it when loading has finished.
     */
    private Handler uiHandler;
    /**
     * Set when an activity result arrives with request code 4.
     */
    private boolean isRestartingFlag = false;
    public BottomBarController bottomBarController;
    protected GLRootView glRootView;
    private View cloudSyncTips;
    protected RelativeLayout rootLayout;
    private View titleBar;
    private PageHelper stateHelper = new PageHelper();
    protected SubsamplingScaleImageView subScaleView;
    private View editTitleBar;
    private KeyEventHandler keyListener = null;
    // The photo view showing on the photo page; it is told of every key the activity gets.
    private KeyEventListener photoKeyListener = null;
    // Pages told of the display feature (fold) under the window, by page.
    private final HashMap<Object, LayoutInfoListener> layoutInfoListeners = new HashMap<>();
    /**
     * Snapshot image laid over the GL view; shown by showScreenCache and hidden by hideScreenCache
     * or notifyResumed.
     */
    private ImageView screenCacheView;
    private View bottomTabBar;
    /**
     * Set and cleared under the activity's lock, but read without it by onGenericMotionEvent and
     * onKeyDown.
     */
    private GestureWrapper motionListener = null;
    private ImageView scaleBackgroundView;
    protected View footerView;
    /**
     * The first result each page leaves behind; putStateResult keeps the first value until
     * removeStateResult drops the key.
     */
    HashMap<ActivityState, StateResult> stateResults = new HashMap<ActivityState, StateResult>();
    private ImageView continueChooseIcon;
    protected View headerView;
    MenuHelper menuHelper;
    protected ActivityStateManager activityStateManager;
    private View processingView;
    /**
     * Tied to the orientation it was built for; getResourceHelper replaces it when that no longer
     * matches.
     */
    private ResourceHelper resourceHelper;
    private View processingProgressBar;
    private PageHelper pageHelper = new PageHelper();
    protected View transitionView;
    /**
     * Set by setFullScreenLayout; while true, clearFullscreenFlag leaves FLAG_FULLSCREEN in place.
     */
    private boolean keepFullScreen;
    private View actionModeBottomBar;
    private LifecycleHelper lifecycleHelper;
    private Animation slideInBottom;
    /**
     * Created on the first registerMediaObserver and reused for every later register and
     * unregister.
     */
    private MediaStoreObserver mediaObserver;
    private Animation slideOutBottom;
    /**
     * True from onStart until onPause; while it is true, the media store observer starts no sync.
     */
    private AtomicBoolean syncRunning = new AtomicBoolean(false);
    private Animation slideOutTitleAnim;
    /**
     * The last group sync submitted; syncMediaStore cancels it before submitting its own job.
     */
    private Future<?> syncFuture;
    /**
     * Shared by the title-bar and footer slide-out listeners: while true, their end callbacks
     * leave the bars visible. showNormalFooter sets it and updateEditMode clears it.
     */
    private volatile boolean isAnimationCancelled;
    /**
     * Private executor built with the arguments 2, 2 and the name sync; it runs the media store
     * group sync and the scan-module enable.
     */
    private ThreadPool syncExecutor = new ThreadPool(2, 2, "sync");
    private Animation actionBarFadeIn;
    private boolean isReset = false;
    private Animation actionBarFadeOut;
    private ViewMode viewMode = ViewMode.DEFALUT;
    private ViewGroup actionModeContainer;
    /**
     * Status bar height cached by setContentView and updateHeaderHeight.
     */
    private int statusBarHeight;
    private ViewGroup overflowLayoutContainer;
    private View overflowOtherInfo;
    private LinearLayout actionModeLayout;
    private LinearLayout shareLayout;
    private LinearLayout deleteLayout;
    private TextView removeButton;
    private ImageView removeImageButton;
    private RelativeLayout deleteContainer;
    private LinearLayout deleteTextLayout;
    private LinearLayout folderRenameLayout;
    private LinearLayout folderMergeLayout;
    private LinearLayout folderHideLayout;
    private TextView folderShareText;
    private TextView folderHideText;
    private TextView folderRenameText;
    private ImageView renameIcon;
    private ImageView folderHiddenIcon;
    private ImageView shareIcon;
    private TextView shareText;
    private ImageView addToIcon;
    private TextView addToText;
    private ImageView deleteIcon;
    private TextView deleteText;
    private ImageView folderMergeIcon;
    private TextView folderMergeText;
    private ImageView folderDeleteIcon;
    private TextView folderDeleteText;
    private LinearLayout collectLayout;
    private TextView collectText;
    private ImageView collectIcon;
    private LinearLayout jigsawLayout;
    private ImageView jigsawIcon;
    private TextView jigsawText;
    private LinearLayout moveOutLayout;
    private TextView moveOutText;
    private ImageView moveOutIcon;

    /**
     * True only when the keyguard is both secure and currently showing; a showing keyguard without
     * a PIN, pattern or password gives false.
     */
    private boolean isKeyguardLocked() {
        KeyguardManager km = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
        boolean keyguardSecure = km.isKeyguardSecure();
        boolean keyguardLocked = km.isKeyguardLocked();
        return keyguardSecure && keyguardLocked;
    }

    /**
     * Drops heavy state when the activity leaves the screen. The GL root and managers pause and
     * the provider is told to sync later. Bitmap and image loader caches are cleared, and the scan
     * module is disabled. A split multi-window clears the thumbnail cache; otherwise it is reset
     * with false. Called from onPause, or from onDestroy after a restart made onPause skip it.
     */
    private void releaseGalleryResources() {
        if (glRootView != null) {
            pauseGlRoot();
        }
        GalleryProvider2.getInstance().setPendingSync(true);
        BitmapCache.getInstance().clear();
        ImageLoader.getInstance().clear();
        if (GalleryUtils.isMultiWindowSplit(this)) {
            ThumbnailCache.clear();
        } else {
            ThumbnailCache.reset(false);
        }
        GalleryAppImpl.getInstance().getScanModuleHolder().disable();
    }

    /**
     * Needs glRootView set. The view pauses first, then the state and data managers pause under
     * the render lock; the finally block frees the lock even if a pause throws.
     */
    private void pauseGlRoot() {
        glRootView.onPause();
        glRootView.lockRenderThread();
        try {
            getStateManager().pause();
            getDataManager().pause();
        } finally {
            glRootView.unlockRenderThread();
        }
    }

    /**
     * Empties the action-mode container and inflates the landscape or portrait layout straight
     * into it. Inflating with a root attaches the views and returns the root, so the result is the
     * parent itself and callers search it for action_mode_title_bar.
     */
    private View inflateActionModeView(ViewGroup parent) {
        parent.removeAllViewsInLayout();
        int type = getResources().getConfiguration().orientation;
        return getLayoutInflater().inflate(type == Configuration.ORIENTATION_LANDSCAPE
                ? R.layout.action_mode_land
                : R.layout.action_mode, parent);
    }

    /**
     * Rebuilds the overflow info block for the current orientation. It is inflated without a
     * parent and added afterwards, so its layout params come from the parent and are cast to
     * FrameLayout params. Margins then depend on small screen, orientation and the display
     * isOnCliDisplay checks.
     */
    private View inflateOverflowInfo(ViewGroup parent) {
        parent.removeAllViewsInLayout();
        Configuration config = getResources().getConfiguration();
        View overflowInfoContainer;
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            overflowInfoContainer = getLayoutInflater().inflate(R.layout.overflow_other_info_land, null);
            Log.d(TAG, "|configOverflowInfo|overflow_other_info_land->|overflowInfoContainer = " + overflowInfoContainer.hashCode() + "");
        } else {
            overflowInfoContainer = getLayoutInflater().inflate(R.layout.overflow_other_info, null);
            Log.d(TAG, "|configOverflowInfo|overflow_other_info->|overflowInfoContainer = " + overflowInfoContainer.hashCode() + "");
        }
        parent.addView(overflowInfoContainer);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) overflowInfoContainer.getLayoutParams();
        // Small screens take their own top and left margins in either orientation; otherwise both
        // orientations share the top margin, and landscape adds a left margin.
        if (ActivityStateUtils.isSmallScreen(this)) {
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.location_top_small_screen_margin);
            params.leftMargin = getResources().getDimensionPixelSize(R.dimen.location_small_screen_left_margin);

        } else {
            if (config.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                params.topMargin = getResources().getDimensionPixelSize(R.dimen.location_top_margin);
            } else {
                params.topMargin = getResources().getDimensionPixelSize(R.dimen.location_top_margin);
                params.leftMargin = getResources().getDimensionPixelSize(R.dimen.location_land_left_margin);
            }
        }
        // On the display isOnCliDisplay reports, turned 180 degrees, the title offset is added on
        // top of whichever top margin was chosen above.
        if (ActivityStateUtils.isOnCliDisplay(this) && getDisplay().getRotation() == Surface.ROTATION_180) {
            params.topMargin += getResources().getDimensionPixelSize(R.dimen.juno_cli_title_offset);
        }

        overflowInfoContainer.setLayoutParams(params);
        return overflowInfoContainer;
    }

    /**
     * The header height is set first for the current orientation, then the container is emptied
     * and refilled with that orientation's title bar. The photo page's header cover is hidden.
     * Returns the container itself, as inflate with a root does, so callers look up title_bar in
     * it; headerView and rootLayout must already be found.
     */
    private View inflateTitleBar(ViewGroup parent) {
        updateHeaderHeight();
        Configuration config = getResources().getConfiguration();
        parent.removeAllViewsInLayout();
        View headerCoverView = getRootLayout().findViewById(R.id.photo_page_header_cover);
        View titleBarContainer;
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            titleBarContainer = getLayoutInflater().inflate(R.layout.title_bar_layout_land, parent);
        } else {
            titleBarContainer = getLayoutInflater().inflate(R.layout.title_bar_layout, parent);
        }
        headerCoverView.setVisibility(View.GONE);
        headerView.requestLayout();
        return titleBarContainer;
    }

    /**
     * Reverses pauseGlRoot: the managers resume under the render lock first, and the view's own
     * onResume comes last. Does nothing before glRootView exists.
     */
    private void resumeGlRoot() {
        if (glRootView != null) {
            glRootView.lockRenderThread();
            try {
                getStateManager().resume();
                getDataManager().resume();
            } finally {
                glRootView.unlockRenderThread();
            }
            glRootView.onResume();
        }
    }

    /**
     * Landscape takes the landscape bottom bar only outside a split multi-window; a landscape
     * split window gets the portrait bar.
     */
    private View inflateActionModeBottomBar() {
        ViewGroup content = (ViewGroup) findViewById(R.id.actionmode_bottom_layout_container);
        Configuration config = getResources().getConfiguration();
        content.removeAllViewsInLayout();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE &&
                !GalleryUtils.isMultiWindowSplit(this)) {
            return getLayoutInflater().inflate(R.layout.actionmode_bottom_bar_land, content);
        } else {
            return getLayoutInflater().inflate(R.layout.actionmode_bottom_bar, content);
        }
    }

    /**
     * Refills the bottom tab container for the orientation and sizes the footer from the
     * navigation bar height, saved first so the read after it sees the current value. As side
     * effects it sets navBarHeight and keeps the inflated container in bottomTabLayout for
     * refreshTabs and updateFooter.
     */
    private View inflateBottomTabBar() {
        GalleryUtils.saveNavigationBarHeight(this);
        int navHeight = GalleryUtils.getNavigationBarHeight(this);
        FrameLayout footer = (FrameLayout) findViewById(R.id.footer);
        ViewGroup content = (ViewGroup) findViewById(R.id.bottombar_layout_container);
        Configuration config = getResources().getConfiguration();
        content.removeAllViewsInLayout();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            bottomTabLayout = getLayoutInflater().inflate(R.layout.tab_layout_land, content);
        } else {
            bottomTabLayout = getLayoutInflater().inflate(R.layout.tab_layout, content);
        }

        LinearLayout time = (LinearLayout) bottomTabLayout.findViewById(R.id.tab_time);
        LinearLayout albumset = (LinearLayout) bottomTabLayout.findViewById(R.id.tab_albumset);
        LinearLayout search = (LinearLayout) bottomTabLayout.findViewById(R.id.tab_search);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) footer.getLayoutParams();

        // navBarHeight holds the three-key bar height from resources, not the measured bar.
        navBarHeight = getResources().getDimensionPixelSize(R.dimen.three_key_navigationbar_height);
        // A navigation bar at least as tall as the three-key one gets the taller footer.
        if (navHeight >= navBarHeight) {
            // A measured 126-pixel bar against a 126-pixel resource height lands here, while a
            // 48-pixel bar takes the else branch and footer_height. The root is padded by the bar
            // height on the side the rotation puts it: left at 270 degrees, right at 90.
            footer = (FrameLayout) findViewById(R.id.footer);
            params.height = getResources().getDimensionPixelSize(R.dimen.footer_height_three);
            time.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
            albumset.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
            time.setPadding(0, getResources().getDimensionPixelSize(R.dimen.footer_top_padding), 0, 0);
            albumset.setPadding(0,
                    getResources().getDimensionPixelSize(R.dimen.footer_top_padding), 0, 0);
            search.setPadding(0, getResources().getDimensionPixelSize(R.dimen.footer_top_padding), 0, 0);
            search.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
            if (rootLayout != null) {
                rootLayout.setPadding(getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_270 ?
                                GalleryUtils.getNavigationBarHeight(this) : 0, 0,
                        getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_90 ?
                                GalleryUtils.getNavigationBarHeight(this) : 0, 0);
                getWindow().setNavigationBarColor(getResources().getColor(R.color.bottom_tab_background_color));
            }

        } else {
            params.height = getResources().getDimensionPixelSize(R.dimen.footer_height);
            time.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
            albumset.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
            time.setPadding(0, getResources().getDimensionPixelSize(R.dimen.footer_top_padding), 0, 0);
            albumset.setPadding(0,
                    getResources().getDimensionPixelSize(R.dimen.footer_top_padding), 0, 0);
            search.setPadding(0, getResources().getDimensionPixelSize(R.dimen.footer_top_padding), 0, 0);
            search.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
        }
        // Runs after either branch, so the root layout's padding is zero when this method returns.
        if (rootLayout != null) {
            rootLayout.setPadding(0, 0, 0, 0);
        }
        footer.setLayoutParams(params);
        return bottomTabLayout;
    }

    /**
     * Cancels the previous sync future, if any, and submits a fresh job that brings group bucket
     * membership in line with the media store. An exception from the sync is logged inside the job
     * and goes no further; the job returns null.
     */
    private void syncMediaStore() {
        if (syncFuture != null) {
            syncFuture.cancel();
        }
        syncFuture = syncExecutor.submit(new ThreadPool.Job<Void>() {
            @Override
            public Void run(ThreadPool.JobContext jc) {
                try {
                    GroupBucketHelper.syncGroupMembershipWithMediaStore(getContentResolver(), jc);
                } catch (Exception e) {
                    Log.e(TAG, "doSyncTak execption", e);
                }
                return null;
            }
        });
    }

    /**
     * Looks up every bottom-bar view again and wires each action to one shared
     * ActionClickListener, then builds the bar animations. Runs from setContentView and after each
     * configuration change, because the bottom containers are emptied and reinflated; view fields
     * set before a rebuild are replaced here. The action-mode bar starts hidden.
     */
    private void bindViews() {
        ActionClickListener clickListener = new ActionClickListener();
        footerView = findViewById(R.id.footer);
        View bottomTabLayout = inflateBottomTabBar();
        bottomTabBar = bottomTabLayout.findViewById(R.id.bottom_tab_bar);
        View actionModeBottomLayout = inflateActionModeBottomBar();
        actionModeBottomBar = actionModeBottomLayout.findViewById(R.id.bottom_actionmode_bar);
        actionModeBottomBar.setVisibility(View.GONE);
        actionModeLayout = (LinearLayout) findViewById(R.id.add_layout);
        actionModeLayout.setOnClickListener(clickListener);
        shareLayout = (LinearLayout) findViewById(R.id.share_layout);
        shareLayout.setOnClickListener(clickListener);
        shareIcon = (ImageView) findViewById(R.id.btn_share);
        shareText = (TextView) findViewById(R.id.tv_share);
        addToIcon = (ImageView) findViewById(R.id.iv_add_to);
        addToText = (TextView) findViewById(R.id.tv_add_to);
        deleteIcon = (ImageView) findViewById(R.id.btn_delete);
        deleteText = (TextView) findViewById(R.id.tv_delete);
        deleteLayout = (LinearLayout) findViewById(R.id.ll_delete);
        deleteLayout.setOnClickListener(clickListener);
        deleteTextLayout = (LinearLayout) findViewById(R.id.txt_delete);
        deleteTextLayout.setOnClickListener(clickListener);
        folderRenameLayout = (LinearLayout) findViewById(R.id.folder_rename);
        folderRenameLayout.setOnClickListener(clickListener);
        folderMergeLayout = (LinearLayout) findViewById(R.id.folder_merge);
        folderMergeLayout.setOnClickListener(clickListener);
        folderShareText = (TextView) findViewById(R.id.folder_share);
        folderShareText.setOnClickListener(clickListener);
        folderHideLayout = (LinearLayout) findViewById(R.id.folder_hide);
        folderHideLayout.setOnClickListener(clickListener);

        folderRenameText = (TextView) findViewById(R.id.tv_folder_rename);
        renameIcon = (ImageView) findViewById(R.id.iv_rename);
        folderHideText = (TextView) findViewById(R.id.tv_folder_hide);
        folderHiddenIcon = (ImageView) findViewById(R.id.iv_folder_hidden);
        folderMergeIcon = (ImageView) findViewById(R.id.iv_folder_merge);
        folderMergeText = (TextView) findViewById(R.id.txt_folder_merge);
        folderDeleteIcon = (ImageView) findViewById(R.id.iv_folder_delete);
        folderDeleteText = (TextView) findViewById(R.id.txt_folder_delete);
        removeButton = (TextView) findViewById(R.id.btn_remove);
        removeButton.setOnClickListener(clickListener);
        deleteContainer = (RelativeLayout) findViewById(R.id.delete_layout);
        removeImageButton = (ImageView) findViewById(R.id.btn_img_remove);
        removeImageButton.setOnClickListener(clickListener);
        collectLayout = (LinearLayout) findViewById(R.id.collect_layout);
        collectLayout.setOnClickListener(clickListener);
        collectText = (TextView) findViewById(R.id.tv_collect);
        collectIcon = (ImageView) findViewById(R.id.iv_collect);
        jigsawLayout = (LinearLayout) findViewById(R.id.jigsaw_layout);
        jigsawLayout.setOnClickListener(clickListener);
        jigsawIcon = (ImageView) findViewById(R.id.iv_jigsaw);
        jigsawText = (TextView) findViewById(R.id.tv_jigsaw);
        moveOutLayout = (LinearLayout) findViewById(R.id.moveout_layout);
        moveOutLayout.setOnClickListener(clickListener);
        moveOutText = (TextView) findViewById(R.id.tv_moveout);
        moveOutIcon = (ImageView) findViewById(R.id.iv_moveout);

        // The title and footer slide-outs hide their bar at the end only while
        // isAnimationCancelled is false, so showNormalFooter can keep a running slide-out from
        // hiding a bar it has just shown.
        slideInBottom = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
        slideOutBottom = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
        slideOutTitleAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_title);
        slideOutTitleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                String state;
                if (!isAnimationCancelled) {
                    titleBar.setVisibility(View.GONE);
                    state = "normal_titleBr gone";
                } else {
                    state = "cancelled_titleBar gone";
                }
                Log.e(TAG, state);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        slideOutBottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                String state;
                if (!isAnimationCancelled) {
                    bottomTabBar.setVisibility(View.GONE);
                    state = "normal_footer gone";
                } else {
                    state = "cancelled_footer gone";
                }
                Log.e(TAG, state);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Fades last 350 ms. The fade-out hides the header when it ends, and showHeaderBar resets
        // and cancels it before fading the header in.
        actionBarFadeIn = new AlphaAnimation(0, 1);
        actionBarFadeIn.setDuration(350);
        actionBarFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        actionBarFadeOut = new AlphaAnimation(1, 0);
        actionBarFadeOut.setDuration(350);
        actionBarFadeOut.cancel();
        actionBarFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                headerView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Pads the header's top by the status bar height and sets its height to the action bar area
     * plus that same height; both drop the status bar part in a freeform multi-window. A display
     * rotation of 90 or 270 takes the landscape action bar height. A 144-pixel action bar with a
     * 72-pixel status bar gives 216; freeform gives 144. Does nothing before headerView is found.
     */
    private void updateHeaderPadding() {
        if (headerView != null) {
            Context context = GalleryUtils.getLocalizedContext(this);
            int statusBarHeight = (isInMultiWindowMode() && isMultiWindowSwitch) ? 0 : GalleryUtils.getStatusBarHeight(context);
            headerView.setPadding(0, statusBarHeight, 0, 0);
            int displayOrientation = getWindowManager().getDefaultDisplay().getRotation();
            int actionBarPadding;
            if (displayOrientation != Surface.ROTATION_90 && displayOrientation != Surface.ROTATION_270) {
                actionBarPadding = context.getResources().getDimensionPixelSize(R.dimen.action_bar_area_height);
            } else {
                actionBarPadding = context.getResources().getDimensionPixelSize(R.dimen.action_bar_area_height_landscape);
            }
            // header height = action bar area height + status bar height
            RelativeLayout.LayoutParams headerBackgroundParams =
                    (RelativeLayout.LayoutParams) headerView.getLayoutParams();
            headerBackgroundParams.height = actionBarPadding + (!isInMultiWindowMode() || !isMultiWindowSwitch ?
                    GalleryUtils.getStatusBarHeight(context) : 0);
            headerView.setLayoutParams(headerBackgroundParams);
        }
    }

    /**
     * Does nothing until bindViews has found shareLayout.
     */
    private void setShareLayoutVisibility(int visibility) {
        if (shareLayout != null)
            shareLayout.setVisibility(visibility);

        if (shareLayout != null)
            shareLayout.setVisibility(visibility);

    }

    /**
     * Creates the observer on first use, with a Handler on the calling thread, and registers it
     * for external image and video content, descendants included. Called from onPause and removed
     * in onResume, so the media store is watched while the activity is paused.
     */
    private void registerMediaObserver() {
        if (mediaObserver == null) {
            mediaObserver = new MediaStoreObserver(new Handler());
        }

        getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);

        getContentResolver().registerContentObserver(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);
    }

    /**
     * Any exception from unregistering is logged and dropped, so onResume and onDestroy call it
     * whether or not onPause registered the observer.
     */
    private void unregisterMediaObserver() {
        try {
            if (mediaObserver != null) {
                getContentResolver().unregisterContentObserver(mediaObserver);
            }
        } catch (Exception e) {
            Log.e(TAG, "Sync mediaStore exception ");
        }
    }

    /**
     * Resumes the GL root on the calling thread, then enables the scan module on the sync
     * executor, which keeps that work off the calling thread; a failure there is only logged.
     */
    private void onIdleLoad() {
        Log.d(TAG, "idleLoadMethodCollection");
        resumeGlRoot();
        syncExecutor.submit(new ThreadPool.Job<Void>() {
            @Override
            public Void run(ThreadPool.JobContext jc) {
                try {
                    GalleryAppImpl.getInstance().getScanModuleHolder().enable();
                } catch (Exception e) {
                    Log.e(TAG, "orientation execption", e);
                }
                return null;
            }
        });
    }


    /**
     * Lets content draw under opaque bars: the translucent flags are cleared, layout is made
     * stable and full screen, and the navigation bar takes the tab background colour before
     * updateSystemUiFlags sets the rest. Runs in onCreate and again in setContentView.
     */
    private void setupWindowFlags() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setNavigationBarColor(getResources().getColor(R.color.bottom_tab_background_color));
        updateSystemUiFlags();

    }

    /**
     * Called from onCreate: marks the window state as reset for isResetState and puts the view
     * mode back to DEFALUT.
     */
    private void resetWindowState() {
        isReset = true;
        viewMode = ViewMode.DEFALUT;
    }

    /**
     * Skipped while a page keeps full screen through setFullScreenLayout.
     */
    private void clearFullscreenFlag() {
        if (keepFullScreen) {
            return;
        }
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Header padding, header height and system bar flags, in that order; onMultiWindowModeChanged
     * calls it when multi-window mode ends on newer Android.
     */
    public void refreshLayouts() {
        updateHeaderPadding();
        updateHeaderHeight();
        updateSystemUiFlags();
    }

    /**
     * Sets the header height from the configuration's orientation, unlike updateHeaderPadding,
     * which reads the display rotation, and refreshes the cached statusBarHeight. The status bar
     * part is left out in a freeform multi-window, the same rule as the padding. Needs headerView
     * already found.
     */
    private void updateHeaderHeight() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerView.getLayoutParams();
        Context context = GalleryUtils.getLocalizedContext(this);
        statusBarHeight = GalleryUtils.getStatusBarHeight(context);
        int orientation = getOrientation();
        getConfiguration();
        int actionBarHeight = orientation == Configuration.ORIENTATION_LANDSCAPE ?
                getResources().getDimensionPixelSize(R.dimen.action_bar_area_height_landscape) :
                getResources().getDimensionPixelSize(R.dimen.action_bar_area_height);
        int actionBarAdditionalPadding = (isInMultiWindowMode() && isMultiWindowSwitch) ? 0 :
                GalleryUtils.getStatusBarHeight(context);
        actionBarHeight = actionBarHeight + actionBarAdditionalPadding;
        params.height = actionBarHeight;
        headerView.setLayoutParams(params);
    }

    public ImageView getJigsawIcon() {
        return jigsawIcon;
    }

    public ImageView getMoveOutIcon() {
        return moveOutIcon;
    }

    public boolean isEditingFlag() {
        return isEditing;
    }

    public ImageView getShareIcon() {
        return shareIcon;
    }

    public boolean isPending() {
        return isPending;
    }

    /**
     * Plays the delete start or end animation on the first of two animation icons. Starting shows
     * both icons and makes the delete layout invisible but still laid out. When either animation
     * ends, both icons are hidden and the delete layout returns, except on the album set page,
     * where it is removed. Needs the state manager and bindViews.
     */
    public void animateDeleteButton(boolean enable) {
        ImageView icon1 = (ImageView) findViewById(R.id.btn_delete_anim_01);
        ImageView icon2 = (ImageView) findViewById(R.id.btn_delete_anim_02);
        if (enable) {
            icon1.setVisibility(View.VISIBLE);
            icon2.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.INVISIBLE);
        }
        Animation deleteAnim = AnimationUtils.loadAnimation(this, enable ? R.anim.delete_start
                : R.anim.delete_end);
        deleteAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.btn_delete_anim_01).setVisibility(View.INVISIBLE);
                findViewById(R.id.btn_delete_anim_02).setVisibility(View.INVISIBLE);
                boolean isAlbumSetView = activityStateManager.getTopState() instanceof AlbumSetPage;
                deleteLayout.setVisibility(isAlbumSetView ? View.GONE : View.VISIBLE);
            }
        });
        icon1.startAnimation(deleteAnim);
    }

    public LinearLayout getShareLayoutView() {
        return moveOutLayout;
    }

    /**
     * Only in multi-window mode compares the width the display reports with
     * MULTI_WINDOW_MIN_PHYSICAL_WIDTH, so 720 gives true and 1080 false; outside multi-window the
     * result is false.
     */
    public boolean isSmallMultiWindow() {
        if (isInMultiWindowMode()) {
            Point size = new Point();
            getWindow().getWindowManager().getDefaultDisplay().getSize(size);
            return size.x < MULTI_WINDOW_MIN_PHYSICAL_WIDTH;
        }
        return false;
    }

    // Applies system bar flags for the current layout, page and night mode.
    public void updateSystemUiFlags() {
        boolean isLandScape = DeviceUtils.isLandscape(this);
        Window window = getWindow();
        // Both translucent flags are cleared when either is set, as setupWindowFlags does.
        if ((window.getAttributes().flags & (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)) != 0) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        View decor = window.getDecorView();
        // Split or freeform windows leave full screen and drop the hide-navigation and
        // light-status bits, keeping the other visibility bits.
        if (GalleryUtils.isMultiWindowSplit(this) || GalleryUtils.isFreeformWindow(this)) {
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            int uiopt = getWindow().getDecorView().getSystemUiVisibility();
            uiopt &= (~View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            uiopt &= (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().getDecorView().setSystemUiVisibility(uiopt);
        } else if (!isLandScape) {
            // Portrait is laid out full screen when the top page is not a ProcessingAwarePage and
            // navigation is not gestural, or in default mode with the app's full-screen mode on.
            // The call replaces every visibility bit, so the icon bits are set again at the end.
            if ((activityStateManager != null &&
                    activityStateManager.getTopState() != null &&
                    !(activityStateManager.getTopState() instanceof ProcessingAwarePage) &&
                    !GalleryUtils.isGestureNavigation(this))
                    || (isDefaultMode &&
                    GalleryAppImpl.getInstance().isFullScreenMode())) {
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        } else {
            // Landscape below Lollipop, or with a ProcessingAwarePage on top, returns here and
            // leaves the icon bits as they are.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return;
            }
            if (activityStateManager != null &&
                    activityStateManager.getTopState() != null &&
                    activityStateManager.getTopState() instanceof ProcessingAwarePage) {
                return;
            }
            // Immersive mode writes statusKey as the whole visibility value and, unless the top
            // page is a ProcessingAwarePage, makes the navigation bar transparent.
            if (isImmersive) {
                decor.setSystemUiVisibility(statusKey);
                if (activityStateManager != null && !(activityStateManager.getTopState() instanceof ProcessingAwarePage)) {
                    getWindow().setNavigationBarColor(Color.TRANSPARENT);
                }
            } else {
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
        // A page other than ProcessingAwarePage gets dark status and navigation icons by day and
        // light ones at night. A ProcessingAwarePage gets light status icons and dark navigation
        // icons, and so does the case with no state manager.
        if (activityStateManager != null && !(activityStateManager.getTopState() instanceof ProcessingAwarePage)) {
            if ((getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                    == Configuration.UI_MODE_NIGHT_YES) {
                setLightStatusBar(false);
                setDarkNavigationBarIcon(false);
                return;
            }
            setLightStatusBar(true);
        } else {
            setLightStatusBar(false);
        }
        setDarkNavigationBarIcon(true);
    }

    public View getOverflowLayoutContainer() {
        return overflowLayoutContainer;
    }

    /**
     * Forwards the new width to the page on top, if any; needs the state manager to exist.
     */
    public void notifyStateLayoutChanged(int width) {
        if (activityStateManager.getTopState() != null) {
            activityStateManager.getTopState().onWidthChanged(width);
        }
    }

    /**
     * Copies the top page's cutout mode into the window attributes on Android P and later, outside
     * immersive mode. The window is updated only when the mode differs, so calling it again with
     * the same mode changes nothing.
     */
    public void updateCutoutMode() {
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P || isImmersive) {
            return;
        }
        if (activityStateManager == null) {
            return;
        }
        ActivityState activityState = activityStateManager.getTopState();
        if (activityState == null) {
            Log.w(TAG, "bangScreen ActivityState null");
            return;
        }
        int cutoutMode = activityState.getCutoutMode();

        final WindowManager.LayoutParams attributes = getWindow().getAttributes();
        if (attributes.layoutInDisplayCutoutMode != cutoutMode) {
            attributes.layoutInDisplayCutoutMode = cutoutMode;
            getWindow().setAttributes(attributes);
        }
    }

    /**
     * Built on the first call into the overflow container; onConfigurationChanged rebuilds it for
     * the new orientation. Needs setContentView to have found the container.
     */
    public View getOverflowOtherInfo() {
        if (overflowOtherInfo == null) {
            View overflowOtherInfoContainer = inflateOverflowInfo
                    (overflowLayoutContainer);
            overflowOtherInfo = overflowOtherInfoContainer.findViewById
                    (R.id.overflow_other_info);
        }
        return overflowOtherInfo;
    }

    /**
     * Forwards to the page on top, if any.
     */
    public void notifyScaleChanged(int type, int scale) {
        if (activityStateManager.getTopState() != null) {
            activityStateManager.getTopState().onScaleChanged(type, scale);
        }
    }

    /**
     * Replaces any earlier controller; in editing or immersive mode the new one starts hidden.
     */
    public void initBottomBar() {
        BottomBarController controller = bottomBarController = new BottomBarController(this);
        if (isEditing || isImmersive) {
            controller.setVisible(false);
        }
    }

    public View getProcessingContainer() {
        return processingView;
    }

    public void notifyScaleViewChanged(int scale, int finalScale, long duration) {
        if (scaleView != null) {
            scaleView.startScale(scale, finalScale, duration);
        }
    }

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    public View getScaleBackgroundView() {
        return scaleBackgroundView;
    }

    /**
     * FLAG_IGNORE_VIEW_SETTING plays the feedback even if the decor view has haptic feedback
     * turned off.
     */
    public void performHaptic(int feedbackConstant) {
        getWindow().getDecorView().performHapticFeedback(feedbackConstant,
                HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
    }

    /**
     * Synchronized so racing callers share one ActivityStateManager, created on the first call.
     */
    public synchronized ActivityStateManager getStateManager() {
        if (activityStateManager == null) {
            activityStateManager = new ActivityStateManager(this);
        }
        return activityStateManager;
    }

    /**
     * Goes straight to the platform's back handling, bypassing onBackPressed below and its state
     * manager.
     */
    public void resumeTransitionAnimation() {
        super.onBackPressed();
    }

    /**
     * Unlike getStateManager, never creates the manager, so the result may be null.
     */
    public ActivityStateManager getStateManagerOrNull() {
        return activityStateManager;
    }

    /**
     * Returns the status bar height measured in the localized context.
     */
    public int getNavigationPadding() {
        Context context = GalleryUtils.getLocalizedContext(this);
        return GalleryUtils.getStatusBarHeight(context);
    }

    /**
     * Synchronized with clearMotionListener; the input handlers read the field without the lock.
     */
    public synchronized void setMotionListener(GestureWrapper listener) {
        motionListener = listener;
    }

    public SubsamplingScaleImageView getInfoView() {
        return subScaleView;
    }

    public void setKeyListener(KeyEventHandler listener) {
        keyListener = listener;
    }

    /**
     * Zero while no bottom bar controller exists.
     */
    public int getBottomBarHeight() {
        if (bottomBarController != null) {
            return bottomBarController.getHeight();
        }
        return 0;
    }

    /**
     * Accepts the callback and does nothing with it.
     */
    public void setBeamCallback(NfcAdapter.CreateBeamUrisCallback callback) {
    }

    public int getOrientation() {
        return getResources().getConfiguration().orientation;
    }

    /**
     * Inflates the stub on the first call and keeps the button group found inside it. On low-RAM
     * devices, or when the stub is missing, the result is null. Once kept, the group is returned
     * without a further lookup.
     */
    public SegmentedButtonGroup getSegmentedButtons() {
        if (segmentedButtons == null) {
            if (!GalleryUtils.isLowRamDevice()) {
                ViewStub stub = (ViewStub) findViewById(R.id.vs_buttongroup);
                if (stub != null) {
                    stub.inflate();
                    segmentedButtons = (SegmentedButtonGroup) findViewById(R.id
                            .vs_buttonGroup_inflated_Id).findViewById(R.id.buttonGroup_roundSelectedButton);
                }
            }
        }
        return segmentedButtons;
    }

    /**
     * Sets isDispatchingInput around the listener call, then always passes the event on to the
     * platform handler. The field is read once into a local, so a concurrent clearMotionListener
     * cannot empty it mid-call.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        GestureWrapper listener = motionListener;
        if (listener != null) {
            isDispatchingInput = true;
            listener.onGenericMotion(event);
            isDispatchingInput = false;
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        return super.dispatchGenericMotionEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * Drops the result left for the page, if any, so the next putStateResult for that page is
     * kept.
     */
    public void removeStateResult(ActivityState state) {
        if (stateResults.containsKey(state)) {
            stateResults.remove(state);
        }
    }

    public Context getContextForApp() {
        return this;
    }


    public View getTitleBarView() {
        return titleBar;
    }

    /**
     * The height of the action bar area under the status bar, for the current orientation.
     */
    public int getActionBarHeight() {
        return getResources().getDimensionPixelSize(getOrientation() == Configuration.ORIENTATION_LANDSCAPE
                ? R.dimen.action_bar_area_height_landscape : R.dimen.action_bar_area_height);
    }

    public boolean isTitleBarVisible() {
        return !isTitleHidden;
    }

    /**
     * Leaves editing and immersive mode together and marks default mode, which updateSystemUiFlags
     * checks in portrait.
     */
    public void setDefaultPaddingFlags() {
        isEditing = false;
        isImmersive = false;
        isDefaultMode = true;
    }

    public LinearLayout getActionModeLayout() {
        return actionModeLayout;
    }

    public PageHelper getStateHelper() {
        return stateHelper;
    }

    public ImageView getRemoveImageButton() {
        return removeImageButton;
    }

    public PageHelper getPageHelper() {
        return pageHelper;
    }

    /**
     * Read by the next onPause, onResume and onDestroy; see isRestarting.
     */
    public void markRestarting() {
        isRestarting = true;
    }

    public TextView getRemoveButton() {
        return removeButton;
    }

    public TextView getAddToText() {
        return addToText;
    }

    /**
     * Sets or clears only the light-status-bar bit and keeps the others; a light status bar means
     * dark status icons.
     */
    public void setLightStatusBar(boolean light) {
        View content = getWindow().getDecorView();
        if (content != null) {
            int flags = content.getSystemUiVisibility();
            flags = light ? (flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) :
                    (flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            content.setSystemUiVisibility(flags);
        }
    }

    public LinearLayout getShareLayout() {
        return shareLayout;
    }

    public TextView getDeleteText() {
        return deleteText;
    }

    public void setPortraitLocked(boolean isPortraitLocked) {
        this.isPortraitLocked = isPortraitLocked;
    }

    /**
     * Taken from the application on each call.
     */
    public CloudManager getCloudManager() {
        return ((GalleryApp) getApplication()).getCloudManager();
    }

    public TextView getJigsawTextView() {
        return jigsawText;
    }

    protected void setPageMode(int mode) {
        pageMode = mode;
    }

    public View getCloudSyncTips() {
        return cloudSyncTips;
    }

    public TextView getShareTextView() {
        return shareText;
    }

    protected void setStartedFromIntent(boolean value) {
        isStartedFromIntent = value;
    }

    /**
     * The application's default executor, separate from the sync executor of this activity.
     */
    public ThreadPool getThreadPool() {
        return ((GalleryApp) getApplication()).getDefaultExecutor();
    }

    public TextView getCollectTextView() {
        return collectText;
    }

    public CloudTipLayoutController getCloudTipController() {
        return cloudTipController;
    }

    public TextView getFolderDeleteText() {
        return folderDeleteText;
    }

    void setPending(boolean data) {
        isPending = data;
    }

    public LinearLayout getCollectContainer() {
        return collectLayout;
    }

    public TextView getFolderHideTextView() {
        return folderHideText;
    }

    /**
     * Keeps only the first result per page: putting A then B for the same page leaves A until
     * removeStateResult clears it.
     */
    public void putStateResult(ActivityState state, StateResult data) {
        if (!stateResults.containsKey(state)) {
            stateResults.put(state, data);
        }
    }

    public Configuration getConfiguration() {
        return getResources().getConfiguration();
    }

    public TextView getFolderMergeText() {
        return folderMergeText;
    }

    /**
     * Dark navigation icons outside night mode, light ones in night mode.
     */
    public void updateDarkNavigationBarIcon() {
        final Configuration configuration = getResources().getConfiguration();
        boolean isDar = (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK)
                != Configuration.UI_MODE_NIGHT_YES;
        setDarkNavigationBarIcon(isDar);
    }

    /**
     * The transition in hand between two pages: what the leaving page leaves for the one that
     * comes (its texture, rect and transition type), by key.
     */
    @Override
    public HashMap<String, Object> getTaskPool() {
        return transitionStore;
    }

    /**
     * The transitions stacked by the pages started in a row, each under its own count, taken
     * back as those pages finish.
     */
    public HashMap<String, Object> getEventDispatcher() {
        return transitionStack;
    }

    public View getContinueChooseIcon() {
        return continueChooseIcon;
    }

    public TextView getFolderRenameText() {
        return folderRenameText;
    }

    @SuppressWarnings("deprecation")
    public void updateFooter() {
        updateSystemUiFlags();
        FrameLayout footer = (FrameLayout) findViewById(R.id.footer);
        LinearLayout time = null;
        LinearLayout albumset = null;
        if (bottomTabLayout != null) {
            time = (LinearLayout) bottomTabLayout.findViewById(R.id.tab_time);
            albumset = (LinearLayout) bottomTabLayout.findViewById(R.id.tab_albumset);
        }

        // The footer's current params are edited in place and set back at the end, so anything not
        // touched keeps its old value.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) footer.getLayoutParams();

        if (!DeviceUtils.isLandscape(this)) {
            footer = (FrameLayout) findViewById(R.id.footer);
            params.height = getResources().getDimensionPixelSize(R.dimen.footer_height_three);
            if (albumset != null && time != null) {
                time.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
                albumset.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
                time.setPadding(0, getResources().getDimensionPixelSize(R.dimen.footer_top_padding), 0, 0);
                albumset.setPadding(0,
                        getResources().getDimensionPixelSize(R.dimen.footer_top_padding), 0, 0);
            }
            if (rootLayout != null) {
                rootLayout.setPadding(getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_270 ?
                        GalleryUtils.getNavigationBarHeight(this) : 0, 0,
                        getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_90 ?
                                GalleryUtils.getNavigationBarHeight(this) : 0, 0);
            }

        } else {
            if (albumset != null && time != null) {
                params.height = getResources().getDimensionPixelSize(R.dimen.footer_height);
                time.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
                albumset.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
                time.setPadding(0, getResources().getDimensionPixelSize(R.dimen.footer_top_padding), 0, 0);
                albumset.setPadding(0,
                        getResources().getDimensionPixelSize(R.dimen.footer_top_padding), 0, 0);
            }
        }
        // Runs on both paths, so the side padding set in portrait is back to zero before the
        // method returns.
        if (rootLayout != null) {
            rootLayout.setPadding(0, 0, 0, 0);
        }
        footer.setLayoutParams(params);
        // With no manager or no page the value is null, which fails the instanceof check below.
        ActivityState activityState = activityStateManager != null
                && activityStateManager.getTopState() != null ?
                activityStateManager.getTopState() : null;
        if (activityState instanceof ProcessingAwarePage) {
            setLightStatusBar(false);
        }
    }

    public ViewMode getViewMode() {
        return viewMode;
    }

    public TextView getFolderShareText() {
        return folderShareText;
    }

    public DataManager getDataManager() {
        return ((GalleryApp) getApplication()).getDataManager();
    }

    public TextView getMoveOutText() {
        return moveOutText;
    }

    /**
     * Needs bindViews to have found the tab bar.
     */
    public void showBottomTabBar() {
        bottomTabBar.setVisibility(View.VISIBLE);
    }

    /**
     * Marks the tab whose page is showing, without changing pages.
     */
    public void setTab(GalleryActivity.Tab tab) {
        currentTab = tab;
        refreshTabs();
    }

    public GalleryActivity.Tab getTab() {
        return currentTab;
    }

    public void setTabsEnabled(boolean enabled) {
        tabsEnabled = enabled;
    }

    public boolean isTabsEnabled() {
        return tabsEnabled;
    }

    /**
     * Shows the Search tab only while the search feature is on.
     */
    public void setSearchTabEnabled(boolean enabled) {
        searchTabEnabled = enabled;
        refreshTabs();
    }

    /**
     * Shows the current tab as selected.
     */
    public void refreshTabs() {
        // Nothing to mark before inflateBottomTabBar has set bottomTabLayout.
        if (bottomTabLayout == null) {
            return;
        }
        // Only the tab equal to currentTab ends selected; the search tab is hidden, not just
        // unselected, while searchTabEnabled is false.
        bottomTabLayout.findViewById(R.id.tab_time).setSelected(currentTab == GalleryActivity.Tab.TAB_TIME);
        bottomTabLayout.findViewById(R.id.tab_albumset).setSelected(currentTab == GalleryActivity.Tab.TAB_ALBUM);
        bottomTabLayout.findViewById(R.id.tab_search).setSelected(currentTab == GalleryActivity.Tab.TAB_SEARACH);
        bottomTabLayout.findViewById(R.id.tab_search).setVisibility(searchTabEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * The helper that tells the pages how far the bars over the GL view reach.
     */
    public OverlayHelper getOverlayHelper() {
        // Created on the first call and kept afterwards.
        if (overlayHelper == null) {
            overlayHelper = new OverlayHelper(this);
        }
        return overlayHelper;
    }

    /**
     * Whether another app started the gallery to pick an item.
     */
    public boolean isPickerMode() {
        // A null action, as from an explicit start, gives false.
        String action = getIntent().getAction();
        return Intent.ACTION_GET_CONTENT.equals(action) || Intent.ACTION_PICK.equals(action);
    }

    /**
     * While blocked, touches on the GL view are dropped, for example while a scroll settles.
     */
    public void setTouchBlocked(boolean blocked) {
        if (glRootView != null) {
            // Does nothing before setContentView has found the GL root.
            glRootView.setEnabled(!blocked);
        }
    }

    /**
     * A page that lays out under the status bar keeps the window's fullscreen flag.
     */
    public void setFullScreenLayout(boolean fullScreen) {
        // Stored before the flags are reapplied, so clearFullscreenFlag, run in onCreate and on
        // configuration changes, leaves the flag alone.
        keepFullScreen = fullScreen;
        updateSystemUiFlags();
    }

    /**
     * The page on top changed what its options menu shows.
     */
    public void updateActionBar() {
        invalidateOptionsMenu();
    }

    /**
     * The page on top has resumed: the snapshot shown while it loaded goes away.
     */
    public void notifyResumed() {
        // Hidden at once on the calling thread, with no delay.
        hideScreenCache(null, 0);
    }

    /**
     * Reads the resources again when the orientation has changed since they were read.
     */
    public void refreshOrientation() {
        // The result is discarded; the call only replaces resourceHelper when the orientation has
        // changed.
        getResourceHelper();
    }

    public LinearLayout getDeleteTextLayout() {
        return deleteTextLayout;
    }

    /**
     * With selected true the delete layout shows but is disabled and both remove buttons go.
     * Otherwise it is enabled, the text remove button shows, and the image one stays hidden and
     * disabled.
     */
    public void updateDeleteButtons(boolean selected) {
        if (selected) {
            deleteLayout.setVisibility(View.VISIBLE);
            deleteLayout.setEnabled(false);
            removeButton.setVisibility(View.GONE);
            removeImageButton.setVisibility(View.GONE);
        } else {
            deleteLayout.setVisibility(View.VISIBLE);
            deleteLayout.setEnabled(true);
            removeButton.setVisibility(View.VISIBLE);
            removeImageButton.setVisibility(View.GONE);
            removeImageButton.setEnabled(false);
        }
    }

    public RelativeLayout getDeleteContainer() {
        return deleteContainer;
    }

    /**
     * Switches the bottom area to the selection bar for the page on top. Unless
     * isSelectionInProgress holds, the tab bar slides out if showing and the action bar slides in.
     * Folder actions are hidden first, then each page kind shows its own set. Share is enabled
     * only with at least one item selected.
     */
    public void updateEditMode(SelectionManager timeSlotAdapter) {
        // Cleared so the slide-out started below may hide the tab bar when it ends.
        isAnimationCancelled = false;
        ActivityState activityState = activityStateManager.getTopState();
        if (!isSelectionInProgress()) {
            if (bottomTabBar.getVisibility() == View.VISIBLE) {
                bottomTabBar.startAnimation(slideOutBottom);
            }
            actionModeBottomBar.startAnimation(slideInBottom);
        }
        actionModeBottomBar.setVisibility(View.VISIBLE);
        getOrientation();
        if (actionModeBottomBar != null) {
            actionModeBottomBar.setPadding(0, 0, 0, 0);
        }
        findViewById(R.id.folder_layout).setVisibility(View.GONE);
        deleteTextLayout.setVisibility(View.GONE);
        folderRenameLayout.setVisibility(View.GONE);
        folderMergeLayout.setVisibility(View.GONE);
        folderShareText.setVisibility(View.GONE);
        folderHideLayout.setVisibility(View.GONE);

        ImageView icon1 = (ImageView) findViewById(R.id.btn_delete_anim_01);
        ImageView icon2 = (ImageView) findViewById(R.id.btn_delete_anim_02);
        // AlbumSetPage or MoreAlbumSetPage in selection mode: item actions go, and the folder
        // actions and delete text appear.
        if ((activityState instanceof AlbumSetPage || activityState instanceof MoreAlbumSetPage)
                && timeSlotAdapter.isSelectionMode()) {
            actionModeLayout.setVisibility(View.GONE);
            setShareLayoutVisibility(View.GONE);
            shareLayout.setVisibility(View.GONE);
            removeButton.setEnabled(false);
            removeButton.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);
            icon1.setVisibility(View.GONE);
            icon2.setVisibility(View.GONE);
            findViewById(R.id.folder_layout).setVisibility(View.VISIBLE);
            deleteTextLayout.setVisibility(View.VISIBLE);
            folderRenameLayout.setVisibility(View.VISIBLE);
            folderMergeLayout.setVisibility(View.VISIBLE);
            folderHideLayout.setVisibility(View.VISIBLE);
            jigsawLayout.setVisibility(View.GONE);
        } else if ((activityState instanceof TimelinePage || activityState instanceof LocalTimeAlbumPage) &&
                timeSlotAdapter.isSelectionMode()) {
            // TimelinePage or LocalTimeAlbumPage in selection mode: share hides on small screens,
            // and jigsaw shows only with the collage feature on, outside freeform windows and
            // widget mode.
            if (ActivityStateUtils.isSmallScreen(this)) {
                setShareLayoutVisibility(View.GONE);
            } else {
                setShareLayoutVisibility(View.VISIBLE);
            }
            shareLayout.setEnabled(timeSlotAdapter.getSelectedItemCount() > 0);
            removeButton.setVisibility(View.GONE);
            if (FeatureFlags.isEnabled(FeatureFlags.Feature.COLLAGE)
                    && !GalleryUtils.isFreeformWindow(this) && !WidgetHelper.isWidgetMode()) {
                jigsawLayout.setVisibility(isSelectionInProgress() ? View.GONE : View.VISIBLE);
            }
        } else {
            // Any other page, or one not in selection mode, just shows share, enabled for a
            // non-empty selection.
            setShareLayoutVisibility(View.VISIBLE);
            shareLayout.setEnabled(timeSlotAdapter.getSelectedItemCount() > 0);
        }
    }

    public LinearLayout getDeleteLayoutView() {
        return deleteLayout;
    }

    public void hideBottomTabBar() {
        bottomTabBar.setVisibility(View.GONE);
    }

    /**
     * The title bar slides out and is hidden when that ends, unless showNormalFooter has set
     * isAnimationCancelled meanwhile; the edit title bar slides in and is visible at once.
     */
    public void showEditTitleBar() {
        Log.d(TAG, "show EditTitleBar");
        titleBar.startAnimation(slideOutTitleAnim);
        editTitleBar.startAnimation(slideInBottom);
        editTitleBar.setVisibility(View.VISIBLE);
        Log.d(TAG, "edit_title_bar visible, start title_bar anim");
    }

    MenuHelper getMenuHelper() {
        return menuHelper;
    }

    /**
     * Puts the tab bar back at once and hides the selection bar. isAnimationCancelled is set
     * first, so a slide-out still running hides neither the tab bar nor the title bar when it
     * ends.
     */
    public synchronized void showNormalFooter() {
        isAnimationCancelled = true;
        bottomTabBar.setVisibility(View.VISIBLE);
        actionModeBottomBar.setVisibility(View.GONE);
        Log.d(TAG, "show_normal_footer");
    }

    /**
     * Resets and cancels the fade-out first; the fade-in runs only when the header was not
     * visible, so showing a visible header does nothing more.
     */
    public void showHeaderBar() {
        actionBarFadeOut.reset();
        actionBarFadeOut.cancel();
        if (headerView.getVisibility() != View.VISIBLE) {
            headerView.setVisibility(View.VISIBLE);
            headerView.startAnimation(actionBarFadeIn);
        } else {
            return;
        }
    }

    public View getEditTitleBarContainer() {
        return editTitleBar;
    }

    /**
     * Takes effect at once without animation; the edit title bar becomes invisible but keeps its
     * space.
     */
    public void hideEditTitleBar() {
        Log.d(TAG, "hiden EditTitleBar");
        titleBar.setVisibility(View.VISIBLE);
        editTitleBar.setVisibility(View.INVISIBLE);
        Log.d(TAG, "edit_title_bar invisible title_bar visible");
    }

    public void showHeaderView() {
        headerView.setVisibility(View.VISIBLE);
    }

    public View getActionModeContainer() {
        return actionModeContainer;
    }

    public void hideHeaderView() {
        headerView.setVisibility(View.GONE);
    }

    /**
     * With a handler the image is set later on that handler's thread, and a null bitmap then
     * changes nothing. Without one, the view is shown at once, even with a null bitmap.
     */
    public void showScreenCache(Handler handler, final Bitmap bitmap) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (bitmap != null) {
                        screenCacheView.setVisibility(View.VISIBLE);
                        screenCacheView.setImageBitmap(bitmap);
                    }
                }
            });
        } else {
            screenCacheView.setVisibility(View.VISIBLE);
            screenCacheView.setImageBitmap(bitmap);
        }
    }

    public View getTransitionContainer() {
        return transitionView;
    }

    /**
     * With a handler the view is hidden after delay milliseconds on its thread; without one it is
     * hidden now and delay is ignored.
     */
    public void hideScreenCache(Handler handler, long delay) {
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    screenCacheView.setVisibility(View.GONE);
                }
            }, delay);
        } else {
            screenCacheView.setVisibility(View.GONE);
        }
    }

    /**
     * The scale view is reset before each show or hide; nothing happens without one.
     */
    public void setScaleVisible(boolean visible) {
        if (scaleView != null) {
            scaleView.reset();
            scaleView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isPortraitLocked() {
        return isPortraitLocked;
    }

    /**
     * Runs unless editing outside immersive mode, and passes animate straight to the controller's
     * setVisible.
     */
    public void updateDetailPanel(boolean animate) {
        if (!isEditing || isImmersive) {
            BottomBarController controller = bottomBarController;
            if (controller != null) {
                controller.setVisible(animate);
            }
        }
    }

    public LinearLayout getFolderHideLayout() {
        return folderHideLayout;
    }

    public void updateScaleState(int scale, int gridSize) {
        if (scaleView != null) {
            scaleView.updateScale(scale, gridSize);
        }
    }

    public void onBeforeTransition() {
    }

    public LinearLayout getFolderMergeLayout() {
        return folderMergeLayout;
    }

    public void onAfterTransition() {
    }

    public LinearLayout getFolderRenameLayout() {
        return folderRenameLayout;
    }

    /**
     * Forwards to the page on top, if any.
     */
    public void notifyStateChanged() {
        if (activityStateManager.getTopState() != null) {
            activityStateManager.getTopState().onStateChanged();
        }
    }

    public View getFooterView() {
        return footerView;
    }

    public boolean isImmersiveMode() {
        return isImmersive;
    }

    /**
     * Ignored while editing or without a controller.
     */
    public void notifyScrollChanged(int state) {
        if (!isEditing) {
            BottomBarController controller = bottomBarController;
            if (controller != null) {
                controller.onScrollStateChanged(state);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result reaches the pages under the render lock first. Request code 4 then sets
        // isRestartingFlag. For request code 10000, result code 0 calls onDisplayResult, 1 calls
        // onHideResult and 100 finishes the activity; other codes only reach the pages.
        glRootView.lockRenderThread();
        try {
            getStateManager().notifyActivityResult(requestCode, resultCode, data);
        } finally {
            glRootView.unlockRenderThread();
        }
        if (requestCode == 4) {
            isRestartingFlag = true;
        }
        if (requestCode == 10000) {
            if (resultCode == 0) {
                activityStateManager.onDisplayResult();
            } else if (resultCode == 1) {
                activityStateManager.onHideResult();
            } else if (resultCode == 100) {
                finish();
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        // The navigation bar height is saved once the window exists, for the footer layout code to
        // read.
        super.onAttachedToWindow();
        GalleryUtils.saveNavigationBarHeight(this);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the state manager under the render lock; before the GL root exists the key
        // is swallowed and the activity stays.
        GLRootView root = (GLRootView) getGlRootView();
        if (root != null) {
            // The two logs bracket the wait for the render lock.
            Log.e(TAG, "log add for anr IKSWR-156891 track,start time is:" + System.currentTimeMillis());
            root.lockRenderThread();
            Log.e(TAG, "log add for anr IKSWR-156891 track,end time is:" + System.currentTimeMillis());
            try {
                getStateManager().onBackPressed();
            } finally {
                root.unlockRenderThread();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The orientation layouts are inflated again before super, in this order: header padding,
        // title bar, edit title bar, overflow info. bindViews then rebuilds the bottom bars and
        // their listeners, and the pages, resources and thumbnail cache follow.
        updateHeaderPadding();
        View titleBarContainer = inflateTitleBar(
                (ViewGroup) findViewById(R.id.titlebar_layout_container));
        titleBar = titleBarContainer.findViewById(R.id.title_bar);
        View actionModeView = inflateActionModeView(actionModeContainer);
        editTitleBar = actionModeView.findViewById(R.id.action_mode_title_bar);
        View overflowOtherInfoContainer = inflateOverflowInfo(overflowLayoutContainer);
        overflowOtherInfo = overflowOtherInfoContainer.findViewById(R.id.overflow_other_info);
        super.onConfigurationChanged(newConfig);
        bindViews();
        if (null != bottomBarController) {
            bottomBarController.refresh();
        }

        if (activityStateManager != null) {
            activityStateManager.onConfigurationChange(newConfig);
        }
        getResourceHelper().refresh();
        // Reset with true here, unlike the reset with false when the activity releases its
        // resources.
        ThumbnailCache.reset(true);
        invalidateOptionsMenu();
        clearFullscreenFlag();
        // Acts as if focus had come back, so updateFooter lays out the footer for the new
        // configuration.
        onWindowFocusChanged(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // The fullscreen flag is cleared and the window state reset before the window flags are
        // set up, and the starting orientation is recorded in between.
        clearFullscreenFlag();
        lifecycleHelper = new LifecycleHelper(this);
        lifecycleHelper.init();
        resetWindowState();
        initialOrientation = getResources().getConfiguration().orientation;
        setupWindowFlags();
        Log.d(TAG, "onCreate - exit");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The pages decide what the menu holds; the result of super is not used.
        return getStateManager().createOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Closes the top page's dialog and does the release work a restart kept onPause from
        // doing, then destroys the pages under the render lock. The observer and app caches are
        // released only when a GL root exists; the GLRoot singleton is released in every case.
        Log.d(TAG, "onDestroy - enter");
        long start = System.currentTimeMillis();
        super.onDestroy();
        if (activityStateManager != null && activityStateManager.getTopState() != null) {
            Log.i(TAG, "onDestory close dialog");
            activityStateManager.getTopState().closeDialog();
        }
        if (isRestarting) {
            releaseGalleryResources();
        }
        if (glRootView != null) {
            glRootView.lockRenderThread();
            try {
                getStateManager().destroy();
            } finally {
                glRootView.unlockRenderThread();
            }
            unregisterMediaObserver();
            ((GalleryApp) getApplication()).releaseImageCache();
            ((GalleryApp) getApplication()).releaseCloudSession();
            ((GalleryApp) getApplication()).flushFilterCache();
            Log.d(TAG, "onDestory spend time " + (System.currentTimeMillis() - start));
        }
        GLRoot.getInstance().release();
        Log.d(TAG, "onDestroy - enter");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The photo view sees every key first. Keyboard up and down keys then go to the motion
        // listener, and keyboard left and right to the key listener. Every key still reaches the
        // platform handler, so handling here never consumes it.
        if (photoKeyListener != null) {
            photoKeyListener.onKeyEvent(event);
        }
        if (motionListener != null && (event.getSource() & InputDevice.SOURCE_KEYBOARD) != 0
                && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP
                || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN)) {
            isDispatchingInput = true;
            motionListener.onKeyEvent(event);
            isDispatchingInput = false;
        } else if (keyListener != null && (event.getSource() & InputDevice.SOURCE_KEYBOARD) != 0
                && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
                || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            keyListener.handleKeyEvent(event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        // Hides the title bar's right icon in multi-window mode. Outside it, the icon shows unless
        // immersive, a ProcessingAwarePage is on top or the right text reads done; a timeline page
        // on top then decides alone, showing it for a non-zero security state. Leaving
        // multi-window on Android 13 or later also refreshes layouts and tells the top page.
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        this.isMultiWindow = isInMultiWindowMode;
        Log.d(TAG, "isMultiWindowMode " + isInMultiWindowMode);
        View titleBarContainer = getTitleBarView();
        if (titleBarContainer != null) {
            actionBarRightContainer = (LinearLayout) titleBarContainer.findViewById(R.id.title_bar_right_container);
            rightIcon = (ImageButton) actionBarRightContainer.findViewById(R.id.right_select_image);
            rightTextView = (TextView) actionBarRightContainer.findViewById(R.id.right_text);
            if (isInMultiWindowMode) {
                rightIcon.setVisibility(View.GONE);
            } else {
                if (!isImmersiveMode() && !(activityStateManager != null
                        && activityStateManager.getTopState() != null
                        && activityStateManager.getTopState() instanceof ProcessingAwarePage)
                        && !(
                        (rightTextView.getVisibility() == View.VISIBLE)
                                && (rightTextView.getText().equals(getResources()
                                .getString(R.string.done)))
                )) {
                    rightIcon.setVisibility(View.VISIBLE);
                } else {
                    rightIcon.setVisibility(View.GONE);
                }
                if (activityStateManager != null
                        && activityStateManager.getTopState() != null
                        && activityStateManager.getTopState() instanceof TimelinePage) {
                    TimelinePage timelinePage = (TimelinePage) activityStateManager.getTopState();
                    Integer isNotSecurity = timelinePage.getSecurityState();
                    rightIcon.setVisibility(isNotSecurity.intValue() != 0 ? View.VISIBLE : View.GONE);
                }
                // Outside multi-window, the footer and bars are laid out again through the focus
                // path.
                onWindowFocusChanged(true);
            }
        }

        ActivityStateManager stateManager = activityStateManager;
        if (stateManager != null) {
            ActivityState state = stateManager.getTopState();
            if (!isInMultiWindowMode && Build.VERSION.SDK_INT >= Build
                    .VERSION_CODES.TIRAMISU && state != null) {
                refreshLayouts();
                state.onMultiWindowModeChanged(isInMultiWindowMode);
            }
        }

        // In widget mode a toast is shown and the widget_close broadcast sent, in either direction
        // of the change.
        if (WidgetHelper.isWidgetMode()) {
            ToastUtil.showToast(
                    this, getResources().getString(R.string.widget_not_support_multi_window_mode));
            Intent i = new Intent("widget_close");
            sendBroadcast(i);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu item reaches the pages under the render lock, which is freed even if the page
        // throws.
        InteractionLock root = getGlRootView();
        root.lockRenderThread();
        try {
            return getStateManager().itemSelected(item);
        } finally {
            root.unlockRenderThread();
        }
    }

    @Override
    protected void onPause() {
        // After markRestarting only super runs. Otherwise the release work runs, then syncRunning
        // is turned off and the observer registered, so media changes while paused start a group
        // sync.
        Log.d(TAG, "onPause - enter");
        long start = System.currentTimeMillis();
        super.onPause();
        if (isRestarting) {
            return;
        }
        releaseGalleryResources();
        // Cleared on leaving, while the setting is still on: turned off in the settings, it stays off.
        GalleryUtils.keepScreenOn(this, false);
        // Only flips a true value; a flag that is already false stays false.
        syncRunning.compareAndSet(true, false);
        registerMediaObserver();
        getWindow().getDecorView().clearAnimation();
        isPausedFlag = true;
        ActivityStateManager stateManager = activityStateManager;
        if (stateManager != null && stateManager.getTopState() != null
                && stateManager.getTopState() instanceof ProcessingAwarePage) {
            ((ProcessingAwarePage) stateManager.getTopState()).onActivityPause();
        }
        Log.d(TAG, "onPause spend time " + (System.currentTimeMillis() - start));
        Log.d(TAG, "onPause - exit");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The multi-window flag saved by onSaveInstanceState comes back; a missing key gives
        // false.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            isMultiWindow = savedInstanceState.getBoolean(MULIT_WIN, false);
        }
    }

    @Override
    protected void onResume() {
        // The first resume after markRestarting only clears the mark. Otherwise the GL root
        // resumes at once if the app has finished loading. Before that, a camera launch on a
        // larger screen waits for the load-finish handler, and every other launch runs onIdleLoad
        // now. The observer from onPause is removed at the end.
        Log.d(TAG, "onResume - enter mIsSecureCameraCall  " + isSecureCameraCall);
        super.onResume();
        if (isRestarting) {
            isRestarting = false;
            return;
        }
        // With the "keep the screen on" setting on, the screen stays on while the gallery is shown.
        GalleryUtils.keepScreenOn(this, true);
        updateCutoutMode();
        // Read before updateHeaderPadding, which drops the status bar padding in a freeform
        // multi-window.
        isMultiWindowSwitch = GalleryUtils.isFreeformWindow(this);
        updateHeaderPadding();
        // Needs setContentView to have found the scale view.
        subScaleView.setSup2dHdr(FeatureFlags.isEnabled(FeatureFlags.Feature.USE2DHDR));
        if (GalleryAppImpl.getInstance().isLoadFinished()) {
            resumeGlRoot();
            GalleryAppImpl.getInstance().getScanModuleHolder().enable();
        } else {
            if (isCameraLaunchFlag() && !ActivityStateUtils.isSmallScreen(this)) {
                uiHandler = new Handler() {
                    @Override
                    public void handleMessage(Message message) {
                        if (message.what == MSG_IDLE_RESUME_GL_ROOT) {
                            // Queued copies of the message are removed, so one burst runs
                            // onIdleLoad once.
                            uiHandler.removeMessages(MSG_IDLE_RESUME_GL_ROOT);
                            onIdleLoad();
                        }
                    }
                };
                GalleryAppImpl.getInstance().setLoadFinishHandler(uiHandler);
            } else {
                onIdleLoad();
            }
        }
        unregisterMediaObserver();
        isPausedFlag = false;
        Log.d(TAG, "onResume - exit");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The GL render thread is locked while the instance state is saved.
        GLRootView root = glRootView;
        // Without a GL root nothing is saved, the platform state included.
        if (root != null) {
            root.lockRenderThread();
            try {
                super.onSaveInstanceState(outState);
                getStateManager().saveState(outState);
                outState.putBoolean(MULIT_WIN, isMultiWindow);
            } finally {
                glRootView.unlockRenderThread();
            }
        }
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart - enter");
        super.onStart();
        // Only flips a false value; see syncRunning.
        syncRunning.compareAndSet(false, true);
        Log.d(TAG, "onStart -  exit");
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop - enter. mIsSecureCameraCall:" + isSecureCameraCall);
        long start = System.currentTimeMillis();
        boolean isLocked = false;
        if (isSecureCameraCall) {
            isLocked = isKeyguardLocked();
            Log.d(TAG, "lock  Flag::" + isLocked);
        }
        // Shown over the lock screen only when the camera started the gallery securely and the
        // keyguard is secure and locked; otherwise the setting is cleared.
        setShowWhenLocked(isLocked);
        super.onStop();
        Log.d(TAG, "onStop spend time " + (System.currentTimeMillis() - start));
        Log.d(TAG, "onStop - enter");


    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Regaining focus reapplies the system UI flags and footer layout through updateFooter;
        // losing it changes nothing.
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            updateFooter();
        }
    }

    /**
     * Ignored while editing or without a controller.
     */
    public void notifyOverlayChanged(BottomBarController.Callback callback) {
        if (!isEditing) {
            BottomBarController controller = bottomBarController;
            if (controller != null) {
                controller.setCallback(callback);
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Finds or inflates the views the other methods use, so it must run before them. That
        // covers the root, the GL root, scale and cache views, processing and transition layers
        // and the header with its insets listener. Then the title bar, edit title bar, overflow
        // container and cloud tips, and last bindViews for the bottom bars.
        super.setContentView(layoutResID);
        setupWindowFlags();
        rootLayout = (RelativeLayout) findViewById(R.id.gallery_root);
        glRootView = (GLRootView) findViewById(R.id.gl_root_view);
        scaleBackgroundView = (ImageView) findViewById(R.id.iv_scale_view_background);
        continueChooseIcon = (ImageView) findViewById(R.id.iv_Continue_ChooseIcon);
        subScaleView = (SubsamplingScaleImageView) findViewById(R.id.sub_scale_view);
        subScaleView.setTargetSize(ImageLoader.getTargetSize(1));
        subScaleView.setActivity(this);
        screenCacheView = (ImageView) findViewById(R.id.iv_screen_cache);
        ViewGroup processingContainer = (ViewGroup) findViewById(R.id.processing_layout_container);
        processingView = getLayoutInflater().inflate(R.layout.processing_activity, processingContainer);
        // With the HIDEPROGRESSBAR feature on, the processing layer's progress bar is hidden.
        if (FeatureFlags.isEnabled(FeatureFlags.Feature.HIDEPROGRESSBAR)) {
            processingProgressBar = processingView.findViewById(R.id.processing_porgressbar);
            processingProgressBar.setVisibility(View.GONE);
        }
        ViewGroup transitionContainer = (ViewGroup) findViewById(R.id.transition_layout_container);
        transitionView = getLayoutInflater().inflate(R.layout.filmstrip_transition_activity, transitionContainer);
        headerView = findViewById(R.id.header);
        // Each insets pass lays the header out again and saves the navigation bar height; the
        // insets go on unchanged.
        headerView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                updateHeaderPadding();
                GalleryUtils.saveNavigationBarHeight(AbstractGalleryActivity.this);
                return insets;
            }
        });
        getNavigationPadding();
        statusBarHeight = GalleryUtils.getStatusBarHeight(this);
        titleBar = inflateTitleBar((ViewGroup) findViewById(R.id.titlebar_layout_container))
                .findViewById(R.id.title_bar);
        actionModeContainer = (ViewGroup) findViewById(R.id.actionmode_layout_container);
        overflowLayoutContainer = (ViewGroup) findViewById(R.id.overflow_layout_container);
        editTitleBar = inflateActionModeView(actionModeContainer).findViewById(R.id.action_mode_title_bar);
        cloudSyncTips = findViewById(R.id.cloud_sync_tips);
        cloudTipController = new CloudTipLayoutController(cloudSyncTips, (GalleryApp) getApplication());
        bindViews();
    }

    /**
     * Sets or clears only the light-navigation-bar bit and keeps the others; set means dark
     * navigation icons.
     */
    public void setDarkNavigationBarIcon(boolean dark) {
        View content = getWindow().getDecorView();
        if (content != null) {
            int flags = content.getSystemUiVisibility();
            flags = dark ? (flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR) :
                    (flags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            content.setSystemUiVisibility(flags);
        }
    }

    public InteractionLock getGlRootView() {
        return glRootView;
    }

    public boolean isResetState() {
        return isReset;
    }

    public GLRootView getGlRoot() {
        return glRootView;
    }

    public boolean isRefreshNeeded() {
        return needsRefresh;
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    public void onPrepareTransition() {

    }

    /**
     * Rebuilt when the orientation differs from the one the helper was built for, so callers get
     * resources for the current orientation.
     */
    public ResourceHelper getResourceHelper() {
        if (resourceHelper == null) {
            resourceHelper = new ResourceHelper(this);
        } else {
            if (getOrientation() != resourceHelper.getOrientation()) {
                resourceHelper = new ResourceHelper(this);
            }
        }
        return resourceHelper;
    }


    /**
     * Reads the window's FLAG_FULLSCREEN, not the system UI visibility bits.
     */
    protected boolean isFullScreenFlag() {
        return (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }


    public synchronized void clearMotionListener() {
        motionListener = null;
    }

    public View getHeaderView() {
        return headerView;
    }

    public boolean isStartedFromIntent() {
        return isStartedFromIntent;
    }

    public void clearKeyListener() {
        keyListener = null;
    }

    /**
     * The photo view of the page on top: it is told of every key the activity gets until
     * clearPhotoView.
     */
    public void registerKeyListener(KeyEventListener listener) {
        photoKeyListener = listener;
    }

    /**
     * The photo view is going away.
     */
    public void clearPhotoView() {
        photoKeyListener = null;
    }

    /**
     * The page is to be told of changes of the display feature (fold) under the window, until
     * unregisterLayoutInfoListener.
     */
    public void registerLayoutInfoListener(Object owner, LayoutInfoListener listener) {
        // A second registration by the same owner replaces the first.
        layoutInfoListeners.put(owner, listener);
    }

    public void unregisterLayoutInfoListener(Object owner) {
        layoutInfoListeners.remove(owner);
    }

    /**
     * The fold posture of the display: no fold feature is reported to this window, so the
     * display counts as a flat single screen.
     */
    public boolean isHalfOpened() {
        return false;
    }

    /**
     * Always false, like isHalfOpened.
     */
    public boolean isFlipUp() {
        return false;
    }

    public boolean isDualScreen() {
        return false;
    }

    /**
     * Always true.
     */
    public boolean isSingleScreenShown() {
        return true;
    }

    /**
     * How the system navigates: 0 three buttons, 1 two buttons, 2 gestures.
     */
    public int getDisplayMode() {
        // Reads the secure setting navigation_mode, falling back to 0 when it is missing.
        return Settings.Secure.getInt(getContentResolver(), "navigation_mode", 0);
    }

    public View getEdgeMaskView() {
        // Looked up again on each call.
        return findViewById(R.id.edge_mask_view);
    }

    public View getShootIconView() {
        return findViewById(R.id.iv_shoot_icon);
    }

    public ImageView getRenameIcon() {
        return renameIcon;
    }

    public boolean isCameraLaunchFlag() {
        return isCameraLaunch;
    }

    public void resetLayout() {
    }

    public ImageView getAddToIcon() {
        return addToIcon;
    }

    public boolean isMultiWindow() {
        return isMultiWindow;
    }

    public ImageView getCollectIconView() {
        return collectIcon;
    }

    /**
     * True only when both the hide-navigation and full-screen layout bits are set; a window with
     * just one of them gives false.
     */
    protected boolean isStatusBarHidden() {
        int flags = getWindow().getDecorView().getSystemUiVisibility();
        return (flags & View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) == View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION &&
                (flags & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) == View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    }

    public ImageView getDeleteIconView() {
        return deleteIcon;
    }

    public boolean isFolderModeEnabled() {
        return isFolderMode;
    }

    public ImageView getFolderDeleteIcon() {
        return folderDeleteIcon;
    }

    /**
     * False before setContentView has found the view.
     */
    public boolean isScreenCacheShown() {
        ImageView cacheView = screenCacheView;
        return cacheView != null && cacheView.getVisibility() == View.VISIBLE;
    }

    public ImageView getFolderHiddenIconView() {
        return folderHiddenIcon;
    }

    /**
     * Returns false; updateEditMode uses it to decide whether to slide the bars and whether jigsaw
     * shows.
     */
    public boolean isSelectionInProgress() {
        return false;
    }

    public ImageView getFolderMergeIconView() {
        return folderMergeIcon;
    }

    public boolean isSecureCamera() {
        return isSecureCameraCall;
    }

    /**
     * resetWindowState puts it back to DEFALUT, and getViewMode returns it.
     */
    public enum ViewMode {
        DEFALUT,
        BLACK,
        BLUE,
        PINK,
        GOLDEN;
    }

    /**
     * Registered while the activity is paused; a media store change starts a group sync unless
     * syncRunning is set.
     */
    private class MediaStoreObserver extends ContentObserver {

        public MediaStoreObserver(Handler h) {
            super(h);
        }

        @Override
        public synchronized void onChange(boolean sefchange) {
            if (!GalleryUtils.hasCtaPermission(AbstractGalleryActivity.this)) {
                Log.d(TAG, " GroupSyncNotifier cta permission not allow ");
                return;
            }
            // syncRunning is false between onPause and the next onStart, which covers the time
            // this observer is registered.
            if (!syncRunning.get()) {
                syncMediaStore();
            }
        }
    }

    /**
     * Forwards the clicked view's id to the page on top as an action; a top page must exist.
     */
    class ActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.add_layout:
                    activityStateManager.getTopState().onActionClick(
                            R.id.add_layout);
                    break;
                case R.id.btn_add:
                    activityStateManager.getTopState().onActionClick(
                            R.id.btn_add);
                    break;
                case R.id.btn_remove:
                    activityStateManager.getTopState().onActionClick(
                            R.id.btn_remove);
                    break;
                case R.id.collect_layout:
                    activityStateManager.getTopState().onActionClick(
                            R.id.collect_layout);
                    break;
                case R.id.moveout_layout:
                    activityStateManager.getTopState().onActionClick(
                            R.id.moveout_layout);
                    break;
                case R.id.jigsaw_layout:
                    activityStateManager.getTopState().onActionClick(
                            R.id.jigsaw_layout);
                    break;
                case R.id.folder_hide:
                    activityStateManager.getTopState().onActionClick(
                            R.id.folder_hide);
                    break;
                case R.id.folder_merge:
                    activityStateManager.getTopState().onActionClick(
                            R.id.folder_merge);
                    break;
                case R.id.folder_rename:
                    activityStateManager.getTopState().onActionClick(
                            R.id.folder_rename);
                    break;
                case R.id.folder_share:
                    activityStateManager.getTopState().onActionClick(
                            R.id.folder_share);
                    break;
                // The delete layout and the delete text both report as ll_delete, so pages handle
                // one delete id.
                case R.id.ll_delete:
                case R.id.txt_delete:
                    activityStateManager.getTopState().onActionClick(
                            R.id.ll_delete);
                    break;
                case R.id.share_layout:
                    ActivityState state = activityStateManager.getTopState();
                    state.onActionClick(R.id.share_layout);
                    break;
                // Any other id is ignored.
                default:
                    break;
            }
        }
    }

}
