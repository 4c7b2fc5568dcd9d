/*
 * Image view that, while dimming is on, shows its image fully opaque when enabled and faded when
 * disabled.
 */
package com.motorola.cn.gallery.selfwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DimmingImageView extends ImageView {
    private boolean dimOnDisable = true;

    public DimmingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // 102 of 255 is about 40% opacity.
        if (dimOnDisable) setImageAlpha(enabled ? 255 : 102);
    }

}
