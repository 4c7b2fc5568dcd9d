package resources;

import com.motorola.cn.gallery.R;

/**
 * Names the theme attribute that holds the permission dialogs' alert colour.
 */
public final class AttrRes {
    /**
     * This is an attribute id; the colour itself comes from whichever theme resolves it.
     */
    public static final int alertColorAttr = R.attr.zuiAlertColor;

    private AttrRes() {
    }
}
