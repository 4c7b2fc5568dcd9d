/*
 * Shows the current media item full screen on a GL canvas, with up to ten neighbouring items
 * loaded on each side. It turns touch, key and timer input into paging, zooming, a slide-up
 * details panel, a drop-down exit and a filmstrip selection mode. The PhotoModel feeds data
 * through onScrollLayout and onItemSelected, which reload the 21 slot objects and hand their sizes
 * to a ScrollController; onDraw then asks that controller for each slot's rectangle and draws it,
 * rendering the main slot through a PageStateHost child. Gestures come from a GestureController
 * into the inner GestureListener, PhotoHandler runs delayed work posted as MSG_ codes, and a
 * serial AsyncTask fills the details texts off the UI thread. Fields such as touchState,
 * actionFlags, detailShown and detailTop are shared by all of these paths, so setModel and
 * setListener must be called before layout, drawing or touches reach the view.
 */
package com.motorola.cn.gallery.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.location.Address;
import android.media.ExifInterface;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.AbstractGalleryActivity;
import com.motorola.cn.gallery.app.FeatureFlags;
import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.app.PhotoDataModel;
import com.motorola.cn.gallery.app.ProcessingAwarePage;
import com.motorola.cn.gallery.filtershow.info.DropDownView;
import com.motorola.cn.gallery.filtershow.info.HistogramView;

import album.MediaItem;
import album.LocalVideo;
import album.MediaDetails;
import album.Path2;
import album.VideoItem;

import device.DeviceInfo;

import gl.BadgeTexture;
import gl.BasicTexture;
import gl.CheckBoxTexture;
import gl.ColorTexture;
import gl.GLCanvas;
import gl.ResourceTexture;
import gl.SelectionMarkTexture;
import gl.StringTexture;
import gl.Texture;

import renderer.OverlayRenderer;

import gallery.trace.SpeedLogger;

import app.group.ActivityStateUtils;
import app.group.AddressResolver;
import util.FileTypeUtils;
import app.group.GalleryUtils;
import util.KeyEventListener;
import app.group.LogUtils;
import app.group.Logger;
import util.RangeArray;
import app.group.WidgetUpdater;

import java.util.Locale;

/**
 * The constructor registers this view with the activity as a key listener, so D-pad presses reach
 * onKeyEvent and page through pictures the same way swipes do.
 */
public class PhotoView extends GLView implements KeyEventListener {
    private static final String TAG = "PhotoView";
    private static final String DETAIL_SPEED = "GallerySpeedDetail";

    /**
     * Message codes handled by PhotoHandler. Every code posted by this class needs a case there,
     * because an unknown code falls to the default branch and throws an AssertionError.
     */
    private static final int MSG_UNLOCK_SCROLL = 2;
    private static final int MSG_SWITCH_IDLE = 3;
    private static final int MSG_STATIC_LAYOUT_CONTINUE = 4;
    private static final int MSG_PHOTO_PRESS = 5;
    private static final int MSG_HIDE_BARS = 6;
    private static final int MSG_ON_FULL_SCREEN_CHANGED = 7;
    private static final int MSG_UPDATE_BOTTOM_MENU = 8;
    private static final int MSG_UPDATE_PHOTO_DETAIL = 9;
    private static final int MSG_SHOW_INFO_PANEL = 10;
    private static final int MSG_SHOW_SHOOT_ICON = 11;
    private static final int MSG_HIDE_SHOOT_ICON = 12;

    /**
     * Bits OR-ed into actionFlags by applyActionFlags. Nothing happens until showDetailHint sets
     * HIDE_ACTION_ONCE. After that, cancelPendingHide runs on BARS together with SHOW_NOW, or on
     * DETAIL_SHOW or MOCHA alone. Example: showDetailHint(true) stores 0x11, then the 3 s
     * MSG_ON_FULL_SCREEN_CHANGED adds 2, giving 0x13, which cancels the hint.
     */
    private static final int HIDE_ACTION_ONCE = 1;
    private static final int HIDE_ACTION_BARS = 2;
    private static final int HIDE_ACTION_MOCHA = 4;
    private static final int HIDE_ACTION_DETAIL_SHOW = 8;
    private static final int HIDE_ACTION_SHOW_NOW = 0x10;

    /**
     * Static, so every instance shares one value. It is only written in onDoubleTap on large
     * screens, as the ratio from GalleryUtils divided by 10, and read there as the double-tap zoom
     * multiplier.
     */
    public static float sDoubleTapScale;
    /**
     * Static flag written through setStaticLayoutFlag. Together with fold posture 1, it decides
     * whether two fold behaviours apply when the device is half opened and turned upside down: the
     * 180 degree compensation in adjustRotation and the turned video icon in MainImageItem.draw.
     */
    private static boolean staticLayoutFlag;

    private BadgeTexture hdr10Texture;
    /**
     * True while a pinch has just ended and the extended scaling range is on. startScrollLock sets
     * it; stopScrollLock or the MSG_UNLOCK_SCROLL handler clears it.
     */
    private boolean scrollingLocked;
    private TalkBackViewHelper talkBackHelper;
    private MediaItem currentItem;
    /**
     * Holds whether the camera item was centred at minimal scale on the previous frame. onDraw
     * compares it with the new state so that only changes are reported, and draws no neighbours
     * while it is true.
     */
    private boolean wasShowingInfo;
    /**
     * Top edge of the details panel in screen pixels. It equals the screen height while the panel
     * is closed. Vertical drag steps in onTouchEvent move it, and the startDetailAnimation
     * runnable sets it to its open or closed resting value.
     */
    private int detailTop;
    /**
     * First and last loaded slot offsets, taken from onScrollLayout. leftIndex below 0 means a
     * previous picture exists, and rightIndex above 0 means a next one; paging, swipe checks and
     * slot hit tests all rely on these bounds.
     */
    private int leftIndex;
    private int rightIndex;
    /**
     * Bit set of touch state. Bit 1 is set in onDown, cleared on up or taps, and reported to
     * ScrollController as touch down. Bit 4 is reported as a pending transition and cleared by
     * MSG_HIDE_BARS. Bit 2 is cleared by resetDetailState. snapBack does nothing while any bit
     * other than 4 is set.
     */
    private int touchState;
    /**
     * Gesture anchors for onTouchEvent: the down point, the previous move's Y for per-event steps,
     * and totalDy. On each move, totalDy subtracts that move's Y offset from the down point, so
     * moves at -10 and then -20 leave it at 30. startDetailAnimation uses totalDy as the vertical
     * drag distance.
     */
    private float downX;
    private float downY;
    private float lastMoveY;
    private float totalDy;

    /**
     * Details panel views. loadDetails looks them up on the background thread, and only
     * updateDetailTexts writes to them, from onPostExecute on the UI thread. They stay null until
     * the first load that finds usable details.
     */
    private TextView titleView;
    private TextView shotTimeView;
    private TextView savePathView;
    private TextView shotByView;
    private TextView sizeTypeView;
    private TextView shotInfoView;
    private TextView addressView;
    /**
     * Texts built by loadDetails. An empty string makes updateDetailTexts hide the matching view;
     * the title is the exception and is always set.
     */
    private String titleText;
    private String shotTimeText;
    private String savePathText;
    private String shotByText;
    private String shotInfoText;
    private String sizeTypeText;
    private String addressText;

    /**
     * Optional overlay renderer drawn over the picture in onDraw. setDrawer turns it on, and
     * releaseDrawer turns it off and releases it once. The flag is volatile so that a change made
     * on one thread is seen by the others.
     */
    private OverlayRenderer surfaceRenderer;
    private volatile boolean rendererActive;
    /**
     * Current HIDE_ACTION_ bits, combined and acted on by applyActionFlags and reset by
     * showDetailHint and cancelPendingHide.
     */
    private int actionFlags;
    private PhotoListener listener;
    private PhotoModel model;
    private BadgeTexture countBadge;
    private float fullScaleFactor = 1.0F;
    private float minScale = 0.7F;
    private final int reservedCount;
    /**
     * 1 when the navigation bar was shown at construction, otherwise 0; only set here. In mode 1,
     * filmstrip thumbnails are drawn as squares of the continuous_thumbnail_size dimension, and
     * selection marks are shifted by continueSelectedX and continueSelectedY.
     */
    private int layoutMode = 0;
    /**
     * Slot offset whose move off screen should bring the info view back. switchToNextImage and
     * switchToPrevImage set it to -2, which hideInfoButton turns into 0, the new current slot.
     * scheduleShowInfo clears it back to 0 when it acts.
     */
    int pendingHideIndex = 0;
    private boolean detailShown = false;
    private boolean detailShownBefore = false;
    /**
     * Slot objects for offsets -10 to 10, 21 in all. boxes holds their sizes at index offset + 10,
     * so offset -10 lands in boxes[0] and offset 0 in boxes[10].
     */
    private final RangeArray<ImageItem> itemSlots = new RangeArray<>(-10, 10);
    private Size[] boxes = new Size[21];
    private boolean showBottomMenu = false;
    /**
     * Display rotation and compensation seen in the last onLayout. A change in either forces
     * camera slots to recompute their size, and both values feed getCameraRotation and
     * updateCameraRect.
     */
    private int mLastDisplayRotation = 0;
    private int mLastCompensation = 0;
    /**
     * mCameraRelativeFrame is the source frame. mCameraRect is that frame rotated by
     * mLastCompensation; it is handed to ScrollController for the current slot when that slot is a
     * camera item.
     */
    private Rect mCameraRelativeFrame = new Rect();
    private Rect mCameraRect = new Rect();
    /**
     * True until the first onDraw. That frame reloads slot 0 and reports the camera-centred state
     * to the listener even when the state did not change.
     */
    private boolean pendingScrollSetting = true;
    /**
     * Integer.MAX_VALUE means no pending target. onDown clears pendingIndex. onScrollLayout turns
     * a pending model position into a slot offset, or back to MAX_VALUE when no loaded slot holds
     * that position.
     */
    private int pendingIndex = Integer.MAX_VALUE;
    /**
     * Model index of a pending switch. cancelPendingHide resets it to MAX_VALUE, and
     * onScrollLayout cancels the hint once the current index has moved 3 or more away from it.
     */
    private int pendingSwitchIndex = Integer.MAX_VALUE;
    private boolean mDetailHidden = false;
    private boolean detailScrollEnabled = false;
    private boolean selectMode = false;
    private boolean inZoomMode = false;
    /**
     * Slot picked by a filmstrip tap in onSingleTapUp; onUp resets it to MAX_VALUE.
     */
    private int pendingTargetSlot = Integer.MAX_VALUE;
    /**
     * Bounds of the last bottom icon drawn by drawShotIcon, drawShootIcon or drawDualEditIcon.
     * Each of those draws overwrites it, and isInHitRect tests taps against it.
     */
    private Rect hitRect = new Rect();
    private boolean inMultiWindow = false;
    private boolean portrait = true;
    /**
     * Set by swipeImages and setFlipState. While true, MainImageItem.updateSize reads texture 0
     * instead of the current texture, and onDoubleTap starts from the controller's image scale and
     * zooms with plain zoomIn.
     */
    private boolean flipping = false;
    /**
     * Pixel offsets of the filmstrip selection mark in layout mode 1. They start from the default
     * dimensions, and applyRotationOffsets replaces them for the thumbnail's rotation on every
     * thumbnail draw.
     */
    private int continueSelectedX = 0;
    private int continueSelectedY = 0;
    private Rect spareRect = new Rect();
    private PageStateHost pageStateHost;
    private Context context;
    private AbstractGalleryActivity activity;
    private DropDownView mDropDownView;
    private ImageView mThumbnailCover;
    private ImageButton mDetailInfoButton;
    private HistogramView mHistogramView;
    private View mDetailLayout;
    private GLRootView glRootView;
    private View mDetailBackGround;
    private LinearLayout mLLPhotopageInfoCollection;
    /**
     * Fill colour drawn by drawSelectedRect where the current slot has no texture yet.
     */
    private final int backgroundColor;
    private StringTexture noThumbnailText;
    private MainHandler photoHandler;
    /**
     * The listener is created before the controller because the controller is built around it;
     * getGestureListener hands out this same instance.
     */
    private final GestureListener gestureListener;
    private final GestureController gestureController;
    private SelectionManager selectionManager;
    private final ScrollController scrollController;
    private final ColorTexture blackBackground;
    /**
     * Gap between the bottom of the view and the bottom icons drawn by drawShotIcon, drawShootIcon
     * and drawDualEditIcon.
     */
    private int iconOffsetBottom;
    private BadgeTexture fps120;
    private BadgeTexture fps240;
    private BadgeTexture fps960;
    private Texture movieIcon;
    private Texture panoramaIcon;
    private BadgeTexture hdrPlus;
    private Texture dualEditIcon;
    private Texture dualIcon;
    private AddressResolver addressResolver;
    /**
     * Last details task started. Each MSG_UPDATE_PHOTO_DETAIL cancels it without interrupting it,
     * then starts a new one.
     */
    private DetailLoadTask detailLoadTask;

    /**
     * Wires up the page state host, the activity's detail-panel views, the gesture and scroll
     * controllers and the badge textures, then fills all 21 slots. It finds views with
     * findViewById, so the activity's layout must already be inflated. The info button is
     * dereferenced directly and must exist.
     */
    public PhotoView(AbstractGalleryActivity photoPage, SelectionManager selectionManager) {
        reservedCount = 2;
        // The "+" and "-" resets bracket construction for the speed trace; onPause and onResume
        // use the same pair.
        SpeedLogger.getInstance().reset(DETAIL_SPEED, "+");
        // Runs before anything that asks GalleryUtils for screen sizes, such as getScreenHeight in
        // the detail layout code.
        GalleryUtils.initDisplayConfig(photoPage);
        pageStateHost = new PageStateHost(photoPage);
        // The host becomes a child component. MainImageItem.drawTileView renders it with
        // renderChild after setting its position and scale.
        addComponent(pageStateHost);
        context = photoPage.getContextForApp();
        activity = photoPage;
        mDropDownView = (DropDownView) photoPage.findViewById(R.id.drop_down_view);
        mThumbnailCover = (ImageView) activity.findViewById(R.id.thumbnail_cover);
        mDetailInfoButton = (ImageButton) activity.findViewById(R.id.btn_detail_info);
        // A tap on the title bar's info button opens the details panel, as the swipe up does.
        mDetailInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDetailAnimation(null, null, true, false);
            }
        });
        mHistogramView = (HistogramView) activity.findViewById(R.id.histogram_detail);
        mDetailLayout = activity.findViewById(R.id.ll_photopage_detail);
        glRootView = (GLRootView) activity.findViewById(R.id.gl_root_view);
        mDetailBackGround = activity.findViewById(R.id.gl_root_view_detail_bg);
        mLLPhotopageInfoCollection = (LinearLayout) activity.findViewById(R.id.ll_photopage_info_collection);
        layoutMode = ActivityStateUtils.isNavigationBarShown(context) ? 1 : 0;

        backgroundColor = Color.parseColor("#1A1A1A");
        noThumbnailText = StringTexture.newInstance(context.getString(R.string.no_thumbnail),
                20.0F, -1, false);
        // Delayed actions are posted to this handler, which is built around the activity's GL root
        // view.
        photoHandler = new PhotoHandler(photoPage.getGlRootView());
        gestureListener = new GestureListener();
        gestureController = new GestureController(context, gestureListener);
        this.selectionManager = selectionManager;
        photoPage.registerKeyListener(this);
        // Connects ScrollController back to this view. It invalidates to redraw, reads touchState
        // bit 4 as a pending transition and reads bit 1 as touch down; pull and release callbacks
        // are ignored.
        scrollController = new ScrollController(context,
                new ScrollController.Listener() {
                    @Override
                    public void onInvalidate() {
                        PhotoView.this.invalidate();
                    }

                    @Override
                    public boolean isTransitionPending() {
                        return (touchState & 4) != 0;
                    }

                    @Override
                    public void onPull(int target, int current) {
                    }

                    @Override
                    public boolean isTouchDown() {
                        return (touchState & 1) != 0;
                    }

                    @Override
                    public void onRelease(int target1, int target2) {
                    }
                });
        scrollController.init();

        blackBackground = new ColorTexture(0xFF000000);

        // Shared badge styling read from resources. The same values build the 120, 240 and 960 fps
        // badges and the HDR badge below, so all of them sit at the same point.
        int positionX = context.getResources().getDimensionPixelSize(R.dimen.photo_continuous_count_x);
        int positionY = context.getResources().getDimensionPixelSize(R.dimen.photo_continuous_count_y);
        int fontSize = context.getResources().getDimensionPixelSize(R.dimen.photo_continuous_text_font_size);
        int fontColor = context.getResources().getColor(R.color.continuous_shot_count_text_color);
        int fontPaddingX = context.getResources().getDimensionPixelSize(R.dimen.photo_continuous_text_padding_x);
        int fontPaddingY = context.getResources().getDimensionPixelSize(R.dimen.photo_continuous_text_padding_y);
        int fontBgColor = context.getResources().getColor(R.color.continuous_shot_count_text_background_color);
        int fontBgAlpha = context.getResources().getDimensionPixelSize(R.dimen.photo_continuous_background_alpha);
        int fontBgRoundCorner = context.getResources().getDimensionPixelSize(R.dimen.photo_continuous_background_roundcorner);
        // Each frame-rate title gets two trailing spaces before it becomes a badge.
        String title120 = context.getString(R.string.pref_video_high_frame_rate_120_fps) + "  ";
        String title240 = context.getString(R.string.pref_video_high_frame_rate_240_fps) + "  ";
        String title960 = context.getString(R.string.pref_video_high_frame_rate_960_fps) + "  ";
        String title_hdr = context.getString(R.string.camera_mode_hdr);
        context.getString(R.string.HDR10);

        iconOffsetBottom = context.getResources().getDimensionPixelSize(R.dimen.photopage_icon_offset_bottom);
        float fontSizeF = fontSize;
        fps120 = BadgeTexture.create(positionX, positionY, title120,
                fontSizeF, fontColor, fontPaddingX, fontPaddingY, fontBgAlpha, fontBgColor, fontBgRoundCorner);

        fps240 = BadgeTexture.create(positionX, positionY, title240,
                fontSizeF, fontColor, fontPaddingX, fontPaddingY, fontBgAlpha, fontBgColor, fontBgRoundCorner);

        fps960 = BadgeTexture.create(positionX, positionY, title960,
                fontSizeF, fontColor, fontPaddingX, fontPaddingY, fontBgAlpha, fontBgColor, fontBgRoundCorner);

        // The movie icon also serves drawSelectedMark and drawFlipIcon; drawShotIcon draws the
        // panorama icon.
        movieIcon = new ResourceTexture(context, R.drawable.ic_movie_play);
        panoramaIcon = new ResourceTexture(context, R.drawable.ic_360_paonrama_view);

        hdrPlus = BadgeTexture.create(positionX, positionY, title_hdr, fontSizeF, fontColor, fontPaddingX, fontPaddingY,
                fontBgAlpha, fontBgColor, fontBgRoundCorner);
        dualEditIcon = new ResourceTexture(context, R.drawable.dual_edit_icon);
        dualIcon = new ResourceTexture(context, R.drawable.dual_icon);

        // Slot 0 holds the current picture, the others its neighbours.
        for (int idx = -10; idx <= 10; idx++) {
            itemSlots.put(idx, (idx == 0) ? new MainImageItem() : new SideImageItem(idx));
        }

        // On low-RAM devices both scales drop to 0.4: fullScaleFactor becomes 1.0 × 0.4, and
        // minScale takes the same value. fullScaleFactor is later the lower bound when double-tap
        // zooms a picture smaller than the screen.
        if (GalleryUtils.isLowRamDevice()) {
            minScale = fullScaleFactor *= 0.4F;
        }
        SpeedLogger.getInstance().reset(DETAIL_SPEED, "-");
        // Initial window mode and orientation; setInfoMode updates both later. Together they
        // decide whether bottom icons are lifted above the navigation bar.
        inMultiWindow = photoPage.isInMultiWindowMode();
        portrait = photoPage.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        continueSelectedX = context.getResources().getDimensionPixelSize(R.dimen.default_ic_continue_selected_X_offset);
        continueSelectedY = context.getResources().getDimensionPixelSize(R.dimen.default_ic_continue_selected_y_offset);
        // With no activity there is no resolver, and loadDetails then leaves the address empty.
        if (activity != null) {
            addressResolver = new AddressResolver(activity);
        }
    }

    /**
     * Reached from SideImageItem.draw whenever a slot overlaps the view. It acts only when all of
     * these hold: the info view is shown, it is not already hiding, it is not scaled, and the
     * controller is not scrolling. It then drops any queued show, marks the view hiding, and
     * records which slot must leave the screen before scheduleShowInfo brings the view back.
     */
    private void hideInfoButton(int targetSlot) {
        if (!FeatureFlags.isInfoButtonEnabled()) {
            return;
        }
        if (activity.getInfoView() == null || !activity.getInfoView().isShow() || activity.getInfoView().isHiding() ||
                activity.getInfoView().isScaled() || scrollController.isScrolling()) {
            return;
        }
        photoHandler.removeMessages(MSG_SHOW_INFO_PANEL);
        activity.getInfoView().setHideState(true);
        // After a page switch the marker is -2, so the recorded slot becomes 0; otherwise the slot
        // being drawn is recorded.
        pendingHideIndex = (pendingHideIndex == -2) ? 0 : targetSlot;
        // The hide is posted to the UI thread. The runnable checks the activity again because
        // releaseActivity may have cleared it by the time the runnable runs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity != null && activity.getInfoView() != null) {
                    activity.getInfoView().hide();
                }
            }
        });
    }

    /**
     * Moves the model one picture forward. When the info view is not scaled, pendingHideIndex is
     * set to -2 so the next hideInfoButton call tracks the new current slot; when it is scaled, it
     * is hidden at once. Expects the activity and its info view to be present.
     */
    private void switchToNextImage() {
        int targetIndex = model.getCurrentIndex() + 1;
        Logger.d(TAG, "switchToNextImage, targetIndex " + targetIndex);
        if (!activity.getInfoView().isScaled()) {
            pendingHideIndex = -2;
        } else {
            activity.getInfoView().hide();
        }
        model.moveTo(targetIndex);
    }

    /**
     * Undoes showDetailHint: it removes the queued full-screen message, tells the listener, clears
     * every action flag and the pending switch index, and hides the hint.
     */
    private void cancelPendingHide() {
        photoHandler.removeMessages(MSG_ON_FULL_SCREEN_CHANGED);
        listener.onPendingHideCancelled();
        actionFlags = 0;
        pendingSwitchIndex = Integer.MAX_VALUE;
        listener.onHintVisibilityChanged(false);
    }

    /**
     * Mirror of switchToNextImage that moves the model one picture back, with the same info view
     * handling.
     */
    private void switchToPrevImage() {
        int targetIndex = model.getCurrentIndex() - 1;
        Logger.d(TAG, "switchToPrevImage, targetIndex " + targetIndex);
        if (!activity.getInfoView().isScaled()) {
            pendingHideIndex = -2;
        } else {
            activity.getInfoView().hide();
        }
        model.moveTo(targetIndex);
    }

    /**
     * Builds the HDR10 or HDR10+ badge texture. An empty title returns at once and leaves any
     * earlier badge unchanged. Position and font come from resources, with special cases for
     * desktop freeform windows, landscape and fold devices.
     */
    private void initHdr10Texture(String title_hdr10) {
        if (TextUtils.isEmpty(title_hdr10)) {
            return;
        }
        int positionX = context.getResources().getDimensionPixelSize(R.dimen.photo_continuous_count_x);
        int positionY = context.getResources().getDimensionPixelSize(R.dimen.photo_continuous_count_y);
        int positionX_SmallScreen = context.getResources().getDimensionPixelSize(R.dimen.photo_small_screen_x);
        int positionY_SmallScreen = context.getResources().getDimensionPixelSize(R.dimen.photo_small_screen_y);
        int fontSize = context.getResources().getDimensionPixelSize(R.dimen.photo_continuous_text_font_size);
        int fontSize_SmallScreen = context.getResources().getDimensionPixelSize(R.dimen.photo_small_screen_text_font_size);
        int fontColor = context.getResources().getColor(R.color.continuous_shot_count_text_color);
        int fontPaddingX = context.getResources().getDimensionPixelSize(R.dimen.photo_continuous_text_padding_x);
        int fontPaddingY = context.getResources().getDimensionPixelSize(R.dimen.photo_continuous_text_padding_y);
        int fontBgColor = context.getResources().getColor(R.color.continuous_shot_count_text_background_color);
        int fontBgAlpha = context.getResources().getDimensionPixelSize(R.dimen.photo_continuous_background_alpha);
        int fontBgRoundCorner = context.getResources().getDimensionPixelSize(R.dimen.photo_continuous_background_roundcorner);
        // In a freeform desktop window the badge sits at the title bar height instead of the usual
        // Y.
        if ((GalleryAppImpl.getInstance().isDesktopMode()) && GalleryUtils.isFreeformWindow(activity)) {
            positionY = context.getResources().getDimensionPixelSize(R.dimen.desktop_mode_titlebar_height);
        }

        // In landscape the Y dimension is used as the X position.
        if (!portrait) {
            positionX = context.getResources().getDimensionPixelSize(R.dimen.photo_continuous_count_y);
        }

        int rotation = GalleryAppImpl.getInstance().getFoldStateManager().getDisplayRotation();
        // On fold devices the small-screen position and font are used, and the desktop and
        // landscape adjustments above do not apply. When the device is half opened and turned to
        // 180 degrees, no badge is built, so drawHdr10Icon draws nothing.
        if (ActivityStateUtils.isFoldDevice(activity)) {
            if (activity.isHalfOpened() && rotation == 180) {
                hdr10Texture = null;
            } else {
                hdr10Texture = BadgeTexture.create(positionX_SmallScreen, positionY_SmallScreen, title_hdr10, fontSize_SmallScreen, fontColor, fontPaddingX, fontPaddingY,
                        fontBgAlpha, fontBgColor, fontBgRoundCorner);
            }
        } else {
            hdr10Texture = BadgeTexture.create(positionX, positionY, title_hdr10, fontSize, fontColor, fontPaddingX, fontPaddingY,
                    fontBgAlpha, fontBgColor, fontBgRoundCorner);
        }

        Logger.d(TAG, "initHDR10Texture | postionX = " + positionX + " | postionY = " + positionY + " | title = " + title_hdr10
                + " | paddingX = " + fontPaddingX + " | paddingY = " + fontPaddingY + " |");
    }

    /**
     * Rotates mCameraRelativeFrame by mLastCompensation into mCameraRect, swapping the view width
     * and height first for 0 and 180. Example: at 90 degrees on a 1080 wide view, the frame (10,
     * 20, 110, 220) becomes (860, 10, 1060, 110). A compensation other than 0, 90, 180 or 270
     * leaves mCameraRect unchanged.
     */
    private void updateCameraRect() {
        int width = getWidth();
        int height = getHeight();
        int tmp = width;
        if (mLastCompensation % 180 == 0) {
            width = height;
            height = tmp;
        }
        Rect rect = mCameraRelativeFrame;
        int l = rect.left;
        int t = rect.top;
        int r = rect.right;
        int b = rect.bottom;

        switch (mLastCompensation) {
            case 0:
                mCameraRect.set(l, t, r, b);
                break;
            case 90:
                mCameraRect.set(
                        width - b, l, width - t, r);
                break;
            case 180:
                mCameraRect.set(
                        height - r, width - b, height - l, width - t);
                break;
            case 270:
                mCameraRect.set(
                        t, height - r, b, height - l);
                break;
            default:
                break;
        }
        Logger.d(TAG, "compensation = " + mLastCompensation + ", CameraRelativeFrame = " + mCameraRelativeFrame
                + ", mCameraRect = " + mCameraRect);
    }

    /**
     * Runs in DetailLoadTask.onPostExecute on the UI thread, whatever loadDetails returned. Views
     * that are still null, because no load has yet found details, are skipped. The title is always
     * written; every other field is shown only when its text is non-empty.
     */
    private void updateDetailTexts() {
        if (titleView != null) {
            titleView.setText(titleText);
        }

        if (shotTimeView != null) {
            if (!TextUtils.isEmpty(shotTimeText)) {
                shotTimeView.setVisibility(View.VISIBLE);
                shotTimeView.setText(shotTimeText);
            } else {
                shotTimeView.setVisibility(View.GONE);
            }
        }

        if (savePathView != null) {
            if (!TextUtils.isEmpty(savePathText)) {
                savePathView.setVisibility(View.VISIBLE);
                savePathView.setText(savePathText);
            } else {
                savePathView.setVisibility(View.GONE);
            }
        }

        if (shotByView != null) {
            if (!TextUtils.isEmpty(shotByText)) {
                shotByView.setVisibility(View.VISIBLE);
                shotByView.setText(shotByText);
            } else {
                shotByView.setVisibility(View.GONE);
            }
        }

        if (sizeTypeView != null) {
            if (!TextUtils.isEmpty(sizeTypeText)) {
                sizeTypeView.setVisibility(View.VISIBLE);
                sizeTypeView.setText(sizeTypeText);
            } else {
                sizeTypeView.setVisibility(View.GONE);
            }
        }

        if (shotInfoView != null) {
            if (!TextUtils.isEmpty(shotInfoText)) {
                shotInfoView.setVisibility(View.VISIBLE);
                shotInfoView.setText(shotInfoText);
            } else {
                shotInfoView.setVisibility(View.GONE);
            }
        }

        if (addressView != null) {
            if (!TextUtils.isEmpty(addressText)) {
                addressView.setVisibility(View.VISIBLE);
                addressView.setText(addressText);
            } else {
                addressView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Decides whether onScroll should nudge the page toward a missing neighbour. When zoomed in, a
     * mainly vertical drag returns false unless edge bits 4 and 8 are both set. A leftward
     * velocity past 300, at minimal scale or with edge bit 2, returns true only when there is no
     * next picture. A rightward one past 300 with bit 1 needs no previous picture. Example: vX
     * -400 at minimal scale with rightIndex 0 gives true.
     */
    private boolean isSwipDetailRequired(float vX, float vY) {
        ScrollController scrollController = this.scrollController;
        boolean isAtMinimal = scrollController.isAtMinimalScale();
        int flag = scrollController.getImageAtEdges();

        if (!isAtMinimal && Math.abs(vY) > Math.abs(vX) && ((flag & 4) == 0
                || (flag & 8) == 0)) {
            return false;
        }

        if (vX < -300.0F
                && (isAtMinimal || (flag & 2) != 0)) {
            return rightIndex <= 0;
        }
        return vX > 300.0F
                && (isAtMinimal || (flag & 1) != 0) && leftIndex >= 0;
    }

    /**
     * Counts as filmstrip mode when the state stack holds exactly one state and WidgetUpdater
     * reports active. In that mode the info button is hidden, the drop-down does not see touches,
     * and exitWithAnimation just finishes the activity.
     */
    private boolean isFilmstripMode() {
        return activity != null && activity.getStateManager().getStateCount() == 1 && WidgetUpdater.isActive();
    }

    /**
     * Moves the scaled info view sideways with a one-finger, mainly horizontal drag while it is in
     * edge-swipe mode. dx is measured from the down point, and animateDetailMargin brings the view
     * back on ACTION_UP.
     */
    private void handleEdgeSwipe(MotionEvent event, float vX, float vY) {
        if (!FeatureFlags.isInfoButtonEnabled()) {
            return;
        }
        if (event == null || event.getPointerCount() != 1 || Math.abs(vX) <= Math.abs(vY)) {
            return;
        }
        if (activity == null || activity.getInfoView() == null || !activity.getInfoView().isShow() ||
                !activity.getInfoView().isScaled() || !activity.getInfoView().isEdgeXSwipe()) {
            return;
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) activity.getInfoView().getLayoutParams();
        // A leftward drag from a non-positive left margin sets the left margin to dx and the right
        // margin to |dx|; otherwise the right margin is the negative of |dx|. Example: dx -120
        // gives margins -120 and 120, and dx 80 gives 80 and -80.
        if (lp.leftMargin <= 0 && vX < 0) {
            lp.leftMargin = (int) (vX);
            lp.rightMargin = (int) (Math.abs(vX));
        } else {
            lp.leftMargin = (int) (vX);
            lp.rightMargin = -(int) (Math.abs(vX));
        }
        // A left-edge swipe may not push the view left, and a right-edge swipe may not push it
        // right or leave it at 0; in those cases both margins go back to 0.
        if (activity.getInfoView().isLeftEdgeXSwipe() && lp.leftMargin < 0) {
            lp.leftMargin = 0;
            lp.rightMargin = 0;
        }
        if (activity.getInfoView().isRightEdgeXSwipe() && lp.leftMargin >= 0) {
            lp.leftMargin = 0;
            lp.rightMargin = 0;
        }
        activity.getInfoView().setLayoutParams(lp);
        // The edge mask stays visible until the next ACTION_DOWN or animateDetailMargin hides it.
        activity.getEdgeMaskView().setVisibility(View.VISIBLE);
    }

    /**
     * Built only once, so the count passed in the first call sets the badge text for the life of
     * this view. Position follows the same resources as the other badges, including the freeform
     * desktop Y adjustment.
     */
    private void initCountBadge(int count) {
        if (countBadge == null) {
            String title = context.getResources().getString(R.string.continuous_shot_count, count);
            int positionX = context.getResources().getDimensionPixelSize(R.dimen.photo_continuous_count_x);
            int positionY = context.getResources().getDimensionPixelSize(R.dimen.photo_continuous_count_y);
            int fontSize = context.getResources().getDimensionPixelSize(R.dimen.photo_continuous_text_font_size);
            int fontColor = context.getResources().getColor(R.color.continuous_shot_count_text_color);
            int fontPaddingX = context.getResources().getDimensionPixelSize(R.dimen.photo_continuous_text_padding_x);
            int fontPaddingY = context.getResources().getDimensionPixelSize(R.dimen.photo_continuous_text_padding_y);
            int fontBgColor = context.getResources().getColor(R.color.continuous_shot_count_text_background_color);
            int fontBgAlpha = context.getResources().getDimensionPixelSize(R.dimen.photo_continuous_background_alpha);
            int fontBgRoundCorner = context.getResources().getDimensionPixelSize(R.dimen.photo_continuous_background_roundcorner);
            if ((GalleryAppImpl.getInstance().isDesktopMode()) && GalleryUtils.isFreeformWindow(activity)) {
                positionY = context.getResources().getDimensionPixelSize(R.dimen.desktop_mode_titlebar_height);
            }
            countBadge = BadgeTexture.create(positionX, positionY, title, fontSize, fontColor, fontPaddingX, fontPaddingY,
                    fontBgAlpha, fontBgColor, fontBgRoundCorner);
        }
    }

    /**
     * Picks the selection mark offsets for a thumbnail rotation of 0, 90, 180 or 270 degrees; any
     * other value keeps the previous offsets.
     */
    private void applyRotationOffsets(Context context, int rotation) {
        Logger.i(TAG, "photo rotation :::" + rotation);
        switch (rotation) {
            case 0:
                continueSelectedX = activity.getResources().getDimensionPixelSize(R.dimen.ic_continue_selected_X_offset_ROTATE_ZERO);
                continueSelectedY = activity.getResources().getDimensionPixelSize(R.dimen.ic_continue_selected_y_offset_ROTATE_ZERO);
                break;
            case 90:
                continueSelectedX = activity.getResources().getDimensionPixelSize(R.dimen.default_ic_continue_selected_X_offset);
                continueSelectedY = activity.getResources().getDimensionPixelSize(R.dimen.default_ic_continue_selected_y_offset);
                break;
            case 180:
                continueSelectedX = activity.getResources().getDimensionPixelSize(R.dimen.ic_continue_selected_X_ROTATE_180);
                continueSelectedY = activity.getResources().getDimensionPixelSize(R.dimen.ic_continue_selected_y_offset_ROTATE_180);
                break;
            case 270:
                continueSelectedX = activity.getResources().getDimensionPixelSize(R.dimen.ic_continue_selected_X_ROTATE_270);
                continueSelectedY = activity.getResources().getDimensionPixelSize(R.dimen.ic_continue_selected_y_offset_ROTATE_270);
                break;
            default:
                break;
        }
    }

    // On a half-opened fold device turned upside down, the image rotation is compensated by 180 degrees.
    private int adjustRotation(int rotate) {
        if (activity != null && ActivityStateUtils.isFoldDevice(activity) && activity.isHalfOpened()
                && (GalleryAppImpl.getInstance().getFoldStateManager().getPosture() != 1
                || !staticLayoutFlag && GalleryAppImpl.getInstance().getFoldStateManager().getPosture() == 1)) {
            // Subtracts the display's 180 and rounds to the nearest quarter turn. Example: rotate
            // 90 gives (90 - 180 + 360) % 360 = 270; adding 45 gives 315, / 90 gives 3, and × 90
            // gives 270. Rotate 0 gives 180.
            int rotation = GalleryAppImpl.getInstance().getFoldStateManager().getDisplayRotation();
            if (rotation == 180) {
                rotate = ((rotate - rotation + 360) % 360 + 45) / 90 * 90 % 360;
            }
        }
        return rotate;
    }

    /**
     * Runs in DetailLoadTask.doInBackground. It needs the current item's details with keys 1, 5
     * and 6; if any is missing it returns false, and the texts and views from the last load stay
     * as they were. On success it looks up the panel views and builds every text field, including
     * a blocking address lookup.
     */
    private boolean loadDetails() {
        MediaItem mediaItem = this.model.getMediaItem(0);
        MediaDetails details;
        if (mediaItem != null) {
            details = mediaItem.getDetails();
        } else {
            details = null;
        }
        if (details != null && details.getDetail(1) != null && details.getDetail(5) != null
                && details.getDetail(6) != null) {
            titleView = (TextView) mDetailLayout.findViewById(R.id.tv_detail_title);
            titleText = details.getDetail(1).toString();
            shotTimeView = (TextView) mDetailLayout.findViewById(R.id.tv_detail_shottime);
            // Keys 3 and 200 become the time and path lines with localized labels. When a key is
            // missing, its line is an empty string and its row is hidden.
            Object shotTime = details.getDetail(3);
            String empty = "";
            if (shotTime != null) {
                shotTimeText = GalleryAppImpl.getInstance().getString(R.string.time) + " : " + details.getDetail(3).toString();
            } else {
                shotTimeText = "";
            }

            savePathView = (TextView) mDetailLayout.findViewById(R.id.tv_detail_savepath);
            if (details.getDetail(200) != null) {
                savePathText = GalleryAppImpl.getInstance().getString(R.string.path) + " : "
                        + details.getDetail(200).toString();
            } else {
                savePathText = "";
            }

            shotByView = (TextView) mDetailLayout.findViewById(R.id.tv_detail_shotby);
            Object make = details.getDetail(100);
            Object shotBy = details.getDetail(101);
            // Both keys 100 and 101 must be present for a maker line. When a market name is known
            // and key 101 starts with Build.MODEL, the market name replaces the make and model
            // text.
            if (make != null && shotBy != null) {
                if (!TextUtils.isEmpty(DeviceInfo.getMarketName()) && shotBy.toString().startsWith(Build.MODEL)) {
                    shotByText = GalleryAppImpl.getInstance().getString(R.string.maker) + " : " + DeviceInfo.getMarketName();
                } else {
                    shotByText = GalleryAppImpl.getInstance().getString(R.string.maker) + " : " + make.toString() + " " + shotBy.toString();
                }
            } else {
                shotByText = "";
            }

            sizeTypeView = (TextView) mDetailLayout.findViewById(R.id.tv_size_type);
            // Decides whether keys 5 and 6 are printed swapped. For pictures, a 90 or 270 degree
            // rotation swaps them. For videos, a negative product means the host's decoded shape
            // and the item's shape differ in orientation. Example: host 1920×1080 gives 840, item
            // 1080×1920 gives -840, so the product is negative and the values swap.
            boolean rotation = mediaItem.getRotation() == 90 || mediaItem.getRotation() == 270;
            PhotoModel model = this.model;
            if (model != null && model.isVideo(0)) {
                PageStateHost host = this.pageStateHost;
                if (host != null) {
                    rotation = (host.imageWidth - host.imageHeight) * (mediaItem.getWidth() - mediaItem.getHeight()) < 0;
                }
            }
            // Size text is the file size from key 10, then key 5 "*" key 6 (or swapped), then the
            // type name for key 9. Key 10 must hold a Long.
            if (details.getDetail(9) != null && details.getDetail(10) != null) {
                sizeTypeText = Formatter.formatFileSize(GalleryAppImpl.getInstance(), (Long) details.getDetail(10))
                        + "   " + details.getDetail(rotation ? 6 : 5).toString()
                        + "*" + details.getDetail(rotation ? 5 : 6).toString()
                        + "   " + FileTypeUtils.getTypeName(details.getDetail(9).toString());
            } else {
                sizeTypeText = "";
            }

            shotInfoView = (TextView) mDetailLayout.findViewById(R.id.tv_shot_info);
            Object exposureTime = details.getDetail(107);
            Object iso = details.getDetail(108);
            Object focalLength = details.getDetail(103);
            Object exposureBias = details.getDetail(109);
            Object aperture = details.getDetail(105);
            Object equivalentFocal = mediaItem.getDetails().getDetail(110);
            // Shot info needs all six values; if any one is missing, the line is blank.
            if (exposureTime != null && iso != null && focalLength != null && exposureBias != null
                    && aperture != null && equivalentFocal != null) {
                double exposureValue = Double.valueOf((String) exposureTime);
                String value;
                // Exposures under one second print as 1/N with N rounded, so 0.004 s gives 1/250.
                // Longer ones print whole seconds followed by ''. When the remainder exceeds
                // 0.0001, a 1/N part is added, so 2.5 s gives 2'' 1/2.
                if (exposureValue < 1.0) {
                    value = String.format(Locale.getDefault(), "%d/%d", 1, (int) (1.0 / exposureValue + 0.5));
                } else {
                    int seconds = (int) exposureValue;
                    double fraction = exposureValue - seconds;
                    String secondsText = seconds + "''";
                    value = fraction > 0.0001
                            ? secondsText + String.format(Locale.getDefault(), " %d/%d", 1,
                            (int) (1.0 / fraction + 0.5)) : secondsText;
                }

                // Exposure bias keeps only its first three characters followed by EV, so 0.33
                // prints as 0.3 EV. Values shorter than three characters are left out.
                shotInfoText = "ISO " + iso.toString() + "   "
                        + (exposureBias.toString().length() < 3 ? "" : (exposureBias.toString().substring(0, 3) + " EV    "))
                        + "F " + aperture.toString() + "     "
                        + value + " S\n"
                        + focalLength.toString() + " mm "
                        + GalleryAppImpl.getInstance().getString(R.string.equivalent_focal_length, equivalentFocal.toString());
            } else {
                shotInfoText = "";
            }
            addressView = (TextView) mDetailLayout.findViewById(R.id.tv_detail_address);
            // Coordinates default to 0,0. Type 2 items read EXIF latitude and longitude from the
            // file path; any exception is printed and the zeros are kept. Type 4 items ask
            // GalleryUtils for the video location through the content URI.
            double[] latLong = new double[2];

            String path = mediaItem.getFilePath();
            int mediaType = mediaItem.getMediaType();
            Uri uri = mediaItem.getContentUri();
            if (mediaType == 2 && !TextUtils.isEmpty(path)) {
                try {
                    float[] exifLatLong = new float[2];
                    new ExifInterface(path).getLatLong(exifLatLong);
                    latLong[0] = exifLatLong[0];
                    latLong[1] = exifLatLong[1];
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (mediaType == 4) {
                if (activity != null) {
                    latLong = GalleryUtils.getVideoLocation(activity.getContextForApp().getApplicationContext(), uri);
                }
            }

            AddressResolver resolver;
            Address address;
            // The address is looked up only when GalleryUtils.hasLocation accepts the pair and a
            // resolver exists. Otherwise the address text is empty and its row is hidden.
            if (GalleryUtils.hasLocation(latLong[0], latLong[1]) && (resolver = addressResolver) != null) {
                address = resolver.lookupAddress(latLong[0], latLong[1], true);
            } else {
                address = null;
            }
            addressText = address != null ? AddressFormatter.format(address) : empty;
            return true;
        }
        return false;
    }

    /**
     * Handles MSG_STATIC_LAYOUT_CONTINUE. It clears touch bit 2; for action 1 it also tells the
     * listener the transition ended. It then snaps the page into place.
     */
    private void resetDetailState(int action) {
        touchState &= ~2;
        if (action == 1) {
            listener.setTransitionFlag(true);
            listener.onTransitionEnd();
        }
        snapBack();
    }

    /**
     * OR-s flags into actionFlags and cancels the pending hint by the rules on the HIDE_ACTION_
     * constants. Without HIDE_ACTION_ONCE, bits only pile up until showDetailHint overwrites them.
     */
    private void applyActionFlags(int flags) {
        actionFlags |= flags;
        if ((actionFlags & HIDE_ACTION_ONCE) == 0) {
            return;
        }
        if ((actionFlags & HIDE_ACTION_BARS) != 0 && (actionFlags & HIDE_ACTION_SHOW_NOW) != 0
                || (actionFlags & HIDE_ACTION_DETAIL_SHOW) != 0 || (actionFlags & HIDE_ACTION_MOCHA) != 0) {
            cancelPendingHide();
        }
    }

    /**
     * Sends one slot's size to the controller. The size carries mCameraRect only for slot 0, and
     * only when it is a camera item.
     */
    private void updateSlot(int pos) {
        ImageItem item = itemSlots.get(pos);
        scrollController.setImageSize(pos, item.getSize(), pos == 0 && item.isCamera() ? mCameraRect : null);
    }

    /**
     * Draws the panorama icon centred horizontally, iconOffsetBottom above the bottom, and lifted
     * by the navigation bar height in portrait single-window mode. It stores the icon's bounds for
     * isInHitRect.
     */
    private void drawShotIcon(GLCanvas canvas, int x, int y) {
        int photoWidth = getWidth();
        int photoHeight = getHeight();
        int xCenter = photoWidth / 2 - panoramaIcon.getWidth() / 2;
        // Example: a 2400 high view, 120 px icon, 60 px offset and 126 px bar put the icon top at
        // 2400 - 60 - 120 - 126 = 2094.
        boolean navBarOpen = ActivityStateUtils.isNavigationBarShown(context) && !inMultiWindow && portrait;
        int yCenter = photoHeight - iconOffsetBottom - panoramaIcon.getHeight()
                - (navBarOpen ? GalleryUtils.getNavigationBarHeight(context) : 0);
        hitRect.set(xCenter, yCenter, xCenter + panoramaIcon.getWidth(), yCenter + panoramaIcon.getHeight());
        panoramaIcon.draw(canvas, xCenter, yCenter);
    }

    /**
     * Draws the shoot icon in the same spot drawShotIcon uses, with the off-track icon to its
     * upper left. Both textures are created on each call.
     */
    private void drawShootIcon(GLCanvas canvas, int x, int y) {
        ResourceTexture mShootIcon = new ResourceTexture(context, R.drawable.ic_shoot);
        BasicTexture mShootIconTimes = new ResourceTexture(context, R.drawable.ic_off_track);
        GalleryUtils.isFreeformWindow(activity);
        boolean isMut = activity.isInMultiWindowMode();
        boolean navBarOpen = ActivityStateUtils.isNavigationBarShown(context) && !isMut && portrait;
        int xCenter = getWidth() / 2 - mShootIcon.getWidth() / 2;
        int yCenter = getHeight() - iconOffsetBottom - mShootIcon.getHeight()
                - (navBarOpen ? GalleryUtils.getNavigationBarHeight(context) : 0);
        hitRect.set(xCenter, yCenter, xCenter + mShootIcon.getWidth(), yCenter + mShootIcon.getHeight());
        // For a 90 px shoot icon, the off-track icon starts 60 px to its left and 10 px higher.
        mShootIconTimes.draw(canvas, (int) (xCenter - mShootIcon.getWidth() / 1.5), yCenter - mShootIcon.getHeight() / 9);
        mShootIcon.draw(canvas, xCenter, yCenter);
    }

    /**
     * Same placement as drawShotIcon but without the navigation bar lift.
     */
    private void drawDualEditIcon(GLCanvas canvas, int x, int y) {
        int width = getWidth();
        int height = getHeight();
        int left = width / 2 - dualEditIcon.getWidth() / 2;
        int top = height - iconOffsetBottom - dualEditIcon.getHeight();
        hitRect.set(left, top, left + dualEditIcon.getWidth(), top + dualEditIcon.getHeight());
        dualEditIcon.draw(canvas, left, top);
    }

    /**
     * Mode 1 selects the 120 fps badge, 4 the 240 fps badge and 8 the 960 fps badge; any other
     * mode draws nothing. Badges draw at the position stored in the badge, not at the caller's
     * coordinates.
     */
    private void drawHdrIcons(GLCanvas canvas, int mode) {
        BadgeTexture texture;
        if (mode == 1) {
            texture = fps120;
        } else if (mode == 4) {
            texture = fps240;
        } else if (mode == 8) {
            texture = fps960;
        } else {
            texture = null;
        }
        if (texture != null) {
            texture.draw(canvas, texture.getPosX(), texture.getPosY());
        }
    }

    private void drawHdrIcon(GLCanvas canvas) {
        BadgeTexture texture = hdrPlus;
        if (texture != null) {
            texture.draw(canvas, texture.getPosX(), texture.getPosY());
        }
    }

    /**
     * Moves the GL root view and details panel to match a panel top at top. Until the current item
     * has known dimensions (or is a video) and the histogram bitmap has a size, it does nothing
     * and returns false. With show true, the GL root view's top margin becomes top minus the
     * screen height; a result of 0 or more means fully closed. Returns whether the panel ends up
     * open.
     */
    private boolean updateDetailLayout(boolean show, int top) {
        PhotoModel model = this.model;
        if (model != null && model.getMediaItem(0) != null && activity != null
                && (this.model.getMediaItem(0).getHeight() != 0 && this.model.getMediaItem(0).getWidth() != 0
                || this.model.getMediaItem(0) instanceof VideoItem)
                && mHistogramView.getBitmapHeight() != 0 && mHistogramView.getBitmapWidth() != 0) {
            // Height the picture takes on screen. In landscape it is the full screen height.
            // Otherwise it is the screen width scaled by the histogram bitmap's aspect ratio, or
            // by the item's own swapped size when the item is turned 90 or 270 degrees. Example: a
            // 1080 wide screen and a 4000×3000 bitmap give 810.
            int imageHeight;
            if (GalleryAppImpl.getInstance().isLandscape()) {
                if (this.model.getMediaItem(0).getRotation() != 90) {
                    this.model.getMediaItem(0).getRotation();
                }
                imageHeight = GalleryUtils.getScreenHeight();
            } else {
                int scaled;
                int bitmapWidth;
                if (this.model.getMediaItem(0).getRotation() != 90 && this.model.getMediaItem(0).getRotation() != 270) {
                    scaled = GalleryUtils.getScreenWidth() * mHistogramView.getBitmapHeight();
                    bitmapWidth = mHistogramView.getBitmapWidth();
                } else {
                    scaled = GalleryUtils.getScreenWidth() * this.model.getMediaItem(0).getWidth();
                    bitmapWidth = this.model.getMediaItem(0).getHeight();
                }
                imageHeight = scaled / bitmapWidth;
            }
            // Half the free height around the picture plus one padding. A 2000 high screen with an
            // 810 high picture gives 595 plus the padding, which puts the panel just under the
            // picture.
            int detailOffset = Math.max(0, GalleryUtils.getScreenHeight() - imageHeight) / 2 + (int) GalleryAppImpl.getInstance()
                    .getResources().getDimension(R.dimen.layout_padding_30);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) glRootView.getLayoutParams();
            int topMargin;
            if (show) {
                topMargin = top - GalleryUtils.getScreenHeight();
            } else {
                topMargin = 0;
            }
            layoutParams.topMargin = topMargin;
            // Closing path: the margin is clamped to 0 and detailShown is cleared. With the info
            // button feature on, the info view comes back for images while the processing-aware
            // page is on top.
            if (topMargin >= 0) {
                layoutParams.topMargin = 0;
                detailShown = false;
                if (FeatureFlags.isInfoButtonEnabled() && activity.getStateManager().getTopState() instanceof ProcessingAwarePage
                        && activity.getInfoView() != null && this.model.getMediaItem(0) instanceof album.ImageItem) {
                    activity.getInfoView().show();
                }
                show = false;
            }
            // While the panel is open, the GL root view keeps a fixed screen height, so changing
            // its top margin slides it up instead of shrinking it. When closed, it matches its
            // parent again.
            layoutParams.height = show ? GalleryUtils.getScreenHeight() : ViewGroup.LayoutParams.MATCH_PARENT;
            glRootView.setLayoutParams(layoutParams);
            boolean secureMode = ActivityStateUtils.isSecureMode(activity);
            mDetailLayout.setVisibility(show ? View.VISIBLE : View.GONE);
            // The info button shows only when the panel is closed and the activity is neither in
            // secure mode nor in filmstrip mode.
            mDetailInfoButton.setVisibility(!show && !secureMode && !isFilmstripMode() ? View.VISIBLE : View.GONE);
            mDetailBackGround.setBackgroundColor(activity.getResources()
                    .getColor(show ? R.color.histogram_backgroud_color : R.color.translucent_bg));
            if (show) {
                RelativeLayout.LayoutParams detailParams = (RelativeLayout.LayoutParams) mDetailLayout.getLayoutParams();
                detailParams.topMargin = top - detailOffset;
                mDetailLayout.setLayoutParams(detailParams);
                Logger.v("mDetailLayout", "mDetailLayout1 : " + mDetailLayout.getHeight());
                // Touches on the open panel go back into onTouchEvent, so a drag that starts on
                // the panel keeps moving it. An ACTION_UP also reaches the drop-down view while
                // that view is visible.
                mDetailLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        dispatchTouch(event);
                        if (event.getAction() == MotionEvent.ACTION_UP && mDropDownView != null
                                && mDropDownView.getVisibility() == View.VISIBLE) {
                            mDropDownView.onTouchEvent(event);
                        }
                        return true;
                    }
                });
            } else {
                RelativeLayout.LayoutParams detailParams = (RelativeLayout.LayoutParams) mDetailLayout.getLayoutParams();
                detailParams.topMargin = 0;
                mDetailLayout.setLayoutParams(detailParams);
            }
            return show;
        }
        return false;
    }

    private void drawHdr10Icon(GLCanvas canvas) {
        BadgeTexture texture = hdr10Texture;
        if (texture != null) {
            texture.draw(canvas, texture.getPosX(), texture.getPosY());
        }
    }

    /**
     * Called when a slot is drawn off screen. If that slot is the one hideInfoButton recorded and
     * the info view is hidden, the marker resets to 0 and the view is shown after 400 ms. A show
     * already queued is replaced.
     */
    private void scheduleShowInfo(int pos) {
        if (!FeatureFlags.isInfoButtonEnabled()) {
            return;
        }
        if (activity == null || pendingHideIndex != pos) {
            return;
        }
        if (activity.getInfoView() != null && !activity.getInfoView().isShow()) {
            pendingHideIndex = 0;
            photoHandler.removeMessages(MSG_SHOW_INFO_PANEL);
            photoHandler.sendEmptyMessageDelayed(MSG_SHOW_INFO_PANEL, 400L);
        }
    }

    /**
     * Draws the no-thumbnail text centred on the current canvas origin, so callers translate to
     * the slot centre first.
     */
    private void drawQrTip(GLCanvas canvas) {
        StringTexture text = this.noThumbnailText;
        text.draw(canvas, -text.getWidth() / 2, -text.getHeight() / 2);
    }

    /**
     * Starts the 3 s hint timer unless filmstrip scrolling is on. actionFlags is overwritten with
     * ONCE, plus SHOW_NOW for full screen, so earlier bits are dropped. When the timer fires,
     * MSG_ON_FULL_SCREEN_CHANGED adds BARS, and with SHOW_NOW set that cancels the hint.
     */
    private void showDetailHint(boolean showFullscreen) {
        if (isDetailScrolling()) {
            return;
        }
        photoHandler.removeMessages(MSG_ON_FULL_SCREEN_CHANGED);
        actionFlags = HIDE_ACTION_ONCE;
        if (showFullscreen) {
            actionFlags = HIDE_ACTION_ONCE | HIDE_ACTION_SHOW_NOW;
        }
        photoHandler.sendEmptyMessageDelayed(MSG_ON_FULL_SCREEN_CHANGED, 3000L);
        PhotoListener photoListener = this.listener;
        if (photoListener != null) {
            photoListener.onHintVisibilityChanged(true);
        }
    }

    /**
     * Fills the slot's rectangle with backgroundColor.
     */
    private void drawSelectedRect(GLCanvas canvas, Rect rect) {
        canvas.fillRect(rect.left, rect.top, rect.width(), rect.height(), backgroundColor);
    }

    /**
     * Returns false when there is no next picture. Otherwise it moves the model and starts the
     * controller's slide animation. Fling, snap and D-pad paging all use it.
     */
    private boolean slideToNextPicture() {
        if (rightIndex <= 0) {
            return false;
        }
        Logger.d(TAG, "slideToNextPicture");
        switchToNextImage();
        scrollController.startSlide();
        return true;
    }

    /**
     * Draws the movie icon centred, sized to one sixth of the smaller side: a 600 px side gives a
     * 100 px icon drawn from -50, -50.
     */
    private void drawSelectedMark(GLCanvas canvas, int size) {
        int iconSize = size / 6;
        int iconPos = -iconSize / 2;
        movieIcon.draw(canvas, iconPos, iconPos, iconSize, iconSize);
    }

    /**
     * Returns false when there is no previous picture; otherwise it moves back and starts the
     * slide.
     */
    private boolean slideToPrevPicture() {
        if (leftIndex >= 0) {
            return false;
        }
        Logger.d(TAG, "slideToPrevPicture");
        switchToPrevImage();
        scrollController.startSlide();
        return true;
    }

    /**
     * Draws the movie icon centred on x, y. MainImageItem.draw calls it after translating to the
     * picture centre.
     */
    private void drawFlipIcon(GLCanvas canvas, int x, int y) {
        movieIcon.draw(canvas, x - movieIcon.getWidth() / 2, y - movieIcon.getHeight() / 2);
    }

    /**
     * Pages once the current picture has been dragged far enough. The limit is half the view width
     * plus the gap around a narrower picture. Example: a 1080 view and a 1080 wide picture give
     * 540. A picture whose right edge is at 500 leaves 580 on the right, which exceeds 540, so it
     * moves to the next picture.
     */
    private boolean snapToNeighborImage() {
        Rect rect = scrollController.getPosition(0);
        int viewWidth = getWidth();
        int currentLimit = viewWidth / 2 + centerOffset(rect.width(), viewWidth);
        Logger.d(TAG, "snapToNeighborImage");
        if (viewWidth - rect.right > currentLimit) {
            return slideToNextPicture();
        }
        if (rect.left > currentLimit) {
            return slideToPrevPicture();
        }
        return false;
    }

    /**
     * Half the free space, never negative: size 800 in 1080 gives 140, and size 1200 gives 0.
     */
    private static int centerOffset(int size, int bound) {
        return Math.max(0, (bound - size) / 2);
    }

    /**
     * Returns early while a finger is down or bit 2 is set; bit 4 alone does not block it. It
     * tries a neighbour snap first and falls back to the controller's own snap back.
     */
    private void snapBack() {
        if ((touchState & ~4) != 0) {
            return;
        }
        if (!snapToNeighborImage()) {
            scrollController.snapback();
        }
    }

    /**
     * Camera display angle from compensation and display rotation, kept within 0 to 359.
     * Compensation 90 with display 270 gives 180.
     */
    private int getCameraRotation() {
        return (mLastCompensation - mLastDisplayRotation + 360) % 360;
    }

    /**
     * Same offset that updateDetailLayout computes; returns 0 until the item and the histogram
     * bitmap both have sizes. In landscape the picture fills the height, so only the padding
     * remains.
     */
    private int getDetailOffset() {
        PhotoModel model = this.model;
        if (model != null && model.getMediaItem(0) != null && this.model.getMediaItem(0).getHeight() != 0
                && this.model.getMediaItem(0).getWidth() != 0) {
            HistogramView histogramView = mHistogramView;
            if (histogramView != null && histogramView.getBitmapHeight() != 0 && mHistogramView.getBitmapWidth() != 0) {
                int imageHeight;
                if (GalleryAppImpl.getInstance().isLandscape()) {
                    if (this.model.getMediaItem(0).getRotation() != 90) {
                        this.model.getMediaItem(0).getRotation();
                    }
                    imageHeight = GalleryUtils.getScreenHeight();
                } else {
                    int scaled;
                    int bitmapWidth;
                    if (this.model.getMediaItem(0).getRotation() != 90 && this.model.getMediaItem(0).getRotation() != 270) {
                        scaled = GalleryUtils.getScreenWidth() * mHistogramView.getBitmapHeight();
                        bitmapWidth = mHistogramView.getBitmapWidth();
                    } else {
                        scaled = GalleryUtils.getScreenWidth() * this.model.getMediaItem(0).getWidth();
                        bitmapWidth = this.model.getMediaItem(0).getHeight();
                    }
                    imageHeight = scaled / bitmapWidth;
                }
                return Math.max(0, GalleryUtils.getScreenHeight() - imageHeight) / 2 + (int) GalleryAppImpl.getInstance()
                        .getResources().getDimension(R.dimen.layout_padding_30);
            }
        }
        return 0;
    }

    /**
     * Fling paging with a 500 velocity threshold, stricter than the 300 in isSwipDetailRequired.
     * It sets flipping to true whatever it returns. When zoomed in, a mainly vertical fling pages
     * only when edge bits 4 and 8 are both set.
     */
    private boolean swipeImages(float velocityX, float velocityY) {
        this.flipping = true;
        ScrollController controller = scrollController;
        boolean isAtMinimal = controller.isAtMinimalScale();
        int edges = controller.getImageAtEdges();
        if (!isAtMinimal && Math.abs(velocityY) > Math.abs(velocityX) && ((edges & 4) == 0 || (edges & 8) == 0)) {
            return false;
        }
        Logger.d(TAG, "swipeImages");
        if (velocityX < -500.0F && (isAtMinimal || (edges & 2) != 0)) {
            return slideToNextPicture();
        }
        if (velocityX > 500.0F && (isAtMinimal || (edges & 1) != 0)) {
            return slideToPrevPicture();
        }
        return false;
    }

    /**
     * Returns b for quarter turns and a otherwise, so pickDimension(90, w, h) with a 4000×3000
     * picture gives 3000. Callers pass the pair twice, in swapped order, to get the rotated width
     * and height.
     */
    private static int pickDimension(int rotation, int a, int b) {
        return (rotation % 180 != 0) ? b : a;
    }

    /**
     * Handles MSG_SWITCH_IDLE. With no touch bits set, it moves the model to a neighbour that has
     * come closer to the centre than the current picture.
     */
    private void switchOnIdle() {
        if (touchState != 0) {
            return;
        }
        int direction = getSwitchDirection();
        if (direction == -1) {
            switchToPrevImage();
        } else if (direction == 1) {
            switchToNextImage();
        }
    }

    /**
     * Returns -1, 1 or 0. Example: centre 540, current left edge at 700 (160 away), previous right
     * edge at 480 (60 away) gives -1.
     */
    private int getSwitchDirection() {
        Rect curr = scrollController.getPosition(0);
        int center = getWidth() / 2;
        if (curr.left > center && leftIndex < 0) {
            Rect prev = scrollController.getPosition(-1);
            int currDist = curr.left - center;
            if (center - prev.right < currDist) {
                return -1;
            }
        } else if (curr.right < center && rightIndex > 0) {
            Rect next = scrollController.getPosition(1);
            int currDist = center - curr.right;
            if (next.left - center < currDist) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * On ACTION_UP, eases the info view's horizontal margins back to 0. The duration scales with
     * the distance moved: 540 px on a 1080 screen takes 540 × 400 / 1080 = 200 ms. A zero margin
     * does nothing. If the info view is not shown, the margins reset at once and the edge mask is
     * hidden.
     */
    private void animateDetailMargin() {
        if (!FeatureFlags.isInfoButtonEnabled()) {
            return;
        }
        if (activity == null || activity.getInfoView() == null) {
            return;
        }
        if (activity.getInfoView().isShow()) {
            int leftMargin = ((RelativeLayout.LayoutParams) activity.getInfoView().getLayoutParams()).leftMargin;
            ValueAnimator animator;
            if (leftMargin < 0) {
                long duration = Math.abs(leftMargin) * 400L / GalleryUtils.getScreenWidth();
                animator = ValueAnimator.ofFloat(leftMargin, 0.0F);
                animator.setDuration(duration);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (activity == null || activity.getInfoView() == null) {
                            return;
                        }
                        float marginUp = (Float) animation.getAnimatedValue();
                        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams)
                                activity.getInfoView().getLayoutParams();
                        mParams.leftMargin = (int) (marginUp);
                        mParams.rightMargin = (int) (-marginUp);
                        mParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        mParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        activity.getInfoView().setLayoutParams(mParams);
                    }
                });
            } else if (leftMargin > 0) {
                long duration = Math.abs(leftMargin) * 400L / GalleryUtils.getScreenWidth();
                animator = ValueAnimator.ofFloat(leftMargin, 0.0F);
                animator.setDuration(duration);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (activity == null || activity.getInfoView() == null) {
                            return;
                        }
                        float marginUp = (Float) animation.getAnimatedValue();
                        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams)
                                activity.getInfoView().getLayoutParams();
                        mParams.leftMargin = (int) (marginUp);
                        mParams.rightMargin = (int) (-marginUp);
                        mParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        mParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        activity.getInfoView().setLayoutParams(mParams);
                    }
                });
            } else {
                return;
            }
            animator.start();
        } else {
            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams)
                    activity.getInfoView().getLayoutParams();
            lParams.leftMargin = 0;
            lParams.rightMargin = 0;
            activity.getInfoView().setLayoutParams(lParams);
            activity.getEdgeMaskView().setVisibility(View.GONE);
        }
    }

    /**
     * Raw touch path for the view, running alongside the gesture controller. At ACTION_DOWN it
     * records whether the details panel was open, and it lets the drop-down exit view see down and
     * move events while the panel is closed. It moves the panel with vertical drag steps and, on
     * ACTION_UP, brings back a sideways-shifted info view. It always returns true.
     */
    @Override
    protected boolean onTouchEvent(MotionEvent event) {
        // The gesture controller sees every event first, so callbacks such as onDown run before
        // the state below is updated.
        gestureController.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Kept for the whole gesture so onScroll and onFling can tell whether it began with
            // the panel open.
            detailShownBefore = detailShown;
        }
        if ((event.getAction() == MotionEvent.ACTION_DOWN ||
                event.getAction() == MotionEvent.ACTION_MOVE) && !detailShown && !isFilmstripMode()) {
            mDropDownView.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                lastMoveY = downY;
                totalDy = 0.0F;
                if (activity != null && activity.getEdgeMaskView() != null) {
                    activity.getEdgeMaskView().setVisibility(View.GONE);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // dx and dy are measured from the down point and stepY from the previous move, so
                // the panel follows each small step.
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                float stepY = event.getY() - lastMoveY;
                lastMoveY = event.getY();
                handleEdgeSwipe(event, dx, dy);
                totalDy -= dy;
                // With the panel closed, a move continues only if it is mainly vertical and no
                // controller animation runs. The activity must be in a single full window, the
                // device must not be a fold device, and the info view must be present and not
                // scaled. The item must be a non-video at minimal scale, touched by one finger,
                // with no processing or flip-up.
                if (!detailShown) {
                    if (!(Math.abs(dy) > Math.abs(dx)) || scrollController.getActiveAnimation() != 0) {
                        return true;
                    }
                    Activity hostActivity = activity;
                    if (hostActivity == null || hostActivity.isInMultiWindowMode() || activity.getInfoView() == null
                            || activity.getInfoView().isScaled()
                            || ActivityStateUtils.isFoldDevice(activity) || GalleryUtils.isFreeformWindow(activity)
                            || model.getMediaItem(0) instanceof VideoItem
                            || event.getPointerCount() != 1 || ProcessingAwarePage.sProcessing
                            || !scrollController.isAtMinimalScale()
                            || activity.isFlipUp()) {
                        return true;
                    }
                }

                GalleryAppImpl.getInstance().isLandscape();
                int detailOffset = getDetailOffset();
                // In portrait, when the picture leaves less than six paddings of space below it,
                // six paddings of extra travel are allowed.
                int extraHeight = !GalleryAppImpl.getInstance().isLandscape() && detailOffset < (int) GalleryAppImpl.getInstance()
                        .getResources().getDimension(R.dimen.layout_padding_30) * 6
                        ? (int) GalleryAppImpl.getInstance().getResources().getDimension(R.dimen.layout_padding_30) * 6 : 0;
                // The panel may rise until its top reaches the screen height minus this distance
                // and the extra height. Example: a 2000 screen, 800 distance and no extra stop the
                // drag once detailTop reaches 1200.
                int minDisapperDis = Math.max(mLLPhotopageInfoCollection.getHeight() + mHistogramView.getHeight(),
                        GalleryAppImpl.getInstance().getResources().getDimensionPixelSize(R.dimen.detail_view_divider_height));
                // Upward steps under 150 px move the panel up, as long as the drag did not start
                // within one status-bar height of the bottom edge. Larger jumps are ignored.
                if (stepY < 0 && Math.abs(stepY) < 150
                        && detailTop > GalleryUtils.getScreenHeight() - minDisapperDis - extraHeight
                        && GalleryUtils.getScreenHeight() - downY > GalleryUtils.getStatusBarHeight(GalleryAppImpl.getInstance())) {
                    detailTop += (int) stepY;
                    // updateDetailLayout returns whether the panel is open. The info view hides
                    // while the panel is open and comes back for images otherwise.
                    detailShownBefore = detailShown = updateDetailLayout(true, detailTop);
                    if (activity.getInfoView() != null && detailShownBefore) {
                        activity.getInfoView().hide();
                    } else if (FeatureFlags.isInfoButtonEnabled() && model.getMediaItem(0) instanceof album.ImageItem
                            && activity.getInfoView() != null) {
                        activity.getInfoView().show();
                    }
                } else if (stepY > 0 && Math.abs(stepY) < 150 && detailShown) {
                    // Downward steps under 150 px move an open panel back down, and
                    // updateDetailLayout closes it once the top reaches the screen height.
                    detailTop += (int) stepY;
                    updateDetailLayout(true, detailTop);
                } else if (!ActivityStateUtils.isSecureMode(activity) && !ActivityStateUtils.isPickMode(activity)
                        && !ProcessingAwarePage.sProcessing && !detailShown && !isFilmstripMode()) {
                    // Any other move only toggles the info button's visibility.
                    mDetailInfoButton.setVisibility(View.VISIBLE);
                } else {
                    mDetailInfoButton.setVisibility(View.GONE);
                }
                break;
            case MotionEvent.ACTION_UP:
                animateDetailMargin();
                break;
        }
        return true;
    }

    /**
     * Draws one frame in this order: background, camera-centred bookkeeping, slots, the optional
     * overlay, filmstrip thumbnails. It then advances the controller's animation so the next frame
     * sees new positions.
     */
    @Override
    protected void onDraw(GLCanvas canvas) {
        // The black background is drawn only while zoom mode is set.
        if (isTextureVisible()) {
            blackBackground.draw(canvas, 0, 0);
        }

        if (pendingScrollSetting) {
            itemSlots.get(0).reload();
        }

        // The listener hears only when the camera-centred state changes, or on the first frame.
        // Becoming centred also posts MSG_UPDATE_BOTTOM_MENU, which cancels a pending hint.
        boolean cameraCentered = itemSlots.get(0).isCamera() && scrollController.isCenter()
                && scrollController.isAtMinimalScale();
        if (pendingScrollSetting || cameraCentered != wasShowingInfo) {
            wasShowingInfo = cameraCentered;
            pendingScrollSetting = false;
            listener.onCameraCenteredChanged(cameraCentered);
            if (cameraCentered) {
                photoHandler.sendEmptyMessage(MSG_UPDATE_BOTTOM_MENU);
            }
            if (FrameNotifier.getInstance() != null) {
                FrameNotifier.getInstance().notifyFrame(0);
            }
        }

        // Neighbours -1 and 1 are drawn unless the camera item is centred. Drawing runs from 1
        // down to -1, so the current picture is drawn last, over its neighbours. With the info
        // button feature off and the picture zoomed, only slot 0 is drawn.
        int neighbors = !wasShowingInfo ? 1 : 0;
        if (!FeatureFlags.isInfoButtonEnabled() && !scrollController.isAtMinimalScale()) {
            Rect rect = scrollController.getPosition(0);
            itemSlots.get(0).draw(canvas, rect);
        } else {
            for (int offset = neighbors; offset >= -neighbors; offset--) {
                Rect rect = scrollController.getPosition(offset);
                itemSlots.get(offset).draw(canvas, rect);
            }
        }

        // The overlay draws only while the controller is idle. If its surface is not ready, the
        // controller first resets to full view and the surface is sized to this view.
        if (rendererActive && surfaceRenderer != null && !scrollController.isBusy()) {
            if (!surfaceRenderer.isSurfaceReady()) {
                scrollController.resetToFullView();
                surfaceRenderer.onSurfaceChanged(null, getWidth(), getHeight());
            }
            surfaceRenderer.onDrawFrame(null);
        }

        if (isDetailScrolling()) {
            if (itemSlots.get(0) instanceof MainImageItem && ((MainImageItem) itemSlots.get(0)).thumbSize != null
                    && ((MainImageItem) itemSlots.get(0)).thumbSize.width != 0
                    && ((MainImageItem) itemSlots.get(0)).thumbSize.height != 0) {
                Size thumbSize = ((MainImageItem) itemSlots.get(0)).thumbSize;
                int height = thumbSize.width > thumbSize.height ? ScrollController.THUMB_SIZE
                        : (int) ((float) ScrollController.THUMB_SIZE * thumbSize.height / thumbSize.width);
                Rect selectedRect = new Rect();
                selectedRect.left = 0;
                selectedRect.right = Math.min(GalleryUtils.getScreenHeight(), GalleryUtils.getScreenWidth());
                selectedRect.top = (selectedRect.bottom = Math.max(GalleryUtils.getScreenHeight(), GalleryUtils.getScreenWidth()))
                        - height - ScrollController.THUMB_PADDING * 2;
            }
            // In filmstrip mode every slot, from 10 down to -10, draws its thumbnail at the strip
            // position the controller gives.
            for (int i = 10; i >= -10; i--) {
                Rect rect = scrollController.getFilmstripPosition(i);
                itemSlots.get(i).drawThumbnail(canvas, rect);
            }
        }
        scrollController.advanceAnimation();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Debounces the details load. Each call restarts the 300 ms timer, so only the last call of a
     * burst runs.
     */
    public void scheduleDetailLoad() {
        photoHandler.removeMessages(MSG_UPDATE_PHOTO_DETAIL);
        photoHandler.sendEmptyMessageDelayed(MSG_UPDATE_PHOTO_DETAIL, 300L);
    }

    public boolean isDetailScrolling() {
        return detailScrollEnabled;
    }

    /**
     * Opens or closes the details panel with 400 ms animations. down opens it unconditionally, as
     * the info button does, and back closes it; otherwise ev1, ev2 and totalDy decide. The
     * preconditions match updateDetailLayout's. Returns true when an animation started and false
     * when nothing changed.
     */
    public boolean startDetailAnimation(MotionEvent ev1, MotionEvent ev2, boolean down, boolean back) {
        PhotoModel model = this.model;
        if (model != null && model.getMediaItem(0) != null && activity != null
                && (this.model.getMediaItem(0).getHeight() != 0 && this.model.getMediaItem(0).getWidth() != 0
                || this.model.getMediaItem(0) instanceof VideoItem)
                && mHistogramView.getBitmapHeight() != 0 && mHistogramView.getBitmapWidth() != 0) {
            // Horizontal distance between the fling points, and the accumulated upward drag; both
            // are 0 on the button and back paths.
            float dxf;
            if (!down && !back) {
                dxf = Math.abs(ev2.getX() - ev1.getX());
            } else {
                dxf = 0.0F;
            }
            float dyf;
            if (!down && !back) {
                dyf = totalDy;
            } else {
                dyf = 0.0F;
            }

            // The open panel height is 30% of the screen height in portrait and 90% in landscape.
            // A 2000 px screen gives 600, for a final detailTop of 2000 - 600 - extra = 1400.
            int distance = (int) (GalleryUtils.getScreenHeight() * 0.3);
            if (GalleryAppImpl.getInstance().isLandscape()) {
                distance = (int) (GalleryUtils.getScreenHeight() * 0.9);
            }
            int detailOffset = getDetailOffset();
            int extraHeight;
            if (!GalleryAppImpl.getInstance().isLandscape() && detailOffset < (int) GalleryAppImpl.getInstance().getResources()
                    .getDimension(R.dimen.layout_padding_30) * 6) {
                extraHeight = (int) GalleryAppImpl.getInstance().getResources().getDimension(R.dimen.layout_padding_30) * 6;
            } else {
                extraHeight = 0;
            }

            Handler handler;
            Runnable runnable;
            // Opens for an upward drag larger than its horizontal move while the panel is still
            // below its open position, or whenever down is true.
            if (dyf > dxf && detailTop > GalleryUtils.getScreenHeight() - distance - extraHeight || down) {
                detailShown = true;
                detailShownBefore = true;
                if (activity.getInfoView() != null) {
                    activity.getInfoView().hide();
                }

                // Remaining travel: the GL root view slides up by the open height plus the extra,
                // less what already shows. The panel slides from its current spot to its open
                // spot.
                int maxDetailLayoutShow = GalleryUtils.getScreenHeight() - detailTop;
                mDetailLayout.setVisibility(View.VISIBLE);
                mDetailBackGround.setBackgroundColor(activity.getResources().getColor(R.color.histogram_backgroud_color));
                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) mDetailLayout.getLayoutParams();
                lParams.topMargin = 0;
                mDetailLayout.setLayoutParams(lParams);

                TranslateAnimation snappedAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F,
                        -distance + maxDetailLayoutShow - extraHeight);
                snappedAnimation.setDuration(400L);
                glRootView.startAnimation(snappedAnimation);

                TranslateAnimation detailsAnimation = new TranslateAnimation(0.0F, 0.0F,
                        GalleryUtils.getScreenHeight() - detailOffset - maxDetailLayoutShow,
                        GalleryUtils.getScreenHeight() - distance - detailOffset - extraHeight);
                detailsAnimation.setDuration(400L);
                mDetailLayout.startAnimation(detailsAnimation);

                // The Handler binds to the calling thread's looper. The 390 ms delay applies the
                // final layout just before the 400 ms animations end, and the animations are then
                // cleared.
                handler = new Handler();
                final int finalDistance = distance;
                final int finalExtraHeight = extraHeight;
                // Fixes detailTop at the open position, applies it, and hides the info button in
                // the root layout.
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        glRootView.clearAnimation();
                        mDetailLayout.clearAnimation();
                        detailTop = GalleryUtils.getScreenHeight();
                        detailTop = detailTop - finalDistance - finalExtraHeight;
                        updateDetailLayout(true, detailTop);
                        if (activity != null) {
                            ((ImageButton) activity.getRootLayout().findViewById(R.id.btn_detail_info))
                                    .setVisibility(View.GONE);
                        }
                    }
                };
            } else {
                // Closing needs a downward drag (negative totalDy) larger than its horizontal move
                // while the panel is open, or back; otherwise nothing happens and false is
                // returned.
                if ((!(Math.abs(dyf) > dxf) || !(dyf < 0.0F) || !detailShown) && !back) {
                    return false;
                }
                detailShown = false;
                int maxDetailLayoutShow = GalleryUtils.getScreenHeight() - detailTop;
                float offsetY = maxDetailLayoutShow;
                // Both views slide down by the part of the panel still showing.
                TranslateAnimation snappedAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, offsetY);
                snappedAnimation.setDuration(400L);
                glRootView.startAnimation(snappedAnimation);

                TranslateAnimation detailsAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, offsetY);
                detailsAnimation.setDuration(400L);
                mDetailLayout.startAnimation(detailsAnimation);

                handler = new Handler();
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        glRootView.clearAnimation();
                        mDetailLayout.clearAnimation();
                        // With detailTop at the screen height, updateDetailLayout takes its
                        // closing path even though show is true.
                        detailTop = GalleryUtils.getScreenHeight();
                        updateDetailLayout(true, detailTop);
                        mDetailLayout.setVisibility(View.GONE);
                        if (activity != null) {
                            ImageButton detailInfoButton = (ImageButton) activity.getRootLayout()
                                    .findViewById(R.id.btn_detail_info);
                            // The info button comes back unless secure, pick, processing or
                            // flip-up mode is on, and not in filmstrip mode.
                            if (ActivityStateUtils.isSecureMode(activity)
                                    || ActivityStateUtils.isPickMode(activity)
                                    || ProcessingAwarePage.sProcessing
                                    || activity.isFlipUp()) {
                                detailInfoButton.setVisibility(View.GONE);
                            } else if (!isFilmstripMode()) {
                                detailInfoButton.setVisibility(View.VISIBLE);
                            }
                        }
                        // In the flip-up state, the GL root view is set to half the window height
                        // less a bottom margin.
                        if (activity != null && activity.isFlipUp()) {
                            GLSurfaceView rootView = (GLRootView) activity.findViewById(R.id.gl_root_view);
                            ViewGroup.LayoutParams padLayoutParams = rootView.getLayoutParams();
                            padLayoutParams.height = activity.getWindowManager()
                                    .getCurrentWindowMetrics().getBounds()
                                    .height() / 2 - (int) activity.getResources().getDimension(R.dimen.flip_up_part_bottom_margin);
                            rootView.setLayoutParams(padLayoutParams);
                        }
                    }
                };
            }
            handler.postDelayed(runnable, 390L);
            return true;
        }
        return false;
    }

    /**
     * Reapplies the open panel at its current top; a closed panel is left alone.
     */
    public void refreshDetailPosition() {
        if (detailShown) {
            updateDetailLayout(true, detailTop);
        }
    }

    /**
     * True only when the panel is marked open and its view is actually visible.
     */
    public boolean isDetailVisible() {
        if (detailShown) {
            View view = mDetailLayout;
            if (view != null && view.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Recomputes each slot's rotation without reloading textures or sizes.
     */
    public void refreshAllItems() {
        for (int index = -10; index <= 10; index++) {
            ImageItem item = itemSlots.get(index);
            if (item != null) {
                item.updateRotation();
            }
        }
    }

    public boolean isScrolling() {
        return scrollController.isScrolling();
    }

    /**
     * Tests a point against the bounds of the last bottom icon drawn.
     */
    public boolean isInHitRect(int x, int y) {
        Rect rect = this.hitRect;
        return rect != null && rect.contains(x, y);
    }

    /**
     * Returns the zoom mode flag set by setZoomMode.
     */
    public boolean isTextureVisible() {
        return inZoomMode;
    }

    /**
     * Entry point for touches forwarded by the details panel's touch listener.
     */
    public void dispatchTouch(MotionEvent event) {
        onTouchEvent(event);
    }

    /**
     * Reloads only slot 0, and only when it is a MainImageItem.
     */
    public void refreshMainItem() {
        RangeArray<ImageItem> slots = itemSlots;
        if (slots != null) {
            ImageItem item = slots.get(0);
            if (item != null && item instanceof MainImageItem) {
                item.reload();
            }
        }
    }

    /**
     * Called with the model positions of the 21 slots (pos[0] is offset -10) and the loaded range.
     * It resets the panel top, maps a pending index to a slot offset, and cancels a hint the user
     * has moved far from. It then reloads all slots, hands their sizes to the controller and
     * schedules follow-up work.
     */
    public void onScrollLayout(int[] pos, int start, int end) {
        detailTop = GalleryUtils.getScreenHeight();
        leftIndex = start;
        rightIndex = end;

        // Example: if pos[12] equals the pending model position, pendingIndex becomes 2; if no
        // entry matches, it stays MAX_VALUE.
        int switchTo = pendingIndex;
        if (switchTo != Integer.MAX_VALUE) {
            pendingIndex = Integer.MAX_VALUE;
            for (int i = 0; i < 21; i++) {
                if (pos[i] == switchTo) {
                    pendingIndex = i - 10;
                    break;
                }
            }
        }

        int pendingSwitch = pendingSwitchIndex;
        if (pendingSwitch != Integer.MAX_VALUE && Math.abs(pendingSwitch - model.getCurrentIndex()) >= 3) {
            cancelPendingHide();
        }

        // Every slot reloads before moveBox, so boxes holds current sizes. Sizes are then sent
        // again per slot so the camera slot gets its rectangle.
        for (int i = -10; i <= 10; i++) {
            ImageItem item = itemSlots.get(i);
            item.reload();
            boxes[i + 10] = item.getSize();
        }

        boolean wasLocked = scrollController.isLocked();
        scrollController.moveBox(pos, leftIndex < 0, rightIndex > 0, model.isCamera(0), boxes);
        for (int i = -10; i <= 10; i++) {
            updateSlot(i);
        }

        // When the controller unlocks during this layout, the bars are hidden after 400 ms.
        boolean locked = scrollController.isLocked();
        if (wasLocked && !locked) {
            photoHandler.removeMessages(MSG_HIDE_BARS);
            Message message = photoHandler.obtainMessage(MSG_HIDE_BARS);
            photoHandler.sendMessageDelayed(message, 400L);
        }

        // Each layout also resets the drop-down view and restarts the 300 ms details timer, the
        // same debounce scheduleDetailLoad uses.
        mDropDownView.resetPosition();
        invalidate();
        photoHandler.removeMessages(MSG_UPDATE_PHOTO_DETAIL);
        photoHandler.sendEmptyMessageDelayed(MSG_UPDATE_PHOTO_DETAIL, 300L);
    }

    /**
     * Reloads one slot after the model changed its content; for slot 0 the listener is told first.
     */
    public void onItemSelected(int position) {
        SpeedLogger.getInstance().debug(DETAIL_SPEED, "index:" + position);
        if (position == 0) {
            listener.onCurrentImageUpdated();
        }
        itemSlots.get(position).reload();
        updateSlot(position);
        invalidate();
    }

    /**
     * Records window mode and orientation and rebuilds the HDR badge for the new layout. It pads
     * the panel by the status bar height in landscape and closes the panel.
     */
    public void setInfoMode(boolean multiWindow, boolean isPortrait) {
        this.inMultiWindow = multiWindow;
        this.portrait = isPortrait;
        refreshTitleText();
        // detailTop uses the screen width in landscape and the screen height in portrait.
        detailTop = GalleryAppImpl.getInstance().isLandscape() ? GalleryUtils.getScreenWidth() : GalleryUtils.getScreenHeight();
        View view = mDetailLayout;
        if (view != null) {
            view.setPadding(GalleryAppImpl.getInstance().isLandscape()
                    ? GalleryUtils.getStatusBarHeight(GalleryAppImpl.getInstance()) : 0, 0, 0, 0);
            updateDetailLayout(false, 0);
        }
    }

    /**
     * Pauses the controller, then the host, and drops any pending hint.
     */
    public void onPause() {
        SpeedLogger.getInstance().reset(DETAIL_SPEED, "+");
        scrollController.pause();
        pageStateHost.pause();
        cancelPendingHide();
        SpeedLogger.getInstance().reset(DETAIL_SPEED, "-");
    }

    public void onAttachContext(Context context) {
        GalleryUtils.initDisplayConfig(context);
    }

    public void resetIndex() {
        pendingHideIndex = 0;
    }

    /**
     * Resumes in the reverse order of onPause. For a PhotoDataModel it also binds the histogram
     * view.
     */
    public void onResume() {
        SpeedLogger.getInstance().reset(DETAIL_SPEED, "+");
        pageStateHost.resume();
        scrollController.resume();
        PhotoModel model = this.model;
        if (model instanceof PhotoDataModel) {
            model.bindHistogram(mHistogramView);
        }
        SpeedLogger.getInstance().reset(DETAIL_SPEED, "-");
    }

    /**
     * Writes the static flag that all instances share.
     */
    public void setStaticLayoutFlag(boolean staticLayout) {
        PhotoView.staticLayoutFlag = staticLayout;
    }

    /**
     * Film mode on the controller and the slots' thumbnail drawing follow this flag. Turning it on
     * also blocks pinch and double-tap zoom and stops showDetailHint.
     */
    public void setDetailScrollEnabled(boolean enabled) {
        detailScrollEnabled = enabled;
        scrollController.setFilmMode(enabled);
        mDetailHidden = enabled;
    }

    /**
     * The host receives the same item.
     */
    public void setCurrentItem(MediaItem item) {
        currentItem = item;
        pageStateHost.setMediaItem(item);
    }

    @Override
    public void onKeyEvent(KeyEvent event) {
        // Only events whose source matches the 0x101 mask and whose key is D-pad left or right
        // page. Left goes back and right goes forward; at either end nothing changes.
        if ((event.getSource() & 0x101) != 0 && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
                || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            boolean left = event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT;
            Logger.d(TAG, "onKeyDownLeftRightButton");
            if (left) {
                slideToPrevPicture();
            } else {
                slideToNextPicture();
            }
        }
    }

    public void setPageStateListener(PageStateHost.StateListener stateListener) {
        pageStateHost.setStateListener(stateListener);
    }

    /**
     * Leaves the viewer. In filmstrip mode the activity just finishes. Otherwise, when the
     * drop-down view, cover, model and activity are all present, the drop animation starts, the
     * listener closes the detail, and the exit fling runs only if the animation started. If any of
     * them is missing, the detail closes without animation.
     */
    public void exitWithAnimation() {
        Logger.d(TAG, "mDropDownView != null " + (mDropDownView != null)
                + ", mThumbnailCover != null " + (mThumbnailCover != null) + ", mModel != null "
                + (this.model != null) + ", mActivity != null " + (activity != null));
        if (isFilmstripMode()) {
            activity.finish();
            return;
        }
        DropDownView dropDownView = mDropDownView;
        if (dropDownView != null) {
            ImageView thumbnailCover = mThumbnailCover;
            if (thumbnailCover != null) {
                PhotoModel model = this.model;
                if (model != null && activity != null) {
                    boolean started = model.startDropAnimation(dropDownView, thumbnailCover, model.getCurrentIndex(),
                            activity.getGlRoot());
                    mDropDownView.setBackQuit(true);
                    listener.onCloseDetail();
                    if (started) {
                        mDropDownView.setOnFLing(true);
                        mDropDownView.startExitFling();
                    }
                    return;
                }
            }
        }
        listener.onCloseDetail();
    }

    /**
     * Gives the controller slot 0's dimensions in display orientation, swapping width and height
     * for quarter turns.
     */
    public void updateImageSize() {
        ImageItem item = itemSlots.get(0);
        scrollController.setCurrentImageSize(pickDimension(item.getRotation(), item.getImageWidth(), item.getImageHeight()),
                pickDimension(item.getRotation(), item.getImageHeight(), item.getImageWidth()));
    }

    public void setZoomMode(boolean zoomMode) {
        this.inZoomMode = zoomMode;
    }

    public void setListener(PhotoListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds the HDR badge from slot 0. HDR10 wins over HDR10+; with neither, the call leaves
     * the old badge in place.
     */
    public void refreshTitleText() {
        PhotoModel model = this.model;
        if (model == null) {
            return;
        }
        boolean isHdr10 = model.isHdr10(0);
        boolean isHdr10Plus = this.model.isHdr10Plus(0);
        String hdr;
        if (isHdr10) {
            hdr = context.getResources().getString(R.string.HDR10);
        } else if (!isHdr10Plus) {
            hdr = "";
        } else {
            hdr = context.getResources().getString(R.string.HDR10Plus);
        }
        initHdr10Texture(hdr);
    }

    public void setModel(PhotoModel model) {
        this.model = model;
        pageStateHost.setModel(model);
    }

    /**
     * Closes the panel while the activity is still set, then detaches from it.
     */
    public void releaseActivity() {
        updateDetailLayout(false, 0);
        if (activity != null) {
            activity.clearPhotoView();
            activity = null;
        }
    }

    public void setBackQuitEnabled(boolean enabled) {
        if (pageStateHost != null) {
            pageStateHost.setScaling(enabled);
        }
    }

    public void setTalkBackHelper(TalkBackViewHelper helper) {
        talkBackHelper = helper;
    }

    public void setDetailScrollLock(boolean lock) {
        if (scrollController != null) {
            scrollController.setScrollLocked(lock);
        }
    }

    public void setEnabledFlag(boolean flag) {
        showBottomMenu = flag;
    }

    /**
     * Entering flip state also turns off back-quit scaling on the host.
     */
    public void setFlipState(boolean flip) {
        this.flipping = flip;
        if (flip) {
            setBackQuitEnabled(false);
        }
    }

    /**
     * The overlay draws from the next frame on, until releaseDrawer.
     */
    public void setDrawer(OverlayRenderer renderer) {
        this.surfaceRenderer = renderer;
        this.rendererActive = true;
        invalidate();
    }

    public Bitmap getCurrentBitmap() {
        return model != null
                ? model.getTexture(0).getBitmap()
                : null;
    }

    /**
     * Gesture handlers call this at the start of pinch, double tap, scroll and fling, so any touch
     * that moves the picture drops the overlay. Repeated calls do nothing.
     */
    public void releaseDrawer() {
        if (rendererActive) {
            rendererActive = false;
            if (surfaceRenderer != null) {
                surfaceRenderer.release();
            }
        }
    }

    public void onDestroyGlue() {
        scrollController.release();
    }

    public GestureController.GestureListener getGestureListener() {
        return gestureListener;
    }

    /**
     * Lays out the host, tracks rotation changes and rebuilds the camera rectangle on every pass;
     * on a size change it also resizes the controller and overlay. setModel must come first,
     * because a changed layout reads model item 0.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int w = right - left;
        int h = bottom - top;
        pageStateHost.layout(0, 0, w, h);
        blackBackground.setSize(w, h);
        InteractionLock lock = getGLRoot();
        int displayRotation = lock.getDisplayRotation();
        int compensation = lock.getCompensation();
        // A rotation or compensation change forces camera slots to recompute their size before the
        // rectangle is rebuilt.
        if (mLastDisplayRotation != displayRotation
                || mLastCompensation != compensation) {
            mLastDisplayRotation = displayRotation;
            mLastCompensation = compensation;
            for (int i = -10; i <= 10; i++) {
                ImageItem item = itemSlots.get(i);
                if (item.isCamera()) {
                    item.forceSize();
                }
            }
        }
        updateCameraRect();
        scrollController.setCameraRect(mCameraRect);

        if (changed) {
            scrollController.setViewSize(getWidth(), getHeight());
            MediaItem curMedia = model.getMediaItem(0);
            // A local video is reset to full view whenever the view size changes.
            if (curMedia != null && curMedia instanceof LocalVideo) {
                scrollController.resetToFullView();
            }
            if (rendererActive) {
                OverlayRenderer renderer = this.surfaceRenderer;
                if (renderer != null) {
                    renderer.onViewSizeChanged(getWidth(), getHeight());
                }
            }
        }
    }

    /**
     * Pixel shift for moving index slots, based on the current picture's width: index 2 with a
     * 1080 wide picture gives -2160.
     */
    public int getPixelOffset(int index) {
        return -index * (scrollController.getPosition(0).right
                - scrollController.getPosition(0).left + 0);
    }

    /**
     * Only asks the model to move to the target position.
     */
    public void switchToImage(int targetIndex) {
        Logger.d(TAG, "switchToImage targetIndex " + targetIndex);
        model.moveTo(targetIndex);
    }

    /**
     * Loads details in three steps: the histogram is bound on the UI thread, loadDetails runs on
     * the executor's thread, and the texts are applied back on the UI thread.
     */
    private class DetailLoadTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... arg0) {
            return loadDetails();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            updateDetailTexts();
        }

        @Override
        protected void onPreExecute() {
            model.bindHistogram(mHistogramView);
        }
    }

    /**
     * Turns the gesture controller's callbacks into paging, zoom, selection and panel actions.
     * Many handlers return early when the info button feature is on, when gestures are blocked, or
     * when the panel is open.
     */
    private class GestureListener implements GestureController.GestureListener {
        /**
         * Per-gesture state. scaleHandled ends a pinch early, and dragLocked blocks zoom for
         * camera or zoom-disabled items. scrollStarted and horizontalScroll fix the scroll
         * direction from the first event. scaleFactor is the running pinch product,
         * lastGestureTime marks when a pinch ended, and swiped lets the next onUp skip snapping.
         */
        private boolean pinchAllowed;
        private boolean scaleHandled;
        private boolean dragLocked;
        private boolean gestureBlocked;
        private boolean scrollStarted;
        private boolean horizontalScroll;
        private float scaleFactor;
        private boolean flinged;
        private long lastGestureTime;
        private boolean swiped = false;

        /**
         * A scaled info view may absorb flings only outside filmstrip mode, for non-video items,
         * while it is shown.
         */
        private boolean isSwipeAllowed() {
            MediaItem mediaItem = model.getMediaItem(0);
            return !isDetailScrolling() && !(mediaItem instanceof LocalVideo)
                    && !(mediaItem instanceof VideoItem) && activity.getInfoView().isShow();
        }

        /**
         * Rounds and clamps each velocity to ±5500 before the controller fling: 6200.3 becomes
         * 5500, and -120.7 becomes -120. Always returns false.
         */
        private boolean flingImages(float velocityX, float velocityY, float distance) {
            int vx = Math.max(Math.min((int) (velocityX + 0.5F), 5500), -5500);
            int vy = Math.max(Math.min((int) (velocityY + 0.5F), 5500), -5500);
            scrollController.fling(vx, vy);
            return false;
        }

        private int pickSlot(int x, int y) {
            return scrollController.hitTest(x, y, leftIndex, rightIndex);
        }

        private boolean isInCurrentRect(int x, int y) {
            return scrollController.getPosition(0).contains(x, y);
        }

        /**
         * Posts MSG_UNLOCK_SCROLL with no delay, so the extra range stays on only until the
         * handler runs and resets the gesture.
         */
        private void startScrollLock() {
            if (!scrollingLocked) {
                photoHandler.sendEmptyMessageDelayed(MSG_UNLOCK_SCROLL, 0L);
                scrollController.setExtraScalingRange(true);
                scrollingLocked = true;
            }
        }

        /**
         * Undoes startScrollLock if the unlock message has not run yet.
         */
        private void stopScrollLock() {
            if (scrollingLocked) {
                photoHandler.removeMessages(MSG_UNLOCK_SCROLL);
                scrollController.setExtraScalingRange(false);
                scrollingLocked = false;
            }
        }

        /**
         * Forwards device rotation to the listener.
         */
        @Override
        public void onDeviceRotated(int rotation) {
            listener.onDeviceChanged(rotation);
        }

        /**
         * Pinch step. The info button feature and filmstrip mode disable pinch; otherwise scaling
         * goes to the controller. NaN or infinite scales return false.
         */
        @Override
        public boolean onScale(float focusX, float focusY, float scale) {
            if (FeatureFlags.isInfoButtonEnabled()) {
                return true;
            }
            releaseDrawer();
            if (detailScrollEnabled) {
                return true;
            }
            if (!gestureBlocked && !detailShown) {
                if (dragLocked) {
                    return true;
                }
                if (scaleHandled) {
                    return true;
                }
                if (!Float.isNaN(scale) && !Float.isInfinite(scale)) {
                    int outOfRange = scrollController.scaleBy(scale, focusX, focusY);
                    scaleFactor = scaleFactor * scale;
                    // Zoomed means the running product has left 0.97 to 1.03; two steps of 0.98
                    // give 0.9604. With pinchAllowed, a zoomed pinch that the controller reports
                    // below range ends the pinch at once, and the rest of it is ignored.
                    boolean zoomed = scaleFactor < 0.97F || scaleFactor > 1.03F;
                    if (pinchAllowed && zoomed && outOfRange < 0) {
                        stopScrollLock();
                        touchState &= ~1;
                        LogUtils.logMessage("PinchIn");
                        onScaleEnd();
                        scaleHandled = true;
                    }
                    return true;
                }
                return false;
            }
            return true;
        }

        /**
         * Starts a pinch unless the item is a camera item or zoom is disabled. Zoom is disabled
         * for a local video, or for a type other than 4 that GalleryUtils marks as not zoomable.
         * Resets the running factor to 1.
         */
        @Override
        public boolean onScaleBegin(float focusX, float focusY) {
            if (FeatureFlags.isInfoButtonEnabled()) {
                return true;
            }
            MediaItem mediaItem;
            boolean zoomDisabled;
            if (model != null && (mediaItem = model.getMediaItem(0)) != null
                    && (mediaItem instanceof LocalVideo || 4 != mediaItem.getMediaType() && GalleryUtils.isZoomDisabled(mediaItem))) {
                zoomDisabled = true;
            } else {
                zoomDisabled = false;
            }
            if (detailScrollEnabled) {
                return true;
            }
            if (!gestureBlocked && !detailShown) {
                dragLocked = itemSlots.get(0).isCamera() || zoomDisabled;
                if (dragLocked) {
                    return true;
                }
                scrollController.beginScale(focusX, focusY);
                scaleHandled = false;
                scaleFactor = 1.0F;
            }
            return true;
        }

        /**
         * Double tap toggles zoom. Camera items return false. At minimal scale it zooms in;
         * otherwise it resets to full view. swiped is set so the following onUp does not snap the
         * picture back.
         */
        @Override
        public boolean onDoubleTap(float x, float y) {
            if (FeatureFlags.isInfoButtonEnabled()) {
                return true;
            }
            // A tiled picture that is still decoding has its item set inactive first.
            if (currentItem != null && itemSlots.get(0) instanceof MainImageItem
                    && ((MainImageItem) itemSlots.get(0)).texture instanceof TiledImage
                    && ((TiledImage) ((MainImageItem) itemSlots.get(0)).texture).isDecoding()) {
                currentItem.setActive(false);
            }
            if (ActivityStateUtils.isLargeScreen(context)) {
                sDoubleTapScale = GalleryUtils.getDoubleClickScaleRatio(activity) / 10.0F;
            }
            releaseDrawer();
            if (!gestureBlocked && !detailShown) {
                if (itemSlots.get(0).isCamera()) {
                    return false;
                }
                ScrollController controller = scrollController;
                MediaItem mediaItem = model.getMediaItem(0);
                boolean animated = GalleryUtils.isGifItem(mediaItem);
                // The starting scale is the minimal scale for still pictures, or the current image
                // scale while flipping or for videos.
                float currentScale = !flipping && (mediaItem == null || !(mediaItem instanceof VideoItem))
                        ? controller.getMinimalScale() : controller.getImageScale();
                swiped = true;
                if (!isDetailScrolling()) {
                    if (controller.isAtMinimalScale()) {
                        if (mediaItem != null && (mediaItem instanceof LocalVideo
                                || 4 != mediaItem.getMediaType() && GalleryUtils.isZoomDisabled(mediaItem))) {
                            return false;
                        }
                        // Items whose name contains "clipping" zoom to the clip region instead.
                        if (mediaItem != null && mediaItem.getName() != null
                                && mediaItem.getName().contains("clipping")) {
                            controller.zoomToClip();
                        } else {
                            // The target is 1.5 times the current scale when that scale is above
                            // fullScaleFactor; otherwise it is 2.4 times, or the large-screen
                            // ratio. Pictures smaller than the screen go at least to
                            // fullScaleFactor. Example: scale 0.5 gives 1.2; a small picture at
                            // 0.3 gives 0.72, raised to 1.0.
                            float minTarget = 0.0F;
                            if (mediaItem != null) {
                                int width = mediaItem.getWidth();
                                int height = mediaItem.getHeight();
                                if (width < GalleryUtils.getScreenWidth() && height < GalleryUtils.getScreenHeight()) {
                                    minTarget = fullScaleFactor;
                                }
                            }
                            float targetScale = (currentScale > fullScaleFactor ? 1.5F
                                    : ActivityStateUtils.isLargeScreen(context) ? sDoubleTapScale : 2.4F) * currentScale;
                            // Still, non-animated pictures zoom with their rotated image size;
                            // videos, animated GIFs and flipping use plain zoomIn.
                            if (!flipping && (mediaItem == null || !(mediaItem instanceof VideoItem)) && !animated) {
                                ImageItem item = itemSlots.get(0);
                                controller.zoomInWithSize(x, y, Math.max(minTarget, targetScale), currentScale,
                                        pickDimension(item.getRotation(), item.getImageWidth(), item.getImageHeight()),
                                        pickDimension(item.getRotation(), item.getImageHeight(), item.getImageWidth()));
                            } else {
                                controller.zoomIn(x, y, Math.max(minTarget, targetScale));
                            }
                            setBackQuitEnabled(true);
                        }
                    } else {
                        controller.resetToFullView();
                    }
                }
            }
            return true;
        }

        /**
         * End of a touch. It clears the touch bit, and a swipe or double tap consumes this call.
         * Otherwise it resets pendingTargetSlot, tries a neighbour snap for a horizontal scroll
         * that did not fling, and falls back to snapBack.
         */
        @Override
        public void onUp() {
            if (gestureBlocked) {
                return;
            }
            touchState &= ~1;
            if (swiped) {
                swiped = false;
                return;
            }
            if (pendingTargetSlot != Integer.MAX_VALUE) {
                getPixelOffset(pendingTargetSlot);
                pendingTargetSlot = Integer.MAX_VALUE;
            }
            // After the reset above, snapBack runs when there was a fling, the scroll was not
            // horizontal, or no neighbour snap happened.
            if ((flinged || !horizontalScroll || !snapToNeighborImage()) && pendingTargetSlot == Integer.MAX_VALUE) {
                snapBack();
            }
        }

        /**
         * Tap path used for filmstrip selection. Coordinates go through the inverse of the root's
         * compensation matrix and are rounded, so they match the unrotated layout the controller
         * uses.
         */
        @Override
        public boolean onSingleTapUp(float x, float y) {
            if (Build.VERSION.SDK_INT < 14 && (touchState & 1) == 0) {
                return true;
            }
            touchState &= ~1;
            if (listener != null) {
                InteractionLock lock = getGLRoot();
                if (lock == null) {
                    return true;
                }
                Matrix compensationMatrix = lock.getCompensationMatrix();
                Matrix inverse = new Matrix();
                compensationMatrix.invert(inverse);
                float[] pos = {x, y};
                inverse.mapPoints(pos);
                int xPos = (int) (pos[0] + 0.5F);
                int yPos = (int) (pos[1] + 0.5F);
                listener.onTouchDown(xPos, yPos);
                if (isDetailScrolling()) {
                    // Tapping a neighbour within the item count toggles its selection, updates the
                    // selection manager and count, and moves to it: current index 5 with slot -2
                    // goes to 3. A tap on the current picture toggles it and snaps back.
                    pendingTargetSlot = pickSlot(xPos, yPos);
                    if (Math.abs(pendingTargetSlot) < model.getItemCount()) {
                        boolean selected = model.isSelected(pendingTargetSlot);
                        model.setSelected(!selected, pendingTargetSlot);
                        String path = model.getMediaItem(pendingTargetSlot).getFilePath();
                        selectionManager.toggleSelection(Path2.fromString(path));
                        int countAfter = selectionManager.getSelectedItemCount();
                        listener.onSelectedCount(countAfter);
                        switchToImage(Math.abs(model.getCurrentIndex() + pendingTargetSlot));
                    } else if (isInCurrentRect(xPos, yPos)) {
                        boolean selected = model.isSelected(0);
                        model.setSelected(!selected, 0);
                        String path = model.getMediaItem(0).getFilePath();
                        selectionManager.toggleSelection(Path2.fromString(path));
                        int countAfter = selectionManager.getSelectedItemCount();
                        listener.onSelectedCount(countAfter);
                        scrollController.snapback();
                    }
                }
            }
            return true;
        }

        /**
         * Finishes a pinch. It ends scaling, turns on the short scroll lock, allows back-quit
         * scaling, and records the time so onFling ignores flings within 50 ms.
         */
        @Override
        public void onScaleEnd() {
            if (FeatureFlags.isInfoButtonEnabled()) {
                return;
            }
            if (detailScrollEnabled) {
                return;
            }
            if (!gestureBlocked && !detailShown) {
                if (dragLocked) {
                    return;
                }
                if (scaleHandled) {
                    return;
                }
                scrollController.endScale();
                startScrollLock();
                setBackQuitEnabled(true);
                lastGestureTime = System.currentTimeMillis();
            }
        }

        /**
         * Drag step. It drops the overlay, fixes the direction on the first event, may start the
         * drop-down exit, nudges toward a missing neighbour, and scrolls the page.
         */
        @Override
        public boolean onScroll(float distanceX, float distanceY, float velocityX, float velocityY, long duration,
                                MotionEvent e1, MotionEvent e2) {
            releaseDrawer();
            if (gestureBlocked) {
                return true;
            }
            int dx = 0;
            if (!scrollStarted) {
                scrollStarted = true;
                horizontalScroll = Math.abs(distanceX) > Math.abs(distanceY);
            }
            // Scroll distance is negated and rounded to whole pixels.
            int scrollX = (int) (-distanceX + 0.5F);
            int scrollY = (int) (-distanceY + 0.5F);
            // A fast downward drag (velocity over 16 and above the horizontal one) starts the
            // drop-down exit. Besides the device checks (single full window, not fold, dual-screen
            // or flip-up), it needs minimal scale, one finger, an info view that is not scaled,
            // and a panel that is closed now and was closed at gesture start.
            if (activity != null && velocityY > 16.0F && velocityY > Math.abs(velocityX)
                    && scrollController.getActiveAnimation() == 0
                    && !mDropDownView.getIsDrawIng() && activity.getInfoView() != null
                    && !activity.getInfoView().isScaled()
                    && !detailShown && !activity.isInMultiWindowMode() && !ActivityStateUtils.isFoldDevice(activity)
                    && !GalleryUtils.isFreeformWindow(activity) && !activity.isFlipUp()
                    && (!activity.isDualScreen() && !activity.isHalfOpened() || activity.isSingleScreenShown())
                    && e1.getPointerCount() == 1 && e2.getPointerCount() == 1 && !ProcessingAwarePage.sProcessing
                    && scrollController.isAtMinimalScale() && !detailShownBefore && !isFilmstripMode()) {
                mDropDownView.setListener(listener);
                final boolean isDropAnimation = model.startDropAnimation(mDropDownView, mThumbnailCover,
                        model.getCurrentIndex(), activity.getGlRoot());
                // After 60 ms, the detail closes and the info view hides if the animation started,
                // no fling is running, and the drop-down can drag or is moving.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isDropAnimation && activity != null && !mDropDownView.getOnFling()
                                && activity.getInfoView() != null
                                && (mDropDownView.getIsCanDrag() || mDropDownView.getIsMoveTo())) {
                            activity.getInfoView().hide();
                            listener.onCloseDetail();
                        }
                    }
                }, 60L);
                return true;
            }

            // While the drop-down is drawing, it alone handles scroll events.
            if (mDropDownView.getIsDrawIng()) {
                return true;
            }
            // Near an edge with no neighbour, the horizontal step shrinks to one pixel toward that
            // edge, and to none when vX exceeds 600.
            if (isSwipDetailRequired(velocityX, velocityY)) {
                if (rightIndex <= 0) {
                    scrollX = -1;
                } else if (leftIndex >= 0) {
                    scrollX = 1;
                }
                if (!(velocityX > 600.0F)) {
                    dx = scrollX;
                }
            } else {
                dx = scrollX;
            }
            // The first 100 ms of a drag do not scroll.
            if (duration < 100L) {
                return true;
            }

            // The page scrolls only when the panel was closed at gesture start and the info view
            // is either not scaled or in edge-swipe mode.
            if (!detailShownBefore && activity.getInfoView() != null
                    && (!activity.getInfoView().isScaled()
                    || activity.getInfoView().isEdgeXSwipe())) {
                scrollController.scrollPage(dx, scrollY);
            }
            return true;
        }

        /**
         * Confirmed single tap, mapped through the inverse compensation matrix as in onSingleTapUp
         * and passed to the listener.
         */
        @Override
        public boolean onSingleTapConfirmed(float x, float y) {
            if (Build.VERSION.SDK_INT < 14 && (touchState & 1) == 0) {
                return true;
            }
            touchState &= ~1;
            if (listener != null) {
                InteractionLock lock = getGLRoot();
                if (lock == null) {
                    return true;
                }
                Matrix compensationMatrix = lock.getCompensationMatrix();
                Matrix inverse = new Matrix();
                compensationMatrix.invert(inverse);
                float[] pos = {x, y};
                inverse.mapPoints(pos);
                int xPos = (int) (pos[0] + 0.5F);
                int yPos = (int) (pos[1] + 0.5F);
                listener.onSingleTap(xPos, yPos);
            }
            return true;
        }

        /**
         * Start of a touch. MOCHA cancels a hint that is showing; unless gestures are blocked, the
         * per-gesture state is then reset.
         */
        @Override
        public void onDown(float x, float y) {
            applyActionFlags(HIDE_ACTION_MOCHA);
            scaleHandled = false;
            if (gestureBlocked) {
                return;
            }
            touchState |= 1;
            flinged = false;
            scrollStarted = false;
            pendingIndex = Integer.MAX_VALUE;
        }

        /**
         * Fling. With the info button feature on, a scaled info view absorbs flings outside
         * edge-swipe mode and flings toward a blocked edge. Flings within 50 ms of a pinch ending
         * are ignored.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
            if (FeatureFlags.isInfoButtonEnabled() && activity.getInfoView() != null
                    && !activity.getInfoView().isEdgeXSwipe()
                    && activity.getInfoView().isScaled() && isSwipeAllowed()) {
                return true;
            }
            if (FeatureFlags.isInfoButtonEnabled() && activity.getInfoView() != null
                    && activity.getInfoView().isScaled()
                    && (activity.getInfoView().isLeftEdgeXSwipe() && vX < 0.0F
                    || activity.getInfoView().isRightEdgeXSwipe() && vX > 0.0F) && isSwipeAllowed()) {
                return true;
            }
            // Example: an upward fling with a vertical distance of -800 and a horizontal distance
            // of 100, with every check clear, tries startDetailAnimation; if that opens the panel,
            // the images stay where they are.
            float dxf = Math.abs(e2.getX() - e1.getX());
            float dyf = e2.getY() - e1.getY();
            if (System.currentTimeMillis() - lastGestureTime < 50L) {
                return true;
            }
            // Fling the images unless an upward fling opened the detail panel.
            if (!detailShown && (activity == null || activity.isInMultiWindowMode()
                    || ActivityStateUtils.isFoldDevice(activity) || GalleryUtils.isFreeformWindow(activity)
                    || model.getMediaItem(0) instanceof VideoItem || ProcessingAwarePage.sProcessing
                    || scrollController.getActiveAnimation() != 0 || activity.getInfoView() == null
                    || activity.getInfoView().isScaled() || !scrollController.isAtMinimalScale()
                    || activity.isFlipUp() || !(-dyf > dxf))
                    || !startDetailAnimation(e1, e2, false, false) && !detailShown
                    && !(Math.abs(dyf) > Math.abs(dxf))) {
                // On the image fling path, blocked gestures, a handled pinch or a visible
                // drop-down stop here. A fling that pages sets swiped and deactivates the current
                // item; otherwise the controller flings.
                releaseDrawer();
                if (gestureBlocked) {
                    return true;
                }
                if (scaleHandled) {
                    return true;
                }
                if (mDropDownView != null && mDropDownView.getVisibility() == View.VISIBLE) {
                    return true;
                }
                if (swipeImages(vX, vY)) {
                    swiped = true;
                } else {
                    flingImages(vX, vY, Math.abs(e2.getY() - e1.getY()));
                }
                flinged = true;
                if (currentItem != null && swiped) {
                    currentItem.setActive(false);
                }
            }
            return true;
        }
    }

    /**
     * Slot object for every offset except 0. It caches per-slot flags and the model's texture for
     * its offset, and draws the picture in the paging view and as a thumbnail in filmstrip mode.
     */
    private class SideImageItem extends ImageItemBase implements ImageItem {
        private int rotation;
        private DisplayImage texture;
        private boolean isCamera;
        private boolean isPanorama;
        private boolean fixedRotation;
        private boolean isVideo;
        private boolean isMotion;
        private boolean hasCountBadge;
        private boolean isBurst;
        private int count;
        private boolean isHdr10;
        private boolean isHdr10Plus;
        private int loadingState = 0;
        private Size size = new Size();
        private int index;

        public SideImageItem(int slotIndex) {
            super();
            index = slotIndex;
        }

        private boolean isAnimating() {
            DisplayImage image = this.texture;
            return image instanceof TiledImage && ((TiledImage) image).isAnimating();
        }

        /**
         * Rotation comes from the camera for a camera item without fixed rotation, otherwise from
         * the model with the fold adjustment. The size comes from the texture, or from the model
         * when there is none, swapped for quarter turns: a 4000×3000 texture at 90 degrees gives
         * 3000×4000.
         */
        private void updateSize() {
            rotation = isCamera && !fixedRotation ? getCameraRotation() : adjustRotation(model.getImageRotation(index));

            DisplayImage image = this.texture;
            if (image != null) {
                size.width = image.getWidth();
                size.height = image.getHeight();
            } else {
                model.getItemSize(index, size);
            }

            int w = size.width;
            int h = size.height;
            size.width = pickDimension(rotation, w, h);
            size.height = pickDimension(rotation, h, w);
        }

        @Override
        public void reload() {
            isCamera = model.isCamera(index);
            isPanorama = model.isPanorama(index);
            fixedRotation = model.hasFixedRotation(index);
            isVideo = model.isVideo(index);
            isMotion = model.isMicroVideo(index);
            loadingState = model.getLoadingState(index, true);
            // Count, badge, burst and HDR values come from offset 0, so they follow the current
            // picture whatever this slot's offset.
            count = model.getContinuousCount(0);
            hasCountBadge = model.hasCountBadge(0);
            isBurst = model.isBurstPhoto(0);
            marked = model.isSelected(index);
            if (hasCountBadge) {
                initCountBadge(count);
            }
            isHdr10 = model.isHdr10(0);
            isHdr10Plus = model.isHdr10Plus(0);
            if (isHdr10 || isHdr10Plus) {
                String hdrTitle;
                if (isHdr10) {
                    hdrTitle = context.getResources().getString(R.string.HDR10);
                } else if (!isHdr10Plus) {
                    hdrTitle = "";
                } else {
                    hdrTitle = context.getResources().getString(R.string.HDR10Plus);
                }
                initHdr10Texture(hdrTitle);
            }
            // The texture is set before updateSize, which reads its dimensions.
            setTexture(model.getTexture(index));
            updateSize();
            // Selection icons are built once per slot the first time filmstrip or select mode is
            // seen, and this slot's selection is cleared at that moment.
            if (isDetailScrolling() && !selectionIconsReady) {
                initSelectionIcons();
                selectionIconsReady = true;
                if (model != null) {
                    model.setSelected(false, index);
                }
            }
            if (isSelectMode() && !selectionIconsReady) {
                initSelectionIcons();
                selectionIconsReady = true;
                if (model != null) {
                    model.setSelected(false, index);
                }
            }
        }

        @Override
        public Size getSize() {
            return size;
        }

        @Override
        public void forceSize() {
            updateSize();
            scrollController.updateImageSize(index, size);
        }

        @Override
        public void updateRotation() {
            rotation = isCamera && !fixedRotation ? getCameraRotation() : adjustRotation(model.getImageRotation(index));
        }

        @Override
        public boolean isCamera() {
            return isCamera;
        }

        /**
         * Without a texture, only slot 0 inside the loaded range fills a placeholder. A slot
         * overlapping the view hides the info button but draws only at minimal scale. A slot off
         * screen skips its texture and may bring the info view back.
         */
        @Override
        public void draw(GLCanvas canvas, Rect rect) {
            if (texture == null) {
                if (index < leftIndex || index > rightIndex) {
                    return;
                } else if (index == 0) {
                    drawSelectedRect(canvas, rect);
                }
                return;
            }

            int width = PhotoView.this.getWidth();
            int height = PhotoView.this.getHeight();
            if (rect.left < width && rect.right > 0 && rect.top < height && rect.bottom > 0) {
                hideInfoButton(index);
                if (!scrollController.isAtMinimalScale()) {
                    return;
                }
                int cx = rect.centerX();
                int cy = rect.centerY();
                // Draws around the slot centre, rotated, with the rect's sides swapped for quarter
                // turns so the rotated texture fills it.
                canvas.save(3);
                canvas.translate(cx, cy);
                if (rotation != 0) {
                    canvas.rotate(rotation, 0.0F, 0.0F, 1.0F);
                }
                int w = pickDimension(rotation, rect.width(), rect.height());
                int h = pickDimension(rotation, rect.height(), rect.width());
                texture.draw(canvas, -w / 2, -h / 2, w, h);
                // Animated tiles request another frame while they play.
                if (isAnimating()) {
                    invalidate();
                }
                int minSide = Math.min(w, h);
                if (isVideo) {
                    drawSelectedMark(canvas, minSide);
                }
                // Loading state 2 shows the no-thumbnail text over the slot.
                if (loadingState == 2) {
                    drawQrTip(canvas);
                }
                canvas.restore();
                canvas.save(3);
                canvas.restore();
                return;
            }
            texture.skipDraw();
            scheduleShowInfo(index);
        }

        /**
         * Neighbour slots report 0 for size and rotation; updateImageSize and double tap only read
         * slot 0, which is a MainImageItem.
         */
        @Override
        public int getImageWidth() {
            return 0;
        }

        @Override
        public int getImageHeight() {
            return 0;
        }

        @Override
        public int getRotation() {
            return 0;
        }

        /**
         * Filmstrip thumbnail. Both pickDimension calls get the same value, so the thumbnail is a
         * square with the rect's shorter side. In layout mode 1 during filmstrip mode it is drawn
         * on the background size; otherwise the slot size is used.
         */
        @Override
        public void drawThumbnail(GLCanvas canvas, Rect rect) {
            if (texture == null || rect == null) {
                return;
            }
            int cx = rect.centerX();
            int cy = rect.centerY();
            canvas.save(3);
            canvas.translate(cx, cy);
            if (rotation != 0) {
                canvas.rotate(rotation, 0.0F, 0.0F, 1.0F);
            }
            int rectWidth = rect.width();
            int rectHeight = rect.height();
            int imageWidth = pickDimension(rotation, Math.min(rectWidth, rectHeight), Math.min(rectWidth, rectHeight));
            int imageHeight = pickDimension(rotation, Math.min(rectWidth, rectHeight), Math.min(rectWidth, rectHeight));
            int bgSize = (int) activity.getResources().getDimension(R.dimen.continuous_thumbnail_size);
            if (texture instanceof TiledImage) {
                if (1 == layoutMode && isDetailScrolling()) {
                    ((TiledImage) texture).drawSquareThumbnail(canvas, -imageWidth / 2, -imageHeight / 2, imageWidth,
                            imageHeight, rotation, bgSize, bgSize);
                } else {
                    ((TiledImage) texture).drawThumbnail(canvas, -imageWidth / 2, -imageHeight / 2, imageWidth,
                            imageHeight, rotation, size);
                }
            }
            canvas.restore();
            canvas.save(3);

            // In filmstrip mode the selection mark is drawn over the rect. In layout mode 1 it is
            // a square of the rect width, shifted by the offsets for the rotation.
            if (isDetailScrolling()) {
                applyRotationOffsets(context, rotation);
                boolean selected = model.isSelected(index);
                int selectedX, selectedY;
                int markWidth, markHeight;
                if (1 == layoutMode) {
                    selectedX = cx - (rect.right - rect.left) / 2 + continueSelectedX;
                    selectedY = cy - (rect.bottom - rect.top) / 2 + continueSelectedY;
                    markWidth = rect.right - rect.left;
                    markHeight = rect.right - rect.left;
                } else {
                    selectedX = cx - (rect.right - rect.left) / 2;
                    selectedY = cy - (rect.bottom - rect.top) / 2;
                    markWidth = rect.right - rect.left;
                    markHeight = rect.bottom - rect.top;
                }
                drawSelectionMark(canvas, selectedX, selectedY, markWidth, markHeight, selected);
            }
            canvas.restore();
        }

        public void setTexture(DisplayImage image) {
            texture = image;
        }
    }

    /**
     * Slot 0 object. It holds the current picture's flags and passes its texture to the page state
     * host, which draws the tiled view. It adds the video icon, badges, bottom icons and the
     * filmstrip check icon.
     */
    class MainImageItem extends ImageItemBase implements ImageItem {
        private DisplayImage texture;
        private boolean hasFpsLabel;
        private int fpsMode;
        private boolean hdrLabelVisible;
        private boolean isDualEdit;
        private boolean isHdr10;
        private boolean isHdr10Plus;
        private boolean isCloudItem;
        private String title;
        private int rotation;
        private int width;
        private int height;
        private boolean isCamera;
        private boolean isPanorama;
        private boolean isPhotoSphere;
        private boolean fixedRotation;
        private boolean isVideo;
        private boolean isDualView;
        private boolean isMotion;
        private boolean hasCountBadge;
        private boolean isBurst;
        private int count;
        private int loadingState = 0;
        private Size displaySize = new Size();
        private Size thumbSize = new Size();

        MainImageItem() {
            super();
        }

        /**
         * Positions and renders the host and draws the loading tip at the picture centre. It also
         * keeps the shoot icon in step: drawn here when the feature is off, or shown and hidden in
         * the activity's view by messages when it is on.
         */
        private void drawTileView(GLCanvas canvas, Rect rect) {
            float scale = scrollController.getImageScale();
            int viewWidth = PhotoView.this.getWidth();
            int viewHeight = PhotoView.this.getHeight();
            float cx = rect.centerX();
            float cy = rect.centerY();
            canvas.save(3);
            setTileViewPosition(cx, cy, viewWidth, viewHeight, scale);
            renderChild(canvas, pageStateHost);
            canvas.translate((int) (cx + 0.5F), (int) (0.5F + cy));
            if (loadingState == 2) {
                drawQrTip(canvas);
            }
            canvas.restore();
            canvas.save(3);
            if (hasCountBadge && !isDetailScrolling() && !isTextureVisible()) {
                if (!FeatureFlags.isInfoButtonEnabled()) {
                    drawShootIcon(canvas, (int) cx, (int) cy);
                } else {
                    // Each frame removes and re-posts the message, so at most one of each kind is
                    // queued.
                    photoHandler.removeMessages(MSG_SHOW_SHOOT_ICON);
                    photoHandler.sendEmptyMessage(MSG_SHOW_SHOOT_ICON);
                }
            } else {
                photoHandler.removeMessages(MSG_HIDE_SHOOT_ICON);
                photoHandler.sendEmptyMessage(MSG_HIDE_SHOOT_ICON);
            }
            canvas.restore();
        }

        // Converts the on-screen center into image coordinates for the tile view.
        private void setTileViewPosition(float cx, float cy, int viewWidth, int viewHeight, float scale) {
            // Converts the view centre into a point in image pixels. Example: a 4000 wide image in
            // a 1080 view, with the picture centre at 340 and scale 0.5, gives 2000 + (540 - 340)
            // / 0.5 = 2400. The point is remapped for rotations of 90, 180 and 270; any other
            // rotation throws.
            int imageWidth = scrollController.getImageWidth();
            int imageHeight = scrollController.getImageHeight();
            int centerX = (int) (imageWidth / 2.0F + (viewWidth / 2.0F - cx) / scale + 0.5F);
            int centerY = (int) (imageHeight / 2.0F + (viewHeight / 2.0F - cy) / scale + 0.5F);
            int inverseX = imageWidth - centerX;
            int inverseY = imageHeight - centerY;
            int x;
            int y;
            switch (rotation) {
                case 0:
                    x = centerX;
                    y = centerY;
                    break;
                case 90:
                    x = centerY;
                    y = inverseX;
                    break;
                case 180:
                    x = inverseX;
                    y = inverseY;
                    break;
                case 270:
                    x = inverseY;
                    y = centerX;
                    break;
                default:
                    throw new RuntimeException(String.valueOf(rotation));
            }
            pageStateHost.setPosition(x, y, scale, rotation);
        }

        /**
         * Refreshes the rotation, the model's width and height, and the display size from the
         * host's decoded size, swapped for quarter turns.
         */
        private void updateSize() {
            rotation = isCamera && !fixedRotation ? getCameraRotation() : adjustRotation(model.getImageRotation(0));
            width = model.getWidth();
            height = model.getHeight();
            int vw = pageStateHost.imageWidth;
            int vh = pageStateHost.imageHeight;
            DisplayImage media;
            if (flipping) {
                media = model.getTexture(0);
            } else {
                media = model.getCurrentTexture();
            }
            // A portrait-shaped video in landscape is laid out taller than wide, whatever its
            // rotation.
            if (isVideo && media != null && media.getWidth() < media.getHeight() && GalleryAppImpl.getInstance().isLandscape()) {
                displaySize.width = Math.min(vw, vh);
                displaySize.height = Math.max(vw, vh);
            } else {
                displaySize.width = pickDimension(rotation, vw, vh);
                displaySize.height = pickDimension(rotation, vh, vw);
            }

            // A video item in landscape that is portrait or nearly square also gets a portrait
            // shape. Unless it is near square, the controller receives that size at once through a
            // new Size object.
            if (!flipping && GalleryAppImpl.getInstance().isLandscape() && model.getMediaItem(0) != null
                    && model.getMediaItem(0) instanceof VideoItem && (vw < vh || TiledImage.isNearSquare(vw, vh))) {
                displaySize.width = Math.min(vw, vh);
                displaySize.height = Math.max(vw, vh);
                if (!TiledImage.isNearSquare(vw, vh)) {
                    Size size = new Size();
                    size.width = displaySize.width;
                    size.height = displaySize.height;
                    scrollController.setImageSizeNow(0, size);
                }
            }

            // Thumbnail size, swapped for quarter turns, used for filmstrip thumbnails and the
            // check icon.
            DisplayImage image = texture;
            if (image != null) {
                if (rotation != 90 && rotation != 270) {
                    thumbSize.width = image.getWidth();
                    thumbSize.height = texture.getHeight();
                } else {
                    thumbSize.width = image.getHeight();
                    thumbSize.height = texture.getWidth();
                }
            }
        }

        /**
         * Reads the current picture's flags from the model and builds badges. The texture goes to
         * the host before the host is told to refresh and before updateSize reads the host's size.
         * fps mode and dual edit are read last.
         */
        @Override
        public void reload() {
            isCloudItem = model.isCloudItem(0);
            isCamera = model.isCamera(0);
            isPanorama = model.isPanorama(0);
            isPhotoSphere = model.isPhotoSphere(0);
            fixedRotation = model.hasFixedRotation(0);
            isVideo = model.isVideo(0);
            isMotion = model.isMicroVideo(0);
            count = model.getContinuousCount(0);
            hasCountBadge = model.hasCountBadge(0);
            isDualView = model.isDualView(0);
            isBurst = model.isBurstPhoto(0);
            hasFpsLabel = model.isHighFrameRate(0);
            if (hasCountBadge) {
                initCountBadge(count);
            }
            isHdr10 = model.isHdr10(0);
            isHdr10Plus = model.isHdr10Plus(0);
            if (isHdr10 || isHdr10Plus) {
                String hdrTitle;
                if (isHdr10) {
                    hdrTitle = context.getResources().getString(R.string.HDR10);
                } else if (!isHdr10Plus) {
                    hdrTitle = "";
                } else {
                    hdrTitle = context.getResources().getString(R.string.HDR10Plus);
                }
                initHdr10Texture(hdrTitle);
            }
            title = model.getTitle(0);
            setTexture(model.getTexture(0));
            pageStateHost.notifyModelInvalidated();
            updateSize();
            if (isDetailScrolling() && !selectionIconsReady) {
                initSelectionIcons();
                selectionIconsReady = true;
                if (model != null) {
                    model.setSelected(false, 0);
                }
            }
            if (isSelectMode() && !selectionIconsReady) {
                initSelectionIcons();
                selectionIconsReady = true;
            }
            fpsMode = model.getFpsMode(0);
            isDualEdit = model.isDualEdit(0);
        }

        @Override
        public Size getSize() {
            return displaySize;
        }

        @Override
        public void forceSize() {
            updateSize();
            scrollController.updateImageSize(0, displaySize);
        }

        @Override
        public void updateRotation() {
            rotation = isCamera && !fixedRotation ? getCameraRotation() : adjustRotation(model.getImageRotation(0));
        }

        @Override
        public boolean isCamera() {
            return isCamera;
        }

        /**
         * Draws the current picture and its overlays in a fixed order. It then reports the bottom
         * menu state when the picture is centred and no touch bits other than 1 are set.
         */
        @Override
        public void draw(GLCanvas canvas, Rect rect) {
            int cx = rect.centerX();
            int cy = rect.centerY();

            boolean selected = model.isSelected(0);
            drawTileView(canvas, rect);

            if (isVideo) {
                canvas.save(3);
                canvas.translate(cx, cy);
                // The video icon turns 180 degrees under the same fold condition adjustRotation
                // uses.
                if (ActivityStateUtils.isFoldDevice(activity) && activity.isHalfOpened()
                        && (GalleryAppImpl.getInstance().getFoldStateManager().getPosture() != 1
                        || !staticLayoutFlag && GalleryAppImpl.getInstance().getFoldStateManager().getPosture() == 1)
                        && GalleryAppImpl.getInstance().getFoldStateManager().getDisplayRotation() == 180) {
                    canvas.rotate(180.0F, 0.0F, 0.0F, 1.0F);
                }
                drawFlipIcon(canvas, 0, 0);
                canvas.restore();
            }
            if (hasFpsLabel) {
                drawHdrIcons(canvas, fpsMode);
            }
            // The HDR badge shows for pictures only, and not in zoom mode.
            if (!isVideo && hdrLabelVisible && !isTextureVisible()) {
                drawHdrIcon(canvas);
            }
            if (isHdr10 || isHdr10Plus) {
                drawHdr10Icon(canvas);
            }
            TextUtils.isEmpty(title);
            // Panorama and photo sphere icons are hidden in zoom mode; the dual edit icon is not.
            if ((isPanorama || isPhotoSphere) && !isTextureVisible()) {
                drawShotIcon(canvas, cx, cy);
            }
            if (isDualEdit) {
                drawDualEditIcon(canvas, cx, cy);
            }

            // In filmstrip mode, the check icon is drawn only once thumbSize has both sides. It
            // sits at the picture's right edge less an offset, and less the navigation bar height
            // when display mode 2 shows the bar upright. Vertically it is a fixed distance above
            // the screen bottom.
            if (isDetailScrolling()) {
                Rect selectedRect = null;
                Size thumb = thumbSize;
                if (thumb != null && thumb.width != 0 && thumb.height != 0) {
                    int stripHeight = ScrollController.THUMB_SIZE;
                    if (thumb.width <= thumb.height) {
                        stripHeight = (int) ((float) stripHeight * thumb.height / thumb.width);
                    }
                    selectedRect = new Rect();
                    int orientation = context.getResources().getConfiguration().orientation;
                    context.getResources().getConfiguration();
                    selectedRect.left = 0;
                    int bottom;
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        selectedRect.right = Math.max(GalleryUtils.getScreenHeight(), GalleryUtils.getScreenWidth());
                        bottom = Math.min(GalleryUtils.getScreenHeight(), GalleryUtils.getScreenWidth());
                    } else {
                        selectedRect.right = Math.min(GalleryUtils.getScreenHeight(), GalleryUtils.getScreenWidth());
                        bottom = Math.max(GalleryUtils.getScreenHeight(), GalleryUtils.getScreenWidth());
                    }
                    selectedRect.bottom = bottom;
                    selectedRect.top = bottom - stripHeight - ScrollController.THUMB_PADDING * 2;
                }
                if (selectedRect != null) {
                    boolean navBarOffset = activity.getDisplayMode() == 2
                            && ActivityStateUtils.isNavigationBarShown(context)
                            && rotation % 180 == 0;
                    int x = cx + (rect.right - rect.left) / 2 - selectIconOffset
                            - (navBarOffset ? GalleryUtils.getNavigationBarHeight(context) : 0);
                    int y = GalleryUtils.getScreenHeight() - (int) activity.getResources()
                            .getDimension(R.dimen.photo_continuous_select_y);
                    if (isDetailScrolling()) {
                        drawCheckIcon(canvas, x, y, selected);
                    }
                }
            }
            if ((touchState & ~1) != 0) {
                return;
            }
            if (showBottomMenu && scrollController.isCenter()) {
                listener.onBottomMenuChanged(isCamera);
            }
        }

        @Override
        public int getImageWidth() {
            return width;
        }

        @Override
        public int getImageHeight() {
            return height;
        }

        @Override
        public int getRotation() {
            return rotation;
        }

        /**
         * Same thumbnail and selection mark as SideImageItem.drawThumbnail, but it uses thumbSize
         * and requires model texture 0.
         */
        @Override
        public void drawThumbnail(GLCanvas canvas, Rect rect) {
            if (texture == null || rect == null) {
                return;
            }
            int cx = rect.centerX();
            int cy = rect.centerY();
            canvas.save(3);
            canvas.translate(cx, cy);
            if (rotation != 0) {
                canvas.rotate(rotation, 0.0F, 0.0F, 1.0F);
            }
            int rectWidth = rect.width();
            int rectHeight = rect.height();
            int imageWidth = pickDimension(rotation, Math.min(rectWidth, rectHeight), Math.min(rectWidth, rectHeight));
            int imageHeight = pickDimension(rotation, Math.min(rectWidth, rectHeight), Math.min(rectWidth, rectHeight));
            int bgSize = (int) activity.getResources().getDimension(R.dimen.continuous_thumbnail_size);
            if (model.getTexture(0) != null && texture instanceof TiledImage) {
                if (1 == layoutMode && isDetailScrolling()) {
                    ((TiledImage) texture).drawSquareThumbnail(canvas, -imageWidth / 2, -imageHeight / 2, imageWidth,
                            imageHeight, rotation, bgSize, bgSize);
                } else {
                    ((TiledImage) texture).drawThumbnail(canvas, -imageWidth / 2, -imageHeight / 2, imageWidth,
                            imageHeight, rotation, thumbSize);
                }
            }
            canvas.restore();

            if (isDetailScrolling()) {
                applyRotationOffsets(context, rotation);
                boolean selected = model.isSelected(0);
                int selectedX, selectedY;
                int markWidth, markHeight;
                if (1 == layoutMode) {
                    selectedX = cx - (rect.right - rect.left) / 2 + continueSelectedX;
                    selectedY = cy - (rect.bottom - rect.top) / 2 + continueSelectedY;
                    markWidth = rect.right - rect.left;
                    markHeight = rect.right - rect.left;
                } else {
                    selectedX = cx - (rect.right - rect.left) / 2;
                    selectedY = cy - (rect.bottom - rect.top) / 2;
                    markWidth = rect.right - rect.left;
                    markHeight = rect.bottom - rect.top;
                }
                drawSelectionMark(canvas, selectedX, selectedY, markWidth, markHeight, selected);
            }
        }

        /**
         * Keeps the host and this slot on the same texture.
         */
        public void setTexture(DisplayImage image) {
            pageStateHost.setTexture(image);
            texture = image;
        }
    }

    /**
     * Selection textures and margins shared by both slot types. The textures stay null until
     * initSelectionIcons, and the draw helpers draw nothing until then.
     */
    abstract class ImageItemBase {
        private CheckBoxTexture checkIcon;
        private SelectionMarkTexture continueBadge;
        private ResourceTexture thumbnailBackground;
        private ResourceTexture bestChoiceIcon;
        protected boolean selectionIconsReady = false;
        protected int smallMargin = GalleryUtils.dpToPx(20);
        protected int selectIconOffset = GalleryUtils.dpToPx(50);
        protected boolean marked = false;
        private int maxScreenSize = 0;

        public void drawCheckIcon(GLCanvas canvas, int x, int y, boolean selected) {
            CheckBoxTexture icon = checkIcon;
            if (icon != null) {
                icon.draw(canvas, x, y, selected);
            }
        }

        public void drawSelectionMark(GLCanvas canvas, int x, int y, int width, int height, boolean selected) {
            SelectionMarkTexture badge = continueBadge;
            if (badge != null) {
                badge.draw(canvas, x, y, width, height, selected);
            }
        }

        public void initSelectionIcons() {
            ResourceTexture selectedIcon = new ResourceTexture(context, R.drawable.ic_selected);
            checkIcon = CheckBoxTexture.create(0, 0, new ResourceTexture(context, R.drawable.ic_uncheck), selectedIcon);
            continueBadge = SelectionMarkTexture.create(100, 100, 50, 50,
                    new ResourceTexture(context, R.drawable.ic_continue_selected_bg),
                    context.getResources().getColor(R.color.continuous_shot_thumbnail_mark));
            thumbnailBackground = new ResourceTexture(context,
                    R.drawable.photo_continuoust_shot_thumbnail_background_transparent);
            bestChoiceIcon = new ResourceTexture(context,
                    R.drawable.photo_continuoust_shot_thumbnail_best_choice);
            maxScreenSize = Math.max(GalleryUtils.getScreenHeight(), GalleryUtils.getScreenWidth());
        }
    }

    /**
     * Contract both slot types meet. Sizes are computed in reload and forceSize, so one of them
     * runs before getSize is read.
     */
    private interface ImageItem {
        void reload();

        Size getSize();

        void forceSize();

        void updateRotation();

        boolean isCamera();

        void draw(GLCanvas canvas, Rect rect);

        int getImageWidth();

        int getImageHeight();

        int getRotation();

        void drawThumbnail(GLCanvas canvas, Rect rect);
    }

    /**
     * Runs the delayed work posted with the MSG_ codes; every case reads or writes the view's
     * fields.
     */
    class PhotoHandler extends MainHandler {
        public PhotoHandler(InteractionLock lock) {
            super(lock);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // Ends the short scroll lock started by startScrollLock.
                case MSG_UNLOCK_SCROLL:
                    gestureController.resetGesture();
                    scrollController.setExtraScalingRange(false);
                    scrollingLocked = false;
                    break;
                case MSG_SWITCH_IDLE:
                    switchOnIdle();
                    break;
                case MSG_STATIC_LAYOUT_CONTINUE:
                    resetDetailState(message.arg1);
                    break;
                // A press goes to the listener, the bars hide after 2 s, and the hint starts.
                // Loaded slots are counted, minus one when two are loaded and either end is a
                // camera item. Example: leftIndex -1 and rightIndex 0 give 2, or 1 with a camera,
                // which asks for full screen.
                case MSG_PHOTO_PRESS: {
                    listener.onItemPressed((Path2) message.obj, message.arg1);
                    photoHandler.removeMessages(MSG_HIDE_BARS);
                    Message hideMessage = photoHandler.obtainMessage(MSG_HIDE_BARS);
                    photoHandler.sendMessageDelayed(hideMessage, 2000L);
                    int count = rightIndex - leftIndex + 1;
                    int adjusted = count == 2 && (model.isCamera(rightIndex) || model.isCamera(leftIndex))
                            ? count - 1 : count;
                    showDetailHint(adjusted <= 1);
                    break;
                }
                // Skipped while another press is queued, so the bars hide 2 s after the last
                // press.
                case MSG_HIDE_BARS:
                    if (!photoHandler.hasMessages(MSG_PHOTO_PRESS)) {
                        touchState &= ~4;
                        snapBack();
                    }
                    break;
                // Adds BARS; applyActionFlags decides whether the hint ends.
                case MSG_ON_FULL_SCREEN_CHANGED:
                    applyActionFlags(HIDE_ACTION_BARS);
                    break;
                case MSG_UPDATE_BOTTOM_MENU:
                    applyActionFlags(HIDE_ACTION_DETAIL_SHOW);
                    break;
                case MSG_UPDATE_PHOTO_DETAIL:
                    // Runs on the serial executor, so loadDetails and its address lookup happen off
                    // the UI thread one at a time. The text views are filled in onPostExecute.
                    if (detailLoadTask != null) {
                        detailLoadTask.cancel(false);
                    }
                    detailLoadTask = new DetailLoadTask();
                    detailLoadTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
                    break;
                // Shows the info view only if the processing-aware page is on top when the message
                // runs, not when it was queued.
                case MSG_SHOW_INFO_PANEL:
                    if (activity != null && activity.getInfoView() != null
                            && activity.getStateManager().getTopState() instanceof ProcessingAwarePage) {
                        activity.getInfoView().show();
                    }
                    break;
                // Shoot icon messages act only while the processing-aware page is on top.
                case MSG_SHOW_SHOOT_ICON:
                    if (activity != null && activity.getShootIconView() != null
                            && activity.getStateManager().getTopState() instanceof ProcessingAwarePage) {
                        activity.getShootIconView().setVisibility(View.VISIBLE);
                    }
                    break;
                case MSG_HIDE_SHOOT_ICON:
                    if (activity != null && activity.getShootIconView() != null
                            && activity.getStateManager().getTopState() instanceof ProcessingAwarePage) {
                        activity.getShootIconView().setVisibility(View.GONE);
                    }
                    break;
                default:
                    throw new AssertionError(message.what);
            }
        }
    }

    /**
     * Callbacks to the page hosting this view; onDeviceChanged has an empty default.
     */
    public interface PhotoListener {
        default void onDeviceChanged(int rotation) {
        }

        void onSingleTap(int x, int y);

        void onCurrentImageUpdated();

        void onCameraCenteredChanged(boolean centered);

        void onHintVisibilityChanged(boolean visible);

        void onCloseDetail();

        void onBottomMenuChanged(boolean isCamera);

        void onTouchDown(int x, int y);

        void onItemPressed(Path2 path, int slot);

        void setTransitionFlag(boolean flag);

        void onPendingHideCancelled();

        void onTransitionEnd();

        void onSelectedCount(int count);
    }

    /**
     * Data source for the slots. Offsets are relative to the current picture at 0, so
     * SideImageItem passes its own slot offset, and onScrollLayout's pos maps offsets to model
     * positions.
     */
    public interface PhotoModel extends PageStateHost.ImageSource {
        int getItemCount();

        void getItemSize(int offset, Size size);

        boolean isHighFrameRate(int offset);

        boolean hasCountBadge(int offset);

        boolean isHdr10Plus(int offset);

        boolean isDualView(int offset);

        boolean isBurstPhoto(int offset);

        boolean isPanorama(int offset);

        boolean isSelected(int offset);

        boolean isMicroVideo(int offset);

        boolean isCloudItem(int offset);

        boolean isDualEdit(int offset);

        boolean isHdr10(int offset);

        MediaItem getMediaItem(int offset);

        @Override
        DisplayImage getCurrentTexture();

        boolean isVideo(int offset);

        int getCurrentIndex();

        int getContinuousCount(int offset);

        int getFpsMode(int offset);

        int getHeight();

        int getWidth();

        boolean isPhotoSphere(int offset);

        /**
         * Moves the current picture to a model position.
         */
        void moveTo(int index);

        boolean isPlaceholder(int offset);

        String getTitle(int offset);

        boolean startDropAnimation(DropDownView dropDownView, ImageView imageView, int currentIndex, GLRootView rootView);

        void setSelected(boolean selected, int offset);

        void refresh();

        int getLoadingState(int offset, boolean fromBrowse);

        int getImageRotation(int offset);

        DisplayImage getTexture(int offset);

        boolean hasFixedRotation(int offset);

        boolean isEmpty();

        void bindHistogram(HistogramView histogramView);

        boolean isCamera(int offset);
    }

    /**
     * Mutable width and height pair. Slots return their own instance from getSize, and boxes keeps
     * those references, so later updates change what was already handed out.
     */
    public static class Size {
        public int width;
        public int height;
    }
}
