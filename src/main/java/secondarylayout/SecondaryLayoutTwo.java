package secondarylayout;

import themed.ThemedPuzzleLayout;

/**
 * Style 2 of the layouts for a number of photos.
 */
public class SecondaryLayoutTwo extends ThemedPuzzleLayout {
    public SecondaryLayoutTwo(int pieceCount) {
        // Only pieceCount varies per instance; the style number is fixed at 2.
        super(pieceCount, 2);
    }
}
