package secondarylayout;

import themed.ThemedPuzzleLayout;

/**
 * Style 6 of the layouts for a number of photos.
 */
public class SecondaryLayoutSix extends ThemedPuzzleLayout {
    public SecondaryLayoutSix(int pieceCount) {
        // Only pieceCount varies per instance; the style number is fixed at 6.
        super(pieceCount, 6);
    }
}
