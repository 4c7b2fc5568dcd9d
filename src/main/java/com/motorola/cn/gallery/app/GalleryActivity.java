package com.motorola.cn.gallery.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.search.SearchPage;

import core.SinglePhotoPage;

import album.MediaObject;
import album.Path2;
import app.albumcache.CloudHelper;
import app.group.GalleryUtils;
import permission.ui.PermissionDialog;

/**
 * The gallery's launcher and VIEW target. It holds the bottom tabs Photos, Albums and Search, each
 * of which shows its page at the bottom of the page stack; a start from the camera opens the
 * camera's item instead, over the lock screen when the camera is secure.
 */
public class GalleryActivity extends AbstractGalleryActivity implements View.OnClickListener {
    public static final String CAMERA_START_EXTRA = "start-from-camera";
    public static final String SECURITY_CAMERA_TAG = "secure-camera";
    public static final String BRIGHTNESS_EXTRA = "camera-brightness";
    public static final String EXTRA_SCREEN_BRIGHTNESS = "screen-brightness";

    private static final String KEY_TAB = "current-tab";

    public enum Tab {
        TAB_TIME,
        TAB_ALBUM,
        TAB_SEARACH
    }

    private int activityResultCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The camera extras are read before setContentView. setShowWhenLocked is called first, so
        // a secure camera's item shows over the lock screen.
        isCameraLaunch = intent.getBooleanExtra(CAMERA_START_EXTRA, false);
        isSecureCameraCall = intent.getBooleanExtra(SECURITY_CAMERA_TAG, false);
        if (isSecureCameraCall) {
            setShowWhenLocked(true);
        }
        // -1 means no brightness was passed; any other value is applied.
        float brightness = intent.getFloatExtra(BRIGHTNESS_EXTRA, -1f);
        if (brightness != -1f) {
            setBrightness(brightness);
        }
        setContentView(R.layout.gallery_main);
        initBottomBar();
        bindTabs();
        // The tab is restored before the page stack. The intent is not handled again, so a VIEW or
        // camera start does not push a second page.
        if (savedInstanceState != null) {
            // The tab is saved by ordinal, so reordering Tab breaks restoring. A missing key gives
            // TAB_TIME.
            setTab(Tab.values()[savedInstanceState.getInt(KEY_TAB, 0)]);
            getStateManager().restoreFromState(savedInstanceState);
        } else {
            initializeByIntent(intent);
        }
        if (!GalleryUtils.isCtaPermissionClicked(this)) {
            // First start: the consent dialog; agreeing comes back as result 20, declining finishes.
            CloudHelper.getInstance().showCtaPermissionDialog(this);
        } else if (!CloudHelper.hasPermissions(this)) {
            CloudHelper.getInstance().startPermissionsActivity(this);
        }
    }

    private void initializeByIntent(Intent intent) {
        // Started from an intent means a VIEW, even one that ends on the timeline, or a start from
        // the camera.
        setStartedFromIntent(Intent.ACTION_VIEW.equals(intent.getAction()) || isCameraLaunch);
        String itemString = intent.getStringExtra("media-item-path");
        String categoryPath = intent.getStringExtra("category_album_path");
        // The checks run in this order: search photo, camera, pick, album, item from another app,
        // then the timeline.
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && itemString != null && categoryPath != null) {
            // A photo of the search results, with the other results to swipe to.
            Bundle data = new Bundle();
            data.putString(SinglePhotoPage.KEY_MEDIA_SET_PATH, categoryPath);
            data.putString(SinglePhotoPage.KEY_MEDIA_ITEM_PATH, itemString);
            data.putInt(SinglePhotoPage.KEY_INDEX_HINT, intent.getIntExtra("category_photo_index", 0));
            getStateManager().startState(SinglePhotoPage.class, data);
            return;
        }
        if (isCameraLaunch) {
            GalleryUtils.setCallFromCamera(this, true);
            // Copying the extras keeps the added keys out of the intent's own extras.
            Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
            data.putBoolean("call_from_camera", true);
            if (intent.getData() != null) {
                data.putParcelable("media_uri_intent_extra", intent.getData());
            }
            getStateManager().startState(ProcessingPage.class, data);
            return;
        }
        String action = intent.getAction();
        if (Intent.ACTION_GET_CONTENT.equals(action) || Intent.ACTION_PICK.equals(action)) {
            startGetContent(intent);
            return;
        }
        // The search album path wins over the collage path when both are given.
        String albumPath = categoryPath != null ? categoryPath : intent.getStringExtra("jigsaw_media_path");
        if (Intent.ACTION_VIEW.equals(action) && albumPath != null) {
            // An album opened from search or from a saved collage.
            setTab(Tab.TAB_ALBUM);
            Bundle data = new Bundle();
            data.putString("media-path", albumPath);
            getStateManager().startState(AlbumPage.class, data);
            return;
        }
        Path2 itemPath = Intent.ACTION_VIEW.equals(action)
                ? getDataManager().findPathByUri(intent.getData(), intent.getType()) : null;
        if (itemPath != null) {
            // A picture or video opened from another app, with the rest of its folder to swipe to.
            MediaObject item = getDataManager().getMediaObject(itemPath);
            Bundle data = new Bundle();
            data.putString(SinglePhotoPage.KEY_MEDIA_ITEM_PATH, itemPath.toString());
            if (item != null) {
                data.putString(SinglePhotoPage.KEY_MEDIA_SET_PATH,
                        itemPath.getParent().getParent().getChild(item.getBucketId()).toString());
            }
            getStateManager().startState(SinglePhotoPage.class, data);
            return;
        }
        switchTab(Tab.TAB_TIME);
    }

    /**
     * Another app picks an item: the albums of the type it asks for are listed to pick from.
     */
    private void startGetContent(Intent intent) {
        String type = intent.getType();
        // A type such as "image/jpeg" limits the albums to images and "video/mp4" to videos; a
        // null or other type allows all.
        int typeBits = MediaObject.MEDIA_TYPE_ALL;
        if (type != null && type.startsWith("image/")) {
            typeBits = MediaObject.MEDIA_TYPE_IMAGE;
        } else if (type != null && type.startsWith("video/")) {
            typeBits = MediaObject.MEDIA_TYPE_VIDEO;
        }
        setTab(Tab.TAB_ALBUM);
        Bundle data = new Bundle();
        data.putInt("type-bits", typeBits);
        data.putBoolean("get-content", true);
        data.putString("media-path", getDataManager().getTopSetPath(typeBits));
        getStateManager().startState(AlbumSetPage.class, data);
    }

    private void bindTabs() {
        findViewById(R.id.tab_time).setOnClickListener(this);
        findViewById(R.id.tab_albumset).setOnClickListener(this);
        findViewById(R.id.tab_search).setOnClickListener(this);
        refreshTabs();
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while the tabs are disabled.
        if (!isTabsEnabled()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tab_time) {
            switchTab(Tab.TAB_TIME);
        } else if (id == R.id.tab_albumset) {
            switchTab(Tab.TAB_ALBUM);
        } else if (id == R.id.tab_search) {
            switchTab(Tab.TAB_SEARACH);
        }
    }

    /**
     * Shows the tab's page alone on the stack; choosing the tab already shown does nothing.
     */
    public void switchTab(Tab tab) {
        ActivityStateManager manager = getStateManager();
        // The same tab with pages present does nothing. With an empty stack, its page is still
        // started.
        if (tab == getTab() && manager.getStateCount() > 0) {
            return;
        }
        Bundle data = new Bundle();
        Class<? extends ActivityState> klass;
        switch (tab) {
            case TAB_ALBUM:
                data.putString("media-path", getDataManager().getTopSetPath(7));
                klass = AlbumSetPage.class;
                break;
            case TAB_SEARACH:
                klass = SearchPage.class;
                break;
            default:
                data.putString("media-path", getDataManager().getTopSetPath(18));
                klass = TimelinePage.class;
                break;
        }
        setTab(tab);
        if (manager.getStateCount() == 0) {
            manager.startState(klass, data);
        } else {
            // clearStates leaves only the bottom page, which switchState then replaces, so the
            // tab's page ends up alone on the stack.
            manager.clearStates();
            manager.switchState(manager.getTopState(), klass, data);
        }
    }

    /**
     * The tab bar is inflated again for the new orientation, so its clicks are bound again.
     */
    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        bindTabs();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This is recorded for every request, before the pages hear of it.
        activityResultCode = resultCode;
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 20 && !CloudHelper.hasPermissions(this)) {
            // Consent given: the media permissions are asked next.
            CloudHelper.getInstance().startPermissionsActivity(this);
        }
    }

    /**
     * The consent dialog belongs to this activity: it goes with it.
     */
    @Override
    protected void onDestroy() {
        PermissionDialog dialog = CloudHelper.getInstance().getDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        CloudHelper.getInstance().clearDialog();
        super.onDestroy();
    }

    /**
     * The result code of the last activity this one started and got back from.
     */
    public int getActivityResultCode() {
        return activityResultCode;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The ordinal is read back in onCreate to pick the tab again.
        outState.putInt(KEY_TAB, getTab().ordinal());
    }
}
