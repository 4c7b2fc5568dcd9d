package app.montage;

/**
 * One aspect ratio choice: its icon, its label and the ratio of width to height.
 */
public class ProportionItem {
    private final int iconRes;
    private final String label;
    /**
     * The ratio is width divided by height: 16:9 is about 1.78, and 1 is a square.
     */
    private final float ratio;

    public ProportionItem(int iconRes, String label, float ratio) {
        this.iconRes = iconRes;
        this.label = label;
        this.ratio = ratio;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getLabel() {
        return label;
    }

    public float getRatio() {
        return ratio;
    }
}
