package res;

import com.motorola.cn.gallery.R;

/**
 * Names the app resources that the ZUI, dialog and permission code reads, each as its R constant.
 */
public final class ThemeAttrs {
    /**
     * These attribute ids are resolved in the current theme. Each field reads exactly the R attr
     * on its right.
     */
    public static final int defaultStyleAttr = R.attr.checkboxStyle;
    public static final int controlNormalAttr = R.attr.colorControlActivated;
    public static final int controlActivatedAttr = R.attr.colorSurface;
    public static final int disabledAttr = R.attr.colorOnSurface;

    private ThemeAttrs() {
    }
}
