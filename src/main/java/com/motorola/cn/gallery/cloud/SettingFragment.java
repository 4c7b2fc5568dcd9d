/*
 * Builds the gallery settings screen as a preference fragment. Rows are grouped into cloud,
 * general, AI and about categories, each created lazily and filled by setup methods.
 * onActivityCreated starts a background loader whose cloud album entries refill mAlbumsCache, then
 * runs the four category setups in a fixed order. Cloud rows appear only when the cloud service
 * exists, and the space, network and album rows appear only after login; a service monitor and a
 * network callback rebuild or refresh them later. Most setup methods build a row on the first call
 * and on later calls only resync its checked or enabled state from storage or the cloud manager,
 * which is what onResume relies on.
 */
package com.motorola.cn.gallery.cloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.FeatureFlags;
import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.app.search.MultiModalSearchManager;

import album.GroupBucketHelper;

import app.dialog.BottomDialog;

import app.group.AiFeatureManager;
import app.group.Future;
import app.group.GalleryUtils;
import app.group.GroupUtils;
import app.group.Logger;
import app.group.ThreadPool;

import app.checkin.CheckinStore;

import core.GalleryApp;

import zui.preference.CardPreference;
import zui.preference.CategoryPreference;
import zui.preference.ListPreference;
import zui.preference.ToggleSwitchPreference;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves as its own callback for loader id 0, which produces the cloud album LoadResult that
 * onLoadFinished turns into mAlbumsCache.
 */
public class SettingFragment
        extends PreferenceFragment
        implements LoaderManager.LoaderCallbacks<CloudSettingFragment.LoadResult> {
    private static final String TAG = "CloudSettingFragment";
    /**
     * Asset page loaded into the WebView of the open source licenses dialog built in
     * setupOpenSource.
     */
    private static final String OSS_LICENSE_TEXT = "file:///android_asset/open_source_licenses.html";

    GalleryApp mApplication;
    PreferenceScreen mPreferenceScreen;
    /**
     * Sync network choice row, null until setupWlanSwitch builds it after login; onResume and the
     * auto-sync listener null-check it for that reason.
     */
    TextListPreference mWlanPreference;
    CardPreference mVersion;
    CardPreference mOpenSourceLicenses;
    CardPreference mDebugPreference;
    CardPreference mBrowseCloudPreference;
    CardPreference mCloudSpacePreference;
    CardPreference mOptimizeSpacePreference;
    ToggleSwitchPreference mSearchMultiModal;
    ToggleSwitchPreference mScreenStayOn;
    ToggleSwitchPreference mLockPortrait;
    ToggleSwitchPreference mRecentlyDeleteSwitch;
    ToggleSwitchPreference mSmartEye;
    ToggleSwitchPreference mUltraHdrOn;
    ToggleSwitchPreference mAutoSyncSwitch;
    CategoryPreference mGeneralCategory;
    CategoryPreference mCloudCategory;
    CategoryPreference mAboutCategory;
    CategoryPreference mAICategory;
    /**
     * Albums-to-sync row, null until setupSyncAlbums runs; its enabled state tracks the auto-sync
     * setting.
     */
    CustomPreference syncAlbumPreference;

    /**
     * Refilled from scratch on every loader result and keyed by album name, so when two entries
     * share a name the one later in sorted order replaces the earlier one.
     */
    ConcurrentHashMap<String, CloudSettingFragment.AlbumEntry> mAlbumsCache = new ConcurrentHashMap<>();

    /**
     * Set only when the cloud space row is built while offline; onDestroy treats non-null as proof
     * that networkCallback was registered and must be unregistered.
     */
    ConnectivityManager mConnectivityManager;
    /**
     * Created on the first licenses click and reused for later clicks; only its content view is
     * rebuilt each time.
     */
    private AlertDialog mAlertDialog;

    /**
     * Returns a fragment with an empty argument bundle; all state is read from the application and
     * stored settings in onCreate and onActivityCreated.
     */
    public static SettingFragment newInstance() {
        SettingFragment settingFragment = new SettingFragment();
        Bundle args = new Bundle();
        settingFragment.setArguments(args);
        return settingFragment;
    }

    @Override
    public Loader<CloudSettingFragment.LoadResult> onCreateLoader(int i, Bundle bundle) {
        return new CloudSettingLoader(getActivity(), mApplication);
    }

    @Override
    public void onLoadFinished(Loader<CloudSettingFragment.LoadResult> loader, CloudSettingFragment.LoadResult loadResult) {
        // Clearing before the null check means a null result leaves the cache empty instead of
        // holding stale albums.
        mAlbumsCache.clear();

        if (loadResult == null) {
            return;
        }
        List<CloudSettingFragment.AlbumEntry> allResults = new ArrayList<>();
        // Sync-on entries are appended before sync-off ones, and sortCloudAlbum then decides the
        // final order of the combined list.
        allResults.addAll(loadResult.syncOnAlbums);
        allResults.addAll(loadResult.syncOffAlbums);
        allResults = CloudUtils.sortCloudAlbum(getResources(), allResults);
        for (CloudSettingFragment.AlbumEntry entry : allResults) {
            mAlbumsCache.put(entry.name, entry);
        }
    }

    @Override
    public void onLoaderReset(Loader<CloudSettingFragment.LoadResult> loader) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An existing loader under id 0 is restarted so its old data is dropped; if there is none,
        // initLoader creates it and the same id fetches it back for forceLoad.
        Loader<CloudSettingFragment.LoadResult> loader = getLoaderManager().getLoader(0);
        Loader<CloudSettingFragment.LoadResult> startedLoader;
        if (loader == null) {
            getLoaderManager().initLoader(0, null, this);
            startedLoader = getLoaderManager().getLoader(0);
        } else {
            startedLoader = getLoaderManager().restartLoader(0, null, this);
        }
        startedLoader.forceLoad(); // once we bind, we force the load right now
        // These calls add categories in this order, and the screen orders children as added, so
        // cloud comes first, then general, AI and about. The cloud category is skipped entirely
        // when no cloud service exists.
        setupCloudConfig();
        setupGeneralConfig();
        setupAIConfig();
        setupAboutConfig();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Every cloud and settings call in the fragment goes through this application object, so
        // it is set before anything else in onCreate.
        mApplication = (GalleryApp) getActivity().getApplication();
        addPreferencesFromResource(R.xml.cloud_setting_preference);
        mPreferenceScreen = getPreferenceScreen();
        // With ordering as added, the display order of the categories is the order in which the
        // setup methods add them.
        mPreferenceScreen.setOrderingAsAdded(true);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Registered here against the activity and unregistered in onDestroy, so the two calls
        // stay paired over the fragment's lifetime.
        getActivity().registerReceiver(connectionReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // Runs on every destroy, whether or not any setting changed: an update with empty
        // ContentValues and no selection is issued on ALBUM_AUTO_SYNC_CHANGED_URI.
        getActivity().getContentResolver().update(CloudUtils.ALBUM_AUTO_SYNC_CHANGED_URI,
                new ContentValues(), null, null);
        getActivity().unregisterReceiver(connectionReceiver);

        // Only the offline branch of setupCloudSpace registers the callback, and only that branch
        // sets mConnectivityManager.
        if (mConnectivityManager != null) {
            mConnectivityManager.unregisterNetworkCallback(networkCallback);
        }

        // Pairs with the registration in setupCloudConfig, made when the cloud manager had no
        // binder yet.
        mApplication.getCloudManager().unregisterServiceMonitor(monitor);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting to the main looper defers the refresh until after the current message. The
        // network row is enabled only while auto-sync is on, and the switch is rechecked so it
        // reflects changes made on other screens.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean autoSyncOn = mApplication.getCloudManager().isAutoSyncOn();
                boolean wlanOnly = mApplication.getCloudManager().isWlanOnlyOn();
                if (mWlanPreference != null) {
                    mWlanPreference.setEnabled(autoSyncOn);
                }
                if (mAutoSyncSwitch != null) {
                    mAutoSyncSwitch.setChecked(autoSyncOn);
                }
            }
        });

        // The search switch exists only if setupAIConfig found the search tab feature and
        // multimodal search enabled.
        if (mSearchMultiModal != null) {
            boolean isSearchMultiModalOn = GalleryUtils.isSearchMultimodalEnabled();
            mSearchMultiModal.setChecked(isSearchMultiModalOn);
        }

        // Relies on onActivityCreated having run setupAIConfig first, because when AI is enabled
        // that is where mAICategory, the parent of the smart eye switch, is created.
        setupSmartEye();
    }

    /**
     * Background job that scans the group directories and deletes the group records of albums
     * whose folders hold nothing but trashed files, but only for album names in the list it is
     * given.
     */
    private class ClearCloudAlbumsJob implements ThreadPool.Job<Void> {
        private List<String> mEnabledCloudAlbums;

        public ClearCloudAlbumsJob(List<String> enabledCloudAlbums) {
            mEnabledCloudAlbums = enabledCloudAlbums;
        }

        @Override
        public Void run(ThreadPool.JobContext jc) {
            FilenameFilter filter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // A name qualifies as trashed only when it starts with ".trashed"; a null name
                    // never matches.
                    return name != null && name.startsWith(".trashed");
                }
            };
            // Each group directory is scanned separately; its immediate subdirectories are treated
            // as albums named after the folder.
            for (String dirPath : GroupUtils.groupDirs) {
                File dirFile = new File(dirPath);
                File[] files = dirFile.listFiles();
                // listFiles returns null when the path is not a readable directory, so such roots
                // are skipped instead of failing the whole job.
                if (files == null) {
                    continue;
                }
                for (File file : files) {
                    // Plain files at the root level are not albums and are ignored.
                    if (!file.isDirectory()) {
                        continue;
                    }

                    // an album that only holds trashed files is removed from the groups
                    String[] trashFiles = file.list(filter);
                    // Example: a folder with three entries, all starting with ".trashed", gives 3
                    // == 3 and qualifies; one ordinary file makes it 4 against 3 and keeps the
                    // album. An empty folder gives 0 == 0 and also qualifies.
                    if (file.list().length == trashFiles.length) {
                        String albumName = file.getName();
                        // The folder name must match an album that had auto-sync enabled, so local
                        // albums that merely look empty are left alone.
                        if (mEnabledCloudAlbums.contains(albumName)) {
                            // Group records are removed by title, using the folder name as the
                            // title.
                            GroupBucketHelper.deleteGroupsByTitle(
                                    mApplication.getContentResolver(), albumName);
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * Cancels any scan still tracked before submitting a new one, so repeated toggling leaves at
     * most one tracked job, whose future is kept in mClearCloudAlbumsTask.
     */
    private void clearCloudAlbums(List<String> enabledCloudAlbums) {
        if (mClearCloudAlbumsTask != null) {
            mClearCloudAlbumsTask.cancel();
            mClearCloudAlbumsTask = null;
        }

        mClearCloudAlbumsTask = mApplication.getDefaultExecutor().submit(
                new ClearCloudAlbumsJob(enabledCloudAlbums));
    }

    /**
     * Called from setupCloudConfig and again from the service monitor once the cloud service
     * connects. Each setup it calls builds its row only once, so repeated calls only refresh
     * state.
     */
    private void initCloudItems() {
        Activity currentActivity = GalleryAppImpl.getInstance().getCurrentActivity();
        boolean cloudServiceExist = CloudUtils.isCloudServiceExist(currentActivity);

        if (cloudServiceExist) {
            // Space, album and network rows need a logged-in account; without it only the
            // auto-sync switch is shown, and turning it on starts the login.
            if (mApplication.getCloudManager().isLoginAndSecurity(true)) {
                setupCloudSpace();

                setupSyncAlbums();

                setupWlanSwitch();
            }

            setAutoSyncSwitch();
        }
    }

    private void setAutoSyncSwitch() {
        boolean isAutoSyncOn = mApplication.getCloudManager().isAutoSyncOn();

        Logger.debug(TAG, "setAutoSyncSwitch autoSync:" + isAutoSyncOn);

        if (mAutoSyncSwitch == null) {
            // First call: the switch is created with the current auto-sync state, and its listener
            // drives login, album clearing and building of the dependent rows.
            mAutoSyncSwitch = setupSwitch(mCloudCategory,
                    getString(R.string.settings_auto_sync_photo_title),
                    getString(R.string.settings_auto_sync_photo_summary), isAutoSyncOn, true,
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            // When not logged in, login is started and false is returned so the
                            // switch stays off. The success callback turns auto-sync on, fetches
                            // cloud albums and then updates the UI itself.
                            boolean isLogin = mApplication.getCloudManager().isLoginAndSecurity(true);
                            if (!isLogin) {
                                mApplication.getCloudManager().login(new Runnable() {
                                    @Override
                                    public void run() {
                                        mApplication.getCloudManager().setAutoSync(true);
                                        mApplication.getCloudManager().fetchCloudAlbums(null);
                                        Activity activity = getActivity();
                                        // The fragment may have been detached while login was
                                        // running; with no activity there is no UI to update.
                                        if (activity == null) {
                                            return;
                                        }

                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Logger.debug(TAG, "setAutoSyncSwitch login success");
                                                // The switch was left unchecked because false was
                                                // returned above, so it is checked here and these
                                                // rows are built.
                                                mAutoSyncSwitch.setChecked(true);
                                                setupCloudSpace();
                                                setupSyncAlbums();
                                                setupWlanSwitch();
                                            }
                                        });
                                    }
                                });
                                return false;
                            }

                            // From here on the user is logged in, so the requested value is
                            // applied directly.
                            boolean autoSync = (Boolean) newValue;
                            if (!autoSync) {
                                // Turning auto-sync off collects the albums that were syncing and
                                // submits the job that deletes groups for albums left with only
                                // trashed files.
                                List<String> enabledCloudAlbums =
                                        CloudUtils.getAutoSyncCloudAlbums(mApplication);
                                clearCloudAlbums(enabledCloudAlbums);
                                // The tip layout may not exist, so each branch checks for null
                                // before showing its message; the off branch and the on branch
                                // pass different strings and numeric arguments.
                                if (mApplication.getCloudTipLayout() != null) {
                                    mApplication.getCloudTipLayout().setText(mApplication.getContext().getResources().getString(
                                            R.string.cloud_auto_sync_setting_summary), 3, true);
                                }
                            } else {
                                if (mApplication.getCloudTipLayout() != null) {
                                    mApplication.getCloudTipLayout().setText(mApplication.getContext().getResources().getString(
                                            R.string.cloud_loading_finished), 0, true);
                                }
                            }

                            // The new state must reach the cloud manager before the rows below are
                            // built, because setupWlanSwitch and setupSyncAlbums read isAutoSyncOn
                            // to decide their enabled state.
                            mApplication.getCloudManager().setAutoSync(autoSync);

                            if (autoSync) {
                                setupWlanSwitch();

                                setupCloudSpace();

                                setupSyncAlbums();

                                // A stored network choice of -1 means none was saved and the cloud
                                // manager keeps its current mode. Otherwise 1 sets WLAN-only and 0
                                // allows any network.
                                int value = GalleryUtils.getCloudNetwork();

                                if (value != -1) {
                                    mApplication.getCloudManager().setWlanOnly(value == 1);
                                }
                            } else {
                                // Both rows are disabled only when both exist; if either has not
                                // been built yet, neither is changed here.
                                if (mWlanPreference != null && syncAlbumPreference != null) {
                                    mWlanPreference.setEnabled(false);
                                    syncAlbumPreference.setEnabled(false);
                                }
                            }

                            return true;
                        }
                    });
            // The cloud category does not order by insertion, so this ordinal places the switch
            // second, after the space row, whatever order the rows were added in.
            mAutoSyncSwitch.setOrder(CLOUD_ORDER.SYNC_SWITCH.ordinal());
        } else {
            // Later calls, such as the one from the service monitor, only resync the switch and
            // the album row with the stored auto-sync state.
            mAutoSyncSwitch.setChecked(isAutoSyncOn);

            if (syncAlbumPreference != null) {
                syncAlbumPreference.setEnabled(isAutoSyncOn);
            }
        }
    }

    private void setupAIConfig() {
        // Because && binds tighter than ||, the AI category is built when the search tab flag and
        // multimodal search are both enabled, or when AI is enabled by itself. For example, AI
        // enabled with the search tab off still builds it.
        if (FeatureFlags.isEnabled(FeatureFlags.Feature.SEARCHTAB)
                && MultiModalSearchManager.isSearchEnabled() || AiFeatureManager.getInstance().isAiEnabled()) {
            if (mAICategory == null) {
                mAICategory = new CategoryPreference(getContext());
                mAICategory.setTitle(getString(R.string.settings_ai_group_name));
                int orientation = getResources().getConfiguration().orientation;
                int padding = getResources().getDimensionPixelSize(R.dimen.settings_preference_padding);
                // Like the other rows, the category receives extra padding on both sides in any
                // orientation other than portrait.
                if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                    mAICategory.setPreferencePadding(padding, padding);
                }
                mPreferenceScreen.addPreference(mAICategory);
            }

            if (FeatureFlags.isEnabled(FeatureFlags.Feature.SEARCHTAB)
                    && MultiModalSearchManager.isSearchEnabled()) {
                setupSearchMultimodal();
                // The clear-data row is added only when the search service reports ready at the
                // time the screen is built.
                if (MultiModalSearchManager.getInstance().isServiceReady()) {
                    setupClearMultiModalData();
                }
            }
            setupSmartEye();
        }
    }

    /**
     * Creates the about category once, then adds the version and licenses rows, each of which also
     * guards against being added twice.
     */
    private void setupAboutConfig() {
        if (mAboutCategory == null) {
            mAboutCategory = new CategoryPreference(getContext());
            mAboutCategory.setTitle(getString(R.string.about));
            int orientation = getResources().getConfiguration().orientation;
            int padding = getResources().getDimensionPixelSize(R.dimen.settings_preference_padding);
            if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                mAboutCategory.setPreferencePadding(padding, padding);
            }
            mPreferenceScreen.addPreference(mAboutCategory);
        }

        setupVersion();
        setupOpenSource();
    }

    private void setupBrowseCloudPhoto() {
    }

    /**
     * Adds a row whose click opens a confirmation dialog. Confirming rebuilds the multimodal
     * search index and marks search as scanned; the negative button or a touch outside only
     * dismisses it.
     */
    private void setupClearMultiModalData() {
        int padding = getResources().getDimensionPixelSize(R.dimen.settings_preference_padding);
        CardPreference clearPreference = new CardPreference(getContext());
        int orientation = getResources().getConfiguration().orientation;
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            clearPreference.setPreferencePadding(padding, padding);
        }
        clearPreference.setTitle(R.string.settings_clear_title);
        clearPreference.setSummary(R.string.settings_clear_summary);

        clearPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // A new dialog is inflated on every click, so no state carries over between
                // confirmations.
                Dialog dialog = new Dialog(getActivity(), R.style.dialog);
                View layout = LayoutInflater.from(getActivity()).inflate(R.layout.multimodal_clear_dialog, null);
                dialog.setContentView(layout,
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                dialog.setCanceledOnTouchOutside(true);
                dialog.findViewById(R.id.bt_negative).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(R.id.bt_positive).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The rebuild request is made before the scanned mark is written, and the
                        // dialog is dismissed only after both calls.
                        MultiModalSearchManager.getInstance().rebuildIndex();
                        GalleryUtils.markSearchScanned();
                        dialog.dismiss();
                        Logger.info(TAG, "rebuildIndex");
                    }
                });
                dialog.show();
                return false;
            }
        });
        mAICategory.addPreference(clearPreference);
    }

    private void setupCloudConfig() {
        Activity currentActivity = GalleryAppImpl.getInstance().getCurrentActivity();
        boolean cloudServiceExist = CloudUtils.isCloudServiceExist(currentActivity);
        // The cloud category is created only once and only while a cloud service exists.
        // initCloudItems checks the same condition, so no row is ever added to a null category.
        if (cloudServiceExist && (mCloudCategory == null)) {
            mCloudCategory = new CategoryPreference(getActivity());
            mCloudCategory.setTitle(getString(R.string.settings_cloud_group_name));
            // Turning off insertion ordering lets CLOUD_ORDER ordinals decide positions, which
            // matters because the rows are added at different times, such as after login or after
            // the service connects.
            mCloudCategory.setOrderingAsAdded(false);
            int padding = getResources().getDimensionPixelSize(R.dimen.settings_preference_padding);
            int orientation = getResources().getConfiguration().orientation;
            if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                mCloudCategory.setPreferencePadding(padding, padding);
            }
            mPreferenceScreen.addPreference(mCloudCategory);
        }

        // With no binder yet, the monitor is registered so initCloudItems runs again on the UI
        // thread once the service connects.
        if (mApplication.getCloudManager().getiBinder() == null) {
            mApplication.getCloudManager().registerServiceMonitor(monitor);
        }

        initCloudItems();
    }

    /**
     * Builds the cloud space row once. Its summary is filled asynchronously by updateSpaceInfo:
     * immediately when online, otherwise on the first network that becomes available.
     */
    private void setupCloudSpace() {
        if (mCloudSpacePreference == null) {
            mCloudSpacePreference = new TextPreference(getContext());
            mCloudSpacePreference.setTitle(getString(R.string.settings_cloud_space_title));

            if (CloudUtils.isNetConnected(getContext())) {
                updateSpaceInfo();
            } else {
                mConnectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                // The default network callback keeps firing until onDestroy unregisters it, so
                // every time a network becomes available the space info is fetched again.
                mConnectivityManager.registerDefaultNetworkCallback(networkCallback);
            }

            int padding = getResources().getDimensionPixelSize(R.dimen.settings_preference_padding);
            int orientation = getResources().getConfiguration().orientation;
            if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                mCloudSpacePreference.setPreferencePadding(padding, padding);
            }
            ((TextPreference) mCloudSpacePreference).setTip(getString(R.string.settings_update_cloud_space));
            mCloudSpacePreference.setOrder(CLOUD_ORDER.CLOUD_SPACE.ordinal());
            ((TextPreference) mCloudSpacePreference).setTipColor(getResources().getColor(R.color.accent1_600));
            ((TextPreference) mCloudSpacePreference).setTextViewOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mApplication.getCloudManager().isLoginAndSecurity(true)) {
                        mApplication.getCloudManager().showPurchasingPage();
                    }
                }
            });

            // Requires mCloudCategory, which exists because this method is reached only when a
            // cloud service exists.
            mCloudCategory.addPreference(mCloudSpacePreference);
        }
    }

    private void setupDebugConfig() {
        if (mDebugPreference == null) {
            // The debug row is added only for flagged builds. setupGeneralConfig calls this last,
            // so the row is appended after the other general rows.
            if (GalleryUtils.isAppFlagged(getActivity())) {
                mDebugPreference = new CardPreference(getContext());
                mDebugPreference.setTitle(R.string.debugging);
                int orientation = getResources().getConfiguration().orientation;
                if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                    int padding = getResources().getDimensionPixelSize(R.dimen.settings_preference_padding);
                    mDebugPreference.setPreferencePadding(padding, padding);
                }
                mDebugPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Intent intent = new Intent(getActivity(), DebugActivity.class);
                        startActivity(intent);
                        return false;
                    }
                });

                mGeneralCategory.addPreference(mDebugPreference);
            }
        }
    }

    /**
     * Creates the general category once, then adds or resyncs its rows in this sequence. The Ultra
     * HDR row is skipped when its feature flag is off.
     */
    private void setupGeneralConfig() {
        if (mGeneralCategory == null) {
            mGeneralCategory = new CategoryPreference(getContext());
            mGeneralCategory.setTitle(getString(R.string.settings_general_group_name));
            int padding = getResources().getDimensionPixelSize(R.dimen.settings_preference_padding);
            int orientation = getResources().getConfiguration().orientation;
            if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                mGeneralCategory.setPreferencePadding(padding, padding);
            }
            mPreferenceScreen.addPreference(mGeneralCategory);
        }
        setupLockPortrait();
        setupScreenStayOn();
        setupUltraHDROn();
        setupTrash();
        setupHiddenAlbum();
        setupDebugConfig();
    }

    /**
     * Adds the hidden-album row once; a later call finds it by its key and adds nothing.
     */
    private void setupHiddenAlbum() {
        if (mGeneralCategory.findPreference("hidden_album") != null) {
            return;
        }
        int padding = getResources().getDimensionPixelSize(R.dimen.settings_preference_padding);
        CardPreference hiddenAlbumPreference = new CardPreference(getContext());
        int orientation = getResources().getConfiguration().orientation;
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            hiddenAlbumPreference.setPreferencePadding(padding, padding);
        }
        hiddenAlbumPreference.setKey("hidden_album");
        hiddenAlbumPreference.setTitle(R.string.settings_hidden_album_category);
        hiddenAlbumPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), HiddenAlbumSettingActivity.class);
                startActivity(intent);
                return false;
            }
        });
        mGeneralCategory.addPreference(hiddenAlbumPreference);
    }

    /**
     * Reads the stored lock-portrait value each call. The switch is built once with a listener
     * that writes changes straight back, and later calls only recheck it.
     */
    private void setupLockPortrait() {
        boolean value = GalleryUtils.isScreenLockPortrait();

        if (mLockPortrait == null) {
            mLockPortrait = setupSwitch(mGeneralCategory,
                    getString(R.string.settings_screen_lock_portrait), "", value, true, new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            GalleryUtils.setScreenLockPortrait((boolean) newValue);
                            return true;
                        }
                    });
        } else {
            mLockPortrait.setChecked(value);
        }
    }

    /**
     * Builds the licenses row once. Each click records a usage stat and rebuilds the dialog
     * content: a WebView showing the asset page, plus a close control that dismisses the reused
     * dialog.
     */
    private void setupOpenSource() {
        if (mOpenSourceLicenses == null) {
            mOpenSourceLicenses = new CardPreference(getContext());
            mOpenSourceLicenses.setTitle(R.string.open_source_licenses);
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                int padding = getResources().getDimensionPixelSize(R.dimen.settings_preference_padding);
                mOpenSourceLicenses.setPreferencePadding(padding, padding);
            }
            mOpenSourceLicenses.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    CheckinStore.UsageStats.record(GalleryAppImpl.getInstance().getContext(), "g_st_osl");
                    Logger.info("CheckinPrefsUsageStats", "GALLERY_CLICK_OPEN_SOURCE_LICENSES");
                    if (mAlertDialog == null) {
                        mAlertDialog = new AlertDialog.Builder(getContext(),
                                android.R.style.Theme_Material_Light_Dialog_Alert).create();
                    }
                    // The dialog is shown before setContentView because AlertDialog installs its
                    // own layout when it is first shown, which would replace content set earlier.
                    mAlertDialog.show();
                    mAlertDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_shape_corner);
                    View inflate = getLayoutInflater().inflate(R.layout.dialog_licenses, null);
                    WebView webView = inflate.findViewById(R.id.webview);
                    webView.setWebChromeClient(new WebChromeClient());
                    WebSettings settings = webView.getSettings();
                    // JavaScript must be on for the evaluateJavascript call made when the page
                    // finishes loading.
                    settings.setJavaScriptEnabled(true);
                    webView.setBackgroundColor(Color.TRANSPARENT);
                    webView.setWebViewClient(new WebViewClient(){
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            // The color int is sent as hex text, for example an opaque 0xFF333333
                            // becomes "ff333333", and passed to the page's changeBodyTextColor
                            // function.
                            webView.evaluateJavascript("javascript:changeBodyTextColor('" +
                                    Integer.toHexString(GalleryAppImpl.getInstance().getResources()
                                        .getColor(R.color.tab_title_text_color))
                                    +"');", null);
                        }
                    });
                    webView.loadUrl(OSS_LICENSE_TEXT);
                    ((LinearLayout) inflate.findViewById(R.id.tv_close)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mAlertDialog.dismiss();
                        }
                    });
                    mAlertDialog.setContentView(inflate);
                    return false;
                }
            });
            mAboutCategory.addPreference(mOpenSourceLicenses);
        }
    }

    private void setupOptimizeStorageSpace() {
    }

    /**
     * Same pattern as the lock-portrait row: read the stored value, build the switch once with a
     * write-through listener, and otherwise only recheck it.
     */
    private void setupScreenStayOn() {
        boolean value = GalleryUtils.isScreenStayOn();

        if (mScreenStayOn == null) {
            mScreenStayOn = setupSwitch(mGeneralCategory,
                    getString(R.string.settings_screen_stay_on), "", value, true, new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            GalleryUtils.setScreenStayOn((boolean) newValue);
                            return true;
                        }
                    });
        } else {
            mScreenStayOn.setChecked(value);
        }
    }

    /**
     * The switch accepts a change only when the search manager reports that multimodal search is
     * available. Otherwise a toast is shown and false keeps the switch unchanged.
     */
    private void setupSearchMultimodal() {
        boolean value = GalleryUtils.isSearchMultimodalEnabled();
        if (mSearchMultiModal == null) {
            mSearchMultiModal = setupSwitch(mAICategory, getString(R.string.search_switch_title),
                    getString(R.string.settings_search_switch_summary), value, true, new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            if (MultiModalSearchManager.getInstance().getMultimodalStatus()) {
                                GalleryUtils.setSearchMultimodalEnabled((boolean) newValue);
                                return true;
                            }
                            View view = getActivity().findViewById(R.id.main_frame);
                            Toast.makeText(
                                    getActivity(),
                                    R.string.search_multimodal_disabled,
                                    Toast.LENGTH_SHORT
                            ).show();
                            return false;
                        }
                    });
        } else {
            mSearchMultiModal.setChecked(value);
        }
    }

    /**
     * Does nothing while AI is disabled. Otherwise the smart eye switch is built once under
     * mAICategory and rechecked on later calls, including each onResume.
     */
    private void setupSmartEye() {
        if (!AiFeatureManager.getInstance().isAiEnabled()) {
            return;
        }
        boolean value = GalleryUtils.isSmartEyeEnabled();
        if (mSmartEye == null) {
            mSmartEye = setupSwitch(mAICategory, getString(R.string.settings_smart_eye),
                    getString(R.string.settings_smart_eye_summary), value, true, new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            // Even with AI enabled, the change is stored only when the device
                            // supports smart eye; otherwise a tip toast is shown and false leaves
                            // the switch as it was.
                            if (AiFeatureManager.getInstance().isSmartEyeSupported()) {
                                GalleryUtils.setSmartEye((boolean) newValue);
                                return true;
                            }
                            Toast.makeText(
                                    getActivity(),
                                    R.string.settings_smart_eye_tip,
                                    Toast.LENGTH_SHORT
                            ).show();
                            return false;
                        }
                    });
        } else {
            mSmartEye.setChecked(value);
        }
    }

    /**
     * Builds a toggle row, gives it landscape padding, sets its initial state through
     * setDefaultValue, attaches the listener and adds it to the group. The group must not be null.
     * Every caller passes true for enable.
     */
    private ToggleSwitchPreference setupSwitch(PreferenceGroup group, String title, String summary,
                                               boolean defaultValue, boolean enable, Preference.OnPreferenceChangeListener changeListener) {
        ToggleSwitchPreference switchPreference = new ToggleSwitchPreference(getContext());
        switchPreference.setTitle(title);
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            int padding = getResources().getDimensionPixelSize(R.dimen.settings_preference_padding);
            switchPreference.setPreferencePadding(padding, padding);
        }
        switchPreference.setSummary(summary);
        switchPreference.setDefaultValue(defaultValue);
        switchPreference.setEnabled(enable);
        switchPreference.setOnPreferenceChangeListener(changeListener);
        group.addPreference(switchPreference);
        return switchPreference;
    }

    /**
     * Builds the album row once, opening the cloud album settings screen when clicked, but
     * recomputes its enabled state from auto-sync on every call.
     */
    private void setupSyncAlbums() {
        if (syncAlbumPreference == null) {
            int padding = getResources().getDimensionPixelSize(R.dimen.settings_preference_padding);
            syncAlbumPreference = new CustomPreference(getContext());
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                syncAlbumPreference.setPreferencePadding(padding, padding);
            }
            syncAlbumPreference.setTitle(R.string.settings_album_to_sync);
            syncAlbumPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), CloudSettingActivity.class);
                    startActivity(intent);
                    return false;
                }
            });
            // The highest ordinal, so the album row always sits last in the cloud category.
            syncAlbumPreference.setOrder(CLOUD_ORDER.ALBUMS_TO_SYNC.ordinal());
            mCloudCategory.addPreference(syncAlbumPreference);
        }
        boolean autoSyncOn = mApplication.getCloudManager().isAutoSyncOn();

        syncAlbumPreference.setEnabled(autoSyncOn);
    }

    /**
     * Read the stored trash setting, build the switch once with a listener that writes changes
     * back, and otherwise only recheck it.
     */
    private void setupTrash() {
        boolean value = GalleryUtils.isTrashEnabled();

        if (mRecentlyDeleteSwitch == null) {
            mRecentlyDeleteSwitch = setupSwitch(mGeneralCategory,
                    getString(R.string.settings_delete), getString(R.string.settings_delete_summary), value, true, new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            GalleryUtils.setTrashEnabled((boolean) newValue);
                            return true;
                        }
                    });
        } else {
            mRecentlyDeleteSwitch.setChecked(value);
        }
    }

    /**
     * Shown only when the USE2DHDR feature flag is on. Each change records a usage stat before
     * storing the new value.
     */
    private void setupUltraHDROn() {
        if (!FeatureFlags.isEnabled(FeatureFlags.Feature.USE2DHDR)) {
            return;
        }
        boolean value = GalleryUtils.isUltraHdrOn();

        if (mUltraHdrOn == null) {
            mUltraHdrOn = setupSwitch(mGeneralCategory,
                    getString(R.string.settings_ultra_hdr_on), "", value, true, new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            CheckinStore.UsageStats.record(GalleryAppImpl.getInstance().getCurrentActivity(), "g_st_uh");
                            Logger.info("CheckinPrefsUsageStats", "GALLERY_CLICK_ULTRA_HDR_ON");
                            GalleryUtils.setUltraHdr((boolean) newValue);
                            return true;
                        }
                    });
        } else {
            mUltraHdrOn.setChecked(value);
        }
    }

    /**
     * Adds the version row once, with its summary taken from a fixed string.
     */
    private void setupVersion() {
        if (mVersion == null) {
            mVersion = new CardPreference(getContext());
            mVersion.setTitle(R.string.about_version);
            mVersion.setSummary("7.0.10.50.18");
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                int padding = getResources().getDimensionPixelSize(R.dimen.settings_preference_padding);
                mVersion.setPreferencePadding(padding, padding);
            }
            mAboutCategory.addPreference(mVersion);
        }
    }

    /**
     * Builds the sync network row once after login; later calls only enable or disable it to match
     * auto-sync.
     */
    private void setupWlanSwitch() {
        boolean autoSyncOn = mApplication.getCloudManager().isAutoSyncOn();
        boolean wlanOnly = mApplication.getCloudManager().isWlanOnlyOn();
        Logger.debug(TAG, "setupWlanSwitch autoSync:" + autoSyncOn + "wlanOnly:" + wlanOnly);

        int value = GalleryUtils.getCloudNetwork();

        // With no stored choice (-1), the index is derived from the cloud manager. Auto-sync on
        // and not WLAN-only gives 0; any other combination gives 1, for example auto-sync off
        // gives 1.
        if (value == -1) {
            value = autoSyncOn && !wlanOnly ? 0 : 1;
        }
        //mWlanPreference null, add preference
        if (mWlanPreference == null) {
            final TextListPreference listPreference = new TextListPreference(getContext());
            listPreference.setEntries(R.array.sync_network_entries);
            listPreference.setEntryValues(R.array.sync_network_values);
            // The value is used as an index into the sync network entries and values arrays, so it
            // must be 0 or 1.
            listPreference.setValueIndex(value);
            listPreference.setTip(listPreference.getEntry().toString());
            listPreference.setTitle(getString(R.string.settings_auto_sync));
            listPreference.setDialogTitle("Auto-sync");
            // A color resource id, not a color, is passed here; TextListPreference resolves it as
            // a color state list when the row is bound.
            listPreference.setTipColor(R.color.settings_network_text_selector);

            int orientation = getResources().getConfiguration().orientation;
            int padding = getResources().getDimensionPixelSize(R.dimen.settings_preference_padding);
            if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                listPreference.setPreferencePadding(padding, padding);
            }
            listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Choosing "0" asks for confirmation and returns false so nothing changes yet.
                    // Only the OK handler selects index 0, and it updates the cloud manager and
                    // the stored choice only while the auto-sync switch is checked.
                    if ("0".equals(newValue)) {
                        new BottomDialog.Builder(SettingFragment.this.getActivity(), GalleryUtils.getMessageDialogTheme(SettingFragment.this.getActivity()))
                                .setTitleRes(R.string.cloud_wlan_setting_check)
                                .setNegativeButtonRes(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        listPreference.setValueIndex(0);
                                        listPreference.setTip(listPreference.getEntry().toString());
                                        if (mAutoSyncSwitch.isChecked()) {
                                            mApplication.getCloudManager().setWlanOnly(false);
                                            GalleryUtils.setCloudNetwork(0);
                                        }
                                    }
                                })
                                .setPositiveButtonRes(android.R.string.cancel, null)
                                .show();

                        return false;
                    }
                    // Any other value selects index 1, turns WLAN-only on and stores 1. True is
                    // returned for this path.
                    listPreference.setValueIndex(1);
                    listPreference.setTip(listPreference.getEntry().toString());
                    mApplication.getCloudManager().setWlanOnly(true);
                    GalleryUtils.setCloudNetwork(1);
                    return true;
                }
            });

            mWlanPreference = listPreference;
            mCloudCategory.addPreference(listPreference);
            // The ordinal places this row third, after the space row and the auto-sync switch.
            mWlanPreference.setOrder(CLOUD_ORDER.SYNC_NETWORK.ordinal());
        } else {
            //mWlanPreference is not null, enable or disable preference according to auto-sync state
            mWlanPreference.setEnabled(autoSyncOn);
        }
    }

    /**
     * Ordinal positions of the cloud rows in their category: space 0, switch 1, network 2, albums
     * 3. Reordering these constants reorders the rows on screen.
     */
    enum CLOUD_ORDER {
        CLOUD_SPACE, SYNC_SWITCH, SYNC_NETWORK, ALBUMS_TO_SYNC
    }

    /**
     * List preference that shows the selected entry in a tip TextView and replaces the framework
     * list dialog with its own item dialog.
     */
    class TextListPreference extends ListPreference {
        private TextView mTextView;
        private String mTip;
        private int mColor;
        private View.OnClickListener mOnClickListener;

        public TextListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        public TextListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public TextListPreference(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public TextListPreference(Context context) {
            super(context);
        }

        /**
         * The tip string mostly acts as a flag: once set, the bound view shows getEntry(), which
         * is also what callers pass in.
         */
        private void setTip(String tip) {
            mTip = tip;
            if (mTextView != null) {
                CharSequence entrySelected = getEntry();
                mTextView.setText(entrySelected);
                mTextView.requestLayout();
            }
        }

        private void setTipColor(int color) {
            mColor = color;
        }

        /**
         * tipText comes from the widget layout set in onCreateView. When a tip is set, the text
         * shows the current entry, colored from the mColor resource id.
         */
        @Override
        protected void onBindView(View view) {
            super.onBindView(view);
            mTextView = view.findViewById(R.id.tipText);
            if (mTip != null) {
                TextView tipText = mTextView;
                tipText.setText(getEntry());
                mTextView.setTextColor(getResources().getColorStateList(mColor));
                if (mOnClickListener != null) {
                    mTextView.setOnClickListener(mOnClickListener);
                }
            }
            // Set last, so a tap on the tip always opens the choice dialog, replacing any listener
            // set just above.
            mTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(null);
                }
            });
        }

        @Override
        protected View onCreateView(ViewGroup parent) {
            // The widget layout is set before super builds the row view so that the tip TextView
            // gets inflated into it.
            setWidgetLayoutResource(R.layout.preference_text_widget);
            return super.onCreateView(parent);
        }

        public void setTextViewOnClickListener(View.OnClickListener listener) {
            mOnClickListener = listener;
        }

        @Override
        public void setValueIndex(int index) {
            super.setValueIndex(index);
        }

        @Override
        protected void showDialog(Bundle state) {
            String[] listNames = getResources().getStringArray(R.array.sync_network_entries);
            int value = "0".equals(getValue()) ? 5 : 6;
            GalleryUtils.createDialogBuilder(getActivity())
                    .setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    })
                    .setItems(listNames, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The tapped position becomes the new value string, so item 0 sends
                            // "0" (the confirmation path) and item 1 sends "1". The listener's
                            // return value is ignored here; only its own setValueIndex calls
                            // change the selection.
                            getOnPreferenceChangeListener().onPreferenceChange(TextListPreference.this, String.valueOf(which));
                        }
                    }, value).show();
        }
    }

    /**
     * Card preference with a clickable tip TextView. Unlike TextListPreference, mColor here holds
     * a resolved color int, which is what setupCloudSpace passes.
     */
    class TextPreference extends CardPreference {
        private TextView mTextView;
        private String mTip;
        private int mColor;
        private View.OnClickListener mOnClickListener;

        public TextPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        public TextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public TextPreference(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public TextPreference(Context context) {
            super(context);
        }

        private void setTip(String tip) {
            mTip = tip;
        }

        private void setTipColor(int color) {
            mColor = color;
        }

        @Override
        protected void onBindView(View view) {
            super.onBindView(view);
            mTextView = view.findViewById(R.id.tipText);
            // Without a tip, the view keeps its layout defaults and no click listener is attached.
            if (mTip != null) {
                mTextView.setText(mTip);
                mTextView.setTextColor(mColor);
                if (mOnClickListener != null) {
                    mTextView.setOnClickListener(mOnClickListener);
                }
            }
        }

        @Override
        protected View onCreateView(ViewGroup parent) {
            setWidgetLayoutResource(R.layout.preference_text_widget);
            return super.onCreateView(parent);
        }

        public void setTextViewOnClickListener(View.OnClickListener listener) {
            mOnClickListener = listener;
        }
    }

    /**
     * Card preference whose title text uses a color state list, so the title color can follow the
     * row's state, such as disabled while auto-sync is off.
     */
    class CustomPreference extends CardPreference {
        public CustomPreference(Context context) {
            super(context);
        }

        @Override
        protected View onCreateView(ViewGroup parent) {
            View view = super.onCreateView(parent);
            ((TextView) view.findViewById(android.R.id.title)).setTextColor(getResources().
                    getColorStateList(R.color.settings_albums_text_selector));
            return view;
        }
    }

    /**
     * Runs once the cloud service connects. The rebuild is posted to the UI thread because it adds
     * and changes preferences; if the fragment is detached, nothing happens.
     */
    CloudManager.CloudServiceConnectionMonitor monitor = new CloudManager.CloudServiceConnectionMonitor() {
        @Override
        public void onServiceConnected() {
            Activity activity = getActivity();
            if (activity == null) {
                Logger.warning(TAG, "onServiceConnected getActivity null");
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initCloudItems();
                }
            });
        }
    };
    /**
     * Future of the latest album-clearing job, kept so clearCloudAlbums can cancel it before
     * submitting another.
     */
    private Future<Void> mClearCloudAlbumsTask;
    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            }
        }
    };

    /**
     * Fetches space info each time a default network becomes available, until onDestroy
     * unregisters it.
     */
    private ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            updateSpaceInfo();
        }
    };

    /**
     * The space info arrives asynchronously through the listener. The summary update is posted to
     * the UI thread, skipped when the fragment has no activity, and made only if the space row
     * exists.
     */
    private void updateSpaceInfo() {
        mApplication.getCloudManager().getSpaceInfo(new CloudManager.SpaceUsedInfoListener() {
            @Override
            public void onSpaceUsedInfo(String info) {
                Activity activity = getActivity();
                if (activity == null) {
                    Logger.warning(TAG, "onSpaceUsedInfo getActivity null");
                    return;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mCloudSpacePreference != null) {
                            mCloudSpacePreference.setSummary(info);
                        }
                    }
                });
            }
        });
    }
}
