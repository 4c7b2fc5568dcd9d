/*
 * Splits a three-photo puzzle by halving area 0 with one line, then dividing one resulting area
 * into two equal parts in the other orientation.
 */
package app.layout.number;

import puzzle.PuzzleLine;

/**
 * Layouts for three photos; the even splits are the primary layouts.
 */
public class NumberStraightLayout3 extends NumberStraightLayout {
    public NumberStraightLayout3(int theme) {
        super(theme);
    }

    @Override
    public int getThemeCount() {
        // Four, one for each case that layout handles.
        return 4;
    }

    @Override
    public void layout() {
        // Themes 0 and 1 add a horizontal line at 0.5 and differ only in which area, 1 or 0, gets
        // the vertical cutEqually; themes 2 and 3 do the same with the orientations swapped; any
        // other theme adds nothing.
        switch (theme) {
            case 0:
                addLine(0, PuzzleLine.LineOrientation.HORIZONTAL, 0.5f);
                cutEqually(1, 2, PuzzleLine.LineOrientation.VERTICAL);
                return;
            case 1:
                addLine(0, PuzzleLine.LineOrientation.HORIZONTAL, 0.5f);
                cutEqually(0, 2, PuzzleLine.LineOrientation.VERTICAL);
                return;
            case 2:
                addLine(0, PuzzleLine.LineOrientation.VERTICAL, 0.5f);
                cutEqually(1, 2, PuzzleLine.LineOrientation.HORIZONTAL);
                return;
            case 3:
                addLine(0, PuzzleLine.LineOrientation.VERTICAL, 0.5f);
                cutEqually(0, 2, PuzzleLine.LineOrientation.HORIZONTAL);
                return;
        }
    }
}
