package straight;

import java.util.ArrayList;
import java.util.List;

import puzzle.PieceInfo;
import puzzle.PuzzleLayout;
import puzzle.PuzzleLine;

/**
 * A layout made only of straight lines. Each builder splits the area at the given index (in the
 * current top-to-bottom, left-to-right order) and re-sorts the areas afterwards.
 */
public abstract class StraightLayout extends PuzzleLayout {

    /**
     * Splits the area by one line at the given ratio of its height (horizontal) or width
     * (vertical) and returns the new line.
     */
    protected PuzzleLine addLine(int position, PuzzleLine.LineOrientation orientation, float ratio) {
        // The split area leaves the list and its pieces are appended. A position is only valid
        // against the order before the call, which finish then restores.
        PieceInfo area = areas.remove(position);
        PuzzleLine line = splitLine(area, orientation, ratio);
        if (orientation == PuzzleLine.LineOrientation.HORIZONTAL) {
            areas.add(new PieceInfo(left(area), top(area), right(area), line));
            areas.add(new PieceInfo(left(area), line, right(area), bottom(area)));
        } else {
            areas.add(new PieceInfo(left(area), top(area), line, bottom(area)));
            areas.add(new PieceInfo(line, top(area), right(area), bottom(area)));
        }
        finish();
        return line;
    }

    /**
     * Splits the area into the given number of equal parts.
     */
    protected void cutEqually(int position, int part, PuzzleLine.LineOrientation orientation) {
        // part pieces need part - 1 lines: part 3 gives lines at 1/3 and 2/3. Part 1 adds no line
        // and leaves the area whole.
        if (orientation == PuzzleLine.LineOrientation.HORIZONTAL) {
            cut(position, part - 1, 0);
        } else {
            cut(position, 0, part - 1);
        }
    }

    /**
     * Splits the area by the given numbers of evenly spaced horizontal and vertical lines, into
     * (horizontalLines + 1) x (verticalLines + 1) areas.
     */
    protected void cutGrid(int position, int horizontalLines, int verticalLines) {
        cut(position, horizontalLines, verticalLines);
    }

    /**
     * Splits the area into four by a horizontal line at horizontalRatio of its height and a
     * vertical line at verticalRatio of its width.
     */
    protected void addCross(int position, float horizontalRatio, float verticalRatio) {
        PieceInfo area = areas.remove(position);
        // Both lines come from the same area, so each spans all of it and they cross once.
        PuzzleLine horizontal = splitLine(area, PuzzleLine.LineOrientation.HORIZONTAL, horizontalRatio);
        PuzzleLine vertical = splitLine(area, PuzzleLine.LineOrientation.VERTICAL, verticalRatio);
        areas.add(new PieceInfo(left(area), top(area), vertical, horizontal));
        areas.add(new PieceInfo(vertical, top(area), right(area), horizontal));
        areas.add(new PieceInfo(left(area), horizontal, vertical, bottom(area)));
        areas.add(new PieceInfo(vertical, horizontal, right(area), bottom(area)));
        finish();
    }

    protected void addUniformCross(int position, float ratio) {
        // One ratio for both lines: 0.5 gives four equal quarters.
        addCross(position, ratio, ratio);
    }

    /**
     * Splits the area into four pieces turning around a fifth in the middle, by four lines at a
     * third and two thirds of its width and height.
     */
    protected void cutPattern(int position) {
        PieceInfo area = areas.remove(position);
        float x0 = left(area).getPosition();
        float y0 = top(area).getPosition();
        float w = right(area).getPosition() - x0;
        float h = bottom(area).getPosition() - y0;
        PuzzleLine.LineOrientation hor = PuzzleLine.LineOrientation.HORIZONTAL;
        PuzzleLine.LineOrientation ver = PuzzleLine.LineOrientation.VERTICAL;
        // right starts with no end line. Its end, lower, needs left, left needs upper, and upper
        // needs right, so the end is set once lower exists.
        PuzzleLine right = new PuzzleLine(ver, x0 + w * 2 / 3, top(area), null);
        PuzzleLine upper = new PuzzleLine(hor, y0 + h / 3, left(area), right);
        PuzzleLine left = new PuzzleLine(ver, x0 + w / 3, upper, bottom(area));
        PuzzleLine lower = new PuzzleLine(hor, y0 + h * 2 / 3, left, right(area));
        right.setEndLine(lower);
        // Added directly, not through splitLine, because none of these lines spans the whole area.
        lines.add(upper);
        lines.add(right);
        lines.add(lower);
        lines.add(left);
        // With a 300 x 300 area at 0,0 these are 200x100 top left, 100x200 top right, 200x100
        // bottom right, 100x200 bottom left and 100x100 in the middle.
        areas.add(new PieceInfo(left(area), top(area), right, upper));
        areas.add(new PieceInfo(right, top(area), right(area), lower));
        areas.add(new PieceInfo(left, lower, right(area), bottom(area)));
        areas.add(new PieceInfo(left(area), upper, left, bottom(area)));
        areas.add(new PieceInfo(left, upper, right, lower));
        finish();
    }

    private void cut(int position, int horizontalLines, int verticalLines) {
        PieceInfo area = areas.remove(position);
        List<PuzzleLine> rows = new ArrayList<>();
        List<PuzzleLine> columns = new ArrayList<>();
        rows.add(top(area));
        columns.add(left(area));
        // Line i sits at i / (n + 1) of the height: 2 lines go at 1/3 and 2/3.
        for (int i = 1; i <= horizontalLines; i++) {
            rows.add(splitLine(area, PuzzleLine.LineOrientation.HORIZONTAL, i / (float) (horizontalLines + 1)));
        }
        for (int i = 1; i <= verticalLines; i++) {
            columns.add(splitLine(area, PuzzleLine.LineOrientation.VERTICAL, i / (float) (verticalLines + 1)));
        }
        rows.add(bottom(area));
        columns.add(right(area));
        // Pieces are appended row by row, left to right, between neighbouring borders.
        for (int r = 0; r + 1 < rows.size(); r++) {
            for (int c = 0; c + 1 < columns.size(); c++) {
                areas.add(new PieceInfo(columns.get(c), rows.get(r), columns.get(c + 1), rows.get(r + 1)));
            }
        }
        finish();
    }

    /**
     * A new inner line across the whole area at the ratio, from one side of the area to the
     * other.
     */
    private PuzzleLine splitLine(PieceInfo area, PuzzleLine.LineOrientation orientation, float ratio) {
        PuzzleLine line;
        if (orientation == PuzzleLine.LineOrientation.HORIZONTAL) {
            float top = top(area).getPosition();
            // Ratio 0 or 1 puts the line on a side and leaves an empty piece.
            line = new PuzzleLine(orientation, top + (bottom(area).getPosition() - top) * ratio,
                    left(area), right(area));
        } else {
            float left = left(area).getPosition();
            line = new PuzzleLine(orientation, left + (right(area).getPosition() - left) * ratio,
                    top(area), bottom(area));
        }
        lines.add(line);
        return line;
    }

    private static PuzzleLine left(PieceInfo area) {
        return area.getLeftLine();
    }

    private static PuzzleLine top(PieceInfo area) {
        return area.getTopLine();
    }

    private static PuzzleLine right(PieceInfo area) {
        return area.getRightLine();
    }

    private static PuzzleLine bottom(PieceInfo area) {
        return area.getBottomLine();
    }

    private void finish() {
        // Sorting restores the top-to-bottom, left-to-right order that positions refer to.
        sortAreas();
        update();
    }
}
