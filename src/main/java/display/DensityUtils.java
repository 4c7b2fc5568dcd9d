package display;

/** Converts density-independent pixels to pixels for a given display density. */
public class DensityUtils {
    public static int dpToPx(float dp, float density) {
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values: 3dp at
        // 1.75 gives 5.25, so 5.
        return (int) (dp * density + 0.5f);
    }
}
