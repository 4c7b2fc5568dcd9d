package app.layout.number;

import puzzle.PuzzleLine;

/**
 * Layouts for two photos.
 */
public class NumberStraightLayout2 extends NumberStraightLayout {
    public NumberStraightLayout2(int theme) {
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
                cutEqually(0, 2, PuzzleLine.LineOrientation.HORIZONTAL);
                return;
            case 1:
                cutEqually(0, 2, PuzzleLine.LineOrientation.VERTICAL);
                return;
            case 2:
                addLine(0, PuzzleLine.LineOrientation.HORIZONTAL, 1 / 3f);
                return;
            case 3:
                addLine(0, PuzzleLine.LineOrientation.HORIZONTAL, 2 / 3f);
                return;
            case 4:
                addLine(0, PuzzleLine.LineOrientation.VERTICAL, 1 / 3f);
                return;
            case 5:
                addLine(0, PuzzleLine.LineOrientation.VERTICAL, 2 / 3f);
                return;
        }
    }
}
