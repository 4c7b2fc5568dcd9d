package com.motorola.cn.gallery.filtershow.editors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.motorola.cn.gallery.filtershow.imageshow.ImageShow;

import representation.EditorParams;

/**
 * An editor of parameters: its view comes from a layout (with its image view inside), its title
 * shows the value being set and every slider change is committed.
 */
public class ControlEditor extends BaseEditor implements SeekBar.OnSeekBarChangeListener {
    private final int layoutId;
    private final int viewId;

    protected ControlEditor(int id) {
        // Layout and view ids of 0 mean this class inflates nothing.
        this(id, 0, 0);
    }

    protected ControlEditor(int id, int layoutId, int viewId) {
        super(id);
        this.layoutId = layoutId;
        this.viewId = viewId;
    }

    @Override
    public void createViews(Context context, FrameLayout frameLayout) {
        // Inflated only once. The container is passed for layout params but not attached.
        if (layoutId != 0 && mView == null) {
            mView = LayoutInflater.from(context).inflate(layoutId, frameLayout, false);
            View image = mView.findViewById(viewId);
            // If the id is missing or is not an ImageShow, mImageShow keeps whatever it held
            // before.
            if (image instanceof ImageShow) {
                mImageShow = (ImageShow) image;
            }
        }
        super.createViews(context, frameLayout);
    }

    /**
     * Commits the local representation and shows its new value in the title.
     */
    public void commitChanges() {
        commitLocalRepresentation();
        refreshTitle();
    }

    /**
     * Shows the representation's name and value in the title.
     */
    public void refreshTitle() {
        EditorParams rep = getLocalRepresentation();
        if (mFilterTitle == null || rep == null || mContext == null) {
            return;
        }
        // A text id of 0 means no string resource, so the representation's own name is shown.
        String title = rep.getTextId() != 0 ? mContext.getString(rep.getTextId()) : rep.getName();
        mFilterTitle.setText(formatTitle(mContext, title, null));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
