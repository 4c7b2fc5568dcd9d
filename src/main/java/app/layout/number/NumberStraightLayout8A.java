/*
 * Eight themes, 0 to 7, each a fixed sequence of StraightLayout calls that layout runs in order; a
 * theme outside 0 to 7 matches no case and makes no call.
 */
package app.layout.number;

import puzzle.PuzzleLine;

public class NumberStraightLayout8A extends NumberStraightLayout {
    public NumberStraightLayout8A(int theme) {
        super(theme);
    }

    @Override
    public int getThemeCount() {
        return 8;
    }

    @Override
    public void layout() {
        switch (theme) {
            case 0:
                // Cases 0 and 1 start with the same vertical line at 0.5. They differ in which
                // index gets the three-way cut and which gets the extra horizontal line: 1 then 0
                // here, 0 then 1 in case 1.
                addLine(0, PuzzleLine.LineOrientation.VERTICAL, 0.5f);
                cutEqually(1, 3, PuzzleLine.LineOrientation.HORIZONTAL);
                addLine(0, PuzzleLine.LineOrientation.HORIZONTAL, 0.5f);
                return;
            case 1:
                addLine(0, PuzzleLine.LineOrientation.VERTICAL, 0.5f);
                cutEqually(0, 3, PuzzleLine.LineOrientation.HORIZONTAL);
                addLine(1, PuzzleLine.LineOrientation.HORIZONTAL, 0.5f);
                return;
            case 2:
                // Cases 2 and 3 use the calls of cases 1 and 0 with the orientations swapped,
                // though case 2 adds its index-1 line before the cutEqually call.
                addLine(0, PuzzleLine.LineOrientation.HORIZONTAL, 0.5f);
                addLine(1, PuzzleLine.LineOrientation.VERTICAL, 0.5f);
                cutEqually(0, 3, PuzzleLine.LineOrientation.VERTICAL);
                return;


            case 3:
                addLine(0, PuzzleLine.LineOrientation.HORIZONTAL, 0.5f);
                cutEqually(1, 3, PuzzleLine.LineOrientation.VERTICAL);
                addLine(0, PuzzleLine.LineOrientation.VERTICAL, 0.5f);
                return;
            case 4:
                // The only use of cutPattern in these layouts, with argument 0.
                cutPattern(0);
                return;
            case 5:
                // Cases 5 and 7 make the same two cutEqually calls in opposite order: vertical
                // first here, horizontal first in case 7.
                cutEqually(0, 3, PuzzleLine.LineOrientation.VERTICAL);
                cutEqually(0, 3, PuzzleLine.LineOrientation.HORIZONTAL);
                return;
            case 6:
                cutEqually(0, 3, PuzzleLine.LineOrientation.HORIZONTAL);
                addLine(2, PuzzleLine.LineOrientation.VERTICAL, 0.25f);
                addLine(0, PuzzleLine.LineOrientation.VERTICAL, 0.75f);
                return;
            case 7:
                cutEqually(0, 3, PuzzleLine.LineOrientation.HORIZONTAL);
                cutEqually(0, 3, PuzzleLine.LineOrientation.VERTICAL);
                return;

        }
    }
}
