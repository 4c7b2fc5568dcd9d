/*
 * Keeps the user's album order as named lists of album keys, loaded once from the private file
 * album_order.txt when the singleton is created and rewritten as JSON on a background executor
 * after each change. albumKey turns a MediaSet into the string stored in those lists.
 * replaceGroups rebuilds the lists from the sort screen's items, addNewGroupAlbum and
 * deleteGroupAlbum edit them, and partitionAlbums uses them to reorder the system and other album
 * lists. The groups map is shared state guarded by the instance lock, and the ready flag keeps
 * addNewGroupAlbum, deleteGroupAlbum and isGroupedAlbum inert until a config has been loaded or
 * replaced.
 */
package com.motorola.cn.gallery.app.albumsort;

import android.content.Context;
import android.content.res.Resources;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.GalleryAppImpl;

import album.BucketHelper;
import album.MediaSet;

import app.group.Constants;
import app.group.GalleryUtils;
import app.group.GroupUtils;
import app.group.Logger;
import app.group.ThreadPool;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AlbumSortManager {

    /**
     * Set only after a complete successful parse, so loadConfig's body runs once.
     */
    private boolean loaded = false;

    /**
     * True once groups holds a usable order, either read from the file or set by replaceGroups;
     * stays false when loading fails.
     */
    private boolean ready = false;

    /**
     * Access-ordered map (third argument true): each get, or put of an existing key, moves that
     * entry to the end, so the order saveConfig writes follows the latest access rather than the
     * file order. The keys used here are "system_album" and "other_album".
     */
    private LinkedHashMap<String, List<String>> groups = new LinkedHashMap<>(2, 0.75f, true);

    /**
     * Lazy holder idiom: the instance is built on the first call, and the config file is read on
     * that calling thread.
     */
    public static AlbumSortManager getInstance() {
        return InstanceHolder.instance;
    }

    private AlbumSortManager() {
        loadConfig();
    }

    private void loadConfig() {
        if (loaded) {
            return;
        }
        synchronized (this) {
            // Checked again under the lock so only one thread parses the file.
            if (loaded) {
                return;
            }
            try (FileInputStream fileInputStream = GalleryAppImpl.getInstance().openFileInput("album_order.txt")) {
                // The buffer is sized from available() and filled by a single read call.
                byte[] buffer = new byte[fileInputStream.available()];
                fileInputStream.read(buffer);
                String content = new String(buffer, StandardCharsets.UTF_8);
                // The top level must be a JSON object whose values are arrays of key strings.
                JSONObject jsonObject = (JSONObject) new JSONTokener(content).nextValue();
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String groupName = iterator.next();
                    // getJSONArray throws JSONException when a value is not an array; the catch
                    // below then leaves groups holding only the entries parsed so far, with loaded
                    // and ready still false.
                    JSONArray array = jsonObject.getJSONArray(groupName);
                    List<String> values = new ArrayList<>();
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            values.add(array.getString(i));
                        }
                    }
                    groups.put(groupName, values);
                }
                loaded = true;
                ready = true;
            } catch (IOException e) {
                // On a first run with no saved file, openFileInput throws FileNotFoundException,
                // which is caught here; groups stays empty and ready stays false.
                Logger.e("SortAlbumManager", "load sort config failed");
            } catch (JSONException e) {
                Logger.e("SortAlbumManager", "parse sort json failed");
            }
        }
    }

    // Key under which an album's position is stored in the sort config
    public static String albumKey(MediaSet mediaSet) {
        // Virtual albums are told apart by comparing their display name with localized strings,
        // but the key stores the resource id, e.g. VIRTUAL_ALBUM_ID + "|" + the id of
        // folder_video. Any other virtual album name falls back to the all_files key.
        Resources resources = GalleryAppImpl.getInstance().getResources();
        if (mediaSet.getBucketId() == Constants.VIRTUAL_ALBUM_ID) {
            if (resources.getString(R.string.folder_photo).equals(mediaSet.getName())) {
                return Constants.VIRTUAL_ALBUM_ID + "|" + R.string.folder_photo;
            } else if (resources.getString(R.string.folder_video).equals(mediaSet.getName())) {
                return Constants.VIRTUAL_ALBUM_ID + "|" + R.string.folder_video;
            } else {
                return Constants.VIRTUAL_ALBUM_ID + "|" + R.string.all_files;
            }
        } else if (mediaSet.isFavorite()) {
            // Favorites use the virtual-album prefix whatever their own bucket id is.
            return Constants.VIRTUAL_ALBUM_ID + "|" + R.string.folder_favorite;
        } else if (mediaSet.isGroupAlbum() && GroupUtils.hasGroupFolder(mediaSet.getName()) && !mediaSet.isFavorite()) {
            // Group albums are keyed by the bucket id computed from their group folder path, not
            // by the MediaSet's own bucket id.
            return String.valueOf(GalleryUtils.getBucketId(GroupUtils.getGroupFolderPath(mediaSet.getName())));
        } else {
            return String.valueOf(mediaSet.getBucketId());
        }
    }

    /**
     * Writes groups in the map's current order, one JSON array per group, replacing the whole
     * file.
     */
    private synchronized boolean saveConfig() {
        try (FileOutputStream fileOutputStream = GalleryAppImpl.getInstance().openFileOutput("album_order.txt", Context.MODE_PRIVATE)) {
            JSONObject json = new JSONObject();
            groups.forEach((k, v) -> {
                JSONArray array = new JSONArray();
                try {
                    // The empty array is stored first and filled afterwards; put keeps the same
                    // array object, so the later entries still appear in the output.
                    json.put(k, array);
                    v.forEach(s -> array.put(s));
                } catch (JSONException e) {
                    Logger.e("SortAlbumManager", "generate json config failed " + e.toString());
                }
            });
            fileOutputStream.write(json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            Logger.e("SortAlbumManager", "save sorting config failed");
            return false;
        }

        return true;
    }

    /**
     * Inserts the bucket id of bucketName into the "other_album" list and saves in the background;
     * does nothing before a config is ready.
     */
    public void addNewGroupAlbum(String bucketName) {
        if (!ready) {
            return;
        }

        String key = String.valueOf(GalleryUtils.getBucketId(bucketName));
        Logger.d("SortAlbumManager", "addNewGroupAlbum " + bucketName + " " + key);

        synchronized (this) {
            // Index 0 puts the new key ahead of every saved other-album key, so the new group
            // album is listed first among other albums.
            groups.get("other_album").add(0, key);
        }

        ThreadPool.Job<Void> job = new ThreadPool.Job<Void>() {
            @Override
            public Void run(ThreadPool.JobContext jc) {
                saveConfig();
                return null;
            }
        };
        // The save runs later on the foreground executor and takes the instance lock itself.
        GalleryAppImpl.getInstance().getFgExecutor().submit(job);
    }

    /**
     * Rebuilds groups from the sort screen's flat item list. Each title item starts a new list,
     * named "system_album" for the system_album title and "other_album" for any other title, and
     * each following item adds its albumKey. Example: [system title, A, B, other title, C] gives
     * system_album [A, B] and other_album [C]. Items before the first title go into a list that is
     * never stored.
     */
    public void replaceGroups(List<SortAlbumAdapter.SortItem> items) {
        List<String> buffer = new ArrayList<>();
        LinkedHashMap<String, List<String>> newGroup = new LinkedHashMap<>(2, 0.75f, true);
        for (SortAlbumAdapter.SortItem item : items) {
            if (item instanceof SortAlbumAdapter.SystemTitleItem) {
                buffer = new ArrayList<>();
                // A second title that maps to the same name replaces the earlier list.
                newGroup.put(item.getResId() == R.string.system_album ? "system_album" : "other_album", buffer);
            } else {
                buffer.add(albumKey(item.getMediaSet()));
            }
        }
        // Set without checking loaded, so edits and saves work even when the file could not be
        // read.
        ready = true;

        // The new map is built outside the lock and swapped in under it, so readers never see a
        // half-built order.
        synchronized (this) {
            groups.clear();
            groups.putAll(newGroup);
        }

        ThreadPool.Job<Void> job = new ThreadPool.Job<Void>() {
            @Override
            public Void run(ThreadPool.JobContext jc) {
                saveConfig();
                return null;
            }
        };
        GalleryAppImpl.getInstance().getFgExecutor().submit(job);
    }

    /**
     * Removes the bucket id of bucketName from every group list, then saves in the background;
     * does nothing before a config is ready.
     */
    public void deleteGroupAlbum(String bucketName) {
        if (!ready) {
            return;
        }

        String key = String.valueOf(GalleryUtils.getBucketId(bucketName));
        Logger.d("SortAlbumManager", "deleteGroupAlbum " + key);

        synchronized (this) {
            groups.forEach((k, v) -> {
                if (v.contains(key)) {
                    // remove(Object) drops only the first occurrence of the key in each list.
                    v.remove(key);
                }
            });

            ThreadPool.Job<Void> job = new ThreadPool.Job<Void>() {
                @Override
                public Void run(ThreadPool.JobContext jc) {
                    saveConfig();
                    return null;
                }
            };
            GalleryAppImpl.getInstance().getFgExecutor().submit(job);
        }
    }

    /**
     * True when the entry's bucket id appears in either saved list; false before a config is
     * ready.
     */
    public boolean isGroupedAlbum(BucketHelper.BucketEntry bucketEntry) {
        if (!ready) {
            return false;
        }

        List<String> systemAlbum;
        List<String> unknownAlbum;
        synchronized (this) {
            systemAlbum = groups.get("system_album");
            unknownAlbum = groups.get("other_album");
        }
        String key = String.valueOf(bucketEntry.bucketId);
        return systemAlbum.contains(key) || unknownAlbum.contains(key);
    }

    // Reorders both lists by the saved order; returns false when no order is stored
    public boolean partitionAlbums(List<MediaSet> systemAlbumList, List<MediaSet> otherAlbumList) {
        // An empty map means no order was ever loaded or set, so both lists are left untouched.
        if (groups.size() == 0) {
            return false;
        }
        // Albums are indexed by key; if two sets share a key, the later one replaces the earlier
        // and only it is placed below.
        LinkedHashMap<String, MediaSet> albums = new LinkedHashMap<>(1, 0.75f, true);
        systemAlbumList.forEach(ms -> albums.put(albumKey(ms), ms));
        otherAlbumList.forEach(ms -> albums.put(albumKey(ms), ms));
        // Both input lists are emptied and refilled in this order: saved system keys, unsaved
        // system defaults, unsaved other defaults, saved other keys, then everything left.
        systemAlbumList.clear();
        otherAlbumList.clear();

        List<String> systemOrder;
        List<String> unknownOrder;
        synchronized (this) {
            systemOrder = groups.get("system_album");
            unknownOrder = groups.get("other_album");
        }
        String allFiles = Constants.VIRTUAL_ALBUM_ID + "|" + GalleryAppImpl.getInstance().getString(R.string.all_files);
        String photos = Constants.VIRTUAL_ALBUM_ID + "|" + GalleryAppImpl.getInstance().getString(R.string.tab_photos);
        // Built-in albums that belong in the system list; any not named in the saved system order
        // are appended after it unless the saved other order claims them.
        List<String> validDefaultSystem = new ArrayList<>();
        validDefaultSystem.add(Constants.VIRTUAL_ALBUM_ID + "|" + R.string.all_files);
        validDefaultSystem.add(Constants.VIRTUAL_ALBUM_ID + "|" + R.string.folder_photo);
        validDefaultSystem.add(Constants.VIRTUAL_ALBUM_ID + "|" + R.string.folder_video);
        validDefaultSystem.add(Constants.VIRTUAL_ALBUM_ID + "|" + R.string.folder_favorite);
        validDefaultSystem.add(String.valueOf(Constants.SYSTEM_BUCKET_PRIMARY));
        validDefaultSystem.add(String.valueOf(Constants.SYSTEM_BUCKET_SECONDARY));

        for (String key : systemOrder) {
            if (albums.containsKey(key)) {
                systemAlbumList.add(albums.get(key));
                albums.remove(key);
            } else if (allFiles.equals(key) && albums.containsKey(photos)) {
                systemAlbumList.add(albums.get(photos));
                albums.remove(photos);
            }
            // Each saved key, found or not, is struck from the defaults so it is not appended a
            // second time.
            validDefaultSystem.remove(key);
        }
        for (String key : validDefaultSystem) {
            if (albums.containsKey(key) && !unknownOrder.contains(key)) {
                systemAlbumList.add(albums.get(key));
                albums.remove(key);
            }
        }

        List<String> validDefaultUnknown = new ArrayList<>();
        validDefaultUnknown.add(String.valueOf(Constants.OTHER_BUCKET_PRIMARY));
        validDefaultUnknown.add(String.valueOf(Constants.OTHER_BUCKET_SECONDARY));
        validDefaultUnknown.add(String.valueOf(Constants.OTHER_BUCKET_TERTIARY));
        // Example: saved other order [C], albums C and D, with D equal to OTHER_BUCKET_PRIMARY: D
        // is added here first, then C, giving [D, C].
        for (String key : validDefaultUnknown) {
            if (albums.containsKey(key) && !unknownOrder.contains(key)) {
                otherAlbumList.add(albums.get(key));
                albums.remove(key);
            }
        }

        for (String key : unknownOrder) {
            if (albums.containsKey(key)) {
                otherAlbumList.add(albums.get(key));
                albums.remove(key);
            }
        }

        // Albums in neither saved list, such as ones created since the last save, go last in the
        // order they were indexed.
        albums.forEach((k, v) -> otherAlbumList.add(v));
        return true;
    }

    private static class InstanceHolder {
        public static AlbumSortManager instance = new AlbumSortManager();
    }
}
