/*
 * Reads each edge live from its shared PuzzleLine, so moving a line moves every area that borders
 * it. Padding pulls all four edges inward. The rect and path getters fill and return the same
 * reused objects on every call.
 */
package puzzle;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * One area of a puzzle layout: the rectangle between a left, top, right and bottom line, less the
 * padding on every side, with rounded corners of the given radius.
 */
public class PieceInfo {
    /**
     * Package-private, so PuzzleLayout reads these directly to sort areas and to find line limits.
     */
    final PuzzleLine leftLine;
    final PuzzleLine topLine;
    final PuzzleLine rightLine;
    final PuzzleLine bottomLine;
    private float padding;
    private float radian;
    /**
     * The one rect that getAreaRect fills and returns, so each call overwrites what the last call
     * returned.
     */
    private final RectF rect = new RectF();
    private final Path path = new Path();

    public PieceInfo(PuzzleLine leftLine, PuzzleLine topLine, PuzzleLine rightLine, PuzzleLine bottomLine) {
        this.leftLine = leftLine;
        this.topLine = topLine;
        this.rightLine = rightLine;
        this.bottomLine = bottomLine;
    }

    public PuzzleLine getLeftLine() {
        return leftLine;
    }

    public PuzzleLine getTopLine() {
        return topLine;
    }

    public PuzzleLine getRightLine() {
        return rightLine;
    }

    public PuzzleLine getBottomLine() {
        return bottomLine;
    }

    public float left() {
        // Example: with a left line at 0, a right line at 100 and padding 5, left is 5, right is
        // 95 and width is 90. Padding above half the gap makes the width negative.
        return leftLine.getPosition() + padding;
    }

    public float top() {
        return topLine.getPosition() + padding;
    }

    public float right() {
        return rightLine.getPosition() - padding;
    }

    public float bottom() {
        return bottomLine.getPosition() - padding;
    }

    public float width() {
        return right() - left();
    }

    public float height() {
        return bottom() - top();
    }

    public float centerX() {
        return (left() + right()) / 2;
    }

    public float centerY() {
        return (top() + bottom()) / 2;
    }

    public PointF getCenterPoint() {
        return new PointF(centerX(), centerY());
    }

    public RectF getAreaRect() {
        rect.set(left(), top(), right(), bottom());
        return rect;
    }

    public Path getAreaPath() {
        path.reset();
        // The single radian value serves as both corner radii. The path is rebuilt from the padded
        // rect on each call.
        path.addRoundRect(getAreaRect(), radian, radian, Path.Direction.CW);
        return path;
    }

    public boolean contains(float x, float y) {
        // Uses the padded rect, so a point inside the padding gap counts as outside the area.
        return getAreaRect().contains(x, y);
    }

    /**
     * Whether the line is one of the four that bound this area.
     */
    public boolean contains(PuzzleLine line) {
        // Compares by identity, so a different line at the same position does not match.
        return leftLine == line || topLine == line || rightLine == line || bottomLine == line;
    }

    public float getPadding() {
        return padding;
    }

    public void setPadding(float padding) {
        this.padding = padding;
    }

    public float getRadian() {
        return radian;
    }

    public void setRadian(float radian) {
        this.radian = radian;
    }
}
