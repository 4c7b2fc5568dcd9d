/*
 * Shows a placeholder thumbnail with a progress bar while a captured photo is still pending in the
 * media provider, then hands off to SinglePhotoPage. onCreate decodes the thumbnail, checks
 * whether the media row is pending, and registers a content observer on both URIs while it is.
 * When the observer sees the media row with size and dimensions filled in, or a 15,000 ms fallback
 * fakes that callback, MediaQueryThread builds the media item, runs its image job once, and posts
 * a message that starts SinglePhotoPage. This page tears itself down when SinglePhotoPage reports
 * its first screen nail drawn, or after another 15,000 ms. Fold posture and device orientation
 * move the thumbnail and the bottom layout into the upper and lower halves.
 */
package com.motorola.cn.gallery.app;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.ui.PageStateHost;

import album.ImageItem;
import album.ImageItem2;
import album.LocalVideo;
import album.MediaItem;
import album.Path2;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;

import app.group.ActivityStateUtils;
import app.group.Logger;
import app.group.ThreadPool;
import app.group.ToastUtil;
import app.group.GalleryUtils;

import core.GalleryApp;
import core.LayoutInfoListener;
import core.SinglePhotoPage;

import display.DisplayFeatureInfo;
import display.FoldDisplayFeature;
import display.FoldInfo;

public class ProcessingPage extends ActivityState implements View.OnLayoutChangeListener, PageStateHost.FirstScreenListener {
    private static final String TAG = ProcessingPage.class.getSimpleName();
    /**
     * Read by index in MediaChangeObserver.onChange: 0 orientation, 1 _size, 2 width, 3 height;
     * reordering the names breaks those getInt calls.
     */
    private static final String[] PROJECTION = {"orientation", "_size", "width", "height"};

    private Bundle mExtras;
    private ImageView mThumbnailView;
    private LinearLayout mBottomLayout;
    /**
     * -1 matches no real rotation, so the first updateBottomMargin call always applies margins;
     * later calls return early while the rotation is unchanged.
     */
    private int mDisplayRotation = -1;
    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that constructs the page, including those posted from MediaQueryThread.
     */
    private final ProcessingHandler mHandler = new ProcessingHandler();
    private Uri mProcessingUri;
    private Uri mMediaUri;
    private boolean mCallFromCamera;
    private MediaChangeObserver mMediaObserver;
    /**
     * True when the media row is still pending at creation; only then is the observer registered,
     * and startSinglePhotoPage unregisters it under the same test.
     */
    private boolean mHasCachedMedia;
    private View mRootView;
    /**
     * Weak so this page does not keep the started SinglePhotoPage alive; only onDestroy reads it,
     * to detach the first-screen listener.
     */
    private WeakReference<ActivityState> mSinglePhotoPageRef;
    private final int mIndexZero;
    private final int mIndexOne;
    private final int mIndexTwo;
    private final int mIndexThree;

    public ProcessingPage() {
        mIndexZero = 0;
        mIndexOne = 1;
        mIndexTwo = 2;
        mIndexThree = 3;
    }

    @Override
    protected int getPageType() {
        return 4;
    }

    /**
     * Set by the fallback message just before it calls onChange; while true, onChange starts
     * loading even if the row's size or dimensions are still zero.
     */
    private volatile boolean mTimeUpdateContent = false;

    @Override
    protected void onPrepare() {
        super.onPrepare();
    }

    @Override
    public void onCreate(Bundle data, Bundle restoreState) {
        Logger.debug(TAG, "onCreate");
        super.onCreate(data, restoreState);
        mExtras = data;
        enterFullScreen();
        mProcessingUri = data.getParcelable("processing_uri_intent_extra");
        mMediaUri = data.getParcelable("media_uri_intent_extra");
        mCallFromCamera = data.getBoolean("call_from_camera",false);
        // Must be computed before registerMediaObserver, which registers the observer only when
        // this is true.
        mHasCachedMedia = isPending();
        registerMediaObserver(data);
        // Fallback: if no real change arrives within 15,000 ms, the handler calls onChange itself;
        // a real onChange removes this message first.
        mHandler.sendEmptyMessageDelayed(CONTENT_OBSERVER_CHANGE,MAX_MEDIA_OBSERVER_CALLBACK_TIME);
        initViews();
        // false means no file descriptor or a 500x500 placeholder bitmap; the page then cancels
        // the fallback and opens SinglePhotoPage directly without showing the processing view.
        if (loadThumbnail()) {
            mRootView.setVisibility(View.VISIBLE);
            // Media that is already not pending gets no observer registration, so onChange is
            // triggered at once instead of waiting for the fallback.
            if(!mHasCachedMedia) {
                mHandler.sendEmptyMessageDelayed(CONTENT_OBSERVER_CHANGE,0);
            }
        } else {
            mHandler.removeMessages(CONTENT_OBSERVER_CHANGE);
            startSinglePhotoPage(data);
            Logger.debug(TAG," |startSinglePhotoPage ---1");
        }

        activity.registerLayoutInfoListener(this, new LayoutInfoListener() {
            @Override
            public void onDisplayFeatureChanged(DisplayFeatureInfo newLayoutInfo) {
                Logger.debug(TAG, "newLayoutInfo displayFeature :" + newLayoutInfo);
                if (isDestroyed()) {
                    Logger.warn(TAG, "OnChange PhotoProcessingPage isDestroyed");
                    return;
                }
                onLayoutInfoChanged(newLayoutInfo);
            }
        });
        int orientation = GalleryAppImpl.getInstance().getScanModuleHolder().getDeviceOrientation();
        // Device orientation strictly between 45 and 135, e.g. 90, counts as sideways; on screens
        // that are not large the thumbnail then uses the upper half, e.g. a window 2000 px high
        // gives 1000.
        boolean is90OrDegree = orientation > 45 && orientation < 135;
        if (is90OrDegree) {
            if (!ActivityStateUtils.isLargeScreen(activity)) {
                layoutForFlip(true, activity.getWindowManager().getCurrentWindowMetrics().getBounds().height() / 2);
            }
        }
    }

    private void enterFullScreen() {
        activity.hideHeaderView();
        activity.hideBottomTabBar();
        setTransparentBars();
        activity.setLightStatusBar(false);
        activity.setDarkNavigationBarIcon(false);
    }

    /**
     * Window flags are set before the views are found; updateBottomMargin must run after
     * mBottomLayout is assigned.
     */
    private void initViews() {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        }
        mRootView = activity.getProcessingContainer();
        mRootView.bringToFront();
        mRootView.addOnLayoutChangeListener(this);
        mThumbnailView = (ImageView) mRootView.findViewById(R.id.processing_thumbnail);
        mBottomLayout = (LinearLayout)mRootView.findViewById(R.id.processing_bottom_layout);
        updateBottomMargin();
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    }

    private boolean isRotatedSideways(int displayRotation) {
        return displayRotation == 90 || displayRotation == 270;
    }

    /**
     * Reads the is_pending column of mMediaUri; a null cursor, an empty cursor or any Throwable
     * all yield false, so a failed query is treated as not pending.
     */
    private boolean isPending() {
        String[] proj = {"is_pending"};
        boolean status = false;
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(mMediaUri, proj, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    status = cursor.getInt(0) != 0 ;
                }
                Logger.debug(TAG,"isPending:" + status);
            }
        } catch (Throwable e) {
            Logger.error(TAG,"isPending:" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return status;
    }

    private void startLoadThread(final Uri uri, final boolean fromCamera) {
        MediaQueryThread t = new MediaQueryThread(uri, fromCamera);
        t.start();
    }

    private class MediaQueryThread extends Thread {
        private volatile boolean mRunning;
        private final Uri mUri;
        private final boolean mIsFromCamera;
        public MediaQueryThread(Uri uri,boolean fromCamera) {
            mRunning = true;
            mUri = uri;
            mIsFromCamera = fromCamera;
        }

        /**
         * Reuses the object already held for the Path2 child named by the row id in column 0,
         * refreshing it from the cursor only when it is an ImageItem; otherwise it builds an
         * ImageItem or LocalVideo. fromCamera is only ever set here, never cleared.
         */
        private ImageItem2 createMediaItem(Cursor cursor,boolean fromCamera,boolean isImage) {
            GalleryApp application = (GalleryApp) GalleryAppImpl.getInstance().getContext();
            Path2 itemPath = (isImage ? ImageItem.ITEM_PATH : LocalVideo.ITEM_PATH).getChild(cursor.getInt(0));
            ImageItem2 item = (ImageItem2)itemPath.getObject();
            if (item != null) {
                if (item instanceof ImageItem) {
                    item.updateContent(cursor);
                }
            } else {
                if (isImage) {
                    item = new ImageItem(itemPath, application, cursor);
                } else {
                    item = new LocalVideo(itemPath, application, cursor);
                }
            }
            if (fromCamera) {
                item.fromCamera = true;
            }
            return item;
        }


        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            ContentResolver resolver = GalleryAppImpl.getInstance().getContentResolver();
            MediaItem dataSource = null;
            Cursor mCursor = null;
            try {
                if (mUri != null) {
                    mCursor = resolver.query(mUri, ImageItem.PROJECTION, null, null, null);
                }
                if (mCursor != null && mCursor.moveToNext()) {
                    dataSource = (MediaItem) createMediaItem(mCursor,mIsFromCamera,true);
                }
            } catch (Exception e) {
                Logger.error(TAG,  " add newTask data thread  interrupted " + e.toString());
            } finally {
                if (mCursor != null) {
                    mCursor.close();
                }
            }
            // Both branches post START_PHOTOPAGE_INTENT, so SinglePhotoPage opens even when the
            // query returned no row or threw.
            if (dataSource != null && mRunning) {
                ProcessingImageLoader loader = new ProcessingImageLoader(dataSource);
                loader.run(new ThreadPool.JobContext() {
                    @Override
                    public void setCancelListener(ThreadPool.CancelListener listener) {
                    }

                    @Override
                    public boolean setMode(int mode) {
                        return false;
                    }

                    @Override
                    public boolean isCancelled() {
                        return false;
                    }
                });
                // The picture has been cached, so the observer is no longer needed.
                if(mMediaObserver != null) {
                    activity.getContentResolver().unregisterContentObserver(mMediaObserver);
                }
                mHandler.sendEmptyMessageDelayed(START_PHOTOPAGE_INTENT,0);
            } else if (mRunning) {
                mHandler.sendEmptyMessageDelayed(START_PHOTOPAGE_INTENT,0);
            }
        }


        /**
         * Requests image type 1 from the item and checks cancellation before and after decoding,
         * recycling the bitmap if cancelled; with the context passed from run, isCancelled is
         * always false.
         */
        private class ProcessingImageLoader implements ThreadPool.Job<Bitmap> {
            private final MediaItem mDataSource;
            public ProcessingImageLoader(MediaItem dataSource) {
                mDataSource = dataSource;
            }

            @Override
            public Bitmap run(ThreadPool.JobContext jc) {
                Bitmap bitmap = null;
                ThreadPool.Job<Bitmap> job;
                if (mDataSource != null) {
                    if (jc.isCancelled()) return null;
                    job = mDataSource.requestImage(1);
                    bitmap = job.run(jc);
                    Logger.debug(TAG," |ProcessingImageLoader |bitmap = " + bitmap + " |cache done");
                    if (jc.isCancelled()) {
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                        return null;
                    }
                }
                return bitmap;
            }

        }


    }

    /**
     * Opens mProcessingUri read-only through a provider client and decodes it. Returns true
     * whenever the descriptor opened and the bitmap is not the placeholder, including when
     * decoding yields null or an IOException or RemoteException is caught.
     */
    private boolean loadThumbnail() {
        ContentProviderClient providerClient = activity.getContentResolver().acquireContentProviderClient(mProcessingUri);
        try {
            ParcelFileDescriptor pfd = providerClient.openFile(mProcessingUri, "r");
            if (pfd == null) {
                return false;
            }
            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
            pfd.close();
            if (bitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                Logger.debug(TAG, String.format(Locale.US, "loadThumbnail width:%s,height:%s", width, height));
                if (width == PLACEHOLDERSIZE_WIDTH && height == PLACEHOLDERSIZE_HEIGHT) {
                    return false;
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mThumbnailView.getLayoutParams();
                int rotation = GalleryAppImpl.getInstance().getDisplayRotation();
                // The short side gets the thumbnail size and the long side keeps the aspect ratio;
                // with a size of 400, a 4000x3000 bitmap in rotation 90 becomes 533x400
                // (400*4000/3000 in integer math), in rotation 0 it becomes 400x300. Multiplying
                // before dividing keeps the fraction.
                if (width > height && isRotatedSideways(rotation)) {
                    params.height = GalleryUtils.getThumbnailSize();
                    params.width = GalleryUtils.getThumbnailSize() * width / height;
                } else {
                    params.width = GalleryUtils.getThumbnailSize();
                    params.height = GalleryUtils.getThumbnailSize() * height / width;
                }
                mThumbnailView.setLayoutParams(params);
                // On small screens at screen orientation 180 the bitmap is turned 180 degrees
                // unless ProcessingAwarePage reports the content already flipped; the bottom
                // layout is rotated in either case.
                if (ActivityStateUtils.isSmallScreen(activity) && GalleryAppImpl.getInstance().getScanModuleHolder().getScreenOrientation() == 180) {
                    if (!ProcessingAwarePage.isContentFlipped()) {
                        Matrix matrix = new Matrix();
                        matrix.setRotate(180);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                    }
                    mBottomLayout.setRotation(180);
                }
                mThumbnailView.setImageBitmap(bitmap);
            }
        } catch (IOException | RemoteException e) {
            Logger.errorWithCause(TAG, e.getMessage(), e);
        }
        return true;
    }

    /**
     * Message codes handled by ProcessingHandler; each is sent with sendEmptyMessageDelayed and
     * removed by code elsewhere.
     */
    private static final int START_PHOTOPAGE_INTENT = 0x3e9;
    private static final int CONTENT_OBSERVER_CHANGE = 0x3e8;
    private static final int FIRST_SCREENNAIL_DRAWN = 0x3ea;
    private static final int PLACEHOLDERSIZE_WIDTH = 500;
    private static final int PLACEHOLDERSIZE_HEIGHT = 500;
    /**
     * Milliseconds; shared by the observer fallback and the first-screen-nail fallback.
     */
    private static final int MAX_MEDIA_OBSERVER_CALLBACK_TIME = 15_000;

    /**
     * START_PHOTOPAGE_INTENT opens SinglePhotoPage, CONTENT_OBSERVER_CHANGE fakes an observer
     * callback, FIRST_SCREENNAIL_DRAWN destroys this page.
     */
    private class ProcessingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_PHOTOPAGE_INTENT:
                    startSinglePhotoPage(mExtras);
                    Logger.debug(TAG," |startSinglePhotoPage ---2");
                    break;
                case CONTENT_OBSERVER_CHANGE:
                    if(mMediaObserver != null) {
                        // Setting the flag first makes the following onChange start the load
                        // whatever metadata it reads.
                        mTimeUpdateContent = true;
                        Logger.debug(TAG,String.format(Locale.US, "handleMessage CONTENT_OBSERVER_CHANGE " + " self call media observer onChange"));
                        /* if hasn't got data after max time, we assume that the insert op will not
                        trigger the observer.for this case we must trigger it manually.  */
                        mMediaObserver.onChange(false,mMediaUri);
                    }
                    break;
                case FIRST_SCREENNAIL_DRAWN:
                    onDestroy();
                    break;
            }
        }
    }

    private void registerMediaObserver(Bundle data) {
        // The observer gets its own Handler on the calling thread, so provider callbacks are
        // delivered there; it exists even when unregistered, so the handler can still call
        // onChange directly.
        mMediaObserver = new MediaChangeObserver(new Handler(),data);
        // Observe the uris only while the media is still pending.
        if (mHasCachedMedia) {
            activity.getContentResolver().registerContentObserver(
                    mProcessingUri, true, mMediaObserver);
            activity.getContentResolver().registerContentObserver(
                    mMediaUri, true, mMediaObserver);
        }
    }

    private class MediaChangeObserver extends ContentObserver {
        private final Bundle mArgs;
        public MediaChangeObserver(Handler handler, Bundle args) {
            super(handler);
            mArgs = args;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            if (mHandler != null && mHandler.hasMessages(CONTENT_OBSERVER_CHANGE)) {
                mHandler.removeMessages(CONTENT_OBSERVER_CHANGE);
            }
            // Hide the progress layout once the provider reports a change.
            if (mBottomLayout != null && activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBottomLayout.setVisibility(View.GONE);
                    }
                });
            }
            Logger.debug(TAG,"media Provider uri : " + mMediaUri + " is pending:" + isPending());
            Cursor cursor = null;
            int rotations = 0;int fileSize =0;int width = 0;int height = 0;
            try {
                cursor = GalleryAppImpl.getInstance().getContentResolver().query(uri, PROJECTION,
                        null, null, null);
                Logger.debug(TAG,"onchange uri : " + uri +" and get cursor is null:" + (cursor == null));
                if (cursor == null) {
                    ToastUtil.showToast(activity,activity.getResources().getString(R.string.photo_browse_loading_failed));
                    activity.finish();
                } else {
                    if (cursor.moveToNext()) {
                        rotations = cursor.getInt(0);
                        fileSize = cursor.getInt(1);
                        width = cursor.getInt(2);
                        height = cursor.getInt(3);
                        Logger.info(TAG,"on change rotate ="+rotations + " uri =" + uri
                                + " size=" + fileSize + " width=" + width + " height=" + height
                                + " pending status=" + isPending());
                    } else {
                        Logger.debug(TAG,"onChange uri : " + uri +" query cursor has no next");
                    }
                }
            } catch (Throwable e) {
                Logger.error(TAG,"onChange query provider throwable: " + e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // The media provider has inserted the item once its size, width and height are set.
            boolean mediaProviderCondition = mMediaUri != null && mMediaUri.equals(uri)
                    && fileSize != 0 && width != 0 && height != 0;
            Logger.debug(TAG,String.format(Locale.US, "selfChange:%s,uri:%s mTimUpdateContent:%b  mediaProviderCondition:%b",
                    selfChange, uri, mTimeUpdateContent, mediaProviderCondition));
            if (mediaProviderCondition || mTimeUpdateContent) {
                Logger.debug(TAG,"onChange startSinglePhotoPage");
                startLoadThread(mMediaUri,mCallFromCamera);
                // Clear the uris so that a later change does not start the load again.
                mProcessingUri = null;
                mMediaUri = null;
            }
        }
    }

    /**
     * synchronized because both onCreate and the START_PHOTOPAGE_INTENT message reach it. Skips
     * when the activity is destroyed or the state manager refuses a new state.
     */
    private synchronized void startSinglePhotoPage(Bundle data) {
        if (activity.isDestroyed() || !activity.getStateManager().canStartState()) {
            Logger.debug(TAG, "ignore startSinglePhotoPage");
            return;
        }
        Logger.debug(TAG, "startSinglePhotoPage");
        mExtras.putBoolean("call_from_processing_page",true);
        // The returned state is cast to ProcessingAwarePage, so SinglePhotoPage must be one; this
        // page then listens for its first screen nail.
        ActivityState state = activity.getStateManager().startStateForResult(SinglePhotoPage.class,2,mExtras);
        mSinglePhotoPageRef = new WeakReference<>(state);
        ProcessingAwarePage awarePage = (ProcessingAwarePage) state;
        awarePage.setFirstScreenListener(this);
        // Fallback teardown: if the first-screen callback never arrives, this page is destroyed
        // after 15,000 ms anyway.
        mHandler.sendEmptyMessageDelayed(FIRST_SCREENNAIL_DRAWN, MAX_MEDIA_OBSERVER_CALLBACK_TIME);
        if (mHasCachedMedia && mMediaObserver != null) {
            activity.getContentResolver().unregisterContentObserver(mMediaObserver);
            }
    }

    /**
     * Rotation 0 adds the navigation bar's bottom inset, e.g. inset 48 plus margin 24 gives 72; 90
     * and 270 use the margin alone; any other rotation only logs and reapplies the existing
     * params. Small screens use the smaller dimension.
     */
    private void updateBottomMargin() {
        int rotation = GalleryAppImpl.getInstance().getDisplayRotation();
        if (mDisplayRotation == rotation) {
            return;
        }
        mDisplayRotation = rotation;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mBottomLayout.getLayoutParams();
        Insets insets = activity.getWindowManager().getCurrentWindowMetrics().getWindowInsets().getInsets(WindowInsets.Type.navigationBars());
        Log.e(TAG,"insets--------"+insets.toString());
        int bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.processing_progress_bar_bottom_padding);
        int smallBottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.small_screen_processing_progress_bar_bottom_padding);
        bottomMargin = ActivityStateUtils.isSmallScreen(activity.getContextForApp()) ? smallBottomMargin : bottomMargin;
        switch (rotation) {
            case 0:
                lp.setMargins(0, 0, 0, insets.bottom + bottomMargin);
                break;
            case 90:
            case 270:
                lp.setMargins(0, 0, 0, bottomMargin);
                break;
            default:
                Logger.warn(TAG, "Unsupported orientation:" + rotation);
        }
        mBottomLayout.setLayoutParams(lp);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(TAG, "onPause");
    }

    @Override
    public void onResume() {
        Logger.debug(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // removeCallbacksAndMessages(null) cancels every pending message, including both
        // fallbacks, so none runs after teardown.
        super.onDestroy();
        Logger.debug(TAG, "onDestroy");
        activity.unregisterLayoutInfoListener(this);
        mHandler.removeCallbacksAndMessages(null);
        if (mMediaObserver != null) {
            activity.getContentResolver().unregisterContentObserver(mMediaObserver);
        }
        // The container belongs to the activity, so it is hidden here rather than removed.
        mRootView.setVisibility(View.GONE);
        if (mSinglePhotoPageRef != null) {
            ActivityState state = mSinglePhotoPageRef.get();
        // Detaching the listener stops SinglePhotoPage from calling back into this destroyed page.
        if (state != null) {
            ((ProcessingAwarePage) state).setFirstScreenListener(null);
            }
        }
    }

    @Override
    public void onFirstScreenNailDrawn() {
        Logger.debug(TAG, "onFirstScreenNailDrawn");
        if (mHandler.hasMessages(FIRST_SCREENNAIL_DRAWN)) {
            mHandler.removeMessages(FIRST_SCREENNAIL_DRAWN);
        }
        mHandler.sendEmptyMessageDelayed(FIRST_SCREENNAIL_DRAWN,0);
    }

    /**
     * Null is ignored; otherwise the info must be a FoldDisplayFeature, and HALF_OPENED selects
     * the split layout using half the window height.
     */
    private void onLayoutInfoChanged(DisplayFeatureInfo newLayoutInfo) {
        if (newLayoutInfo == null) {
            return;
        }
        FoldDisplayFeature displayFeature = (FoldDisplayFeature) newLayoutInfo;
        ViewGroup.LayoutParams lp = mThumbnailView.getLayoutParams();
        WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
        Rect bounds = windowMetrics.getBounds();
        layoutForFlip(displayFeature.getPosture() == FoldInfo.Posture.HALF_OPENED,bounds.height() / 2);
        mThumbnailView.setLayoutParams(lp);
    }

    /**
     * Split layout: the thumbnail drops CENTER_IN_PARENT and is sized to the upper half minus
     * flip_up_part_bottom_margin, the bottom layout takes half the window with a top margin; e.g.
     * a 2200 px window gives 1100 minus that margin. Otherwise the thumbnail fills the parent,
     * centred, and the bottom layout wraps its content.
     */
    private void layoutForFlip(boolean isFlip, int comfortableAreaHeight) {
        Logger.debug(TAG, "flip " + isFlip+ " height "+ comfortableAreaHeight);
        ImageView thumbnailView = mThumbnailView;
        ViewGroup.LayoutParams lp = thumbnailView.getLayoutParams();
        lp.height = isFlip ? comfortableAreaHeight - (int)activity.getResources().getDimension(R.dimen.flip_up_part_bottom_margin) : ViewGroup.LayoutParams.MATCH_PARENT;
        if (lp instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.CENTER_IN_PARENT , isFlip ? 0 : RelativeLayout.TRUE);
        }
        thumbnailView.setLayoutParams(lp);

        WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
        Rect bounds = windowMetrics.getBounds();
        LinearLayout bottomLayout = activity.findViewById(R.id.processing_bottom_layout);
        RelativeLayout.LayoutParams bottomLp = (RelativeLayout.LayoutParams)bottomLayout.getLayoutParams();
        bottomLp.height = isFlip ? bounds.height() / 2 : ViewGroup.LayoutParams.WRAP_CONTENT;

        if (isFlip) {
            bottomLp.setMargins(0,activity.getResources().getDimensionPixelSize(R.dimen.processing_progress_bar_top_margin),0,0);
        }
        bottomLayout.setLayoutParams(bottomLp);
    }

    /**
     * The layout flags let content draw behind the status and navigation bars, and both bars are
     * made transparent so the thumbnail shows through.
     */
    private void setTransparentBars() {
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        );
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        activity.getWindow().setNavigationBarColor(Color.TRANSPARENT);
    }
}
