/*
 * Puts the photos in a single row by cutting the first area into pieceCount equal vertical strips.
 */
package primarylayout;

import puzzle.PuzzleLine;
import special.SpecialPuzzleLayout;

/**
 * The photos side by side in one row.
 */
public class PrimaryLayoutThree extends SpecialPuzzleLayout {
    public PrimaryLayoutThree(int pieceCount) {
        super(pieceCount);
    }

    @Override
    public int getPieceStyle() {
        return 3;
    }

    @Override
    public void layout() {
        // With one piece or fewer, the outer area stays whole and nothing is cut.
        if (pieceCount > 1) {
            cutEqually(0, pieceCount, PuzzleLine.LineOrientation.VERTICAL);
        }
    }
}
