/*
 * Adds to the appcompat MenuBuilder a way to clone items from another menu. addItem recreates the
 * item with the same group, id, order and title; for an item with a submenu, it builds a new
 * submenu of copies of the source submenu's items. copyState then copies visibility, checkable and
 * checked state, enabled state and icon onto each copy.
 */
package menu;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * Menu model behind the action and popup dialogs: the appcompat menu, plus addItem, which copies
 * an item (and one level of its submenu) from another menu.
 */
public class ActionMenu extends MenuBuilder {

    public ActionMenu(Context context) {
        super(context);
    }

    public MenuItem addItem(MenuItem source) {
        MenuItem item;
        if (source.hasSubMenu()) {
            SubMenu subMenu = addSubMenu(source.getGroupId(), source.getItemId(), source.getOrder(), source.getTitle());
            SubMenu sourceSubMenu = source.getSubMenu();
            for (int i = 0; i < sourceSubMenu.size(); i++) {
                MenuItem child = sourceSubMenu.getItem(i);
                copyState(subMenu.add(child.getGroupId(), child.getItemId(), child.getOrder(), child.getTitle()), child);
            }
            // The result is the new submenu's header item, so the copyState below applies to it.
            item = subMenu.getItem();
        } else {
            item = add(source.getGroupId(), source.getItemId(), source.getOrder(), source.getTitle());
        }
        copyState(item, source);
        return item;
    }

    private static void copyState(MenuItem item, MenuItem source) {
        item.setVisible(source.isVisible());
        item.setCheckable(source.isCheckable());
        item.setChecked(source.isChecked());
        item.setEnabled(source.isEnabled());
        item.setIcon(source.getIcon());
    }
}
