/*
 * Builds a layout in steps: setOuterBounds makes four border lines that point at each other and
 * resets the layout to one outer area. A subclass's layout() then splits areas with inner lines.
 * update gives every area the current padding and radius, and gives each inner line the limit
 * lines that bound its movement. setPadding and setRadian rerun update so that the change takes
 * effect.
 */
package puzzle;

import android.graphics.Color;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Divides an outer rectangle into areas with lines. Subclasses make the lines in layout(), after
 * setOuterBounds; areas are kept sorted from top to bottom, then left to right.
 */
public abstract class PuzzleLayout {
    protected final List<PieceInfo> areas = new ArrayList<>();
    /**
     * Holds only inner lines; the four border lines made by setOuterBounds are never added.
     */
    protected final List<PuzzleLine> lines = new ArrayList<>();
    protected PieceInfo outerArea;
    private final RectF outerBounds = new RectF();
    private float padding;
    private float radian;
    private int backgroundColor = Color.WHITE;

    public abstract void layout();

    public void setOuterBounds(RectF bounds) {
        outerBounds.set(bounds);
        // Left and right start with null ends because top and bottom do not exist yet; they are
        // wired up after those are built.
        PuzzleLine left = new PuzzleLine(PuzzleLine.LineOrientation.VERTICAL, bounds.left, null, null);
        PuzzleLine right = new PuzzleLine(PuzzleLine.LineOrientation.VERTICAL, bounds.right, null, null);
        PuzzleLine top = new PuzzleLine(PuzzleLine.LineOrientation.HORIZONTAL, bounds.top, left, right);
        PuzzleLine bottom = new PuzzleLine(PuzzleLine.LineOrientation.HORIZONTAL, bounds.bottom, left, right);
        left.setStartLine(top);
        left.setEndLine(bottom);
        right.setStartLine(top);
        right.setEndLine(bottom);
        outerArea = new PieceInfo(left, top, right, bottom);
        // Drops any earlier split, leaving the outer area as the only area and no inner lines.
        areas.clear();
        lines.clear();
        areas.add(outerArea);
        update();
    }

    public RectF getOuterBounds() {
        return outerBounds;
    }

    public PieceInfo getOuterArea() {
        return outerArea;
    }

    /**
     * Keeps the current outer area and its border lines. If setOuterBounds has never run, the
     * areas list ends up empty.
     */
    public void reset() {
        areas.clear();
        lines.clear();
        if (outerArea != null) {
            areas.add(outerArea);
        }
    }

    public int getAreaCount() {
        return areas.size();
    }

    public PieceInfo getArea(int index) {
        return areas.get(index);
    }

    public List<PieceInfo> getAreas() {
        return areas;
    }

    /**
     * The inner lines, the ones that may be moved.
     */
    public List<PuzzleLine> getLines() {
        return lines;
    }

    public void sortAreas() {
        // Example: two areas with top 0 and left lines at 50 and 0 sort as the left-0 area first.
        // Collections.sort is stable, so exact ties keep their order.
        Collections.sort(areas, (a, b) -> {
            int byTop = Float.compare(a.topLine.getPosition(), b.topLine.getPosition());
            return byTop != 0 ? byTop : Float.compare(a.leftLine.getPosition(), b.leftLine.getPosition());
        });
    }

    /**
     * Applies padding and radius to every area and works out how far each inner line may move:
     * up to the far side of the areas it borders.
     */
    public void update() {
        for (PieceInfo area : areas) {
            area.setPadding(padding);
            area.setRadian(radian);
        }
        // Example: a horizontal line at y 100, with an area from 0 above it and an area to 300
        // below it, gets lower 0 and upper 300. Where several areas border it, the nearest far
        // sides win.
        for (PuzzleLine line : lines) {
            PuzzleLine lower = null;
            PuzzleLine upper = null;
            boolean horizontal = line.getOrientation() == PuzzleLine.LineOrientation.HORIZONTAL;
            for (PieceInfo area : areas) {
                PuzzleLine before = horizontal ? area.topLine : area.leftLine;
                PuzzleLine after = horizontal ? area.bottomLine : area.rightLine;
                if (after == line && (lower == null || before.getPosition() > lower.getPosition())) {
                    lower = before;
                } else if (before == line && (upper == null || after.getPosition() < upper.getPosition())) {
                    upper = after;
                }
            }
            // A line that borders no area gets null limits, so move() does not bound it.
            line.setLimitLines(lower, upper);
        }
    }

    public float getPadding() {
        return padding;
    }

    public void setPadding(float padding) {
        this.padding = padding;
        update();
    }

    public float getRadian() {
        return radian;
    }

    public void setRadian(float radian) {
        this.radian = radian;
        update();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    /**
     * Takes over the areas and lines another layout made on the same outer bounds.
     */
    protected void copyAreasFrom(PuzzleLayout other) {
        areas.clear();
        // Shares the other layout's PieceInfo and PuzzleLine objects rather than copying them, so
        // moving a line affects both layouts. outerArea stays as it was.
        areas.addAll(other.areas);
        lines.clear();
        lines.addAll(other.lines);
        update();
    }
}
