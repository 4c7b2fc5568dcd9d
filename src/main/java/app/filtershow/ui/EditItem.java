package app.filtershow.ui;

/**
 * An entry of the editor's main menu: its icon, its label and the kind of edit it opens.
 */
public class EditItem {
    private final int iconId;
    private final String describe;
    private final int type;

    /**
     * Immutable: all three values are fixed here and only read back through the getters.
     */
    public EditItem(int iconId, String describe, int type) {
        this.iconId = iconId;
        this.describe = describe;
        this.type = type;
    }

    public int getIconResId() {
        return iconId;
    }

    public String getName() {
        return describe;
    }

    public int getType() {
        return type;
    }
}
