package com.motorola.cn.gallery.filtershow.imageshow;

public class RedEyeView extends ImageShow {
    public RedEyeView(android.content.Context context) {
        super(context);
    }

    public RedEyeView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
