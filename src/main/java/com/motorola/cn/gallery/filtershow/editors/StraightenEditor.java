/*
 * Drives the straighten tool the same way as rotate. createViews keeps one StraightenView across
 * calls. syncRepresentation points the shared FilterPreviewHolder at the "STRAIGHTEN"
 * representation before handing the local StraightenRepresentation to the view, and applyFilter
 * commits the view's final representation.
 */
package com.motorola.cn.gallery.filtershow.editors;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.filtershow.imageshow.FilterPreviewHolder;
import com.motorola.cn.gallery.filtershow.imageshow.StraightenView;

import representation.EditorParams;
import representation.StraightenRepresentation;

import java.util.Locale;

/**
 * This editor handles showing the straighten UI.
 */
public class StraightenEditor extends BaseEditor {
    public static final String TAG = StraightenEditor.class.getSimpleName();
    StraightenView straightenView;

    public StraightenEditor() {
        super(R.id.editorStraighten);
        // Selects the base class's alternate value display mode and marks this as a geometry
        // editor.
        mValueDisplayMode = BaseEditor.VALUE_DISPLAY_ALTERNATE;
        mGeometryEditor = true;
    }

    @Override
    public void syncRepresentation() {
        FilterPreviewHolder filterPreviewHolder = FilterPreviewHolder.getInstance();
        // Sync the holder to the current straighten representation.
        filterPreviewHolder.setCurrentFilter(
                filterPreviewHolder.getRenderState().findRepresentation("STRAIGHTEN"));
        // Runs after the holder update, so the local representation is fetched with the holder
        // already on the straighten entry.
        super.syncRepresentation();
        EditorParams localRep = getLocalRepresentation();
        if (localRep != null && !(localRep instanceof StraightenRepresentation)) {
            Log.w(TAG, "Could not reflect current filter, not of type: "
                    + StraightenRepresentation.class.getSimpleName());
        } else {
            straightenView.setFilterStraightenRepresentation((StraightenRepresentation) localRep);
        }
        // The view redraws on every sync, even when only the warning was logged.
        straightenView.invalidate();
    }
    @Override
    public boolean usesPreviewCache() {
        return false;
    }

    @Override
    public boolean requiresFullImage() {
        return false;
    }
    @Override
    public String formatTitle(Context context, String title, Object value) {
        // The value argument is not used. The result is the apply-effect string, a space and the
        // title, upper-cased with US rules so it does not change with the device locale.
        return (context.getString(R.string.apply_effect) + " " + title).toUpperCase(Locale.US);
    }
    @Override
    public void createViews(Context context, FrameLayout frameLayout) {
        super.createViews(context, frameLayout);
        if (straightenView == null) {
            straightenView = new StraightenView(context);
        }
        mImageShow = straightenView;
        mView = straightenView;
        straightenView.setEditor(this);
    }

    @Override
    public void applyFilter() {
        applyRepresentation(straightenView.getFinalRepresentation());
    }
}
