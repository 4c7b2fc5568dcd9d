/*
 * Builds the two album lists for the cloud sync settings screen on a background thread. It merges
 * cloud albums with local media buckets and custom groups, resolves a folder path for each, and
 * files each entry into an auto-sync-on or auto-sync-off map keyed by album name. Cloud albums are
 * placed in a first pass. A second pass then fills in local buckets that the first pass did not
 * cover. The result carries the full list of cloud album names alongside the two lists.
 */
package com.motorola.cn.gallery.cloud;

import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;

import album.BucketHelper;

import core.GalleryApp;

import com.motorola.cn.gallery.cloud.CloudSettingFragment.AlbumEntry;
import com.motorola.cn.gallery.cloud.CloudSettingFragment.LoadResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lesafe.LesafeFilter;

import app.group.Constants;
import app.group.GroupUtils;
import app.group.Logger;

public class CloudSettingLoader extends AsyncTaskLoader<LoadResult> {

    private static final String TAG = "CloudSettingLoader";
    private GalleryApp galleryApp;

    public CloudSettingLoader(Context context, GalleryApp app) {
        super(context);
        galleryApp = app;
    }

    /**
     * Returns null when the cloud manager reports no login or a failed security check, so the
     * caller must handle a null result. Otherwise it runs two passes that fill the same pair of
     * maps.
     */
    @Override
    public LoadResult loadInBackground() {

        boolean isLoginAndSecurity = galleryApp.getCloudManager().isLoginAndSecurity(false);
        if (!isLoginAndSecurity) {
            return null;
        }
        ContentResolver resolver = galleryApp.getContentResolver();

        List<String> noneEmptyOrSystemCloudAlbums = new ArrayList<>();
        // getAllCloudAlbums returns every cloud album name and also fills the passed list with the
        // non-empty or system ones. Only that second list drives the first pass, while the full
        // list decides the type in the second pass.
        List<String> allCloudAlbums = CloudUtils.getAllCloudAlbums(galleryApp, noneEmptyOrSystemCloudAlbums);
        Logger.log(TAG, "allCloudAlbums.size:" + allCloudAlbums.size() + "  noneEmptyOrSystemCloudAlbums.size:" + noneEmptyOrSystemCloudAlbums.size());

        List<String> localCustomAlbums = GroupUtils.getCustomGroupNames(galleryApp.getContext());
        Logger.log(TAG, "localCustomAlbums.size:" + localCustomAlbums.size());

        // allLocalBuckets stays null when no buckets are found. The second pass checks for that,
        // and the first pass hands it straight to findEntryWithName.
        BucketHelper.BucketEntry[] tmpBuckets = BucketHelper.getAllBuckets(null, resolver, 6);
        BucketHelper.BucketEntry[] allLocalBuckets = null;
        if (tmpBuckets != null && tmpBuckets.length > 0) {
            allLocalBuckets = LesafeFilter.filterLesafeItems(resolver, tmpBuckets);
        }

        // Because the maps are keyed by album name, a name appears at most once per map. The final
        // lists come from HashMap values and have no defined order.
        Map<String, AlbumEntry> syncOnMap = new HashMap<>();
        Map<String, AlbumEntry> syncOffMap = new HashMap<>();

        boolean isLocal;
        String albumName;
        for (String cloudAlbum : noneEmptyOrSystemCloudAlbums) {
            boolean isAutoSync = galleryApp.getCloudManager().isAlbumAutoSync(cloudAlbum);
            Logger.log(TAG, "cloudalbum:" + cloudAlbum + "   autosync:" + isAutoSync);
            albumName = cloudAlbum;
            String albumPath;
            // System albums take a fixed path from CloudUtils and are never marked local.
            if (CloudUtils.isSystemAlbum(cloudAlbum)) {
                albumPath = CloudUtils.getSystemAlbumPath(cloudAlbum);
                isLocal = false;
            } else {
                // For other albums the path is looked up in order: the custom group folder if a
                // local group has that name, then a local bucket with the same name, then the
                // group directory plus the name. Only the last case marks the entry local and
                // stores it as type 1; the others get type 0. For example, cloud album Trip with
                // no group and no bucket of that name gets path galleryGroupDir + Trip and type 1.
                if (localCustomAlbums.contains(cloudAlbum)) {
                    albumPath = GroupUtils.getGroupFolderPath(cloudAlbum);
                } else {
                    albumPath = "";
                }

                if (TextUtils.isEmpty(albumPath)) {
                    BucketHelper.BucketEntry bucketEntry = CloudUtils.findEntryWithName(cloudAlbum, allLocalBuckets);
                    if (bucketEntry != null) {
                        albumPath = bucketEntry.path;
                    }
                }

                // no local folder found: fall back to the group directory
                if (TextUtils.isEmpty(albumPath)) {
                    albumPath = GroupUtils.galleryGroupDir + cloudAlbum;
                    isLocal = true;
                } else {
                    isLocal = false;
                }
            }

            if (isAutoSync) {
                syncOnMap.put(cloudAlbum, new AlbumEntry(albumName, albumPath, isLocal ? 1 : 0));
            } else {
                syncOffMap.put(cloudAlbum, new AlbumEntry(albumName, albumPath, isLocal ? 1 : 0));
            }
        }

        // The second pass adds local buckets that the first pass did not handle, and it is skipped
        // when no buckets were found.
        if (allLocalBuckets != null && allLocalBuckets.length > 0) {
            for (BucketHelper.BucketEntry entry : allLocalBuckets) {
                // Skips the bucket whose id equals Constants.EXCLUDED_BUCKET_ID, any bucket whose
                // name was already placed by the first pass, and unnamed buckets.
                if (Constants.EXCLUDED_BUCKET_ID == entry.bucketId) {
                    continue;
                }
                if (noneEmptyOrSystemCloudAlbums.contains(entry.name)) {
                    continue;
                }

                if (TextUtils.isEmpty(entry.name)) {
                    Logger.log(TAG, "bucket name empty, skip");
                    continue;
                }

                String name;
                String path;
                int type;
                boolean isAutoSync;
                // Custom groups take their path from GroupUtils and count as local, while other
                // buckets keep their own path. In both cases the type is 0 when the name is among
                // all cloud albums, and then auto-sync is looked up. A local-only album gets type
                // 2 and always goes into the off map.
                if (localCustomAlbums.contains(entry.name)) {
                    isLocal = true;
                    name = entry.name;
                    path = GroupUtils.getGroupFolderPath(entry.name);

                    if (allCloudAlbums.contains(entry.name)) {
                        type = 0;
                        isAutoSync = galleryApp.getCloudManager().isAlbumAutoSync(entry.name);
                    } else {
                        type = 2;
                        isAutoSync = false;
                    }
                } else {
                    isLocal = false;
                    name = entry.name;
                    path = entry.path;
                    if (allCloudAlbums.contains(entry.name)) {
                        type = 0;
                        isAutoSync = galleryApp.getCloudManager().isAlbumAutoSync(entry.name);
                    } else {
                        type = 2;
                        isAutoSync = false;
                    }
                }

                Logger.log(TAG, "entry.bucketName: " + entry.name + "   auto sync:" + isAutoSync + "    entry.path:" + entry.path);
                // an existing entry is only replaced by a local custom album
                if (isAutoSync) {
                    // First-pass names are skipped above, so a key clash here only comes from two
                    // buckets sharing a name. In that case the first one stays unless a later one
                    // is a custom group.
                    if (syncOnMap.containsKey(name)) {
                        if (isLocal) {
                            syncOnMap.put(name, new AlbumEntry(entry.name, path, type));
                        }
                    } else {
                        syncOnMap.put(name, new AlbumEntry(entry.name, path, type));
                    }
                } else {
                    if (syncOffMap.containsKey(name)) {
                        if (isLocal) {
                            syncOffMap.put(name, new AlbumEntry(entry.name, path, type));
                        }
                    } else {
                        syncOffMap.put(name, new AlbumEntry(entry.name, path, type));
                    }
                }
            }
        }

        List<AlbumEntry> syncOnList = new ArrayList<>(syncOnMap.values());
        List<AlbumEntry> syncOffList = new ArrayList<>(syncOffMap.values());

        Logger.log(TAG, "sync on size:" + syncOnList.size() + "  sync off size:" + syncOffList.size());
        // The full cloud album list is passed on as is, including names that were not in the
        // non-empty or system list.
        return new LoadResult(syncOnList, syncOffList, allCloudAlbums);
    }

}
