package secondarylayout;

import themed.ThemedPuzzleLayout;

/**
 * Style 5 of the layouts for a number of photos.
 */
public class SecondaryLayoutFive extends ThemedPuzzleLayout {
    public SecondaryLayoutFive(int pieceCount) {
        // Only pieceCount varies per instance; the style number is fixed at 5.
        super(pieceCount, 5);
    }
}
