/*
 * Shows a progress dialog that stores values set before its views exist and applies them once
 * onCreate inflates the layout. The layout depends on progressStyle, so setProgressStyle must be
 * called before the dialog is created. setProgress writes to the bar only while started is true;
 * at other times the value waits in pendingProgress and is applied in onStart.
 */
package app.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import res.AttrIds;
import res.IdRes;
import res.LayoutRes;
import res.StyleRes;
import res.StyleableAttrs;

public class ProgressDialog2 extends BaseDialog {
    private TextView messageView;
    private ProgressBar progressBar;
    private CharSequence message;
    private boolean started;
    private int progressStyle = 0;
    private int pendingMax;
    private int pendingProgress;
    private int pendingIncrement;
    /**
     * -1 means no id was given; setSubtitle sets it to 0, and onCreate uses the id only when it is
     * above zero.
     */
    private int pendingMessageId = -1;
    private Context context;

    public ProgressDialog2(Context context) {
        this(context, 0);
    }

    public ProgressDialog2(Context context, int theme) {
        this(context, theme, true);
    }

    ProgressDialog2(Context context, int theme, boolean windowContentStyle) {
        super(context, theme, AttrIds.progressDialogStyle,StyleRes.progressDialogTheme, windowContentStyle);
        this.context = context;
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        // Resetting the id to 0 makes onCreate show the text in message rather than a resource id.
        pendingMessageId = 0;
        message = subtitle;
        if(messageView != null) {
            messageView.setText(message);
        }
    }
    /**
     * increase the progress bar by the specified value
     */
    public void incrementProgress(int diff) {
        if (progressBar != null) {
            progressBar.incrementProgressBy(diff);
        }
        // Pending progress change to apply when initialization is done
        else {
            // Increments add up before creation, for example 5 then 3 gives 8. onCreate applies
            // the total only if it is above zero.
            pendingIncrement += diff;
        }
    }
    /**
     * Sets the maximum value of progress for this dialog.
     *
     * @param max - The upper range the progress amount is supposed to raise to.
     */
    public void setMax(int max){
        if(progressBar != null)
            progressBar.setMax(max);
        else{
            pendingMax = max;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TypedArray a = context.obtainStyledAttributes(null, StyleableAttrs.progressDialog, AttrIds.progressLayoutStyle, 0);
        // Style 1 picks the horizontal layout and any other value the default one. Each falls back
        // to a built-in layout when the theme lacks the attribute.
        int standardLayout = (progressStyle == 1) ?  a.getResourceId(StyleableAttrs.progressDialogHorizontalLayout, LayoutRes.horizontalProgressDialog) : a.getResourceId(StyleableAttrs.progressDialogLayout, LayoutRes.progressDialog);
        Log.d("ProgressDialogX","onCreate:mProgressBarStyle="+progressStyle+" layoutId="+Integer.toHexString(standardLayout));
        setContentView(standardLayout);
        a.recycle();

        messageView = (TextView) findViewById(IdRes.message);
        if(pendingMessageId > 0){
            setMessageId(pendingMessageId);
        }else {
            setSubtitle(message);
        }

        progressBar = (ProgressBar) findViewById(IdRes.progress);
        // A stored value of zero counts as unset and is not applied.
        if(pendingMax > 0){
            setMax(pendingMax);
        }
        if(pendingProgress > 0){
            setProgress(pendingProgress);
        }
        if(pendingIncrement > 0){
            incrementProgress(pendingIncrement);
        }
    }
    @Override
    public void onStart(){
        super.onStart();
        started = true;
        // Progress is applied here because started is now true. Clearing it keeps a later restart
        // from applying the same value again.
        if(pendingProgress > 0){
            setProgress(pendingProgress);
            pendingProgress = 0;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
    }

    public void setMessageId(int resid) {
        pendingMessageId = resid;
        message = null;
        if(messageView != null) {
            // An id of zero or less clears message but leaves the view's current text as it is.
            if(pendingMessageId > 0)
                messageView.setText(resid);
        }
    }
    public void setProgress(int value){
        // Before onStart and after onStop the value is only stored, so progressBar is not touched.
        if(started){
            progressBar.setProgress(value);
        }else {
            pendingProgress = value;
        }
    }

    public void setProgressStyle(int style) {
        progressStyle = style;
    }
}
