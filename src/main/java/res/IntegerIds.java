/*
 * Gives short names to integer resource IDs from the app's R class, so other code can use them
 * without importing R. Each field holds a resource ID, not the integer itself; a caller reads the
 * value through Resources.getInteger.
 */
package res;

import com.motorola.cn.gallery.R;

/**
 * Names the app resources that the ZUI, dialog and permission code reads, each as its R constant.
 */
public final class IntegerIds {
    public static final int bounceBackDuration = R.integer.zui_bounce_back_duration;
    public static final int bounceOutDuration = R.integer.zui_bounce_out_duration;
    public static final int collapseDuration = R.integer.zui_collapse_duration;
    public static final int expandDuration = R.integer.zui_expand_duration;
    public static final int pullAnimDuration = R.integer.zui_pull_anim_duration;
    public static final int pullAnimStagger = R.integer.zui_pull_anim_stagger;
    public static final int reboundDuration = R.integer.zui_rebound_duration;
    public static final int snapDuration = R.integer.zui_snap_duration;
    public static final int snapStagger = R.integer.zui_snap_stagger;
    public static final int titleMaxLines = R.integer.action_dialog_title_max_lines;

    /**
     * Private so the class, which holds only static fields, is never instantiated.
     */
    private IntegerIds() {
    }
}
