/*
 * Eight themes, 0 to 7, each a fixed run of StraightLayout calls executed in order when layout is
 * called; other themes match no case and make no calls.
 */
package app.layout.number;

import puzzle.PuzzleLine;

public class NumberStraightLayout8C extends NumberStraightLayout {
    public NumberStraightLayout8C(int theme) {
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
                cutGrid(0, 2, 1);
                return;
            case 1:
                addCross(0, 0.5f, 1 / 3f);
                addLine(2, PuzzleLine.LineOrientation.HORIZONTAL, .5f);
                addLine(0, PuzzleLine.LineOrientation.HORIZONTAL, .5f);
                return;
            case 2:
                // 2 / 4f is 0.5f and 1 / 4f is 0.25f, both exact in float.
                addCross(0, 2 / 4f, 1 / 4f);
              cutEqually(1,3,PuzzleLine.LineOrientation.VERTICAL);
                return;
            case 3:
                // After the three-way cut, the same horizontal line at 2/3 is added to indexes 2,
                // 1 and 0, in falling order.
                cutEqually(0,3, PuzzleLine.LineOrientation.VERTICAL);
                addLine(2,PuzzleLine.LineOrientation.HORIZONTAL, 2 / 3f);
                addLine(1,PuzzleLine.LineOrientation.HORIZONTAL, 2 / 3f);
                addLine(0,PuzzleLine.LineOrientation.HORIZONTAL, 2 / 3f);
                return;
            case 4:
                addCross(0,1/3f,1/3f);
                addLine(2, PuzzleLine.LineOrientation.HORIZONTAL, .5f);
                addLine(1, PuzzleLine.LineOrientation.VERTICAL, .5f);
                return;
            case 5:
                // Line position 0.8 is paired with a cut into five, the only fivefold cutEqually
                // in these layouts.
                addLine(0, PuzzleLine.LineOrientation.HORIZONTAL, .8f);
                cutEqually(1,5,PuzzleLine.LineOrientation.VERTICAL);
                return;
            case 6:
                // Cases 6 and 7 each follow addCross on index 0 with two horizontal lines at 0.5,
                // the second on index 1. They differ in addCross's second fraction, 2/3 versus
                // 0.5, and in the first line's index, 3 versus 2.
                addCross(0,1/2f,2/3f);
                addLine(3,PuzzleLine.LineOrientation.HORIZONTAL, .5f);
                addLine(1,PuzzleLine.LineOrientation.HORIZONTAL, .5f);
                return;

            case 7:
                addCross(0,.5f,.5f);

                addLine(2,PuzzleLine.LineOrientation.HORIZONTAL, .5f);
                addLine(1,PuzzleLine.LineOrientation.HORIZONTAL, .5f);
                return;

        }
    }
}
