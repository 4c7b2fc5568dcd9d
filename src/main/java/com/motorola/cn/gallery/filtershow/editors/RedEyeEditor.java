/*
 * Connects a RedEyeView to the red-eye representation: createViews builds the view and makes it
 * both the image display and the editor view, and each syncRepresentation hands the local
 * representation to it when it is a RedEyeRepresentation.
 */
package com.motorola.cn.gallery.filtershow.editors;

import android.content.Context;
import android.widget.FrameLayout;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.filtershow.filters.RedEyeRepresentation;
import com.motorola.cn.gallery.filtershow.imageshow.RedEyeView;

import representation.EditorParams;

public class RedEyeEditor extends BaseEditor {
    public static int editorId = R.id.editorRedEye;
    private final String name = "EditorRedEye";

    RedEyeView imageView;

    public RedEyeEditor() {
        super(editorId);
    }

    @Override
    public void syncRepresentation() {
        super.syncRepresentation();
        EditorParams m = getLocalRepresentation();
        // Any other representation type, or none, leaves the view's current representation in
        // place.
        if (m != null && getLocalRepresentation() instanceof RedEyeRepresentation) {
            RedEyeRepresentation redEye = (RedEyeRepresentation) m;
            imageView.setRepresentation(redEye);
        }
    }
    @Override
    public boolean requiresFullImage() {
        return false;
    }


    @Override
    public void createViews(Context context, FrameLayout frameLayout) {
        super.createViews(context, frameLayout);

        // A new view is created on every createViews call.
        RedEyeView v = new RedEyeView(context);
        imageView = v;
        mImageShow = v;
        mView = v;
        v.setEditor(this);
    }
}
