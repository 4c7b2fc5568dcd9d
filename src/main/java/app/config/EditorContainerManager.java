/*
 * Keeps editors in a map keyed by their editor id and shows one at a time inside a single shared
 * FrameLayout container. While an editor is shown, the image views are hidden; hideEditors shows
 * them again. setContainer must be called before showEditor or setContainerVisible, because both
 * use the container without a null check. showEditor builds the editor's views, resets its
 * controller, sets side margins by editor type and then attaches the view.
 */
package app.config;

import android.app.Activity;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.filtershow.FilterShowActivity;
import com.motorola.cn.gallery.filtershow.editors.BaseEditor;
import com.motorola.cn.gallery.filtershow.editors.CropEditor;
import com.motorola.cn.gallery.filtershow.editors.StickerEditor;
import com.motorola.cn.gallery.filtershow.editors.WatermarkEditor;
import com.motorola.cn.gallery.filtershow.imageshow.ImageShow;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class EditorContainerManager {

    private FilterShowActivity filterShowActivity = null;
    private FrameLayout mContainer = null;
    private HashMap<Integer, BaseEditor> editors = new HashMap<>();
    private Vector<ImageShow> mImageShows = new Vector<>();

    public EditorContainerManager(FilterShowActivity filterShowActivity) {
        this.filterShowActivity = filterShowActivity;
    }

    /**
     * Converts a dimension resource to pixels, returning 0 when no activity was given, so margins
     * collapse to zero in that case.
     */
    private int getDimension(int i) {
        if (this.filterShowActivity != null) {
            return this.filterShowActivity.getResources().getDimensionPixelSize(i);
        }
        return 0;
    }

    public void addEditor(BaseEditor baseEditor) {
        // An editor registered with an id already in the map replaces the earlier one.
        editors.put(baseEditor.getEditorId(), baseEditor);
    }

    public BaseEditor getEditor(int i) {
        return editors.get(i);
    }

    // Both branches hide the container; true fades it out, false hides it at once.
    public void setContainerVisible(boolean visible) {
        if (visible) {
            ResourceUtils.fadeOut(this.mContainer);
        } else {
            this.mContainer.setVisibility(View.GONE);
        }
    }

    public void hideImageShows() {
        Iterator it = this.mImageShows.iterator();
        while (it.hasNext()) {
            ((ImageShow) it.next()).setVisibility(View.GONE);
        }
    }

    public void setContainer(FrameLayout container) {
        this.mContainer = container;
    }

    public void setImageShows(Vector<ImageShow> vector) {
        this.mImageShows = vector;
    }

    /**
     * Returns null for an unregistered id before touching the container, so the current view stays
     * as it was.
     */
    public BaseEditor showEditor(int i) {
        BaseEditor editor = editors.get(i);
        if (editor == null) {
            return null;
        }
        editor.createViews(this.filterShowActivity, this.mContainer);
        editor.getController().reset();
        this.mContainer.setVisibility(View.VISIBLE);
        // Clearing the container first means only the newly chosen editor's views remain in it.
        this.mContainer.removeAllViews();
        View view = editor.getView();
        ViewParent viewParent = view.getParent();
        // The editor's view may still belong to a FrameLayout from an earlier show, and Android
        // refuses to add a view that already has a parent, so that parent is emptied first.
        if (!(viewParent == null || !(viewParent instanceof FrameLayout))) {
            ((FrameLayout) viewParent).removeAllViews();
        }
        // Margins are written into the container's own layout params, the object then passed to
        // addView, so they carry over to the next showEditor call unless overwritten.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.mContainer.getLayoutParams();
        // A crop editor gets zero side margins in landscape and the container margin dimension in
        // portrait; watermark and sticker editors get their own margin; all others get zero.
        if (editor instanceof CropEditor) {
            if (FilterShowActivity.isLandscape) {
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = 0;
            } else {
                int dimension = getDimension(R.dimen.editor_container_margin);
                layoutParams.leftMargin = dimension;
                layoutParams.rightMargin = dimension;
            }
        } else if ((editor instanceof WatermarkEditor) || (editor instanceof StickerEditor)) {
            int dimension2 = getDimension(R.dimen.watermark_editor_container_margin);
            layoutParams.leftMargin = dimension2;
            layoutParams.rightMargin = dimension2;
        } else {
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
        }
        this.mContainer.addView(view, layoutParams);
        // The secondary view is added only when the activity's static editorId equals 10; any
        // RelativeLayout it sits in is emptied first for the same parent reason as above.
        if (editor.getSecondaryView() != null && FilterShowActivity.editorId == 10) {
            ViewParent viewParent2 = editor.getSecondaryView().getParent();
            if (viewParent2 != null && (viewParent2 instanceof RelativeLayout)) {
                ((RelativeLayout) viewParent2).removeAllViews();
            }
            this.mContainer.addView(editor.getSecondaryView());
        }
        hideImageShows();
        this.mContainer.setAlpha(1.0f);
        editor.setPreviewVisible(0);
        return editor;
    }


    /**
     * Hides the editor container (fading it out when animated) and shows the image views again.
     */
    public void hideEditors(boolean animate) {
        if (mContainer != null) {
            if (animate) {
                ResourceUtils.fadeOut(mContainer);
            } else {
                mContainer.setVisibility(View.GONE);
            }
        }
        // The image views are made visible even when the container is null.
        Iterator it = this.mImageShows.iterator();
        while (it.hasNext()) {
            ((ImageShow) it.next()).setVisibility(View.VISIBLE);
        }
    }
}
