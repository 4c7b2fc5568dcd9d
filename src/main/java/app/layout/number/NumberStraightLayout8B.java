/*
 * Seven themes, 0 to 6, each a short fixed run of StraightLayout calls executed in order when
 * layout is called. Larger or negative themes match no case and produce no calls.
 */
package app.layout.number;

import puzzle.PuzzleLine;

public class NumberStraightLayout8B extends NumberStraightLayout {
    public NumberStraightLayout8B(int theme) {
        super(theme);
    }

    @Override
    public int getThemeCount() {
        // Only themes 0 to 6 have cases, so the count covers exactly those themes.
        return 7;
    }

    @Override
    public void layout() {
        switch (theme) {
            case 0:
                // 0.5f is given once to addUniformCross, the same call the 6C layout makes for its
                // theme 2.
                addUniformCross(0, 0.5f);

                return;
            case 1:
                addLine(0, PuzzleLine.LineOrientation.VERTICAL, 0.5f);
                // 1 / 3f and 2 / 3f are computed in float as 0.33333334f and 0.6666667f; here the
                // two go to different indexes, 0 and 1.
                addLine(0, PuzzleLine.LineOrientation.HORIZONTAL, 1 / 3f);
                addLine(1, PuzzleLine.LineOrientation.HORIZONTAL, 2 / 3f);
                return;

            case 2:
                addLine(0, PuzzleLine.LineOrientation.HORIZONTAL, 0.5f);
                addLine(0, PuzzleLine.LineOrientation.VERTICAL, 2 / 3f);
                addLine(2, PuzzleLine.LineOrientation.VERTICAL, 1 / 3f);
                return;
            case 3:
                addLine(0, PuzzleLine.LineOrientation.VERTICAL, 2 / 3f);
                cutEqually(1, 3, PuzzleLine.LineOrientation.HORIZONTAL);
                return;

            case 4:
                addLine(0, PuzzleLine.LineOrientation.HORIZONTAL, 2 / 3f);
                cutEqually(1, 3, PuzzleLine.LineOrientation.VERTICAL);
                return;
            case 5:
                addLine(0, PuzzleLine.LineOrientation.HORIZONTAL, 0.5f);
                // Both vertical lines use 0.75, on indexes 0 and 2, after the horizontal line at
                // 0.5.
                addLine(0, PuzzleLine.LineOrientation.VERTICAL, 0.75f);
                addLine(2, PuzzleLine.LineOrientation.VERTICAL, 0.75f);
                return;

            case 6:
                cutEqually(0, 3, PuzzleLine.LineOrientation.HORIZONTAL);
                cutEqually(1, 2, PuzzleLine.LineOrientation.VERTICAL);
                return;

        }
    }
}
