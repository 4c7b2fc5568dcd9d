package com.motorola.cn.gallery.filtershow.imageshow;

public class StraightenView extends ImageShow {
    public StraightenView(android.content.Context context) {
        super(context);
    }

    public StraightenView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
