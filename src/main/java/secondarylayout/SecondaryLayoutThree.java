package secondarylayout;

import themed.ThemedPuzzleLayout;

/**
 * Style 3 of the layouts for a number of photos.
 */
public class SecondaryLayoutThree extends ThemedPuzzleLayout {
    public SecondaryLayoutThree(int pieceCount) {
        // Only pieceCount varies per instance; the style number is fixed at 3.
        super(pieceCount, 3);
    }
}
