/*
 * Base for straight layouts chosen by a theme number that each subclass switches on in layout.
 */
package app.layout.number;

import android.util.Log;

import straight.StraightLayout;

public abstract class NumberStraightLayout extends StraightLayout {
    protected int theme;

    public NumberStraightLayout(int theme) {
        // Runs inside this constructor, so overrides must not read subclass fields, which are not
        // yet set; a theme that is too large is only logged and is still kept.
        if (theme >= getThemeCount()) {
            Log.e("NumberStraightLayout", "NumberStraightLayout: the most theme count is " + getThemeCount() + " ,you should let theme from 0 to " + (getThemeCount() - 1) + " .");
        }
        this.theme = theme;
    }

    /**
     * 获取当前版式的主题数量
     */
    public abstract int getThemeCount();

    public int getTheme() {
        return theme;
    }

}
