package res;

import com.motorola.cn.gallery.R;

/**
 * Names the app resources that the ZUI, dialog and permission code reads, each as its R constant.
 */
public final class ThemeStyles {
    /**
     * This is a Material Components style id, so that library's styles must be in the build.
     */
    public static final int defaultStyle = R.style.Widget_MaterialComponents_CompoundButton_CheckBox;

    private ThemeStyles() {
    }
}
