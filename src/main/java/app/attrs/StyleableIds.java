package app.attrs;

/**
 * Attribute sets read with obtainStyledAttributes by the editor's layouts.
 */
public class StyleableIds {
    /**
     * CenteredLinearLayout: its largest width.
     */
    public static final int[] centeredLinearLayoutAttrs = new int[]{android.R.attr.maxWidth};
}
