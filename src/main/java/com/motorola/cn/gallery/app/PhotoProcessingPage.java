/*
 * Acts as a short-lived page state that carries a shared-element enter transition into the
 * single-photo viewer. On create it sets up a full-screen window, shows the transition container
 * and places the transition snapshot in a filmstrip image view, sized to half the window when the
 * device is flipped or half-opened. When the shared-element transition ends a handler message
 * starts SinglePhotoPage with this page's bundle, and that page holds a back-reference to this
 * one. When the first screen nail is drawn a second message destroys this page, hiding the
 * container and clearing that back-reference.
 */
package com.motorola.cn.gallery.app;

import android.annotation.SuppressLint;
import android.app.SharedElementCallback;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import core.SinglePhotoPage;
import display.DisplayFeatureInfo;
import display.FoldDisplayFeature;
import display.FoldInfo;
import app.group.ActivityStateUtils;
import app.group.Logger;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.ui.PageStateHost;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * The FirstScreenListener callback is the signal that ends this page's life.
 */
public class PhotoProcessingPage extends ActivityState implements PageStateHost.FirstScreenListener{

    private static final String TAG = "u";
    private static final int MSG_START_PAGE_AFTER_TRANSITION = 0x3e9;
    private static final int MSG_FINISH_PAGE_AFTER_LOAD = 0x3ea;

    private Bundle _bundle;
    private WeakReference<ActivityState> pageAction;
    /**
     * Created with the page, so its messages run on the looper of the thread that builds the page;
     * both steps of the page's lifecycle are posted through it.
     */
    private final TransitionHandler mHandle = new TransitionHandler();
    private View mRootView;
    private ImageView mFilmstripTransitionView;

    /**
     * Each message id maps to one step: the first starts the viewer after the transition, the
     * second tears this page down once the viewer has drawn.
     */
    @SuppressLint("HandlerLeak")
    private class TransitionHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_PAGE_AFTER_TRANSITION:
                    startSinglePhotoPage();
                    break;
                case MSG_FINISH_PAGE_AFTER_LOAD:
                    PhotoProcessingPage.this.onDestroy();
                    break;
            }
        }

    }

    private void startPostponedTransition() {
        activity.startPostponedEnterTransition();
    }

    /**
     * The overrides mostly log and defer to the default behaviour; the two that do work copy the
     * snapshot into the filmstrip view at start and hand off to the viewer at the end.
     */
    private void registerSharedElementCallback() {
        activity.setEnterSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                Logger.d(TAG, "onMapSharedElements");
                super.onMapSharedElements(names, sharedElements);
            }

            // A Bitmap snapshot is wrapped in a plain ImageView; any other snapshot type falls
            // back to the default view.
            @Override
            public View onCreateSnapshotView(Context context, Parcelable snapshot) {
                Logger.d(TAG, "onCreateSnapshotView snapshot:" + snapshot);
                if (snapshot instanceof Bitmap) {
                    ImageView iv = new ImageView(context);
                    iv.setImageBitmap((Bitmap) snapshot);
                    return iv;
                }
                return super.onCreateSnapshotView(context, snapshot);

            }

            @Override
            public void onRejectSharedElements(List<View> rejectedSharedElements) {
                Logger.d(TAG, "onRejectSharedElements");
                super.onRejectSharedElements(rejectedSharedElements);
            }

            @Override
            public void onSharedElementsArrived(List<String> sharedElementNames, List<View> sharedElements, OnSharedElementsReadyListener listener) {
                Logger.d(TAG, "onSharedElementsArrived");
                super.onSharedElementsArrived(sharedElementNames, sharedElements, listener);
            }

            // Expects at least one snapshot and that the first is an ImageView, as the Bitmap
            // branch above produces.
            @Override
            public void onSharedElementStart(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedSnapshots) {
                Logger.d(TAG, "onSharedElementStart");
                super.onSharedElementStart(sharedElementNames, sharedElements, sharedSnapshots);
                Bitmap bitmap = drawableToBitmap(((ImageView) sharedSnapshots.get(0)).getDrawable());
                mFilmstripTransitionView.setImageBitmap(bitmap);
            }

            // Posting a message rather than calling startSinglePhotoPage directly lets the
            // transition callback return before the viewer page is started.
            @Override
            public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedSnapshots) {
                Logger.d(TAG, "onSharedElementEnd sharedElements:" + sharedSnapshots.size());
                super.onSharedElementEnd(sharedElementNames, sharedElements, sharedSnapshots);
                mHandle.sendEmptyMessage(MSG_START_PAGE_AFTER_TRANSITION);
            }
        });
    }

    /**
     * Does nothing once the activity is destroyed, so a message that arrives late cannot start a
     * page on a dead activity.
     */
    private synchronized void startSinglePhotoPage() {
        if (activity.isDestroyed()) {
            return;
        }
        Logger.d(TAG, "startSinglePhotoPage");
        // The flag is written into the same bundle this page received, which is then passed on to
        // the viewer.
        _bundle.putBoolean("call_from_processing_page", true);
        ActivityState page = activity.getStateManager().startStateForResult(SinglePhotoPage.class, 2, _bundle);
        // Holding the viewer only weakly leaves its lifetime to the state manager; the started
        // page must implement ProcessingAwarePage for the cast that follows.
        pageAction = new WeakReference<>(page);
        ((ProcessingAwarePage) page).setProcessingPage(this);
    }

    /**
     * Expects the feature to be a FoldDisplayFeature; a null argument returns without changes.
     */
    private void updateLayoutForDisplayFeature(DisplayFeatureInfo newLayoutInfo) {
        if (newLayoutInfo == null) {
            return;
        }
        ViewGroup.LayoutParams params = mFilmstripTransitionView.getLayoutParams();
        FoldDisplayFeature displayFeature = (FoldDisplayFeature) newLayoutInfo;
        FoldInfo.Posture type = displayFeature.getPosture();
        // Only the HALF_OPENED posture counts as flipped; any other posture restores a full-height
        // view.
        boolean useVerticalLayout = type == FoldInfo.Posture.HALF_OPENED;
        Rect bounds = activity.getWindowManager().getCurrentWindowMetrics().getBounds();
        int windowHeight = bounds.height();
        applyFlipHeight(useVerticalLayout, windowHeight/2);
        mFilmstripTransitionView.setLayoutParams(params);
    }

    /**
     * flipped sets the height to the given value minus the flip bottom margin, otherwise
     * MATCH_PARENT; for example a 2400-pixel window passes 1200, which becomes 1200 minus the
     * margin.
     */
    private void applyFlipHeight(boolean flipped, int windowHeight) {
        Logger.d(TAG, "flip " + flipped + " height " + windowHeight);
        ViewGroup.LayoutParams params = mFilmstripTransitionView.getLayoutParams();
        params.height = flipped ? windowHeight - (int)activity.getResources().getDimension(R.dimen.flip_up_part_bottom_margin) : ViewGroup.LayoutParams.MATCH_PARENT;

        // In a RelativeLayout the view is also centered, where -1 is RelativeLayout.TRUE.
        if (params instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams)params).addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        }
        mFilmstripTransitionView.setLayoutParams(params);
    }

    private void onLayoutInfoChanged(DisplayFeatureInfo newLayoutInfo) {
        // Logs before the destroyed check; a null newLayoutInfo is logged as "null" and then
        // handled by the null guard in updateLayoutForDisplayFeature.
        Logger.d(TAG, "newLayoutInfo displayFeature :" + newLayoutInfo);
        if (isDestroyed()) {
            Logger.i(TAG, "OnChange PhotoProcessingPage isDestroyed");
            return;
        }
        updateLayoutForDisplayFeature(newLayoutInfo);
    }

    /**
     * Lets content draw under transparent status and navigation bars while keeping the layout
     * stable.
     */
    private void setTransparentSystemBars() {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        activity.getWindow().setNavigationBarColor(Color.TRANSPARENT);
    }

    /**
     * A BitmapDrawable's own bitmap is returned as-is, with no copy; any other drawable is drawn
     * into a new ARGB_8888 bitmap of its intrinsic size.
     */
    public static Bitmap drawableToBitmap (Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // A drawable without a positive intrinsic size, such as a ColorDrawable reporting -1, is
        // drawn into a 1x1 bitmap instead.
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    protected int getPageType() {
        return 4;
    }

    /**
     * The layout listener is registered here and removed in onDestroy; the postponed enter
     * transition is released 500 ms later whether or not the views are ready.
     */
    @Override
    public void onCreate(Bundle data, Bundle restoreState) {
        Logger.d(TAG, "onCreate");
        super.onCreate(data, restoreState);
        _bundle = data;
        setupWindow();
        initViews();
        mRootView.setVisibility(View.VISIBLE);
        activity.registerLayoutInfoListener(this, this::onLayoutInfoChanged);
        int rotation = GalleryAppImpl.getInstance().getScanModuleHolder().getDeviceOrientation();
        // An orientation strictly between 45 and 135 degrees, for example 90, counts as flipped,
        // but the half-height layout is applied only on screens that are not large.
        boolean isFlipped = rotation > 45 && rotation < 135;
        if (isFlipped && !ActivityStateUtils.isLargeScreen(activity)) {
            int windowHeight = activity.getWindowManager().getCurrentWindowMetrics().getBounds().height();
            int halfHeight = windowHeight/2;
            applyFlipHeight(true, halfHeight);
        }
        mHandle.postDelayed(this::startPostponedTransition, 500L);
    }

    private void setupWindow() {
        activity.hideHeaderView();
        activity.hideBottomTabBar();
        setTransparentSystemBars();
        activity.setLightStatusBar(false);
        activity.setDarkNavigationBarIcon(false);
    }

    /**
     * Must run before any layout update, since it looks up mFilmstripTransitionView and registers
     * the shared-element callback that fills it.
     */
    private void initViews() {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        activity.getWindow().setAttributes(attributes);
        mRootView = activity.getTransitionContainer();
        mRootView.bringToFront();
        mFilmstripTransitionView = mRootView.findViewById(R.id.filmstrip_transition_view);
        registerSharedElementCallback();
    }

    /**
     * Also reached directly from the handler once the first screen nail is drawn.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy");
        activity.unregisterLayoutInfoListener(this);
        mRootView.setVisibility(View.GONE);
        // The viewer's reference to this page is cleared only if that page has not already been
        // collected.
        WeakReference<ActivityState> pageRef = pageAction;
        if (pageRef != null) {
            ActivityState activityState = pageRef.get();
            if (activityState != null) {
                ((ProcessingAwarePage) activityState).setProcessingPage(null);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d(TAG, "onPause");
    }

    @Override
    public void onResume() {
        Logger.d(TAG, "onResume");
        super.onResume();
    }

    /**
     * Posted through the handler, so the teardown runs after this callback returns rather than
     * inside it.
     */
    @Override
    public void onFirstScreenNailDrawn() {
        Logger.d(TAG, "onFirstScreenNailDrawn");
        mHandle.sendEmptyMessage(MSG_FINISH_PAGE_AFTER_LOAD);
    }
}
