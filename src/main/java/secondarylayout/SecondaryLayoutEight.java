package secondarylayout;

import themed.ThemedPuzzleLayout;

/**
 * Style 8 of the layouts for a number of photos.
 */
public class SecondaryLayoutEight extends ThemedPuzzleLayout {
    public SecondaryLayoutEight(int pieceCount) {
        // Only pieceCount varies per instance; the style number is fixed at 8.
        super(pieceCount, 8);
    }
}
