/*
 * Stacks the photos in a single column by cutting the first area into pieceCount equal horizontal
 * bands.
 */
package primarylayout;

import puzzle.PuzzleLine;
import special.SpecialPuzzleLayout;

/**
 * The photos stacked in one column.
 */
public class PrimaryLayoutTwo extends SpecialPuzzleLayout {
    public PrimaryLayoutTwo(int pieceCount) {
        super(pieceCount);
    }

    @Override
    public int getPieceStyle() {
        return 2;
    }

    @Override
    public void layout() {
        // With one piece or fewer, the outer area stays whole and nothing is cut.
        if (pieceCount > 1) {
            cutEqually(0, pieceCount, PuzzleLine.LineOrientation.HORIZONTAL);
        }
    }
}
