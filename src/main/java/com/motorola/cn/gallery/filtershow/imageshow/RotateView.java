package com.motorola.cn.gallery.filtershow.imageshow;

public class RotateView extends ImageShow {
    public RotateView(android.content.Context context) {
        super(context);
    }

    public RotateView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
