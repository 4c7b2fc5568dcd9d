package secondarylayout;

import themed.ThemedPuzzleLayout;

/**
 * Style 1 of the layouts for a number of photos.
 */
public class SecondaryLayoutOne extends ThemedPuzzleLayout {
    public SecondaryLayoutOne(int pieceCount) {
        // Only pieceCount varies per instance; the style number is fixed at 1.
        super(pieceCount, 1);
    }
}
