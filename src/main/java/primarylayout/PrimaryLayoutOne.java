package primarylayout;

import puzzle.PuzzleLine;
import special.SpecialPuzzleLayout;

/**
 * The photos in a grid of as many columns as the square root of their count, rounded up; the
 * last row holds what is left.
 */
public class PrimaryLayoutOne extends SpecialPuzzleLayout {
    public PrimaryLayoutOne(int pieceCount) {
        super(pieceCount);
    }

    @Override
    public int getPieceStyle() {
        return 1;
    }

    @Override
    public void layout() {
        // With 5 photos, columns = ceil(2.24) = 3 and rows = (5 + 2) / 3 = 2, so row 0 holds 3 and
        // row 1 holds 2.
        int columns = (int) Math.ceil(Math.sqrt(pieceCount));
        int rows = (pieceCount + columns - 1) / columns;
        if (rows > 1) {
            cutEqually(0, rows, PuzzleLine.LineOrientation.HORIZONTAL);
        }
        // Rows are cut from the last one up, so the index of each row still to cut stays the same.
        for (int row = rows - 1; row >= 0; row--) {
            // Only the last row can hold fewer than columns; a row with a single photo is left
            // uncut.
            int inRow = Math.min(columns, pieceCount - row * columns);
            if (inRow > 1) {
                cutEqually(row, inRow, PuzzleLine.LineOrientation.VERTICAL);
            }
        }
    }
}
