/*
 * Lets a category album reload its source adapter and look up a category by name.
 */
package app.localmedia;

import app.label.Album;

public interface CategoryProvider {
    public void refresh();
    public Album getCategory(String path);
}
