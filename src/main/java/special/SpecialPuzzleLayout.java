package special;

import styled.StyledPuzzleLayout;

/**
 * A styled layout that suits any number of photos (the primary layouts).
 */
public abstract class SpecialPuzzleLayout extends StyledPuzzleLayout {
    protected SpecialPuzzleLayout(int pieceCount) {
        // StyledPuzzleLayout keeps the count for the subclass's layout.
        super(pieceCount);
    }
}
