package app.listlayout;

import android.content.res.Resources;

/**
 * Spacing of the info row drawn under a thumbnail in the timeline: the margin around the row and
 * the space kept between its icon and its text.
 */
public final class SlotMetrics {
    private static final float MARGIN_DP = 2f;
    private static final float INFO_SPACING_DP = 8f;

    private SlotMetrics() {
    }

    public static int getMargin() {
        // This uses the system display density, not an activity's. At density 2.75, 2dp rounds to
        // 6px and 8dp gives 22px.
        return Math.round(MARGIN_DP * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getInfoSpacing() {
        return Math.round(INFO_SPACING_DP * Resources.getSystem().getDisplayMetrics().density);
    }
}
