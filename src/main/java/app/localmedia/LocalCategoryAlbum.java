/*
 * Presents one category as a MediaSet whose contents are a list of ImageRecord entries supplied by
 * a CategoryProvider. setAlbum must run before counts, names, pages or reloads use the album.
 * getMediaItems takes a page of records and splits their ids into image and video groups. It
 * queries MediaStore once per group, builds or refreshes items through createItem, then restores
 * the records' own order. Category updates reach notifyChanged through the registered callback and
 * fake a change on a ChangeNotifier tied to the MediaStore images URI; reload then fetches the
 * category again and bumps the data version.
 */
package app.localmedia;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.database.GalleryContract;

import album.ChangeNotifier;
import album.CloudMediaItem;
import album.DataManager;
import album.LocalBurstImage;
import album.ImageItem;
import album.ImageItem2;
import album.LocalMicroVideo;
import album.LocalPanoramaVideo;
import album.LocalSlowMotionVideo;
import album.LocalSubtypeImage;
import album.LocalVideo;
import album.MediaItem;
import album.MediaObject;
import album.MediaSet;
import album.Path2;
import category.ImageRecord;
import app.label.Album;
import core.GalleryApp;
import app.group.GalleryUtils;
import app.group.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class LocalCategoryAlbum extends MediaSet {

    private final GalleryApp activity;
    private final ContentResolver resolver;
    private final ChangeNotifier changeNotifier;
    /**
     * Record list of the current album, indexed by position for paging; it is replaced by setAlbum
     * and by reload.
     */
    private List<ImageRecord> items;

    private Album album;
    /**
     * Parent path for every child item, videos included; a child's path is this plus its
     * MediaStore row id.
     */
    private final Path2 rootPath = Path2.fromString("/local/image");
    private final boolean valid = true;
    private int dataVersion = 0;
    /**
     * When true, getName shows the album title and reload looks the category up by title;
     * otherwise they use the name and the key.
     */
    private boolean useSecondaryName = false;

    /**
     * Registered with the application in the constructor; each category update marks this album
     * dirty so the next reload refreshes it.
     */
    private GalleryAppImpl.CategoryUpdatedCallback changeListener = new GalleryAppImpl.CategoryUpdatedCallback() {
        @Override
        public void onCategoryUpdated() {
            Logger.d("LocalCategoryAlbum", "onCategoryUpdated");
            notifyChanged();
        }
    };
    private CategoryProvider albumLoader;

    public LocalCategoryAlbum(Path2 path, GalleryApp app, CategoryProvider albumProvider, boolean useSecondaryName) {
        super(path, MediaObject.nextVersionNumber());
        this.activity = app;
        this.resolver = activity.getContentResolver();
        changeNotifier = new ChangeNotifier(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, GalleryAppImpl.getInstance());

        this.albumLoader = albumProvider;
        this.useSecondaryName = useSecondaryName;

        GalleryAppImpl.getInstance().addCallback(changeListener);
    }

    /**
     * Classifies by substring, so any URI whose text contains "images" counts as an image:
     * .../images/media/42 is an image, .../video/media/42 is not.
     */
    private boolean isImageUri(Uri uri) {
        return uri.toString().contains("images");
    }

    /**
     * Reuses the object DataManager already holds for the path and only refreshes it from the
     * cursor. Otherwise it builds an ImageItem for images. For videos it looks up a subtype class
     * in the shadow video table and falls back to LocalVideo. The lock keeps lookup and creation
     * together across threads.
     */
    private static MediaItem createItem(
            Path2 itemPath, Cursor cursor,
            DataManager dataManager, GalleryApp app, boolean isImage) {
        synchronized (DataManager.LOCK) {
            ImageItem2 item = (ImageItem2) dataManager.peekMediaObject(itemPath);
            if (item == null) {
                if (isImage) {
                    item = new ImageItem(itemPath, app, cursor);
                } else {
                    // Column 8 of the video row supplies the value matched against the shadow
                    // table's _data column.
                    String data = cursor.getString(8);

                    Cursor cursorSpecialVideo =
                            app.getContentResolver().query(
                                    GalleryContract.ShadowVideosContract.shadowVideoUri,
                                    GalleryContract.ShadowVideosContract.shadowVideoColumns,
                                    "_data=? ", new String[]{data}, null);
                    if (cursorSpecialVideo != null && cursorSpecialVideo.moveToFirst()) {
                        // Column 2 of the shadow row holds the media type; a value not listed
                        // below leaves item null, so the LocalVideo fallback applies.
                        int mediaType = cursorSpecialVideo.getInt(2);
                        if (mediaType == 8) {
                            item = new LocalBurstImage(itemPath, app, cursor);
                        } else if (mediaType == 10) {
                            item = new LocalSlowMotionVideo(itemPath, app, cursor);
                        } else if (mediaType == 11) {
                            item = new LocalMicroVideo(itemPath, app, cursor);
                        } else if (mediaType == 18) {
                            item = new CloudMediaItem(itemPath, app, cursor);
                        } else if (mediaType == 19) {
                            item = new LocalPanoramaVideo(itemPath, app, cursor);
                        } else if (mediaType == 6) {
                            item = new LocalSubtypeImage(itemPath, app, cursor);
                        }
                    }
                    if (cursorSpecialVideo != null) {
                        cursorSpecialVideo.close();
                    }
                    Cursor cursor1 = null;
                    try {
                        // Only an item whose type is 10 gets a speed multiple from the video edit
                        // table; it stays 8 when no row is found.
                        if (item != null && item.getMediaType() == 10) {
                            cursor1 = app.getContentResolver().query(
                                    GalleryContract.VideoEditContract.videoEditUri,
                                    new String[]{"mult"},
                                    "_data=?",
                                    new String[]{item.getFilePath()},
                                    null);
                            int mult = 8;
                            if (cursor1 != null && cursor1.moveToNext()) {
                                mult = cursor1.getInt(0);
                                Logger.d("LocalCategoryAlbum", "slow_video mult " + mult);
                            }
                            ((LocalVideo)item).setSpeedMultiple(mult);
                        }
                    } catch (Exception e) {
                        // ignore
                    }finally {
                        if (cursor1 != null) {
                            cursor1.close();
                        }
                    }
                    // Still null when the shadow table had no row or an unmatched type.
                    if (item == null) {
                        item = new LocalVideo(itemPath, app, cursor);
                    }
                }

            } else {
                // Cached object: its fields are refreshed from the current row and the same
                // instance is returned.
                item.updateContent(cursor);
            }
            return item;
        }
    }

    /**
     * Items that are not ImageItem2 are left out of the map, so they drop out of the reordered
     * page.
     */
    private static void addToIdMap(HashMap map, MediaItem mediaItem) {
        if (mediaItem instanceof ImageItem2) {
            ImageItem2 localItem = (ImageItem2) mediaItem;
            // Keyed by the item's id, which getMediaItems matches against record ids to restore
            // order.
            map.put(localItem.id, mediaItem);
        }
    }

    /**
     * Covers positions start to start+count-1, clipped to the list; start 20 and count 10 with 25
     * records covers 20 to 24. Grouping by type means at most two queries, one per MediaStore
     * collection.
     */
    @Override
    public ArrayList<MediaItem> getMediaItems(int start, int count, CancelSignal cancelSignal) {
        Logger.d("LocalCategoryAlbum", "LocalCategoryAlbum start " + start + " count " + count);
        DataManager dataManager = activity.getDataManager();
        ArrayList<MediaItem> records = new ArrayList<>();

        GalleryUtils.checkRenderThread();
        Cursor cursor = null;
        // Key true collects image ids and false video ids; the sets drop duplicate ids.
        HashMap<Boolean, HashSet<String>> uriIdsMap = new HashMap<>();
        int end = start + count;
        for (int i = start; i < items.size() && i < end; i++) {
            Uri uri = items.get(i).getUri();
            boolean image = isImageUri(uri);
            if (!uriIdsMap.containsKey(image)) {
                uriIdsMap.put(image, new HashSet<>());
            }
            // The last path segment is the row id, such as "42" for .../images/media/42.
            uriIdsMap.get(image).add(uri.getLastPathSegment());
        }
        for (Boolean image : uriIdsMap.keySet()) {
            try {
                Uri uriCollection = image ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                // HashSet.toString gives "[3, 7]"; stripping the brackets leaves "3, 7" for the IN
                // clause. A set is never empty, because a key is added only together with an id.
                String ids = uriIdsMap.get(image).toString().replaceAll("\\[|\\]", "");
                String where = "_id in (" + ids + ")";
                cursor = resolver.query(uriCollection, image ?
                                ImageItem.PROJECTION
                                : LocalVideo.PROJECTION,
                        where, null, "_id desc");
                if (cursor == null) {
                    Logger.i("LocalCategoryAlbum", "query fail: " + uriCollection);
                    // A failed query skips only this collection; the other type may still load.
                    continue;
                }
                while (cursor.moveToNext()) {
                    int itemId = cursor.getInt(0); // CAUTION: int
                    // The child path is the key createItem uses to find a cached object in
                    // DataManager.
                    Path2 childPath = rootPath.getChild(itemId);
                    MediaItem item = createItem(childPath,
                            cursor,
                            dataManager,
                            activity, image);
                    records.add(item);
                    // Cancellation ends only this collection's loop after adding the current item;
                    // the outer loop still queries the other type.
                    if (cancelSignal != null && cancelSignal.isCancelled()) {
                        break;
                    }
                }
            } catch (Exception e) {
                // The rest of this collection's rows are lost, but items already added are kept.
                Logger.e("LocalCategoryAlbum", e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // Rows come back by descending id within each type. This pass rebuilds the records' order:
        // ids 5 (image), 9 (video), 2 (image) return as 5, 2, 9 and are reordered to 5, 9, 2.
        // Records with no returned row are left out.
        if (records.size() > 0) {
            HashMap<Integer, MediaItem> mediaItemMap = new HashMap();
            ArrayList<MediaItem> orderedList = new ArrayList<>(records.size());
            records.forEach(item -> addToIdMap(mediaItemMap, item));
            for (int i = start; i < items.size() && i < end; i++) {
                // Cast to int so it matches the int keys read with cursor.getInt.
                int itemId = (int) items.get(i).getId();
                if (mediaItemMap.containsKey(itemId)) {
                    orderedList.add(mediaItemMap.get(itemId));
                }
            }
            return orderedList;
        }
        // Empty here when no rows were returned or the page held no records.
        return records;
    }

    @Override
    public int getMediaItemCount() {
        // Zero until setAlbum supplies an album.
        return album == null ? 0 : items.size();
    }

    @Override
    public String getName() {
        return useSecondaryName ? album.getTitle() : album.getName();
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    public boolean isTopLevel() {
        return true;
    }

    /**
     * Acts only when the notifier is dirty. It refreshes the provider and looks the category up
     * again by title or key. It then adopts the new album and its list, or empties the current
     * list if the category is gone. The returned version changes only on that path, so callers can
     * compare versions to detect new content.
     */
    @Override
    public long reload() {
        if (changeNotifier.isDirty()) {
            albumLoader.refresh();
            Album category = albumLoader.getCategory(useSecondaryName ? album.getTitle() : album.getKey());
            if (category == null) {
                items.clear();
            } else {
                album = category;
                items = album.getItems();
            }
            Logger.d("LocalCategoryAlbum", "reload =================================== "
                    + album.getKey() + " " + items.size());
            super.dataVersion = MediaObject.nextVersionNumber();
            dataVersion = -1;
        }

        return super.dataVersion;
    }

    @Override
    public int getSupportedOperations() {
        return 1029;
    }

    /**
     * Marks the notifier dirty without a content change, so the next reload refreshes from
     * the provider.
     */
    public void notifyChanged() {
        changeNotifier.fakeChange();
        Logger.d("LocalCategoryAlbum", "fake change");
    }

    public boolean isLoaded() {
        return true;
    }

    /**
     * Required before the other methods use the album; items then refers to whatever list
     * album.getItems returns.
     */
    public void setAlbum(Album album) {
        this.album = album;
        this.items = album.getItems();
    }
}
