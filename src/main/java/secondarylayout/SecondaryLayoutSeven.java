package secondarylayout;

import themed.ThemedPuzzleLayout;

/**
 * Style 7 of the layouts for a number of photos.
 */
public class SecondaryLayoutSeven extends ThemedPuzzleLayout {
    public SecondaryLayoutSeven(int pieceCount) {
        // Only pieceCount varies per instance; the style number is fixed at 7.
        super(pieceCount, 7);
    }
}
