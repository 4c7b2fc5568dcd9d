/*
 * Keeps the photo editor's shared state in one process-wide holder: the decoded source image and
 * its thumbnail, the current render parameter stack, the bitmaps rendered from it, the zoom, pan
 * and view geometry, and the rotate, flip and zoom animations. Edits come in through apply,
 * setValue or applyRenderState, which store a new RenderParams, optionally record a history entry,
 * then updateAndRefresh attaches it to the render master, drops stale bitmaps and asks the
 * activity's processing service for new renders. Results return through onRenderComplete, which
 * picks a field by request kind, releases the replaced bitmap to the bitmap cache and invalidates
 * the registered views. setActivity has to come before rendering starts, because notifyRenderer
 * and updateRenderScale call into the activity, and no render is requested until
 * setInteractive(true) and a current render state exist.
 */
package com.motorola.cn.gallery.filtershow.imageshow;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Log;

import com.motorola.cn.gallery.filtershow.FilterShowActivity;
import com.motorola.cn.gallery.filtershow.editors.BaseEditor;
import com.motorola.cn.gallery.filtershow.editors.CaptionEditor;
import com.motorola.cn.gallery.filtershow.filters.ImageFilter;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import media.EditorItem;
import app.config.ResourceUtils;
import editorcache.BitmapCache;
import media.MimeTypeUtil;
import app.caption.CaptionItem;
import app.filtershow.ui.CropPanelFragment;
import editstate.StateBuffer;
import editstate.AngleSettings;
import representation.EditorParams;
import params.FilterManager;
import params.FlipRepresentation;
import representation.RotateRepresentation;
import editstate.StateHolder;
import editstate.ZoomRepresentation;
import edithistory.HistoryEntry;
import edithistory.HistoryManager;
import edithistory.HistoryState;
import edithistory.StateStack;
import render.RenderCache;
import render.RenderCacheEntry;
import render.RenderListener;
import render.RenderMaster;
import render.RenderParams;
import render.RenderRequest;
import editstate.Operation;
import edithistory.Preset;
import representation.BasicRepresentation;
import app.filtershow.ui.CategoryProvider;
import state.StateAdapter;

public class FilterPreviewHolder implements RenderListener {
    /**
     * The single holder; getInstance creates it lazily, setInstance replaces it, and clearInstance
     * and releaseBitmaps null it so the next getInstance builds a fresh one.
     */
    private static FilterPreviewHolder instance;
    /**
     * Views whose updateView runs in refreshTask; addListener skips duplicates.
     */
    private final Vector<ImageShow> listeners;
    /**
     * Crop frame supplied by setupState and replaced with a new frame when a busy final render
     * becomes the new source.
     */
    public CropGeometry.Frame renderCallback;
    public StateHolder stateHolder;
    public StateBuffer stateBuffer;
    public CropGeometry.Frame historyRenderCallback;
    public RectF displayRect;
    public int markerLeft;
    public int markerTop;
    public int markerRight;
    public int markerBottom;
    public float defaultScale;
    public int markerIndex;
    private List<EditorItem> editors;
    /**
     * Representation now being edited; getPreset and setValue only act when it is a
     * BasicRepresentation, and removeFilter clears it.
     */
    private EditorParams currentFilter;
    /**
     * Gate for notifyRenderer: while false no full render is requested.
     */
    private boolean interactive;
    private ImageFilter filter;
    private int originalOrientation;
    /**
     * Stack now shown; most render paths return early while it is null.
     */
    private RenderParams currentRenderState;
    /**
     * Stack compared with the current one in needsRefresh; clearPendingEdits drops it.
     */
    private RenderParams pendingRenderState;
    /**
     * Last preview-only copy submitted as a kind-2 request; updateRenderStates resubmits only when
     * the new copy differs from it or when forced.
     */
    private RenderParams previousRenderState;
    /**
     * Last full-render copy submitted as a kind-1 request; clearRenderTarget nulls it so the next
     * updateRenderStates resubmits.
     */
    private RenderParams lastRenderState;
    /**
     * Cache of finished renders; getFallbackBitmap and getRenderedState read its latest entry, and
     * onRenderComplete adds each kind-1 result.
     */
    private RenderCache renderer;
    private RenderMaster renderMaster;
    /**
     * 160 pixels wide, scaled from the decoded source by the load methods, keeping the aspect
     * ratio.
     */
    private Bitmap thumbnail;
    private Bitmap originalBitmap;
    /**
     * Filled by setThumbnail; getPreviewBase falls back to originalBitmap while it is null.
     */
    private Bitmap previewBitmap;
    /**
     * Built once from the thumbnail by getMaskedBitmap and kept afterwards.
     */
    private Bitmap maskedBitmap;
    private Uri imageUri;
    /**
     * Starts at 1 and takes the orientation read at load, which becomes 0 when the read value is
     * 5, 6, 7 or 8.
     */
    private int rotation;
    /**
     * Result of kind-2 (preview-only) requests.
     */
    private Bitmap beforeBitmap;
    /**
     * Result of kind-1 (full) requests; returned by getPreviewBitmap.
     */
    private Bitmap previewRotatedBitmap;
    /**
     * Result of kind-4 region requests; clearBitmapU releases it whenever the zoom or stack
     * changes.
     */
    private Bitmap editedBitmap;
    /**
     * Result of kind-5 requests; clearBitmapV releases it, and getFinalBitmap falls back to the
     * cached render while it is null.
     */
    private Bitmap finalBitmap;
    /**
     * Copy of the latest render taken when an animation starts from rest; clearTempBitmap frees
     * it.
     */
    private Bitmap tempBitmap;
    /**
     * Margin in view pixels: the region render covers the view plus twice this margin, and the
     * image matrix is shifted by it when a ProgressListener view is registered.
     */
    private int padding;
    /**
     * Region of the last accepted kind-4 render.
     */
    private Rect cropRect;
    /**
     * Non-null while an animation runs; onAnimationEnd nulls it, and animateRotation cancels a
     * running one before starting another.
     */
    private ValueAnimator rotationAnimator;
    /**
     * Zoom driven by the zoom animation and read through getZoom; separate from currentScale,
     * which the renders and the matrix use.
     */
    private float scale;
    private boolean restoringState;
    private boolean animating;
    /**
     * Angle shown during a rotate or flip animation, equal to rotationBase plus the animated
     * value.
     */
    private float rotationOffset;
    private float rotationBase;
    private float animFraction;
    /**
     * Kind of the latest animation: 1 zoom, 2 rotate, 3 flip; the update listener switches on it.
     */
    private int animType;
    private HistoryManager history;
    private Operation operation;
    private FilterShowActivity activity;
    private Vector<ImageShow> imageShows;
    private Rect imageRect;
    /**
     * User zoom factor: the matrix scales about the view centre by it, the pan is multiplied by it
     * and each render request carries it.
     */
    private float currentScale;
    /**
     * Highest zoom allowed, never below 3: the constructor sets 3 and setViewSize keeps the larger
     * of 3 and the image-to-view size ratios, so computeTranslation's division by maxZoom - 1
     * never divides by zero.
     */
    private float maxZoom;
    /**
     * Pan offset in view pixels, multiplied by currentScale when added to the matrix.
     */
    private Point touchPoint;
    private Point outputSize;
    /**
     * Pan values only read by computeTranslation.
     */
    private float translateX;
    private float translateY;
    /**
     * Tuning values for computeTranslation; zoomThreshold decides which of its formulas apply.
     */
    private float zoomThreshold;
    private float baseTextSize;
    private float handleMin;
    private float handleBase;
    private float handleDivisor;
    private float handleStep;
    /**
     * Size of the view; stays 0 by 0 until setViewSize, and computeImageToScreen returns null
     * while either side is 0.
     */
    private Point viewSize;
    private boolean highQuality;
    /**
     * Pool that receives each bitmap these methods release.
     */
    private BitmapCache bitmapCache;
    private int animDuration;
    private StateStack stateStack;
    /**
     * When set, the next kind-5 result replaces the source image and everything derived from it.
     */
    private boolean busy;
    /**
     * The brush size on screen and its radius on the image, kept across configuration changes;
     * -1 until a brush is set.
     */
    public int brushSize = -1;
    /**
     * The pen tool last chosen (pen or eraser), kept across a rebuild of the panel.
     */
    public int penState = 0;
    public int brushRadius = -1;
    private boolean supportsHighRes = false;
    private Bitmap highresBitmap;
    private boolean loaded = false;
    private StateAdapter stateAdapter;
    private CategoryProvider currentLookAction;
    /**
     * Posted to the UI thread by postUpdate: each listener updates its view first, then the stack
     * is re-attached and re-rendered.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < listeners.size(); i++) {
                ImageShow imageShow = listeners.elementAt(i);
                imageShow.updateView();
            }
            updateAndRefresh();
        }
    };

    /**
     * Private, so the holder is only created through getInstance or handed in through setInstance.
     */
    private FilterPreviewHolder() {
        restoringState = false;
        interactive = false;
        filter = null;
        currentRenderState = null;
        pendingRenderState = null;
        previousRenderState = null;
        lastRenderState = null;
        renderer = new RenderCache();
        renderMaster = new RenderMaster();
        thumbnail = null;
        originalBitmap = null;
        previewBitmap = null;
        maskedBitmap = null;
        listeners = new Vector<ImageShow>();
        imageUri = null;
        rotation = 1;
        beforeBitmap = null;
        previewRotatedBitmap = null;
        editedBitmap = null;
        finalBitmap = null;
        tempBitmap = null;
        padding = 15;
        cropRect = new Rect();
        rotationAnimator = null;
        scale = 1f;
        animating = false;
        rotationOffset = 0;
        rotationBase = 0;
        animFraction = 0f;
        animType = 0;
        history = null;
        operation = null;
        activity = null;
        imageShows = new Vector<ImageShow>();
        currentScale = 1f;
        maxZoom = 3f;
        touchPoint = new Point();
        outputSize = new Point();
        translateX = 0;
        translateY = 0;
        zoomThreshold = 3.0f;
        baseTextSize = 24;
        handleMin = 17.0f;
        handleBase = 18.0f;
        handleDivisor = 20.0f;
        handleStep = 200.0f;
        viewSize = new Point();
        bitmapCache = new BitmapCache();
        stateHolder = new StateHolder();
        stateBuffer = null;
        displayRect = null;
        historyRenderCallback = null;
        animDuration = 400;
        markerLeft = -1;
        markerTop = -1;
        markerRight = -1;
        markerBottom = -1;
        defaultScale = 60;
        markerIndex = -1;
        stateStack = new StateStack();
        busy = false;
    }

    /**
     * The null test repeats inside the class lock so a thread that waited on the lock does not
     * create a second holder.
     */
    public static FilterPreviewHolder getInstance() {
        Log.d("showActivity", "getImage: " + instance);
        if (instance == null) {
            synchronized (FilterPreviewHolder.class) {
                if (instance == null)
                    instance = new FilterPreviewHolder();
            }
        }
        return instance;
    }

    /**
     * Passing null makes the next getInstance build a new holder.
     */
    public static void setInstance(FilterPreviewHolder stateHolder) {
        FilterPreviewHolder.instance = stateHolder;
    }

    /**
     * True when any registered ImageShow also implements ProgressListener; false for a null or
     * empty list.
     */
    private boolean hasLayerShow() {
        if (imageShows == null || imageShows.size() == 0) {
            return false;
        }
        boolean hasLayer = false;
        for (int i=0;i<imageShows.size();i++) {
            ImageShow imageShow = imageShows.get(i);
            if(imageShow instanceof ProgressListener) {
                return true;
            }
        }
        return hasLayer;
    }

    /**
     * Derives a two-value offset from the zoom, the pan in translateX and translateY, the image
     * rect and the bitmap's shape, for ResumeAnimation; imageRect must be set, which
     * computeImageToScreen checks before calling. With a null bitmap both sizes are -1, so the
     * landscape tests below see equal sizes.
     */
    private float[] computeTranslation(Bitmap bitmap) {
        int bWidth = -1;
        int bHeight = -1;
        if (bitmap != null) {
            bHeight = bitmap.getHeight();
            bWidth = bitmap.getWidth();
        }
        float simpleHeight = imageRect.height();
        float halfHeight = simpleHeight / 2;
        float yy0;
        // Example with maxZoom 3, which is not above the threshold of 3, and image height 1000:
        // yy0 is 17 / 20 * 1000 = 850.
        if (maxZoom > zoomThreshold) {
            yy0 = (handleMin + (maxZoom - zoomThreshold) * 2) / handleDivisor * simpleHeight;
        } else {
            yy0 = handleMin / handleDivisor * simpleHeight;
        }
        // Grows with the zoom and is 0 at zoom 1: in the example, |850 - 500| * 0 = 0, so y0 is
        // 500.
        float yy1 = Math.abs(yy0 - halfHeight) * (getScale() - 1);
        float y0 = halfHeight + yy1 / (maxZoom - 1);
        float fd = baseTextSize;

        // Above the threshold the vertical factor moves from 24 with zoom, down for images wider
        // than tall and up otherwise.
        if (maxZoom > zoomThreshold) {
            if (bHeight < bWidth) {
                fd = (float) (fd - ((getScale() - 1) * 1.2448132780082988));
            } else {
                fd = (float) (fd + ((getScale() - 1) * 1.0714285714285714));
            }
        }

        float simpleWidth = imageRect.width();
        float halfWidth = simpleWidth / 2;

        float xx0;
        float xx1;
        if (maxZoom > zoomThreshold) {
            xx0 = handleBase / handleDivisor * simpleWidth;
            xx1 = xx0 - (maxZoom - zoomThreshold) * handleStep + handleStep * (getScale() - zoomThreshold);
        } else {
            // At or below the threshold, with width 1000: xx1 is 18 / 20 * 1000 = 900, then |900 -
            // 500| = 400.
            xx1 = (handleBase + (maxZoom - zoomThreshold) * 2) / handleDivisor * simpleWidth;
        }
        xx1 = Math.abs(xx1 - halfWidth);
        float x1;
        if (maxZoom > zoomThreshold) {
            xx0 = handleBase / handleDivisor * simpleWidth;
            x1 = xx0 - (maxZoom - zoomThreshold) * handleStep + handleStep * (getScale() - zoomThreshold);
        } else {
            // Continuing the example at zoom 2: x1 = 400 * 1 / 2 + 500 = 700.
            x1 = xx1 * (getScale() - 1) / (maxZoom - 1) + halfWidth;
        }

        // the horizontal factor starts again from the base text size
        float fx = baseTextSize;
        if (maxZoom > zoomThreshold && bHeight <= bWidth) {
            fx = (float) (baseTextSize + ((getScale() - zoomThreshold) * 2.142857142857143));
        }

        // Vertical offset: zoom times the pan's distance from y0, scaled by the factor over the
        // image height; at zoom 1, translateY 600 and height 1000 it is 1 * 100 * 24 / 1000 = 2.4.
        float f1 = getScale() * (translateY - y0) * fd / simpleHeight;
        return new float[] {getScale() * (translateX - x1) * fx / simpleWidth, f1};
    }

    public static void clearInstance() {
        instance = null;
    }

    public Bitmap getPreviewBitmap() {
        return previewRotatedBitmap;
    }

    /**
     * Releases the copy to the pool before dropping the reference.
     */
    public void clearTempBitmap() {
        bitmapCache.release(tempBitmap);
        tempBitmap = null;
    }

    public Bitmap getBeforeBitmap() {
        return beforeBitmap;
    }

    /**
     * Leaves both null until setupState supplies new ones; refreshAll skips the state holder while
     * it is null.
     */
    public void resetStateHolders() {
        stateBuffer = null;
        stateHolder = null;
    }

    /**
     * Uses the latest cached render until a kind-5 result arrives.
     */
    public Bitmap getFinalBitmap() {
        Bitmap backup = finalBitmap;
        if (backup == null) return getFallbackBitmap();
        return backup;
    }

    /**
     * Submits up to two requests from copies of the current stack: a preview-only copy as kind 2
     * when it differs from the last one sent, and a full-render copy as kind 1 when equalsRender
     * finds it differs. force resubmits both.
     */
    public void updateRenderStates(boolean force) {
        if (currentRenderState == null) {
            return;
        }
        RenderParams params = new RenderParams(currentRenderState);
        params.setFullRender(false);
        params.setPreviewOnly(true);
        // previousRenderState is updated before the caption test, so when the test below returns,
        // a later unforced call with the same stack submits nothing.
        if (force || previousRenderState == null || !params.isSameAs(previousRenderState)) {
            previousRenderState = params;
            // A leading CaptionItem with null content stops the method here, so neither the
            // preview nor the full render is requested.
            if (currentRenderState.getCaptionItems() != null && currentRenderState.getCaptionItems().size() > 0) {
                if (currentRenderState.getCaptionItems().get(0) instanceof CaptionItem) {
                    if (((CaptionItem)currentRenderState.getCaptionItems().get(0)).getCaptionContent() == null) {
                        return;
                    }
                }
            }
            RenderRequest.submit(activity, null, previousRenderState, 2, this);
        }

        params = new RenderParams(currentRenderState);
        params.setFullRender(true);
        params.setPreviewOnly(false);
        if (force || lastRenderState == null || !params.equalsRender(lastRenderState)) {
            lastRenderState = params;

            RenderRequest.submit(activity, null, lastRenderState, 1, this);
        }
    }

    public HistoryManager getHistory() {
        return history;
    }

    /**
     * Resets the zoom and pan without requesting a render; resetTouchPoint requests one.
     */
    public void resetScale() {
        touchPoint.x = 0;
        touchPoint.y = 0;
        currentScale = 1.0f;
    }

    public void resetTouchPoint() {
        touchPoint.x = 0;
        touchPoint.y = 0;
        updateRenderScale();
    }

    public Bitmap getDisplayBitmap() {
        return getOriginalBitmap();
    }

    /**
     * Resets the stack, copies the AngleSettings size into the state holder, empties the render
     * cache, drops the final bitmap and asks for a new full render.
     */
    public synchronized void refreshAll() {
        if (currentRenderState != null) {
            currentRenderState.reset();
        }
        if (stateHolder != null) {
            stateHolder.setWidth(AngleSettings.getInstance().getWidth());
            stateHolder.setHeight(AngleSettings.getInstance().getHeight());
        }
        renderer.clear();
        clearBitmapV();
        notifyRenderer();
        if (activity != null) {
            activity.getProcessingService().reset();
        }
    }

    public RenderParams getPendingRenderState() {
        return pendingRenderState;
    }

    /**
     * Does nothing until an activity is set.
     */
    public void postUpdate() {
        try {
            if (activity != null) {
                activity.runOnUiThread(refreshTask);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For a CaptionItem only: when the params map has no key equal to it, adds the current time to
     * its timestamp and registers it with the FilterManager.
     */
    public void saveFilterRepresentation() {
        HashMap<String, EditorParams> map = FilterManager.getManager().getParamsMap();
        if (currentFilter instanceof CaptionItem) {
            if (currentFilter != null) {
                if(!map.containsKey(currentFilter)) {
                    currentFilter.setTimestamp(currentFilter.getTimestamp() + System.currentTimeMillis());
                    FilterManager.getManager().addParams(currentFilter);
                }
            }
        }
    }

    public float getZoom() {
        return scale;
    }

    public void setActivity(FilterShowActivity fsactivity) {
        activity = fsactivity;
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    public void setAnimFraction(float animFraction) {
        this.animFraction = animFraction;
    }

    public Bitmap getPreviewBase() {
        Bitmap backup = previewBitmap;
        if (backup == null) return originalBitmap;
        return backup;
    }

    /**
     * Example: a rotate interrupted once leaves rotationBase at 90, so an animated value of 45
     * shows 135 degrees.
     */
    public void setRotationDelta(float rotation) {
        rotationOffset = rotationBase + rotation;
        invalidateAll();
    }

    public Bitmap getOriginalBitmap() {
        return originalBitmap;
    }

    /**
     * Replaces all five references at once; the holder reads them later but does not copy them.
     */
    public void setupState(CropGeometry.Frame cRenderCallback, StateHolder state, StateBuffer sb, RectF cDisplayRect, CropGeometry.Frame hRenderCallback) {
        this.renderCallback = cRenderCallback;
        this.stateHolder = state;
        this.stateBuffer = sb;
        this.displayRect = cDisplayRect;
        this.historyRenderCallback = hRenderCallback;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setFilter(ImageFilter filter) {
        this.filter = filter;
    }

    public Rect getImageRect() {
        return imageRect;
    }

    public void setCurrentFilter(EditorParams currentFilter) {
        this.currentFilter = currentFilter;
    }

    public Point getOutputSize() {
        return outputSize;
    }

    public void setTranslation(float translateX, float translateY) {
        this.translateX = translateX;
        this.translateY = translateY;
    }

    public Rect getCropRect() {
        return cropRect;
    }

    public void setHistory(HistoryManager history) {
        this.history = history;
    }

    public Bitmap getEditedBitmap() {
        return editedBitmap;
    }

    /**
     * Acts only on a real size change. Example: image 4000 by 3000 in a 1000 by 800 view gives
     * ratios 4 and 3.75, so maxZoom becomes 4; in a 2000 by 1600 view both ratios are below 3 and
     * maxZoom is 3.
     */
    public void setViewSize(int width, int height) {
        if (viewSize.x != width || viewSize.y != height) {
            viewSize.set(width, height);
            if (imageRect != null) {
                float factorW = imageRect.width() / (float) width;
                float factorH = imageRect.height() / (float) height;
                maxZoom = Math.max(3.0f, Math.max(factorW, factorH));
            }
            updateRenderScale();
            notifyRenderer();
        }
    }

    public synchronized RenderParams getRenderState() {
        return currentRenderState;
    }

    public void setPendingRenderState(RenderParams pendingRenderState) {
        this.pendingRenderState = pendingRenderState;
    }

    public RenderCache getRenderer() {
        return renderer;
    }

    public void setZoom(float scale) {
        this.scale = scale;
        invalidateAll();
    }

    public RenderMaster getRenderMaster() {
        return renderMaster;
    }

    public Bitmap getTempBitmap() {
        return tempBitmap;
    }

    public void setThumbnail(Bitmap bitmap) {
        this.previewBitmap = bitmap;
    }

    public float getScale() {
        return currentScale;
    }

    public void setImageRect(Rect imageRect) {
        this.imageRect = imageRect;
    }

    public Operation getOperation() {
        return operation;
    }

    public void setOutputSize(Point outputSize) {
        this.outputSize.x = outputSize.x;
        this.outputSize.y = outputSize.y;
    }

    public Vector<HistoryState> getStateList() {
        return stateStack.getStates();
    }

    /**
     * currentRenderState must be set before refreshState, because updateAndRefresh returns at once
     * while it is null. History is recorded only when updateHistory is true and a history manager
     * is set.
     */
    public synchronized void applyRenderState(RenderParams state, EditorParams representation, boolean updateHistory) {
        if (restoringState) {
            state.release();
        }
        currentRenderState = state;
        state.refreshCache(operation);
        if (updateHistory) {
            HistoryEntry entry = new HistoryEntry(currentRenderState, representation);
            if (history != null) {
                history.add(entry);
            }
        }
        // Re-attaches and re-renders the region and full image, then submits the preview and full
        // requests if the stack changed.
        refreshState(true);
        updateRenderStates(false);
        if (activity != null) {
            activity.refreshLookAdapters();
        }
    }

    public int indexOfState(EditorParams state) {
        return stateStack.indexOf(state);
    }

    public synchronized void setBusy(boolean value) {
        busy = value;
    }

    /**
     * Null until a thumbnail exists; otherwise a mutable copy of it under a grey overlay at alpha
     * 200 of 255, built on the first call and returned from then on.
     */
    public Bitmap getMaskedBitmap() {
        if (maskedBitmap == null && getThumbnail() != null) {
            maskedBitmap = getThumbnail().copy(Bitmap.Config.ARGB_8888, true);
            Canvas c = new Canvas(maskedBitmap);
            int transparent = 80;
            c.drawARGB(200, transparent, transparent, transparent);
        }
        return maskedBitmap;
    }

    /**
     * An equal value changes nothing; otherwise the region render for the old zoom is dropped,
     * without requesting a new one.
     */
    public void setScale(float scale) {
        if (scale == currentScale) {
            return;
        }
        currentScale = scale;
        clearBitmapU();
    }

    public Bitmap getBaseBitmap() {
        return getThumbnail();
    }

    public void setHighQuality(boolean highQuality) {
        this.highQuality = highQuality;
        invalidateAll();
    }

    /**
     * Dispatches a finished render by kind; a request with no bitmap is ignored. getActivity()
     * must be set when this runs.
     */
    @Override
    public void onRenderComplete(RenderRequest request) {
        if (request.getBitmap() == null) {
            return;
        }

        int editorId = getActivity().getEditorId();
        // For editor ids -1, 2 and 7 the save button follows needsRefresh.
        if (editorId == -1 || editorId == 2 || editorId == 7) {
            activity.setSaveEnabled(needsRefresh());
        }
        if (request.getKind() == 2) {
            bitmapCache.release(beforeBitmap);
            beforeBitmap = request.getBitmap();
        }
        if (request.getKind() == 1) {
            // The kind-1 bitmap may be the source bitmap itself, which must stay alive, so it is
            // not released.
            if (previewRotatedBitmap != originalBitmap) {
                bitmapCache.release(previewRotatedBitmap);
            }
            previewRotatedBitmap = request.getBitmap();
            renderer.put(new RenderCacheEntry(request.getParams(), request.getBitmap()));
            invalidateAll();
        }
        // Region renders made for a zoom other than the current one are ignored, so a slow result
        // cannot replace a newer zoom's region.
        if (request.getKind() == 4 &&
                request.getScale() == getScale()) {
            bitmapCache.release(editedBitmap);
            editedBitmap = request.getBitmap();
            cropRect.set(request.getRect());
            invalidateAll();
        }
        if (request.getKind() == 5) {
            if (finalBitmap != originalBitmap) {
                bitmapCache.release(finalBitmap);
            }
            finalBitmap = request.getBitmap();
            invalidateAll();

            // While busy, the final render becomes the new source: all four bitmap fields point to
            // it, the processing service receives it, the crop and angle settings are reset, the
            // image rect takes its size, the stack is refreshed and re-attached, and the crop
            // frames are replaced.
            if (this.isBusy()) {
                previewBitmap = request.getBitmap();
                finalBitmap = request.getBitmap();
                originalBitmap = request.getBitmap();
                previewRotatedBitmap = request.getBitmap();

                activity.getProcessingService().setBitmap(originalBitmap);
                setBusy(false);

                CropGeometry.reset();
                AngleSettings.getInstance().reset();
                RenderParams result = FilterPreviewHolder.getInstance().getRenderState();
                CropGeometry.frameFor(result.getItems());
                setImageRect(new Rect(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight()));
                currentRenderState.refresh();
                renderMaster.attach(currentRenderState);
                historyRenderCallback = new CropGeometry.Frame();
                stateBuffer = null;
                renderCallback = new CropGeometry.Frame();
                CropGeometry.commit();
            }
        }
    }

    public Point getTouchPoint() {
        return touchPoint;
    }

    public void setOperation(Operation operation) {
        this.operation = operation;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public void setInteractive(boolean value) {
        interactive = value;
    }

    public int getRotation() {
        return rotation;
    }

    public void setTouchPoint(Point touchPoint) {
        this.touchPoint.x = touchPoint.x;
        this.touchPoint.y = touchPoint.y;
        updateRenderScale();
    }

    public StateHolder getStateHolder() {
        return stateHolder;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public boolean isHighQuality() {
        return highQuality;
    }

    /**
     * Returns true when AngleSettings has a nonzero width or when the state stack reports no
     * changes. Otherwise it compares the current and pending stacks: with only one present that
     * stack's needsUpdate decides, with both they must differ, and with neither the result is
     * false.
     */
    public synchronized boolean needsRefresh() {
        if (AngleSettings.getInstance().getWidth() != 0) {
            return true;
        }

        boolean changed = hasStateChanges();
        if (!changed) {
            return true;
        }

        boolean result = false;
        RenderParams pending = getPendingRenderState();
        if (currentRenderState == null) {
            if (pending != null) {
                result = pending.needsUpdate();
            }
        } else if (pending == null) {
            result = currentRenderState.needsUpdate();
        } else {
            result = !currentRenderState.isSameAs(pending);
        }
        return result;
    }

    public boolean isInteractive() {
        return interactive;
    }

    public void addState(EditorParams state) {
        stateStack.add(state);
    }

    /**
     * False while there is no current stack.
     */
    public boolean hasFlag() {
        boolean result = false;
        if (currentRenderState != null) {
            result = currentRenderState.hasFlag((byte) 6);
        }
        return result;
    }

    /**
     * The argument is not used; the call always re-attaches and re-renders.
     */
    public void refreshState(boolean invalidTotal) {
        updateAndRefresh();
    }

    public void insertState(EditorParams representation, int position) {
        stateStack.insert(representation, position);
    }

    /**
     * Forgetting the last full-render stack makes the next updateRenderStates resubmit the kind-1
     * request even if nothing changed.
     */
    public void clearRenderTarget() {
        lastRenderState = null;
        updateAndRefresh();
    }

    public void prepareSnapshot(CropGeometry.Frame renderAdd, CropGeometry.Frame historyAdd) {
        stateStack.snapshot(renderAdd, historyAdd);
    }

    /**
     * The source bitmap is never released here, since other fields and views still use it; views
     * are invalidated only when a bitmap was dropped.
     */
    public void clearBitmapV() {
        if (finalBitmap != null) {
            if (finalBitmap != originalBitmap) {
                bitmapCache.release(finalBitmap);
            }
            finalBitmap = null;
            invalidateAll();
        }
    }

    public void addListener(ImageShow view) {
        if (!listeners.contains(view)) {
            listeners.add(view);
        }
    }

    public void clearBitmapU() {
        if (editedBitmap != null) {
            bitmapCache.release(editedBitmap);
            editedBitmap = null;
            invalidateAll();
        }
    }

    public void removeState(EditorParams adjustment) {
        stateStack.remove(adjustment);
    }

    /**
     * Order matters: the stack is attached before any request, the cache and both derived bitmaps
     * are dropped so views fall back to older images, then the region and full renders are
     * requested and the processing service is reset.
     */
    public void updateAndRefresh() {
        if (currentRenderState == null) return;
        renderMaster.attach(currentRenderState);
        renderer.clear();
        clearBitmapU();
        clearBitmapV();
        updateRenderScale();
        notifyRenderer();

        if (activity != null) {
            activity.getProcessingService().reset();
        }
    }

    public void addImageShow(ImageShow view) {
        if (!imageShows.contains(view)) {
            imageShows.add(view);
        }
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * Clears the singleton first, then recycles each bitmap not yet recycled; after a busy final
     * render several fields share one bitmap, and the isRecycled checks skip it once it has been
     * recycled.
     */
    public synchronized void releaseBitmaps() {
        instance = null;
        if (thumbnail != null && !thumbnail.isRecycled()) {
            thumbnail.recycle();
        }
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
        }
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
        }
        if (maskedBitmap != null && !maskedBitmap.isRecycled()) {
            maskedBitmap.recycle();
        }
        if (beforeBitmap != null && !beforeBitmap.isRecycled()) {
            beforeBitmap.recycle();
        }
        if (previewRotatedBitmap != null && !previewRotatedBitmap.isRecycled()) {
            previewRotatedBitmap.recycle();
        }
        if (editedBitmap != null && !editedBitmap.isRecycled()) {
            editedBitmap.recycle();
        }
        if (finalBitmap != null && !finalBitmap.isRecycled()) {
            finalBitmap.recycle();
        }
        if (tempBitmap != null && !tempBitmap.isRecycled()) {
            tempBitmap.recycle();
        }
    }

    public boolean hasStateChanges() {
        return stateStack.hasChanges();
    }

    public void clearStates() {
        stateStack.clear();
    }

    /**
     * Decodes the image at no more than 1920 for the requested size. When waitOnNull is set, the
     * calling thread first sleeps 400 ms.
     */
    public boolean loadImage(Uri imageUri, int requestedSize, boolean waitOnNull) {
        if(waitOnNull) {
            try {
                Thread.sleep(400);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        setImageUri(imageUri);
        editors = MimeTypeUtil.loadEditors(getActivity(), imageUri);
        originalOrientation = MimeTypeUtil.getOrientation(activity, imageUri);
        Rect dimensions = new Rect();
        originalBitmap = MimeTypeUtil.decodeBitmap(imageUri, activity,
                Math.min(1920, requestedSize), originalOrientation, dimensions);
        int w = dimensions.width();
        int h = dimensions.height();
        // For orientation values 5, 6, 7 and 8 the rect's width and height are swapped and the
        // orientation is stored as 0.
        if( originalOrientation == 6 || originalOrientation == 8 || originalOrientation == 5 || originalOrientation == 7) {
            originalOrientation = 0;
            dimensions.set(0, 0, h, w);
        }
        // The image rect is set even when decoding fails, and the method then returns false.
        setImageRect(dimensions);
        if (originalBitmap == null) return false;

        // Keeps the aspect ratio at a width of 160: a 4000 by 3000 image gives a 160 by 120
        // thumbnail.
        int thumbnailSize = (int) (160f * originalBitmap.getHeight() / originalBitmap.getWidth());
        thumbnail = Bitmap.createScaledBitmap(originalBitmap, 160, thumbnailSize, true);
        rotation = originalOrientation;

        postUpdate();
        return true;
    }

    /**
     * Builds the image-to-view matrix. Returns null before the image rect and view size are known,
     * and in the non-crop path for a null bitmap. As side effects it publishes the fit values to
     * ResourceUtils (non-crop only) and passes computeTranslation's offset to ResumeAnimation.
     */
    public Matrix computeImageToScreen(Bitmap bitmap, float rotationDegrees, boolean isCrop) {
        Rect ir = getImageRect();
        Matrix m = null;
        if (ir == null || viewSize.x == 0 || viewSize.y == 0) {
            return m;
        }
        float scale = 1f;
        float dx1 = 0;
        float dy1 = 0;
        // The crop path takes its matrix from CropGeometry for the current items' frame; scale
        // stays 1 and there is no centring offset.
        if (isCrop) {
            Log.d("lastBUg","computeImageToScreen: aaa");
            final CropGeometry.Frame frame = CropGeometry.frameFor(currentRenderState == null ? null : currentRenderState.getItems());
            m = CropGeometry.matrixFor(null, frame, getImageRect().width(), getImageRect().height(), viewSize.x, viewSize.y);
        } else {
            if (bitmap == null) {
                return null;
            }
            Log.d("lastBUg","computeImageToScreen: bbb"+" one: "+viewSize.x+" two: "+viewSize.y);
            m = new Matrix();
            RectF imageRectF = new RectF(0,0, bitmap.getWidth(),bitmap.getHeight());
            Log.d("lastBUg","computeImageToScreen: bbb_width: "+imageRectF.width()+" bbb_height: "+imageRectF.height());
            // Fits the bitmap inside the view keeping its shape. Example: a 2000 by 1000 bitmap in
            // a 1000 by 800 view is not taller than wide, so scale is 0.5, its height of 500 fits,
            // and dx1 is 0 and dy1 is (800 - 500) / 2 = 150.
            if (imageRectF.width() < imageRectF.height()) {
                scale = viewSize.y / imageRectF.height();
                if(imageRectF.width() * scale > viewSize.x){
                    scale = viewSize.x / imageRectF.width();
                }
            }else{
                scale = viewSize.x / imageRectF.width();
                Log.d("lastBUg","scal_height "+imageRectF.height()*scale+" size_height "+imageRectF.height());
                if(imageRectF.height() * scale > viewSize.y){
                    scale = viewSize.y / imageRectF.height();
                }
            }
            dx1 = (viewSize.x -  imageRectF.width()*scale)/2;
            dy1 = (viewSize.y - imageRectF.height()*scale)/2;
        }
        Point touch = getTouchPoint();
        // Steps are applied in order: fit scale, rotation about the view centre, centring offset,
        // padding, then the user zoom about the view centre and the pan multiplied by that zoom.
        if(scale!=1){
            m.postScale(scale,scale);
        }
        m.postRotate(rotationDegrees,viewSize.x/2.0f,viewSize.y/2.0f);
        m.postTranslate(dx1,dy1);
        if(hasLayerShow()) {
            m.postTranslate(padding,padding);
        }
        if(!isCrop){
            ResourceUtils.bitmapHeightScale = dy1;
            ResourceUtils.bitmapWidthScale = dx1;
            ResourceUtils.viewHeightScale = scale;
        }

        m.postScale(getScale(),getScale(), viewSize.x / 2.0f, viewSize.y / 2.0f);
        m.postTranslate(touch.x * getScale(), touch.y * getScale());
        float[] translateHandle = computeTranslation(bitmap);
        ResumeAnimation.applyTransform(translateHandle);
        return m;
    }

    /**
     * Same decode as loadImage, but always sleeps 200 ms first.
     */
    public boolean loadImageSync(Uri imageUri, int requestedSize) {
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        setImageUri(imageUri);
        editors = MimeTypeUtil.loadEditors(getActivity(), imageUri);
        Log.d("loom","mActivity: "+getActivity()+" urxxxi "+imageUri);
        originalOrientation = MimeTypeUtil.getOrientation(activity, imageUri);
        Rect dimensions = new Rect();
        originalBitmap = MimeTypeUtil.decodeBitmap(imageUri, activity,
                Math.min(1920, requestedSize), originalOrientation, dimensions);
        int w = dimensions.width();
        int h = dimensions.height();
        if( originalOrientation == 6 || originalOrientation == 8 || originalOrientation == 5 || originalOrientation == 7) {
            originalOrientation = 0;
            dimensions.set(0, 0, h, w);
        }
        setImageRect(dimensions);
        if (originalBitmap == null) return false;

        int thumbnailSize = (int) (160f * originalBitmap.getHeight() / originalBitmap.getWidth());
        thumbnail = Bitmap.createScaledBitmap(originalBitmap, 160, thumbnailSize, true);
        rotation = originalOrientation;

        postUpdate();
        return true;
    }

    /**
     * Requests a full render at the current zoom, then drops the old final bitmap so it is not
     * shown for the new stack.
     */
    public void notifyRenderer() {
        if (!interactive) return;
        if (activity.getProcessingService() == null) return;
        if (currentRenderState == null) return;
        activity.getProcessingService().applyRender(currentRenderState, getScale(), this);
        clearBitmapV();
    }

    /**
     * Requires a current stack.
     */
    public void removeFilter(EditorParams parameter) {
        currentFilter = null;
        currentRenderState.removeFilter(parameter);
    }

    /**
     * Maps the view rect, grown by twice the padding, back through the inverse of the crop matrix
     * into image coordinates, rounds it outward and requests that region at the current zoom into
     * a view-sized rect. A stack that is not renderable only drops the region bitmap.
     */
    public void updateRenderScale() {
        if (currentRenderState == null) return;
        if (!currentRenderState.isRenderable()) {
            clearBitmapU();
            return;
        }
        Matrix m = getInstance().getImageMatrix();
        if (m == null) return;
        Matrix inverse = new Matrix();
        m.invert(inverse);
        RectF rect = new RectF(0,0, viewSize.x + padding*2,  viewSize.y + padding*2);
        inverse.mapRect(rect);
        Rect r = new Rect();
        rect.roundOut(r);

        // A leading CaptionItem with null content skips the request and keeps the old region
        // bitmap.
        if (currentRenderState.getCaptionItems() != null && currentRenderState.getCaptionItems().size() > 0) {
            if (currentRenderState.getCaptionItems().get(0) instanceof CaptionItem) {
                if (((CaptionItem)currentRenderState.getCaptionItems().get(0)).getCaptionContent() == null) {
                    return;
                }
            }
        }

        activity.getProcessingService().renderRegion(currentRenderState, getScale(), r,
                new Rect(0, 0, viewSize.x, viewSize.y), this);

        // The previous region bitmap is dropped once the new request is queued.
        clearBitmapU();
    }

    public FilterShowActivity getActivity() {
        return activity;
    }

    /**
     * Invalidates every registered ImageShow; editor id 6 also refreshes the crop panel, and id 10
     * refreshes the caption editor when it is the current editor.
     */
    public void invalidateAll() {
        for (ImageShow view : imageShows) {
            view.invalidate();
        }
        if (activity != null && FilterShowActivity.editorId == 6) {
            activity.refreshCropPanel();
        }
        if (FilterShowActivity.editorId == 10) {
            BaseEditor editor = getActivity().getCurrentEditor();
            if (editor != null && editor instanceof CaptionEditor) {
                ((CaptionEditor) editor).refreshCaption();
            }
        }
    }

    public float getAnimFractionValue() {
        return animFraction;
    }

    public boolean isAnimating() {
        return animating;
    }

    public float getRotationOffset() {
        return rotationOffset;
    }

    /**
     * Applies a copy of the entry's stack without recording a new entry, then removes that entry
     * from the history; an unknown index changes nothing.
     */
    public void applyStateAt(int index) {
        if (history != null) {
            HistoryEntry historyEntry = history.getEntry(index);
            if (historyEntry != null) {
                applyRenderState(new RenderParams(historyEntry.getRenderParams()),
                        historyEntry.getEditorParams(), false);
                history.remove(index);
            }
        }
    }

    public BitmapCache getBitmapCache() {
        return bitmapCache;
    }

    /**
     * Starts a zoom, rotate or flip animation; does nothing when the render cache has no latest
     * bitmap.
     */
    public void animateRotation(EditorParams representation) {
        Bitmap backup = getFallbackBitmap();
        if (backup == null) {
            return;
        }

        ValueAnimator backup2 = rotationAnimator;
        // Cancelling runs onAnimationEnd below, which zeroes rotationBase and the animator field;
        // after an interrupted rotate 90 is then added, so the next rotation starts one quarter
        // turn on.
        if (backup2 != null) {
            rotationAnimator.cancel();
            if (animType == 2) {
                this.rotationBase += 90.0f;
            }
        } else {
            // Starting from rest, the latest render is copied into tempBitmap for the animation to
            // draw.
            clearTempBitmap();
            tempBitmap = bitmapCache.copy(getFallbackBitmap(), 2);
        }

        // Zoom animates 0 to 1 over 650 ms; rotate animates to -90 or 90 by direction and flip
        // from 1 to -1, both over animDuration (400 ms).
        if(representation instanceof ZoomRepresentation) {
            animType = 1;
            rotationAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            rotationAnimator.setDuration(650);
        }

        if (representation instanceof RotateRepresentation) {
            RotateRepresentation.Direction direction = ((RotateRepresentation) representation).getDirection();
            if(direction == RotateRepresentation.Direction.LEFT) {
                rotationAnimator = ValueAnimator.ofFloat(0.0f, -90f);
            }
            if(direction == RotateRepresentation.Direction.RIGHT) {
                rotationAnimator = ValueAnimator.ofFloat(0.0f, 90f);
            }
            animType = 2;
            rotationAnimator.setDuration(animDuration);
        }

        if (representation instanceof FlipRepresentation) {
            animType = 3;
            rotationAnimator = ValueAnimator.ofFloat(1.0f, -1.0f);
            rotationAnimator.setDuration(animDuration);
        }


        rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The crop panel is locked for every frame and unlocked in onAnimationEnd.
                CropPanelFragment.rotationLocked = true;
                if(animType == 1) {
                    setZoom((Float) animation.getAnimatedValue());
                }else{
                    if(animType == 2 || animType == 3) {
                        setRotationDelta((Float) animation.getAnimatedValue());
                        setAnimFraction(animation.getAnimatedFraction());
                    }
                }
            }
        });
        rotationAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                CropPanelFragment.rotationLocked = false;
                animating = false;
                rotationBase = 0f;
                rotationAnimator = null;
                invalidateAll();
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        rotationAnimator.start();
        invalidateAll();
    }

    public ImageFilter getFilter() {
        return filter;
    }

    /**
     * Uses the crop path with no rotation; null until the image rect and view size are known.
     */
    public Matrix getImageMatrix() {
        return computeImageToScreen(null, 0f, true);
    }

    public EditorParams getCurrentFilter() {
        return currentFilter;
    }

    /**
     * Puts the representation on the current stack without requesting a render or recording
     * history.
     */
    public void setFilterAndApply(EditorParams result) {
        currentFilter = result;
        currentRenderState.setCurrentParams(result);
    }

    public int getAnimType() {
        return animType;
    }

    public void clearHistory() {
        stateStack.clearAll();
    }

    public RenderParams getRenderedState() {
        return getRenderer().getLatest().getRenderParams();
    }

    public void removeImageShow(ImageShow view) {
        imageShows.remove(view);
    }

    /**
     * Returns null when the cache holds no entry.
     */
    public Bitmap getFallbackBitmap() {
        renderer.prepare();
        RenderCacheEntry entry = renderer.getLatest();
        return ((entry != null) ? entry.getBitmap() : null);
    }

    public boolean supportsHighRes() {
        return supportsHighRes;
    }

    public void setSupportsHighRes(boolean value) {
        supportsHighRes = value;
    }

    public Bitmap getHighresBitmap() {
        return highresBitmap;
    }

    public void setHighresBitmap(Bitmap bitmap) {
        highresBitmap = bitmap;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean value) {
        loaded = value;
    }

    public void setStateAdapter(StateAdapter adapter) {
        stateAdapter = adapter;
    }

    public void setCurrentLookAction(CategoryProvider action) {
        currentLookAction = action;
    }

    public CategoryProvider getCurrentLookAction() {
        return currentLookAction;
    }

    /**
     * Applies an edited representation as a new step: the current stack with it added (or
     * replacing the one of the same filter), recorded in the history.
     */
    public void apply(EditorParams params) {
        // The stack stores a copy, so later changes to params do not alter what was applied or
        // recorded.
        RenderParams state = new RenderParams(currentRenderState);
        state.addFilter(params.copy());
        applyRenderState(state, params, true);
    }

    public void setChanged(boolean value) {
        stateStack.setChanged(value);
    }

    /**
     * Frees what can be made again when memory runs low: the cached renders.
     */
    public void flush() {
        // Bitmaps still referenced by this holder's fields are not touched.
        renderer.clear();
        bitmapCache.clear();
    }

    /**
     * Forgets the brush sizes and pen tool kept for the draw panels.
     */
    public void resetDrawState() {
        brushSize = -1;
        brushRadius = -1;
        penState = 0;
    }

    /**
     * Drops the stack waiting to be compared with the current one.
     */
    public void clearPendingEdits() {
        pendingRenderState = null;
    }

    /**
     * The geometry changed: the views lay the image out again.
     */
    public void invalidateGeometry() {
        invalidateAll();
    }

    /**
     * The default value of the adjustment being edited, or null when it is no adjustment.
     */
    public Preset getPreset() {
        if (currentFilter instanceof BasicRepresentation) {
            return new Preset(((BasicRepresentation) currentFilter).getDefaultValue());
        }
        return null;
    }

    /**
     * Sets the value of the adjustment being edited and applies it.
     */
    public void setValue(int value) {
        if (currentFilter instanceof BasicRepresentation && currentRenderState != null) {
            // Works on a copy so the representation already in the stack and history keeps its old
            // value.
            BasicRepresentation rep = (BasicRepresentation) currentFilter.copy();
            rep.setValue(value);
            currentFilter = rep;
            apply(rep);
        }
    }

    /**
     * Records a change of the crop geometry as a step.
     */
    public void addOperation(CropGeometry.Settings settings, CropGeometry.Settings previous) {
        // Only rotation and straighten are carried into the two frames; the snapshot receives the
        // new frame first and the previous one second.
        CropGeometry.Frame before = new CropGeometry.Frame();
        before.rotation = previous.rotation;
        before.straighten = previous.straighten;
        CropGeometry.Frame after = new CropGeometry.Frame();
        after.rotation = settings.rotation;
        after.straighten = settings.straighten;
        prepareSnapshot(after, before);
        setChanged(true);
    }
}
