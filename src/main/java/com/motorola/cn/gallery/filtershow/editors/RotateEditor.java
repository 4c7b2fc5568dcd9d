/*
 * Drives the rotate tool. createViews makes one RotateView and reuses it on later calls.
 * syncRepresentation points the shared FilterPreviewHolder at the "ROTATION" representation, then
 * hands the local RotateRepresentation to the view. Each tap on the apply button rotates the view
 * and relabels the button, and applyFilter commits the view's final representation.
 */
package com.motorola.cn.gallery.filtershow.editors;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.filtershow.imageshow.FilterPreviewHolder;
import com.motorola.cn.gallery.filtershow.imageshow.RotateView;

import representation.EditorParams;
import representation.RotateRepresentation;

/**
 * This editor handles showing the rotate UI.
 */
public class RotateEditor extends BaseEditor {
    public static final String TAG = RotateEditor.class.getSimpleName();
    RotateView rotateView;

    public RotateEditor() {
        super(R.id.editorRotate);
        // Marks this editor as a geometry editor for the base class.
        mGeometryEditor = true;
    }

    @Override
    public void setupButtonPanel(LinearLayout buttonLayout) {
        final Button button = buttonLayout
                .findViewById(R.id.applyEffect);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The label is rebuilt after the turn, so it shows the new value: if the view
                // reports 90, the text becomes the rotate title followed by " 90".
                rotateView.rotate();
                String string = mContext.getString(getTitleResId());
                string = string + " " + rotateView.getLocalValue();
                button.setText(string);
            }
        });
    }

    @Override
    public void syncRepresentation() {
        FilterPreviewHolder filterPreviewHolder = FilterPreviewHolder.getInstance();
        // Sync the holder to the current rotation representation.
        filterPreviewHolder.setCurrentFilter(
                filterPreviewHolder.getRenderState().findRepresentation("ROTATION"));
        // The holder is pointed at the rotation entry before the base sync runs and before the
        // local representation is fetched.
        super.syncRepresentation();
        EditorParams localRep = getLocalRepresentation();
        if (localRep != null && !(localRep instanceof RotateRepresentation)) {
            Log.w(TAG, "Could not reflect current filter, not of type: "
                    + RotateRepresentation.class.getSimpleName());
        } else {
            rotateView.setFilterRotateRepresentation((RotateRepresentation) localRep);
        }
        // The view redraws on every sync, also when the type check only logs a warning.
        rotateView.invalidate();
    }

    @Override
    public boolean usesPreviewCache() {
        return false;
    }

    @Override
    public boolean requiresFullImage() {
        return false;
    }

    public int getTitleResId() {
        return R.string.rotate;
    }

    @Override
    public void createViews(Context context, FrameLayout frameLayout) {
        super.createViews(context, frameLayout);
        // The view is kept across createViews calls, so its rotation state survives a rebuild of
        // the panel.
        if (rotateView == null) {
            rotateView = new RotateView(context);
        }
        mImageShow = rotateView;
        mView = rotateView;
        rotateView.setEditor(this);
    }

    @Override
    public void applyFilter() {
        applyRepresentation(rotateView.getFinalRepresentation());
    }
}
