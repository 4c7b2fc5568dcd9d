package puzzle;

import straight.StraightLayout;

/**
 * The plain layout: theme 0 is the whole outer area as one piece, theme 1 two halves side by side.
 */
public class DefaultPuzzleLayout extends StraightLayout {
    private final int theme;

    public DefaultPuzzleLayout(int theme) {
        this.theme = theme;
    }

    @Override
    public void layout() {
        // Any theme other than 1 leaves the single outer area uncut.
        if (theme == 1) {
            cutEqually(0, 2, PuzzleLine.LineOrientation.VERTICAL);
        }
    }
}
