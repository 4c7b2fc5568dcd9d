package app.attrs;

import com.motorola.cn.gallery.R;

/**
 * Attribute sets read with obtainStyledAttributes by the editor's layouts.
 */
public class StyleableIds {
    /**
     * CenteredLinearLayout: its largest width.
     */
    public static final int[] centeredLinearLayoutAttrs = new int[]{android.R.attr.maxWidth};

    /**
     * FastScrollBarView: thumb, thumb text, its color, padding, size and style, track.
     */
    public static final int[] attrIdsLowO = R.styleable.FastScrollBarView;
}
