/*
 * Maps themes 0 to 5 to fixed sequences of StraightLayout calls, which run in order when layout is
 * invoked. Any other theme matches no case and leaves layout without calls.
 */
package app.layout.number;

import puzzle.PuzzleLine;

public class NumberStraightLayout6B extends NumberStraightLayout {
    public NumberStraightLayout6B(int theme) {
        super(theme);
    }

    @Override
    public int getThemeCount() {
        return 6;
    }

    @Override
    public void layout() {
        switch (theme) {
            case 0:
                cutGrid(0, 2, 2);
                return;
            case 1:
                // 1 / 3f is computed in float as 0.33333334f, the literal the 6A layout spells
                // out.
                addLine(0, PuzzleLine.LineOrientation.HORIZONTAL, 0.75f);
                addLine(0, PuzzleLine.LineOrientation.HORIZONTAL, 1 / 3f);
                cutEqually(2, 4, PuzzleLine.LineOrientation.VERTICAL);
                cutEqually(0, 4, PuzzleLine.LineOrientation.VERTICAL);
                return;

            case 2:
                addLine(0, PuzzleLine.LineOrientation.VERTICAL, 1 / 3f);
                cutEqually(1, 3, PuzzleLine.LineOrientation.HORIZONTAL);
                cutEqually(3, 2, PuzzleLine.LineOrientation.VERTICAL);
                cutEqually(1, 2, PuzzleLine.LineOrientation.VERTICAL);
                cutEqually(0, 4, PuzzleLine.LineOrientation.HORIZONTAL);
                return;


            case 3:
                // Cases 3 and 4 differ only in the line position, 2/3 versus 1/3, and in the index
                // cutGrid receives, 0 versus 1.
                addLine(0, PuzzleLine.LineOrientation.HORIZONTAL, 2 / 3f);
                cutGrid(0, 1, 3);
                return;
            case 4:
                addLine(0, PuzzleLine.LineOrientation.HORIZONTAL, 1 / 3f);
                cutGrid(1, 1, 3);
                return;
            case 5:
                // Uses the same horizontal fractions as case 1, 0.75 and then 1/3, but issues them
                // after the vertical line and cutGrid instead of first.
                addLine(0, PuzzleLine.LineOrientation.VERTICAL, 0.25f);
                cutGrid(1, 1, 2);
                addLine(0, PuzzleLine.LineOrientation.HORIZONTAL, 0.75f);
                addLine(0, PuzzleLine.LineOrientation.HORIZONTAL, 1 / 3f);
                return;

        }
    }
}
