/*
 * Picks one of six fixed sequences of StraightLayout calls for the given theme, one case for each
 * theme from 0 to 5. The calls in a case run one after another on this layout, so their order is
 * part of the result. A theme outside 0 to 5 matches no case, and layout makes no call.
 */
package app.layout.number;

import puzzle.PuzzleLine;

public class NumberStraightLayout6A extends NumberStraightLayout {
    public NumberStraightLayout6A(int theme) {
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
                cutGrid(0, 3, 1);
                return;

            case 1:
                // 0.6666667f is the float nearest 2/3, the same value 2 / 3f gives in case 5.
                addCross(0, 0.5f, 0.6666667f);
                cutEqually(3, 2, PuzzleLine.LineOrientation.HORIZONTAL);
                cutEqually(2, 2, PuzzleLine.LineOrientation.VERTICAL);
                cutEqually(1, 2, PuzzleLine.LineOrientation.HORIZONTAL);
                cutEqually(0, 2, PuzzleLine.LineOrientation.HORIZONTAL);
                return;

            case 2:
                // 0.33333334f equals 1 / 3f in float arithmetic.
                addLine(0, PuzzleLine.LineOrientation.HORIZONTAL, 0.33333334f);
                cutGrid(1, 1, 2);
                addLine(0, PuzzleLine.LineOrientation.VERTICAL, 0.6666667f);
                return;


            case 3:
                addLine(0, PuzzleLine.LineOrientation.VERTICAL, 0.6666667f);
                addLine(1, PuzzleLine.LineOrientation.HORIZONTAL, 0.6666667f);
                cutGrid(0, 2, 1);
                return;
            case 4:
                cutEqually(0, 3, PuzzleLine.LineOrientation.HORIZONTAL);
                cutEqually(2, 3, PuzzleLine.LineOrientation.VERTICAL);
                addLine(1, PuzzleLine.LineOrientation.VERTICAL, 0.33333334f);
                cutEqually(0, 3, PuzzleLine.LineOrientation.VERTICAL);
                return;
            case 5:
                addLine(0, PuzzleLine.LineOrientation.VERTICAL, 2 / 3f);
                cutEqually(1, 2, PuzzleLine.LineOrientation.HORIZONTAL);
                // This is the last case, so ending without return simply leaves the switch.
                cutGrid(0, 2, 1);

        }
    }
}
