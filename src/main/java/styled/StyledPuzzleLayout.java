package styled;

import straight.StraightLayout;

/**
 * A layout for a number of photos in one of several styles; the style number is what
 * JigsawFactory.createPiece takes to make the same layout again.
 */
public abstract class StyledPuzzleLayout extends StraightLayout {
    protected final int pieceCount;

    protected StyledPuzzleLayout(int pieceCount) {
        this.pieceCount = pieceCount;
    }

    /**
     * With pieceCount, this number identifies the layout.
     */
    public abstract int getPieceStyle();
}
