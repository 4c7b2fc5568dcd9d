package res;

import com.motorola.cn.gallery.R;

/**
 * Names the app resources that the ZUI, dialog and permission code reads, each as its R constant.
 */
public final class StyleableRes {
    /**
     * These are positions in MyUIAutoSizeTextView only. maxHeight is android:maxHeight; the other
     * three are the set's own attributes.
     */
    public static final int[] MyUIAutoSizeTextView = R.styleable.MyUIAutoSizeTextView;
    public static final int MyUIAutoSizeTextView_minTextSize = R.styleable.MyUIAutoSizeTextView_minTextSize;
    public static final int MyUIAutoSizeTextView_maxTextSize = R.styleable.MyUIAutoSizeTextView_maxTextSize;
    public static final int MyUIAutoSizeTextView_stepGranularity = R.styleable.MyUIAutoSizeTextView_stepGranularity;
    public static final int MyUIAutoSizeTextView_maxHeight = R.styleable.MyUIAutoSizeTextView_android_maxHeight;

    private StyleableRes() {
    }
}
