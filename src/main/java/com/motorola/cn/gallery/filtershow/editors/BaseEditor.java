package com.motorola.cn.gallery.filtershow.editors;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.motorola.cn.gallery.filtershow.controller.HighEditSeekBarController;
import com.motorola.cn.gallery.filtershow.imageshow.FilterPreviewHolder;
import com.motorola.cn.gallery.filtershow.imageshow.ImageShow;

import effect.parameter.PanelHost;
import effect.parameter.ParameterListener;
import effect.parameter.ParameterOwner;
import effect.parameter.RangedIntParameter;
import effect.parameter.StickersParameter;
import effect.parameter.WatermarkParameter;
import effect.parameter.WatermarkStyleEditor;
import app.stickers.StickerPanelFragment;
import render.RenderParams;
import representation.EditorParams;

/**
 * Base of the editors: an editor shows a view over the image (its ImageShow) and controls in the
 * panel, and edits a local copy of one representation of the filter stack, which it commits
 * back to the stack as a new history step.
 */
public class BaseEditor implements SwapButton.Listener, ParameterListener {
    public static final int VALUE_DISPLAY_NORMAL = 0;
    public static final int VALUE_DISPLAY_ALTERNATE = 1;

    protected Context mContext;
    protected View mView;
    protected ImageShow mImageShow;
    protected FrameLayout mFrameLayout;
    protected View mPanelView;
    protected View mControlsView;
    protected Button mMenuButton;
    protected TextView mFilterTitle;
    /**
     * At most one control at a time; it is released before another replaces it.
     */
    protected ParameterOwner mControl;
    protected EditorParams mCachedRepresentation;
    protected boolean mGeometryEditor = false;
    protected int mValueDisplayMode = VALUE_DISPLAY_NORMAL;
    protected final int mID;

    protected BaseEditor(int id) {
        mID = id;
    }

    public int getEditorId() {
        return mID;
    }

    /**
     * The label of the representation being edited, 0 when there is none.
     */
    public int getTextId() {
        EditorParams rep = getLocalRepresentation();
        return rep == null ? 0 : rep.getTextId();
    }

    /**
     * Makes the editor's views for the activity, placed in the editor container.
     */
    public void createViews(Context context, FrameLayout frameLayout) {
        mContext = context;
        mFrameLayout = frameLayout;
        // The cached copy is dropped, so the next getLocalRepresentation takes it from the stack
        // again.
        mCachedRepresentation = null;
        // Views already set, including by a subclass before calling this, are kept.
        if (mImageShow == null) {
            mImageShow = new ImageShow(context);
        }
        if (mView == null) {
            mView = mImageShow;
        }
        mImageShow.setEditor(this);
    }

    public View getView() {
        return mView;
    }

    /**
     * A second view over the image (the caption box), or null.
     */
    public View getSecondaryView() {
        return null;
    }

    public ImageShow getController() {
        return mImageShow;
    }

    public ImageShow getImageShow() {
        return mImageShow;
    }

    public void setPreviewVisible(int visibility) {
        if (mView != null) {
            mView.setVisibility(visibility);
        }
    }

    /**
     * A copy of the stack's representation being edited, made on first use.
     */
    public EditorParams getLocalRepresentation() {
        if (mCachedRepresentation == null) {
            FilterPreviewHolder holder = FilterPreviewHolder.getInstance();
            EditorParams current = holder.getCurrentFilter();
            RenderParams state = holder.getRenderState();
            // The stack's version of the current filter is preferred; otherwise the current filter
            // itself is used.
            EditorParams inStack = state == null ? null : state.getRepresentation(current);
            EditorParams source = inStack != null ? inStack : current;
            // With no source the cache stays null, so each call tries again.
            mCachedRepresentation = source == null ? null : source.copy();
        }
        return mCachedRepresentation;
    }

    public void setLocalRepresentation(EditorParams rep) {
        mCachedRepresentation = rep;
    }

    public EditorParams getParams() {
        return getLocalRepresentation();
    }

    /**
     * Puts the local representation into the filter stack as a new step.
     */
    @Override
    public void commitLocalRepresentation() {
        EditorParams rep = getLocalRepresentation();
        // With no representation nothing is committed.
        if (rep != null) {
            FilterPreviewHolder.getInstance().apply(rep);
        }
    }

    public void commitChange() {
        commitLocalRepresentation();
    }

    public void commitEdit() {
        commitLocalRepresentation();
    }

    protected void applyRepresentation(EditorParams rep) {
        setLocalRepresentation(rep);
        commitLocalRepresentation();
    }

    public void applyFilter() {
        commitLocalRepresentation();
    }

    /**
     * Takes the representation now current in the stack again and shows it.
     */
    public void syncRepresentation() {
        // Clearing the cache first makes it reread the stack, dropping uncommitted local changes.
        mCachedRepresentation = null;
        getLocalRepresentation();
        if (mControl != null) {
            mControl.updateView();
        }
        if (mImageShow != null) {
            mImageShow.invalidate();
        }
    }

    public void initialize() {
        syncRepresentation();
    }

    /**
     * Places the editor's controls: the button panel, then the control panel.
     */
    public void attachControls(View panel, View controlView, Button applyButton, Button stateButton) {
        mMenuButton = applyButton;
        // The button panel may place its parameter's control in the control view.
        mPanelView = panel;
        mControlsView = controlView;
        if (panel instanceof LinearLayout) {
            setupButtonPanel((LinearLayout) panel);
        }
        setupControlPanel(panel, controlView);
    }

    /**
     * Places the parameter control of the representation in the panel.
     */
    public void attachPanel(LinearLayout panel) {
        EditorParams rep = getLocalRepresentation();
        if (rep instanceof PanelHost) {
            setupParameterPanel((PanelHost) rep, panel);
        }
    }

    /**
     * Whether the representation shows a control in the panel.
     */
    public boolean hasPreview() {
        EditorParams rep = getLocalRepresentation();
        return rep != null && rep.supportsPreview();
    }

    public void setupButtonPanel(LinearLayout buttons) {
    }

    public void setupControlPanel(View panel, View controlView) {
        mPanelView = panel;
        mControlsView = controlView;
    }

    /**
     * Builds the control for the parameter in the container: a slider for an integer parameter.
     */
    protected void setupParameterPanel(PanelHost parameter, View container) {
        // A null parameter or a container that is not a ViewGroup leaves the panel unchanged.
        if (parameter == null || !(container instanceof ViewGroup)) {
            return;
        }
        // The old control is released before a new one binds the same container.
        if (mControl != null) {
            mControl.release();
            mControl = null;
        }
        if (parameter instanceof RangedIntParameter) {
            mControl = new HighEditSeekBarController();
        } else if (parameter instanceof WatermarkParameter) {
            mControl = new WatermarkStyleEditor();
        } else if (parameter instanceof StickersParameter) {
            mControl = new StickerPanelFragment();
        }
        // Other parameter types get no control, and the container's visibility is left as it was.
        if (mControl != null) {
            parameter.setPanel(mControl);
            parameter.setCallback(this);
            mControl.bindView((ViewGroup) container, parameter, this);
            container.setVisibility(View.VISIBLE);
        }
    }

    protected PanelHost getFilterState(EditorParams rep) {
        return rep instanceof PanelHost ? (PanelHost) rep : null;
    }

    public boolean usesPreviewCache() {
        return true;
    }

    public boolean requiresFullImage() {
        return false;
    }

    public boolean useCompactControls(Context context) {
        // For example, a screen 411dp wide uses compact controls and one 600dp wide does not.
        return context.getResources().getConfiguration().screenWidthDp < 600;
    }

    public String formatTitle(Context context, String title, Object value) {
        // For example, "Exposure" with 5 gives "Exposure 5"; a null value gives the title alone.
        return value == null ? title : title + " " + value;
    }

    /**
     * Shows the image only, with no editor view over it.
     */
    public void showImageOnly() {
        if (mView != null) {
            mView.setVisibility(View.GONE);
        }
    }

    public void updateImage() {
        if (mImageShow != null) {
            mImageShow.invalidate();
        }
    }

    public void pause() {
        // Only the listeners are released; the views and the control stay.
        releaseListeners();
    }

    public void detach() {
        if (mImageShow != null) {
            mImageShow.detach();
        }
        if (mControl != null) {
            mControl.release();
        }
        releaseListeners();
    }

    public void releaseListeners() {
    }

    @Override
    public void slideOutLeft(MenuItem selectedMenuItem) {
    }

    @Override
    public void slideOutRight(MenuItem selectedMenuItem) {
    }
}
