/*
 * Album-set page subtype that adds no behavior of its own.
 */
package app.albumcache;

import com.motorola.cn.gallery.app.AlbumSetPage;

public class PickState extends AlbumSetPage{
}
