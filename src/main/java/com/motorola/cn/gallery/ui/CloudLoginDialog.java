/*
 * A dialog built from a caller-supplied layout and style. It finds a title, a content text and two
 * buttons, and forwards button clicks to a CloudLoginListener. The layout must contain all four
 * view ids, since both buttons get click listeners at once.
 */
package com.motorola.cn.gallery.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.motorola.cn.gallery.R;

public class CloudLoginDialog extends Dialog implements View.OnClickListener {

    private TextView titleView;
    private TextView contentView;
    private Button negativeButton;
    private Button positiveButton;

    private CloudLoginListener listener;

    public CloudLoginDialog(Context context, int layoutId, int styleId) {
        super(context, styleId);
        setContentView(layoutId);
        // Touching outside the dialog cancels it.
        setCanceledOnTouchOutside(true);
        bindViews();
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.tv_cloud_login_title);
        contentView = (TextView) findViewById(R.id.tv_cloud_login_content);

        negativeButton = (Button) findViewById(R.id.bt_cloud_negative);
        positiveButton = (Button) findViewById(R.id.bt_cloud_positive);

        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
    }

    /**
     * The title view is exposed so callers can set its text.
     */
    public TextView getTitleView() {
        return this.titleView;
    }

    public Button getNegativeButton() {
        return this.negativeButton;
    }

    public Button getPositiveButton() {
        return this.positiveButton;
    }

    public void setListener(CloudLoginListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped when no listener is set, and views other than the two buttons are
        // ignored.
        switch (v.getId()) {
            case R.id.bt_cloud_negative:
                if (this.listener != null) {
                    this.listener.onNegative();
                }
                break;
            case R.id.bt_cloud_positive:
                if (this.listener != null) {
                    this.listener.onPositive();
                }
                break;
        }
    }


    public interface CloudLoginListener {

        void onNegative();

        void onPositive();
    }

}
