package secondarylayout;

import themed.ThemedPuzzleLayout;

/**
 * Style 4 of the layouts for a number of photos.
 */
public class SecondaryLayoutFour extends ThemedPuzzleLayout {
    public SecondaryLayoutFour(int pieceCount) {
        // Only pieceCount varies per instance; the style number is fixed at 4.
        super(pieceCount, 4);
    }
}
