package gl;

/**
 * The mark on a selected thumbnail: a tint over the whole thumbnail and a badge at a fixed place
 * in it. Nothing is drawn when not selected.
 */
public class SelectionMarkTexture {
    private final int badgeX;
    private final int badgeY;
    private final int badgeWidth;
    private final int badgeHeight;
    private final Texture badge;
    /**
     * The tint covers the whole thumbnail area passed to draw.
     */
    private final ColorTexture tint;

    private SelectionMarkTexture(int badgeX, int badgeY, int badgeWidth, int badgeHeight, Texture badge,
            int tintColor) {
        this.badgeX = badgeX;
        this.badgeY = badgeY;
        this.badgeWidth = badgeWidth;
        this.badgeHeight = badgeHeight;
        this.badge = badge;
        this.tint = new ColorTexture(tintColor);
    }

    public static SelectionMarkTexture create(int badgeX, int badgeY, int badgeWidth, int badgeHeight,
            Texture badge, int tintColor) {
        return new SelectionMarkTexture(badgeX, badgeY, badgeWidth, badgeHeight, badge, tintColor);
    }

    public void draw(GLCanvas canvas, int x, int y, int width, int height, boolean selected) {
        if (!selected) {
            return;
        }
        // The tint goes first so the badge is drawn on top of it.
        tint.draw(canvas, x, y, width, height);
        // badgeX and badgeY are offsets from the thumbnail's corner: at x=100 with badgeX 8 the
        // badge starts at 108.
        badge.draw(canvas, x + badgeX, y + badgeY, badgeWidth, badgeHeight);
    }
}
