package secondarylayout;

import themed.ThemedPuzzleLayout;

/**
 * Style 9 of the layouts for a number of photos.
 */
public class SecondaryLayoutNine extends ThemedPuzzleLayout {
    public SecondaryLayoutNine(int pieceCount) {
        // Only pieceCount varies per instance; the style number is fixed at 9.
        super(pieceCount, 9);
    }
}
