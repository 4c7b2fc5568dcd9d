/*
 * An AlbumSetAddPage subtype that adds no members of its own.
 */
package app.albumcache;

import com.motorola.cn.gallery.app.AlbumSetAddPage;

public class SelectState extends AlbumSetAddPage {

}
