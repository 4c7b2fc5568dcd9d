/*
 * Checks the straight puzzle layouts JigsawFactory makes, inside fixed 300x400 outer bounds. For
 * each photo count from 2 to 9 it checks that every listed layout tiles the bounds with
 * non-overlapping areas and insets them by the padding. It checks that createPiece rebuilds each
 * listed 3-photo layout from its style and type, and that a dragged line moves its neighbouring
 * area's edge but cannot pass beyond its limits. Each layout must have setOuterBounds and then
 * layout called before its areas are read.
 */
package puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.jigsaw.JigsawFactory;

@RunWith(RobolectricTestRunner.class)
public class StraightLayoutTest {
    private static final RectF BOUNDS = new RectF(0, 0, 300, 400);

    /**
     * Every layout offered for N photos has N areas that tile the bounds without overlapping, each
     * kept the padding away from its lines.
     */
    @Test
    public void layoutsForNPhotosCoverTheBoundsWithNPaddedAreas() {
        for (int n = 2; n <= 9; n++) {
            List<PuzzleLayout> layouts = JigsawFactory.createPieceTypes(n);
            // Each count from 2 to 9 must offer at least four layouts.
            assertTrue("layouts for " + n, layouts.size() > 3);
            for (PuzzleLayout layout : layouts) {
                layout.setOuterBounds(BOUNDS);
                layout.layout();
                assertEquals(n, layout.getAreaCount());
                float covered = 0;
                for (int i = 0; i < n; i++) {
                    RectF a = new RectF(layout.getArea(i).getAreaRect());
                    covered += a.width() * a.height();
                    for (int j = i + 1; j < n; j++) {
                        RectF b = layout.getArea(j).getAreaRect();
                        RectF overlap = new RectF();
                        // Areas that share an edge have a zero-width intersection. That is why
                        // overlap only fails when both sides exceed 0.01.
                        assertFalse(overlap.setIntersect(a, b) && overlap.width() > 0.01f && overlap.height() > 0.01f);
                    }
                }
                // Checked before any padding is set. Since no two areas overlap, a total of 300 *
                // 400 = 120000 (within 1) means they cover the whole bounds.
                assertEquals(300 * 400, covered, 1f);
                // Padding 6 pulls each area in from its lines. For example, a left line at 150
                // gives a left edge of 156, and a bottom line at 400 gives a bottom of 394.
                layout.setPadding(6);
                for (PieceInfo area : layout.getAreas()) {
                    assertEquals(area.getLeftLine().getPosition() + 6, area.getAreaRect().left, 0.01f);
                    assertEquals(area.getBottomLine().getPosition() - 6, area.getAreaRect().bottom, 0.01f);
                }
            }
        }
    }

    /**
     * The factory rebuilds the layout the activity picked from its style and the photo count.
     */
    @Test
    public void factoryRebuildsTheListedLayoutFromItsStyle() {
        for (PuzzleLayout listed : JigsawFactory.createPieceTypes(3)) {
            // Each listed layout is either a StyledPuzzleLayout or a ThemedPuzzleLayout; any other
            // type fails the cast with ClassCastException.
            int style = listed instanceof styled.StyledPuzzleLayout
                    ? ((styled.StyledPuzzleLayout) listed).getPieceStyle()
                    : ((themed.ThemedPuzzleLayout) listed).getPieceStyle();
            // Type 0 stands for SpecialPuzzleLayout; every other layout is rebuilt with type 1.
            int type = listed instanceof special.SpecialPuzzleLayout ? 0 : 1;
            PuzzleLayout made = JigsawFactory.createPiece(type, style, 3);
            listed.setOuterBounds(BOUNDS);
            listed.layout();
            made.setOuterBounds(BOUNDS);
            made.layout();
            assertEquals(3, made.getAreaCount());
            for (int i = 0; i < 3; i++) {
                // RectF equality compares exact coordinates, so the rebuilt areas must match with
                // no tolerance.
                assertEquals(listed.getArea(i).getAreaRect(), made.getArea(i).getAreaRect());
            }
        }
    }

    /**
     * A dragged line stops short of the lines on its far sides.
     */
    @Test
    public void lineMovesOnlyWithinItsNeighbours() {
        PuzzleLayout layout = JigsawFactory.createPiece(0, 2, 3);
        layout.setOuterBounds(BOUNDS);
        layout.layout();
        PuzzleLine line = layout.getLines().get(0);
        float start = line.getPosition();
        // prepareMove is called before move, which then shifts the line.
        line.prepareMove();
        assertTrue(line.move(20, 80));
        assertEquals(start + 20, line.getPosition(), 0.01f);
        // With no padding set, area 0's bottom tracks the line exactly, 20 below where it started.
        assertEquals(start + 20, layout.getArea(0).getAreaRect().bottom, 0.01f);
        // A move as large as the line's whole starting offset, toward the origin, is refused and
        // returns false.
        assertFalse(line.move(-start, 80));
    }
}
