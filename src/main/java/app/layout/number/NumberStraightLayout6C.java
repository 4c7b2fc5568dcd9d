/*
 * Chooses one of six simple splits for themes 0 to 5. Unlike the other number layouts, it has a
 * default that repeats case 0, so any other theme, including a negative one, still gets the
 * horizontal line at 0.5.
 */
package app.layout.number;

import puzzle.PuzzleLine;

public class NumberStraightLayout6C extends NumberStraightLayout {
    public NumberStraightLayout6C(int theme) {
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
                addLine(0, PuzzleLine.LineOrientation.HORIZONTAL, 0.5f);
                return;
            case 1:
                addLine(0, PuzzleLine.LineOrientation.VERTICAL, 0.5f);
                return;

            case 2:
                // 0.5f is passed once to addUniformCross, whereas addCross calls elsewhere take
                // two fractions.
                addUniformCross(0, 0.5f);
                return;


            case 3:
                cutGrid(0, 2, 1);
                return;
            case 4:
                cutGrid(0, 1, 2);
                return;
            case 5:
                cutGrid(0, 2, 2);
                return;
            default:
                addLine(0, PuzzleLine.LineOrientation.HORIZONTAL, 0.5f);
                return;
        }
    }
}
