/*
 * Builds a layout by handing the work to a number layout chosen by piece count. layout() turns the
 * style into a theme one lower and creates the matching NumberStraightLayout. It gives that layout
 * this layout's outer bounds, runs its layout() and then passes it to copyAreasFrom. Counts
 * outside 2 to 9 give no number layout, so layout() returns without touching the areas.
 */
package themed;

import app.layout.number.NumberStraightLayout;
import app.layout.number.NumberStraightLayout2;
import app.layout.number.NumberStraightLayout3;
import app.layout.number.NumberStraightLayout6A;
import app.layout.number.NumberStraightLayout6B;
import app.layout.number.NumberStraightLayout7A;
import app.layout.number.NumberStraightLayout8A;
import app.layout.number.NumberStraightLayout8B;
import app.layout.number.NumberStraightLayout8C;
import straight.StraightLayout;

/**
 * A layout for a number of photos that takes its lines from a theme of the number layout for that
 * count; style n is theme n - 1.
 */
public abstract class ThemedPuzzleLayout extends StraightLayout {
    protected final int pieceCount;
    private final int pieceStyle;

    protected ThemedPuzzleLayout(int pieceCount, int pieceStyle) {
        this.pieceCount = pieceCount;
        this.pieceStyle = pieceStyle;
    }

    public int getPieceStyle() {
        return pieceStyle;
    }

    @Override
    public void layout() {
        // Style 1 becomes theme 0. The style is passed on without any range check.
        NumberStraightLayout numberLayout = createNumberLayout(pieceCount, pieceStyle - 1);
        if (numberLayout == null) {
            return;
        }
        // The bounds are set before its layout() runs, so its lines are computed over the same
        // outer rectangle as this layout.
        numberLayout.setOuterBounds(getOuterBounds());
        numberLayout.layout();
        copyAreasFrom(numberLayout);
    }

    private static NumberStraightLayout createNumberLayout(int pieceCount, int theme) {
        // The classes do not follow the count: 4 pieces use 8B, 5 use 8A, 6 use 8C, 8 use 6A and 9
        // use 6B.
        switch (pieceCount) {
            case 2:
                return new NumberStraightLayout2(theme);
            case 3:
                return new NumberStraightLayout3(theme);
            case 4:
                return new NumberStraightLayout8B(theme);
            case 5:
                return new NumberStraightLayout8A(theme);
            case 6:
                return new NumberStraightLayout8C(theme);
            case 7:
                return new NumberStraightLayout7A(theme);
            case 8:
                return new NumberStraightLayout6A(theme);
            case 9:
                return new NumberStraightLayout6B(theme);
            default:
                return null;
        }
    }
}
