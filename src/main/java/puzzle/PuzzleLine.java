package puzzle;

import android.graphics.PointF;

/**
 * A straight line of a puzzle layout. A horizontal line sits at a y position and runs between the
 * two vertical lines it starts and ends on; a vertical line likewise sits at an x position. The
 * lines that limit how far it may move are the nearest parallel lines of the areas beside it.
 */
public class PuzzleLine {

    public enum LineOrientation {
        HORIZONTAL, VERTICAL
    }

    private final LineOrientation orientation;
    private float position;
    private float previousPosition;
    private PuzzleLine startLine;
    private PuzzleLine endLine;
    private PuzzleLine lowerLine;
    private PuzzleLine upperLine;

    public PuzzleLine(LineOrientation orientation, float position, PuzzleLine startLine, PuzzleLine endLine) {
        this.orientation = orientation;
        this.position = position;
        this.startLine = startLine;
        this.endLine = endLine;
    }

    public LineOrientation getOrientation() {
        return orientation;
    }

    public float getPosition() {
        return position;
    }

    public void setPosition(float position) {
        this.position = position;
    }

    public PuzzleLine getStartLine() {
        return startLine;
    }

    public PuzzleLine getEndLine() {
        return endLine;
    }

    public void setStartLine(PuzzleLine startLine) {
        this.startLine = startLine;
    }

    public void setEndLine(PuzzleLine endLine) {
        this.endLine = endLine;
    }

    public void setLimitLines(PuzzleLine lowerLine, PuzzleLine upperLine) {
        this.lowerLine = lowerLine;
        this.upperLine = upperLine;
    }

    public PointF getStartPoint() {
        // Outer lines have no start or end line until setOuterBounds links them; a missing one
        // counts as 0.
        float start = startLine == null ? 0 : startLine.getPosition();
        return orientation == LineOrientation.HORIZONTAL ? new PointF(start, position) : new PointF(position, start);
    }

    public PointF getEndPoint() {
        float end = endLine == null ? 0 : endLine.getPosition();
        return orientation == LineOrientation.HORIZONTAL ? new PointF(end, position) : new PointF(position, end);
    }

    public float length() {
        // Unlike the point getters, this needs both start and end lines set.
        return Math.abs(endLine.getPosition() - startLine.getPosition());
    }

    /**
     * Whether (x, y) lies within the given distance of the line.
     */
    public boolean isTouched(float x, float y, float extra) {
        float along = orientation == LineOrientation.HORIZONTAL ? x : y;
        float across = orientation == LineOrientation.HORIZONTAL ? y : x;
        // Min and max make the test hold whichever way the start and end lines lie.
        float min = Math.min(startLine.getPosition(), endLine.getPosition());
        float max = Math.max(startLine.getPosition(), endLine.getPosition());
        // A horizontal line at y 100 from x 0 to 200 with extra 20 is touched at (50, 115) but not
        // at (50, 125).
        return Math.abs(across - position) <= extra && along >= min && along <= max;
    }

    public void prepareMove() {
        previousPosition = position;
    }

    /**
     * Moves the line by offset from where prepareMove left it, as long as it stays at least
     * minDistance away from the lines that limit it. Returns whether it moved.
     */
    public boolean move(float offset, float minDistance) {
        // Offsets always count from previousPosition, so repeated calls during one drag do not add
        // up; prepareMove must run at touch-down.
        float target = previousPosition + offset;
        // A refused move leaves the line where it was, not clamped to the limit: with lower at 0
        // and minDistance 50, a target of 40 fails.
        if (lowerLine != null && target - lowerLine.getPosition() < minDistance) {
            return false;
        }
        if (upperLine != null && upperLine.getPosition() - target < minDistance) {
            return false;
        }
        position = target;
        return true;
    }
}
