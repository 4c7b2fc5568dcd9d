/*
 * Paint subclass that enables anti-aliasing, bitmap filtering, dithering and subpixel text when
 * constructed.
 */
package app.draw;

import android.graphics.Paint;

public class SmoothPaint extends Paint {
    public SmoothPaint(){
        super();
        setAntiAlias(true);//是否抗锯齿
        setFilterBitmap(true);//是否对位图进行过滤处理
        setDither(true);//是否使用抖动效果
        setSubpixelText(true);//设置当前画笔启用次像素级字体渲染
    }
}
