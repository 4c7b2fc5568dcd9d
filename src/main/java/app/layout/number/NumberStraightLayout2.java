/*
 * Splits a two-photo puzzle with one straight line, in one of four positions chosen by the theme.
 */
package app.layout.number;

import puzzle.PuzzleLine;

/**
 * Layouts for two photos; the even splits are the primary layouts.
 */
public class NumberStraightLayout2 extends NumberStraightLayout {
    public NumberStraightLayout2(int theme) {
        super(theme);
    }

    @Override
    public int getThemeCount() {
        // Four, one for each case that layout handles.
        return 4;
    }

    @Override
    public void layout() {
        // Each theme adds a single line to area 0: themes 0 and 1 are horizontal at 1/3 and 2/3,
        // themes 2 and 3 vertical at the same fractions; any other theme adds no line.
        switch (theme) {
            case 0:
                addLine(0, PuzzleLine.LineOrientation.HORIZONTAL, 1 / 3f);
                return;
            case 1:
                addLine(0, PuzzleLine.LineOrientation.HORIZONTAL, 2 / 3f);
                return;
            case 2:
                addLine(0, PuzzleLine.LineOrientation.VERTICAL, 1 / 3f);
                return;
            case 3:
                addLine(0, PuzzleLine.LineOrientation.VERTICAL, 2 / 3f);
                return;
        }
    }
}
