/*
 * Holds seven themes, 0 to 6, each a fixed run of StraightLayout calls that layout executes in
 * order. The calls in a case run one after another on this layout, so their written order is part
 * of the result. A theme outside 0 to 6 matches no case and leaves layout without calls.
 */
package app.layout.number;

import puzzle.PuzzleLine;

public class NumberStraightLayout7A extends NumberStraightLayout {
    public NumberStraightLayout7A(int theme) {
        super(theme);
    }

    @Override
    public int getThemeCount() {
        return 7;
    }

    @Override
    public void layout() {
        switch (theme) {

            case 0:
                addLine(0, PuzzleLine.LineOrientation.VERTICAL, 2 / 3f);
                cutEqually(1, 3, PuzzleLine.LineOrientation.HORIZONTAL);
                // .5f is 0.5, so addCross receives equal fractions here, unlike the 0.5 and 2/3 it
                // receives in case 6.
                addCross(0, .5f, .5f);
                return;
            case 1:

                addLine(0, PuzzleLine.LineOrientation.HORIZONTAL, 0.5f);
                cutEqually(1, 3, PuzzleLine.LineOrientation.VERTICAL);
                cutEqually(0, 4, PuzzleLine.LineOrientation.VERTICAL);
                return;

            case 2:
                addLine(0, PuzzleLine.LineOrientation.HORIZONTAL, .5f);

                addLine(0, PuzzleLine.LineOrientation.HORIZONTAL, .5f);
                cutEqually(1, 3, PuzzleLine.LineOrientation.VERTICAL);
                cutEqually(0, 3, PuzzleLine.LineOrientation.VERTICAL);
                return;
            case 3:
                cutEqually(0, 3, PuzzleLine.LineOrientation.HORIZONTAL);
                // 3 / 4f and 1 / 4f are exactly 0.75f and 0.25f in float, so the 0.75f literal two
                // calls later is the same fraction.
                addLine(2, PuzzleLine.LineOrientation.VERTICAL, 3 / 4f);
                addLine(2, PuzzleLine.LineOrientation.VERTICAL, 1 / 4f);
                cutEqually(1, 2, PuzzleLine.LineOrientation.VERTICAL);
                addLine(0, PuzzleLine.LineOrientation.VERTICAL, 0.75f);
                return;
            case 4:
                cutEqually(0, 3, PuzzleLine.LineOrientation.VERTICAL);
                cutEqually(2,3,PuzzleLine.LineOrientation.HORIZONTAL);
                cutEqually(0, 3, PuzzleLine.LineOrientation.HORIZONTAL);
                return;
            case 5:
                addLine(0,PuzzleLine.LineOrientation.VERTICAL,.5f);
                cutGrid(0,2,1);
                return;
            case 6:
                // 2/3f evaluates to 0.6666667f; the cutEqually calls that follow go to indexes 3,
                // 2 and 0, in falling order.
                addCross(0,.5f,2/3f);
                cutEqually(3,2,PuzzleLine.LineOrientation.HORIZONTAL);
                cutEqually(2,2,PuzzleLine.LineOrientation.VERTICAL);
                cutEqually(0,2,PuzzleLine.LineOrientation.HORIZONTAL);
                return;
        }
    }
}
