package com.motorola.cn.gallery.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog of an operation on a number of items: it counts the items done.
 */
public class ProgressHelper {
    private final ProgressDialog dialog;

    public ProgressHelper(Context context, int titleId, int count) {
        dialog = new ProgressDialog(context);
        // A titleId of zero or less leaves the dialog without a title.
        if (titleId > 0) {
            dialog.setTitle(titleId);
        }
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // setProgress takes the number of items done, from 0 to count.
        dialog.setMax(count);
        // The user cannot dismiss it, so the caller must call dismiss.
        dialog.setCancelable(false);
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setProgress(int progress) {
        dialog.setProgress(progress);
    }
}
