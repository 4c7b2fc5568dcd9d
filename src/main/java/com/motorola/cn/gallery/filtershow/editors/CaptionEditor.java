package com.motorola.cn.gallery.filtershow.editors;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.filtershow.caption.view.DrawRect;
import com.motorola.cn.gallery.filtershow.imageshow.CaptionShow;

import app.caption.CaptionItem;
import app.config.ResourceUtils;
import representation.EditorParams;

/**
 * The text editor: a caption box over the photo (moved, scaled and deleted with its frame) whose
 * text is typed in a dialog; applying draws the caption into the photo.
 */
public class CaptionEditor extends BaseEditor {
    /**
     * Built once and reused by every later createViews; only the container reference is replaced
     * each time.
     */
    private CaptionShow captionShow;
    private DrawRect drawRect;
    private FrameLayout frameLayout;

    public CaptionEditor() {
        super(R.id.captionEditor);
    }

    @Override
    public void createViews(Context context, FrameLayout frameLayout) {
        this.frameLayout = frameLayout;
        if (captionShow == null) {
            captionShow = new CaptionShow(context);
            drawRect = new DrawRect(context, null);
            // The box shows once a touch on the photo places the caption.
            drawRect.setVisibility(View.GONE);
        }
        // Both references point at the same CaptionShow and are assigned again on every
        // createViews, before the base call.
        mImageShow = captionShow;
        mView = captionShow;
        super.createViews(context, frameLayout);
        captionShow.setEditor(this);
        // The view holds its caption before the container resets it.
        prepareCaption();
    }

    @Override
    public View getSecondaryView() {
        return drawRect;
    }

    private CaptionItem getCaption() {
        EditorParams rep = getLocalRepresentation();
        // Null when there is no local representation or it is not a caption; every caller then
        // does nothing.
        return rep instanceof CaptionItem ? (CaptionItem) rep : null;
    }

    @Override
    public void syncRepresentation() {
        super.syncRepresentation();
        // The caption is attached again after each sync so the box shows the representation now
        // held.
        prepareCaption();
    }

    /**
     * Shows the caption being edited in its box.
     */
    public void prepareCaption() {
        CaptionItem caption = getCaption();
        if (caption != null && captionShow != null) {
            captionShow.attachCaption(caption, drawRect, captionShow, frameLayout);
        }
    }

    /**
     * The view changed the caption (text, box or style).
     */
    public void onCaptionChanged(CaptionItem item) {
        setLocalRepresentation(item);
        // This flag is shared by the whole app and stays set until cancelCaption clears it.
        ResourceUtils.captionChanged = true;
        if (captionShow != null) {
            captionShow.invalidate();
        }
    }

    public void refreshCaption() {
        if (captionShow != null) {
            captionShow.invalidate();
        }
    }

    /**
     * Keeps the sizes the caption was laid out with, so a rebuilt view places it the same.
     */
    public void refreshLabelHeight() {
        CaptionItem caption = getCaption();
        // Nothing is stored without both a caption and a context.
        if (caption == null || mContext == null) {
            return;
        }
        ResourceUtils.setCaptionViewWidth(mContext, caption.getViewWidth());
        ResourceUtils.setCaptionViewHeight(mContext, caption.getViewHeight());
        ResourceUtils.setCaptionBitmapWidth(mContext, caption.getBitmapWidth());
        ResourceUtils.setCaptionBitmapHeight(mContext, caption.getBitmapHeight());
    }

    /**
     * The typing is over: the input dialog closes.
     */
    public void finishCaption() {
        if (captionShow != null) {
            captionShow.dismissInputDialog();
        }
    }

    public void finishEditing() {
        // The input dialog closes before the caption's sizes are stored.
        finishCaption();
        refreshLabelHeight();
    }

    /**
     * Drops the caption being edited.
     */
    public void cancelCaption() {
        finishCaption();
        if (captionShow != null) {
            captionShow.clearTextRect();
        }
        // The cached representation is dropped and the flag set by onCaptionChanged is cleared.
        mCachedRepresentation = null;
        ResourceUtils.captionChanged = false;
    }
}
