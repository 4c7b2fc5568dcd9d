package com.motorola.cn.gallery.filtershow.imageshow;

public class ImageVignette extends ImageShow {
    public ImageVignette(android.content.Context context) {
        super(context);
    }

    public ImageVignette(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
