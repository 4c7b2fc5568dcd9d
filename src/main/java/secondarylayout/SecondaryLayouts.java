package secondarylayout;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import primarylayout.PrimaryLayoutOne;
import primarylayout.PrimaryLayoutThree;
import primarylayout.PrimaryLayoutTwo;
import puzzle.PuzzleLayout;

/**
 * The layouts offered for a number of photos: every style of the secondary layouts that has
 * exactly that many areas, then the primary ones. Counts outside 2 to 9 get none.
 */
public class SecondaryLayouts {

    /**
     * Counts outside 2 to 9, including 0 and negatives, get an empty list, not even the primary
     * layouts.
     */
    public static List<PuzzleLayout> getLayouts(int pieceCount) {
        List<PuzzleLayout> layouts = new ArrayList<>();
        if (pieceCount < 2 || pieceCount > 9) {
            return layouts;
        }
        PuzzleLayout[] styles = {
                new SecondaryLayoutOne(pieceCount), new SecondaryLayoutTwo(pieceCount),
                new SecondaryLayoutThree(pieceCount), new SecondaryLayoutFour(pieceCount),
                new SecondaryLayoutFive(pieceCount), new SecondaryLayoutSix(pieceCount),
                new SecondaryLayoutSeven(pieceCount), new SecondaryLayoutEight(pieceCount),
                new SecondaryLayoutNine(pieceCount)};
        // The bounds only let each style build its areas to be counted; a style that cannot make
        // exactly pieceCount areas is left out.
        RectF probe = new RectF(0, 0, 300, 400);
        for (PuzzleLayout layout : styles) {
            layout.setOuterBounds(probe);
            layout.layout();
            if (layout.getAreaCount() == pieceCount) {
                layouts.add(layout);
            }
        }
        // The primary layouts are added for every count in range, with no area check.
        layouts.add(new PrimaryLayoutOne(pieceCount));
        layouts.add(new PrimaryLayoutTwo(pieceCount));
        layouts.add(new PrimaryLayoutThree(pieceCount));
        return layouts;
    }
}
