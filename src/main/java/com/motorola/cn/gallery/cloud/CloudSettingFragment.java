/*
 * Shows one switch per album for cloud auto-sync and applies changes through the cloud manager. A
 * loader with id FORCE_LOAD produces a LoadResult of sync-on entries, sync-off entries and cloud
 * album names. onLoadFinished rebuilds the screen from that result and records which switch
 * belongs to which album. While the fragment is resumed, a content observer on the cloud album
 * provider and the sync-stat listener both trigger reloads; the observer goes through mHandler.
 * Turning a switch off also starts a background job that removes empty group albums that are no
 * longer synced.
 */
package com.motorola.cn.gallery.cloud;

import android.app.ActionBar;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

import com.motorola.cn.gallery.R;

import album.AlbumNameCache;
import album.GroupBucketHelper;

import app.group.Constants;
import app.group.Future;
import app.group.GalleryUtils;
import app.group.GroupUtils;
import app.group.Logger;
import app.group.ThreadPool;
import app.group.ToastUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import core.GalleryApp;

import zui.preference.ToggleSwitchPreference;

public class CloudSettingFragment extends PreferenceFragment
                                    implements LoaderManager.LoaderCallbacks<CloudSettingFragment.LoadResult>,
                                                Preference.OnPreferenceChangeListener,
                                                CloudManager.SyncStatListener {
    private static final String TAG = "CloudSettingFragment";
    /**
     * Serves both as the loader id and as the handler message code for a delayed reload.
     */
    private static final int FORCE_LOAD = 0;
    private static final String OSS_LICENSE_TEXT = "file:///android_asset/open_source_licenses.html";

    PreferenceScreen mPreferenceScreen;
    /**
     * mAlbumsCache maps album name to entry, and mAlbumNameMap maps each switch to its album name.
     * onPreferenceChange goes from switch to name to entry, so both maps are rebuilt together on
     * every load.
     */
    HashMap<String, AlbumEntry> mAlbumsCache = new HashMap<>();
    HashMap<Preference, String> mAlbumNameMap = new HashMap<>();
    List<String> allCloudAlbums = new ArrayList<>();
    GalleryApp mApplication;
    /**
     * Entries currently switched on. onPreferenceChange adds and removes entries here, and
     * ClearCloudAlbumsJob reads the list to decide which groups may be deleted.
     */
    private List<AlbumEntry> mSyncOnAlbums = new ArrayList<>();
    private Future<Void> mClearCloudAlbumsTask;

    /**
     * Forcing a load needs loader FORCE_LOAD to already exist. onActivityCreated creates it
     * through trigerSyncing, and that runs before onResume registers the observer.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case FORCE_LOAD:
                    Logger.debug(TAG, "FORCE_LOAD");
                    getLoaderManager().getLoader(FORCE_LOAD).forceLoad();
                    break;
            }
        }
    };

    ContentObserver mContentObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange) {
            // Each change cancels any pending message, so a burst of notifications collapses into
            // one reload 100 ms after the last one.
            mHandler.removeMessages(FORCE_LOAD);
            mHandler.sendEmptyMessageDelayed(FORCE_LOAD, 100);
        }
    };

    public static CloudSettingFragment newInstance() {
        CloudSettingFragment fragment = new CloudSettingFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Builds a switch, adds it to the given group and returns it. defaultValue gives the initial
     * checked state, and extra padding is applied outside portrait.
     */
    private ToggleSwitchPreference setupSwitch(PreferenceGroup preferenceGroup,
            CharSequence title, CharSequence summary,
            boolean defaultValue, boolean enabled,
            Preference.OnPreferenceChangeListener listener) {
        final ToggleSwitchPreference autoSync = new ToggleSwitchPreference(getContext());
        autoSync.setTitle(title);
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            final int padding = getResources().getDimensionPixelSize(R.dimen.settings_preference_padding);
            autoSync.setPreferencePadding(padding, padding);
        }
        autoSync.setSummary(summary);

        autoSync.setDefaultValue(defaultValue);

        autoSync.setEnabled(enabled);
        autoSync.setOnPreferenceChangeListener(listener);
        preferenceGroup.addPreference(autoSync);
        return autoSync;
    }

    private void trigerSyncing() {
        // The first call creates the loader; later calls use restartLoader, which replaces the
        // previous instance. forceLoad then starts the load in either case.
        Loader loader = (Loader) getLoaderManager().getLoader(FORCE_LOAD);
        if (loader == null) {
            getLoaderManager().initLoader(FORCE_LOAD, null, this);
            loader = getLoaderManager().getLoader(FORCE_LOAD);
        } else {
            loader = getLoaderManager().restartLoader(FORCE_LOAD, null, this);
        }
        loader.forceLoad();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        trigerSyncing();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.hide();
        getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.default_background));
        mApplication = (GalleryApp) getActivity().getApplication();
        addPreferencesFromResource(R.xml.cloud_setting_preference);
        mPreferenceScreen = getPreferenceScreen();
        mPreferenceScreen.setOrderingAsAdded(true);
    }

    @Override
    public Loader<LoadResult> onCreateLoader(final int id, final Bundle args) {
        // id and args are ignored; this fragment only ever uses loader FORCE_LOAD.
        return new CloudSettingLoader(getActivity(), mApplication);
    }

    @Override
    public void onDestroy() {
        mHandler.removeMessages(FORCE_LOAD);
        super.onDestroy();
    }

    @Override
    public void onLoadFinished(final Loader loader, final LoadResult data) {
        // The maps are cleared before the null check. With null data the old switches stay on
        // screen, but their lookups fail, so onPreferenceChange rejects any change.
        mAlbumsCache.clear();
        allCloudAlbums.clear();
        mAlbumNameMap.clear();
        if (data == null)
            return;
        allCloudAlbums.addAll(data.allCloudAlbums);
        List<AlbumEntry> allAlbumEntries = new ArrayList<>();
        allAlbumEntries.addAll(data.syncOnAlbums);
        allAlbumEntries.addAll(data.syncOffAlbums);
        mSyncOnAlbums.addAll(data.syncOnAlbums);
        // The sync-on and sync-off entries are combined and sorted by CloudUtils, so the switch
        // order does not depend on which list an entry came from.
        allAlbumEntries = CloudUtils.sortCloudAlbum(getResources(),allAlbumEntries);
        mPreferenceScreen.removeAll();
        for (AlbumEntry entry : allAlbumEntries) {
            String sysDefualtAlbumTitle = CloudUtils.getLocalizedSystemAlbumName(getResources(),entry.name);
            // Title priority: a non-empty stored rename wins; otherwise the root bucket uses the
            // root folder string and other albums use the localized system name.
            if(entry.bucketId == Constants.ROOT_BUCKET_ID){
                sysDefualtAlbumTitle = getString(R.string.root_folder_name);
            }
            String customAlbumTitle = AlbumNameCache.getInstance().getRename(entry.bucketId);
            ToggleSwitchPreference autoSync = setupSwitch(mPreferenceScreen,customAlbumTitle.isEmpty() ? sysDefualtAlbumTitle:customAlbumTitle, "",
                    data.syncOnAlbums.indexOf(entry) != -1, true, CloudSettingFragment.this);
            mAlbumsCache.put(entry.name, entry);
            mAlbumNameMap.put(autoSync, entry.name);
            mPreferenceScreen.addPreference(autoSync);
        }
        // The whole screen is disabled while global auto-sync is off, so the switches stay visible
        // but cannot be changed.
        boolean enabled = mApplication.getCloudManager().isAutoSyncOn();
        mPreferenceScreen.setEnabled(enabled);
    }

    @Override
    public void onLoaderReset(final Loader loader) {
        Logger.info(TAG, "onLoaderReset loader:" + loader);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes both registrations made in onResume, so observer and listener reloads only arrive
        // while the fragment is resumed.
        mApplication.getCloudManager().unregisterSyncListener(this);
        getActivity().getContentResolver().unregisterContentObserver(mContentObserver);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, final Object newValue) {
        // A switch with no cached entry is rejected with false and stays as it was.
        final String name = mAlbumNameMap.get(preference);
        final AlbumEntry entry = mAlbumsCache.get(name);
        if (entry == null)
            return false;
        Logger.info(TAG, "onPreferenceChange  name :" + name + " entry.isLocalOrCloud: " + entry.isLocalOrCloud);
        if ((Boolean) newValue) {
            // A local-only album with no cloud album of the same name first gets a cloud album
            // created. A local-only album whose name is already in the cloud list falls through to
            // the plain enable path below.
            if (entry.isLocalOrCloud == AlbumEntry.IS_LOCAL_ONLY) {
                if(!allCloudAlbums.contains(name)) {
                    // Auto-sync is enabled and the entry marked cloud-and-local only inside the
                    // callback, after the cloud album exists; the switch itself is accepted
                    // immediately.
                    mApplication.getCloudManager().createCloudAlbum(name, new Runnable() {
                        @Override
                        public void run() {
                            Logger.info(TAG, "onPreferenceChange create cloud album success, name: " + name);
                            entry.isLocalOrCloud = AlbumEntry.IS_CLOUD_AND_LOCAL;
                            mApplication.getCloudManager().setAlbumAutoSync(name, entry.localPath, true);
                            mSyncOnAlbums.add(entry);
                        }
                    });
                    return true;
                }else {
                    Logger.info(TAG, "onPreferenceChange cloud album already exist, just set");
                }
            } else if (entry.isLocalOrCloud == AlbumEntry.IS_CLOUD_ONLY) {
                Uri uri = GroupBucketHelper.insertGroup(mApplication.getContentResolver(), name);
                if(uri != null){
                    GroupUtils.makeGroupDir(name);
                    mApplication.getCloudManager().setAlbumAutoSync(name, entry.localPath, true);
                    mSyncOnAlbums.add(entry);
                    Logger.info(TAG, "onPreferenceChange, create and setup local custom album:"+name);
                }
                // The switch is accepted whether or not the insert returned a uri; auto-sync is
                // set only when it did.
                return true;
            }
            mApplication.getCloudManager().setAlbumAutoSync(name, entry.localPath, true);
            mSyncOnAlbums.add(entry);
        } else{
            // Turning a switch off disables auto-sync for the album, drops the entry from the on
            // list, and then schedules the cleanup job that reads that list.
            mApplication.getCloudManager().setAlbumAutoSync(name, entry.localPath, false);
            mSyncOnAlbums.remove(entry);
            clearCloudAlbums();
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        mApplication.getCloudManager().registerSyncListener(this);

        try {
            // The observed provider URI depends on the platform check. Any registration failure is
            // logged and ignored, which leaves only the sync listener to trigger reloads.
            if(GalleryUtils.isLenovoPlatform(mApplication.getContext())) {
                getActivity().getContentResolver().registerContentObserver
                        (Uri.parse("content://com.lenovo.leos.cloud.sync.CloudAlbum/album"), true, mContentObserver);
            }else {
                getActivity().getContentResolver().registerContentObserver
                        (Uri.parse("content://com.syteza.cloudservice.CloudAlbum/album"), true, mContentObserver);
            }
        }catch (Throwable t){
            Logger.info(TAG, "onResume error:"+t.toString());
        }
    }

    @Override
    public void onSyncStatChanged(String syncArgs, int stat, Bundle extra) {
        // stat 1: auto sync has been turned off
        if (stat == 1)   {
            // The callback can arrive after the fragment detaches, hence the null check; the UI
            // work is posted to the main thread.
            final Activity activity = getActivity();
            if (activity == null) {
                Logger.warn(TAG, "onSyncStatChanged getActivity null");
                return;
            }
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Logger.info(TAG, "onSyncStatChanged auto sync off");
                    // The reload picks up the global auto-sync state, so onLoadFinished disables
                    // the screen.
                    trigerSyncing();
                    ToastUtil.showToast(getContext(), R.string.settings_auto_sync_off_toast);
                }
            });
        }
    }

    private void clearCloudAlbums() {
        // Cancels any pending cleanup before submitting a new one, so the field only ever refers
        // to the latest job.
        if (mClearCloudAlbumsTask != null) {
            mClearCloudAlbumsTask.cancel();
            mClearCloudAlbumsTask = null;
        }
        mClearCloudAlbumsTask = mApplication.getDefaultExecutor().submit(new ClearCloudAlbumsJob());
    }

    private class ClearCloudAlbumsJob implements ThreadPool.Job<Void> {
        @Override
        public Void run(ThreadPool.JobContext jc2) {
            FilenameFilter filter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    // Only names that begin with .trashed pass the filter.
                    if (filename != null && filename.startsWith(".trashed")) {
                        return true;
                    }
                    return false;
                }
            };
            for (String dir : GroupUtils.groupDirs) {
                File groupDir = new File(dir);
                File[] files = groupDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        // A directory qualifies when every entry in it passes the filter, so an
                        // empty directory also qualifies (0 == 0). For example, a folder holding
                        // only .trashed-x qualifies, while one holding a.jpg does not.
                        if (file.isDirectory() && file.list().length == file.list(filter).length) {
                            String name = file.getName();
                            AlbumEntry entry = mAlbumsCache.get(name);
                            // Only directories that have a cached entry which is not switched on
                            // have their groups deleted by title through GroupBucketHelper; the
                            // directory itself is not touched here.
                            if (entry != null && !mSyncOnAlbums.contains(entry)) {
                                GroupBucketHelper.deleteGroupsByTitle(mApplication.getContentResolver(), name);
                            }
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * Result that the loader delivers to onLoadFinished; the constructor stores the lists as given
     * without copying them.
     */
    static class LoadResult {
        List<AlbumEntry> syncOnAlbums;
        List<AlbumEntry> syncOffAlbums;
        List<String> allCloudAlbums;

        LoadResult(List<AlbumEntry> syncOn, List<AlbumEntry> syncOff, List<String> allCloudAlbums) {
            this.syncOnAlbums = syncOn;
            this.syncOffAlbums = syncOff;
            this.allCloudAlbums = allCloudAlbums;
        }
    }

    /**
     * isLocalOrCloud holds one of the three constants. bucketId is derived from localPath once, at
     * construction, so a later change to localPath does not update it.
     */
    static class AlbumEntry {
        static final int IS_CLOUD_AND_LOCAL = 0;
        static final int IS_CLOUD_ONLY = 1;
        static final int IS_LOCAL_ONLY = 2;
        String name;
        String localPath;
        int bucketId;
        int isLocalOrCloud;

        AlbumEntry(String name, String localPath, int isLocalOrCloud) {
            this.name = name;
            this.localPath = localPath;
            this.isLocalOrCloud = isLocalOrCloud;
            bucketId = GalleryUtils.getBucketId(localPath);
        }
    }

}
