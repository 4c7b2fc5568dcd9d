/*
 * Shows one on/off switch per local album bucket so the user can mark albums as hidden. onCreate
 * inflates the preference screen and starts loader 0, and HiddenAlbumLoader builds a LoadResult
 * off the main thread. onLoadFinished then adds a switch per bucket and records which bucket each
 * switch belongs to in mHiddenTitle2Name. When a switch flips, hiddenListener posts the change to
 * a private HandlerThread, which is started in the constructor and quit in onDestroy.
 */
package com.motorola.cn.gallery.cloud;

import android.app.ActionBar;
import android.app.LoaderManager;
import android.content.Loader;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.view.View;

import com.motorola.cn.gallery.R;

import album.AlbumNameCache;
import album.BucketHelper;
import album.LocalAlbumSet;
import album.MediaObject;

import app.group.Constants;
import app.group.Logger;

import java.util.HashMap;
import java.util.HashSet;

import core.GalleryApp;

import zui.preference.ToggleSwitchPreference;

public class HiddenAlbumFragment extends PreferenceFragment
        implements LoaderManager.LoaderCallbacks<HiddenAlbumFragment.LoadResult> {
    private static final String TAG = "HiddenAlbumFragment";

    PreferenceScreen mPreferenceScreen;
    /**
     * Filled in onLoadFinished with one entry per switch, keyed by the Preference object itself;
     * hiddenListener reads it to turn a toggled switch back into its bucket id.
     */
    private HashMap<Preference, Integer> mHiddenTitle2Name = new HashMap<>();
    GalleryApp mApplication;
    /**
     * Started in the constructor, so each fragment instance, including one the framework
     * recreates, owns a running thread until onDestroy.
     */
    HandlerThread mHanlerThread;
    Handler mHandler;

    public HiddenAlbumFragment() {
        mHanlerThread = new HandlerThread("hidden_album");
        mHanlerThread.start();
        mHandler = new Handler(mHanlerThread.getLooper());
    }

    /**
     * Attaches an empty arguments bundle; the fragment reads no arguments.
     */
    public static HiddenAlbumFragment newInstance() {
        HiddenAlbumFragment fragment = new HiddenAlbumFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Builds one switch and appends it to root, so switches appear in call order. Outside
     * portrait, the padding dimension is passed as both padding values. The checked state is
     * applied through setDefaultValue.
     */
    private ToggleSwitchPreference setupSwitch(PreferenceGroup root, String charTitle, String summary,
            boolean checked, boolean enabled, Preference.OnPreferenceChangeListener listener) {
        final ToggleSwitchPreference pref = new ToggleSwitchPreference(getContext());
        pref.setTitle(charTitle);
        if (getResources().getConfiguration().orientation
                != Configuration.ORIENTATION_PORTRAIT) {
            int paddingPx = getResources().getDimensionPixelSize(R.dimen.settings_preference_padding);
            pref.setPreferencePadding(paddingPx, paddingPx);
        }
        pref.setSummary(summary);
        pref.setDefaultValue(checked);
        pref.setEnabled(enabled);
        pref.setOnPreferenceChangeListener(listener);
        root.addPreference(pref);
        return pref;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.settings_hidden_album_category);
        // The action bar is given a title and then hidden; the hosting activity draws its own back
        // button and title text.
        actionBar.hide();
        mApplication = (GalleryApp) getActivity().getApplication();
        addPreferencesFromResource(R.xml.cloud_setting_preference);
        mPreferenceScreen=getPreferenceScreen();
        // Switches are shown in the order they are added, which is the HashMap iteration order in
        // onLoadFinished, not sorted by name.
        mPreferenceScreen.setOrderingAsAdded(true);

        // If loader 0 already exists, for example after recreation, it is restarted with this
        // fragment as callbacks; otherwise it is created. In both cases forceLoad is then called,
        // because HiddenAlbumLoader does not start its own load.
        Loader<LoadResult> loader = getLoaderManager().getLoader(0);
        if (loader == null) {
            getLoaderManager().initLoader(0, null, this);
            loader = getLoaderManager().getLoader(0);
        } else {
            loader = getLoaderManager().restartLoader(0, null, this);
        }
        loader.forceLoad();
    }

    @Override
    public Loader<LoadResult> onCreateLoader(int arg0, Bundle arg1) {
        // The id and args are ignored; every load reads from the application's thumbnail loader.
        return new HiddenAlbumLoader(getActivity(), mApplication);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tells the root local album set, if the path resolves to one, that its contents changed,
        // since albums may have been hidden or shown here.
        MediaObject root = LocalAlbumSet.allPath.getObject();
        if (root instanceof LocalAlbumSet) {
            ((LocalAlbumSet) root).notifyChange();
        }
        // quitSafely lets setAlbumHidden tasks that are already queued run before the thread
        // stops.
        mHanlerThread.quitSafely();
    }

    @Override
    public void onLoadFinished(Loader<LoadResult> loader, LoadResult result) {
        // A null result comes from the loader when it had no application object; nothing is shown
        // then.
        if (result == null) {
            return;
        }
        final HashMap<Integer,BucketHelper.BucketEntry> bucketId2Entry = result.bucketId2Entry;
        final HashSet<String> hiddenAlbums = result.hiddenAlbums;
        // With no buckets, the activity's empty message is shown and main_frame, the container
        // holding this fragment, is hidden.
        if(bucketId2Entry.size() == 0) {
            getActivity().findViewById(R.id.empty_info).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.main_frame).setVisibility(View.GONE);
        }
        else {
            bucketId2Entry.forEach((bucketId,entry) -> {
                // A non-empty rename from AlbumNameCache wins over both the localized system name
                // and the root-folder string. For example, a root bucket with no rename shows
                // root_folder_name, and the same bucket renamed to "Trips" shows "Trips".
                String name = CloudUtils.getLocalizedSystemAlbumName(getResources(), entry.name);
                if (entry.bucketId == Constants.ROOT_BUCKET_ID) {
                    name = getString(R.string.root_folder_name);
                }
                String subName = AlbumNameCache.getInstance().getRename(bucketId);
                Preference pref = setupSwitch(mPreferenceScreen,
                        subName.isEmpty()?name:subName, "",
                        hiddenAlbums.contains(entry.path),
                        true,
                        hiddenListener);
                mHiddenTitle2Name.put(pref, bucketId);
            });
        }

    }

    @Override
    public void onLoaderReset(Loader<LoadResult> loader) {
        Logger.log(TAG, "onLoaderReset loader:" + loader);
    }

    Preference.OnPreferenceChangeListener hiddenListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, final Object newValue) {
            // Returning true accepts the new switch state at once, before the posted write has
            // run. newValue is the switch's Boolean state.
            final Integer bucketId = mHiddenTitle2Name.get(preference);

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mApplication.getThumbnailLoader().setAlbumHidden(bucketId, (Boolean) newValue);
                }
            });
            return true;
        }
    };

    /**
     * Result passed from HiddenAlbumLoader to onLoadFinished: bucket id to bucket entry, and the
     * paths of albums currently hidden.
     */
    static class LoadResult {
        HashMap<Integer,BucketHelper.BucketEntry> bucketId2Entry ;
        HashSet<String> hiddenAlbums;
    }
}
