/*
 * Drives the gallery's search tab. The tab shows either category panels built by CategoryManager
 * or a tip that reports scan progress and has a button to start classification. refreshCategories
 * is the central step: it runs from onCreate, from a category-update callback, from preference
 * changes, from the classify callback and from onResume. It picks panels or the tip from the
 * index-rebuilt flag, whether the adapter has results, the classify-started flag and, when
 * multimodal search is on, scan completion. Updates that arrive while the page is paused set
 * pendingUpdate and are replayed in onResume. Listeners registered in onCreate are removed in
 * onDestroy.
 */
package com.motorola.cn.gallery.app.search;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.airbnb.lottie.LottieAnimationView;
import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.ActivityState;
import com.motorola.cn.gallery.app.GalleryActivity;
import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.database.GalleryProvider2;
import com.motorola.multimodal.common.model.ScanStatus;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.group.ActivityStateUtils;
import app.group.GalleryUtils;
import app.group.LottieHelper;
import app.group.ToastUtil;

public class SearchPage extends ActivityState {
    private static final String TAG = "SearchPage";

    /**
     * Header and content containers are looked up in onCreate and made visible there and again in
     * onResume.
     */
    private View headerContainer;
    private View contentContainer;
    /**
     * Holds the no-photos tip; it is visible exactly when categoryList is hidden, and
     * updateNoItemAnimation acts only while it is visible.
     */
    private View tipContainer;
    private ListView categoryList;
    /**
     * Built in onCreate and added as the list's only header; refreshCategories empties it and
     * refills it with the small tip followed by the panel views.
     */
    private LinearLayout categoryContainer;
    CategoryManager categoryAdapter;
    /**
     * Set when a category update or classify completion arrives while not resumed; onResume then
     * refreshes, and refreshCategories clears it.
     */
    private boolean pendingUpdate = false;
    /**
     * Multimodal setting as seen by the last refreshCategories; onResume refreshes when the
     * current setting differs.
     */
    private boolean lastMultimodalEnabled = false;
    /**
     * Replaced on every refreshCategories, even when the tip is shown; stays null until the first
     * refresh.
     */
    private List<CategoryPanel> panels;
    private SearchView searchView;
    /**
     * Three rules, each pairing a string resource and CategoryPanel with label keys; the location
     * rule has an empty key list.
     */
    private final CategoryManager.CategoryRule[] categoryDefs = new CategoryManager.CategoryRule[] {
            new CategoryManager.CategoryRule(R.string.category_location, CategoryPanel.class,
                    new String[]{}),
            new CategoryManager.CategoryRule(R.string.category_document, CategoryPanel.class,
                    new String[]{"document","qrcode","idcard", "driverlicense", "creditcard"}),
            new CategoryManager.CategoryRule(R.string.category_events, CategoryPanel.class,
                    new String[]{"cloth", "food","indoor","transportation", "landscape", "plant", "animal"}),
    };
    /**
     * True only between onResume and onPause; callbacks read it to choose between refreshing now
     * and deferring.
     */
    private boolean resumed = false;

    /**
     * The callback may come from another thread, so it hops to the UI thread and only then checks
     * resumed, deferring through pendingUpdate while paused.
     */
    private GalleryAppImpl.CategoryUpdatedCallback categoryUpdateListener = new GalleryAppImpl.CategoryUpdatedCallback() {
        @Override
        public void onCategoryUpdated() {
            Log.d(TAG, "onCategoryUpdated");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!resumed) {
                        Log.d(TAG, "need update when resume");
                        pendingUpdate = true;
                        return;
                    }
                    Log.d(TAG, "runOnUiThread onCategoryUpdated");
                    refreshCategories();
                }
            });
        }
    };
    /**
     * Non-null while the big tip dialog is open; showBigTipDialog uses it to avoid stacking a
     * second dialog. The button click and dismiss listener both reset it.
     */
    private Dialog bigTipDialog = null;
    /**
     * Inflates the small tip and inserts it at index 0 of categoryContainer. refreshCategories
     * calls this right after removeAllViews, so the tip ends up above the panels. Tapping close
     * removes only this view and records that the tip was shown.
     */
    private void showSmallTip() {
        final View smallTipView =
                LayoutInflater.from(activity).inflate(R.layout.search_multimodal_small_tip, null);
        View tip = smallTipView.findViewById(R.id.close_tip);
        View logo = smallTipView.findViewById(R.id.search_logo);
        logo.setVisibility(View.VISIBLE);
        tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "remove small tips from click");
                categoryContainer.removeView(smallTipView);
                GalleryUtils.setSearchSmallTipShown();
            }
        });
        //set gradient background to shadow view

        ImageView shadowView = smallTipView.findViewById(R.id.search_title_shadow);
        // The drawable is sized from the shadow view's current width and height, with the corner
        // radius and accent color taken from resources.
        Drawable gradient = createRoundedDrawable(shadowView.getWidth(), shadowView.getHeight(), activity.getResources().getDimensionPixelSize(R.dimen.search_small_tip_shadow_radius), activity.getColor(R.color.accent1_600));
        shadowView.setBackground(gradient);

        categoryContainer.addView(smallTipView, 0);
    }

    /**
     * All eight entries of the radii array get the same value, which rounds every corner (x and y
     * radius each) equally. For example, cornerRadius 16 gives eight 16s.
     */
    private Drawable createRoundedDrawable(int width, int height, int cornerRadius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setSize(width, height);

        float[] radii = new float[8];
        Arrays.fill(radii, 0, 8, cornerRadius);
        drawable.setCornerRadii(radii);

        drawable.setColor(color);
        drawable.setShape(GradientDrawable.RECTANGLE);
        return drawable;
    }

    /**
     * Category keys seen at onCreate or the last onResume that found a change; onResume compares a
     * fresh categoryNames() against it.
     */
    private HashSet<String> knownCategories = new HashSet<>();

    /**
     * Progress reports are marshalled to the UI thread and ignored once the index is flagged
     * rebuilt. Otherwise the tip shows totalScanned done and totalScanSum minus totalScanned left
     * (e.g. 800 and 200 for 1000 and 800), and the button is locked to the scanning state.
     */
    MultiModalSearchManager.ScanUpdateListener scanListener = new MultiModalSearchManager.ScanUpdateListener() {
        @Override
        public void onScanUpdate(int totalScanSum, int totalScanned, long averageTimeConsume) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (MultiModalSearchManager.isIndexRebuilt()) {
                        return;
                    }
                    // Views are looked up on the activity on each report instead of being cached.
                    TextView tipText = (TextView) activity.findViewById(R.id.search_no_resume_summary);
                    tipText.setText(activity.getString(R.string.search_tab_no_photos_tip_running, totalScanned, totalScanSum - totalScanned, averageTimeConsume));
                    TextView button = (TextView) activity.findViewById(R.id.search_scan_now);
                    button.setText(R.string.search_scanning);
                    button.setEnabled(false);
                }
            });
        }
    };

    /**
     * Only three keys matter. The enable key just refreshes. The scanned key refreshes, may show
     * the big tip, then falls through to the immediate scanning check. classify_started refreshes
     * and reaches that check only in LOCAL scan mode. Any other key returns without work.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs,
                                              String key) {
            if (key.equals("search_multimodal_enable")) {
                refreshCategories();
            } else {
                if (key.equals("search_multimodal_scanned")) {
                    Log.d(TAG,
                            "search_multimodal_scanned changed");
                    refreshCategories();

                    //when multimodal scan finish, show tip
                    boolean finished = GalleryUtils.isClassifyStarted();
                    if (finished) {
                        Log.d(TAG, "multimodal finish, show tip");
                        showBigTipDialog();
                    }
                } else {
                    if (!key.equals("classify_started")) {
                        return;
                    }
                    Log.d(TAG, "classify_started changed");
                    refreshCategories();
                    if (GalleryAppImpl.getInstance().getScanMode() != GalleryAppImpl.ScanMode.LOCAL) {
                        return;
                    }
                }
                GalleryAppImpl.getInstance().checkImmediateScanningStatus();
            }
        }
    };

    /**
     * Fills the tip text and scan button from one of two sources. Without multimodal search, the
     * counts come from the category store and the media provider. With it, they come from the
     * multimodal ScanStatus. Either way the click listener is replaced on each call.
     */
    private void updateNoPhotosTip() {
        TextView tipText = (TextView) activity.findViewById(R.id.search_no_resume_summary);
        TextView button = (TextView) activity.findViewById(R.id.search_scan_now);
        if (!GalleryUtils.isSearchMultimodalEnabled()) {
            GalleryAppImpl app = GalleryAppImpl.getInstance();
            int categorizedCount = app.getCategoryStore().getClassifiedCount();
            int scanItemsCount = GalleryProvider2.getInstance().getMediaItemCount(false);
            String tips;
            // Some photos classified: for example 300 classified of 1500 gives (1200*100)/60000.0
            // = 2.0, so percent is 2, shown with 300 and 1200. The int product is computed before
            // the double division.
            if (categorizedCount > 0) {
                int percent = (int) (Math.ceil((scanItemsCount - categorizedCount) * 100 / 60000.0));
                tips = activity.getString(CategoryClassifyWorker.isRunning() ? R.string.search_tab_no_photos_tip_running : R.string.search_tab_no_photos_tip_continue, categorizedCount, scanItemsCount - categorizedCount, percent);
            } else {
                // Nothing classified yet: for example 1500 items gives 150000/60000.0 = 2.5, which
                // ceil turns into 3.
                int percent = (int) (Math.ceil(scanItemsCount * 100 / 60000.0));
                tips = activity.getString(R.string.search_tab_no_photos_tip_v2, percent);
            }
            tipText.setText(tips);
            button.setEnabled(!CategoryClassifyWorker.isRunning());
            int titleId = CategoryClassifyWorker.isRunning() ? R.string.search_scanning : R.string.search_scan_now;
            button.setText(titleId);
            // A running local worker forces LOCAL scan mode to match the running worker.
            if (CategoryClassifyWorker.isRunning()) {
                GalleryAppImpl.getInstance().setScanMode(GalleryAppImpl.ScanMode.LOCAL);
            }
        } else {
            ScanStatus status = MultiModalSearchManager.getInstance().getScanStatus();
            String tips;
            // With a null status, nothing in the tip or button changes, but the click listener
            // below is still installed.
            if (status != null) {
                Log.d(TAG, status.getRunning() + " " + status.getParsedImage() + " " + status.getTotalImage());
                int parsedPhotos = status.getParsedImage();
                // Progress wording is used only when the index is not flagged rebuilt, there are
                // images, and a scan is running or has parsed some. For example, total 500, parsed
                // 200 and parse time 120 give 300 unparsed and 120*300/60000.0 = 0.6, which ceil
                // turns into 1.
                if (!MultiModalSearchManager.isIndexRebuilt() && status.getTotalImage() > 0 && (status.getRunning() || status.getParsedImage() > 0)) {
                    int unParsedPhotos = status.getTotalImage() - status.getParsedImage();
                    int percent = (int) (Math.ceil(status.getParseTime() * unParsedPhotos / 60000.0));
                    tips = activity.getString(status.getRunning() ? R.string.search_tab_no_photos_tip_running : R.string.search_tab_no_photos_tip_continue, parsedPhotos, unParsedPhotos, percent);
                } else {
                    int percent = (int) (Math.ceil(status.getParseTime() * status.getTotalImage() / 60000.0));
                    tips = activity.getString(R.string.search_tab_no_photos_tip_v2, percent);
                }
                tipText.setText(tips);
                // Scanning only while running with work left: total 500 and parsed 200 disables
                // the button; total 500 and parsed 500 re-enables "scan now".
                boolean statsRunning = !MultiModalSearchManager.isIndexRebuilt() && status.getRunning() && status.getTotalImage() > 0 && status.getTotalImage() != status.getParsedImage();
                int titleId = statsRunning ? R.string.search_scanning : R.string.search_scan_now;
                button.setText(titleId);
                button.setEnabled(!statsRunning);

            }
        }

        // A click re-registers the progress listener and starts the location worker. It runs local
        // classification once, then picks the scan mode. The button is locked before the mode
        // choice so a second tap can't start another run.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryAppImpl.getInstance().setSearchCallback(scanListener);
                LocationQueryWorker.startOnceWorker();
                CategoryClassifyWorker.classifyOnce(new CategoryClassifyWorker.ClassifyCallback() {
                    @Override
                    public void onComplete() {
                        // Completion while paused is deferred through pendingUpdate; otherwise the
                        // refresh is posted to the UI thread.
                        if (!resumed) {
                            pendingUpdate = true;
                            return;
                        }
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshCategories();
                                }
                            });
                        }
                    }
                });
                button.setEnabled(false);
                Log.d(TAG, "start scan");
                button.setText(R.string.search_scanning);
                // Multimodal path: the rebuilt flag is cleared first. If every image is already
                // parsed (total equals parsed and is above zero), no multimodal scan starts; the
                // mode becomes LOCAL and a toast is shown.
                if (MultiModalSearchManager.isSearchEnabled() && GalleryUtils.isSearchMultimodalEnabled()) {
                    MultiModalSearchManager.clearIndexRebuilt();
                    ScanStatus scanStatus = MultiModalSearchManager.getInstance().getScanStatus();
                    if (scanStatus != null && scanStatus.getTotalImage() == scanStatus.getParsedImage() && scanStatus.getTotalImage() > 0) {
                        GalleryAppImpl.getInstance().setScanMode(GalleryAppImpl.ScanMode.LOCAL);
                        ToastUtil.showToast(activity, R.string.scan_no_category);
                    } else {
                        MultiModalSearchManager.getInstance().startScan(activity);
                        GalleryAppImpl.getInstance().setScanMode(GalleryAppImpl.ScanMode.MULTIMODAL);
                    }
                } else {
                    GalleryAppImpl.getInstance().setScanMode(GalleryAppImpl.ScanMode.LOCAL);
                }
            }
        });
    }

    /**
     * Shows the multimodal intro dialog, throttled by a persisted count and last-shown time. A
     * count of 0 means never shown: the first showing stores 2 if a multimodal scan already
     * happened, else 1. Later showings need either count 1 with a finished scan, or more than
     * 2*24*3600*1000 = 172,800,000 ms since the last one. Each later showing adds one to the count
     * and stamps the time.
     */
    private void showBigTipDialog() {
        if (bigTipDialog != null) {
            Log.w(TAG, "tip is showing, skip");
            return;
        }
        //check logic for load graph. once shown, show every 2 days for 7 times.
        int shownTimes  = GalleryUtils.getSearchBigTipCount();
        // Once the shown flag is set or the count reaches 7, this returns before any dialog is
        // built.
        if (GalleryUtils.isSearchMultimodalEnabled() && !GalleryUtils.isSearchBigTipShown() && shownTimes < 7) {

            if (shownTimes == 0) {
                boolean hadScanned = GalleryUtils.isSearchMultimodalScanned();
                GalleryUtils.setSearchBigTipCount(hadScanned ? 2 : 1);
                Log.d(TAG, "showMultiModalTipDialog first time, isMultimodalScanned " + hadScanned);
                GalleryUtils.setSearchBigTipLast(System.currentTimeMillis());
            } else if (shownTimes < 7){
                long lastShownTime = GalleryUtils.getSearchBigTipLast();
                // The empty branches mean "allowed to show"; only the final else returns early.
                if (shownTimes == 1 && GalleryUtils.isSearchMultimodalScanned()) {
                } else if (System.currentTimeMillis() - lastShownTime > 2 * 24 * 3600 * 1000L){
                } else {
                    return;
                }

                shownTimes = shownTimes + 1;
                GalleryUtils.setSearchBigTipCount(shownTimes);
                GalleryUtils.setSearchBigTipLast(System.currentTimeMillis());
                // Going from 6 to 7 marks the tip as permanently shown, so this is the last
                // showing.
                if (shownTimes == 7) {
                    GalleryUtils.setSearchBigTipShown();
                }
            }
        } else {
            return;
        }

        Log.d(TAG, "showMultiModalTipDialog " + GalleryUtils.getSearchBigTipCount());
        bigTipDialog = new Dialog(activity, R.style.dialog);
        final View tipView = LayoutInflater.from(activity).inflate(R.layout.search_multimodal_big_tip, null);
        TextView tip = (TextView) tipView.findViewById(R.id.text_known);
        tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bigTipDialog != null) {
                    bigTipDialog.dismiss();
                    bigTipDialog = null;
                }
            }
        });

        // The content width is fixed at 312 dp converted to pixels, and the height wraps the
        // content.
        bigTipDialog.setContentView(tipView, new ViewGroup.MarginLayoutParams(
                GalleryUtils.dpToPx(activity, 312), ViewGroup.LayoutParams.WRAP_CONTENT));

        bigTipDialog.setCanceledOnTouchOutside(true);
        bigTipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.d(TAG, "multimodal tips dialog onDismiss");
                //set the flag the tip had shown 7 times. wont show anymore
                if (GalleryUtils.getSearchBigTipCount() >= 7) {
                    GalleryUtils.setSearchBigTipShown();
                }
                bigTipDialog = null;
            }
        });
        bigTipDialog.show();
    }

    /**
     * The small tip is added only when multimodal search is available.
     */
    private void showSmallTipIfEnabled() {
        if (!MultiModalSearchManager.isSearchEnabled()) {
            return;
        }
        showSmallTip();
    }
    /**
     * Rebuilds the panels from a refreshed adapter, then chooses a view. Panels are shown only
     * when the index is not flagged rebuilt, the adapter has results and classification has
     * started; with multimodal enabled, the scan must also report complete. Otherwise the tip is
     * shown and refilled.
     */
    private void refreshCategories() {
        pendingUpdate = false;
        Log.d(TAG, "real update");
        categoryAdapter.refresh();
        ListView listView = (ListView) activity.findViewById(R.id.category_list);
        // Panels are recreated on every refresh, so earlier panel objects are dropped from the
        // field.
        panels = categoryAdapter.createPanels(listView);
        // if no multimodal but local classify started, show categories even if no scan
        boolean isMultimodalEnabled = GalleryUtils.isSearchMultimodalEnabled();
        boolean hasScan = false;
        if (isMultimodalEnabled) {
            // The scan-complete check runs only when multimodal is enabled; otherwise hasScan
            // stays false and is not needed.
            hasScan = MultiModalSearchManager.getInstance().refreshScanCompleted();
        }
        if (!MultiModalSearchManager.isIndexRebuilt() && categoryAdapter.hasResults() && (!isMultimodalEnabled && GalleryUtils.isClassifyStarted() || isMultimodalEnabled && hasScan
        && GalleryUtils.isClassifyStarted())) {
            Log.d(TAG, "show category");
            categoryList.setVisibility(View.VISIBLE);
            tipContainer.setVisibility(View.GONE);
            // Clearing before re-adding keeps repeated refreshes from duplicating the tip or
            // panels.
            categoryContainer.removeAllViews();
            // add small tip
            showSmallTipIfEnabled();
            // Every panel view is attached first, and each panel's show() runs only after that.
            for (CategoryPanel panel : panels) {
                categoryContainer.addView(panel.getPanelView());
            }
            for (CategoryPanel panel : panels) {
                panel.show();
            }
        } else {
            Log.d(TAG, "show tip");
            categoryList.setVisibility(View.GONE);
            tipContainer.setVisibility(View.VISIBLE);
            updateNoPhotosTip();
        }
        // Recorded in both branches so onResume can tell whether the setting changed since this
        // refresh.
        lastMultimodalEnabled = isMultimodalEnabled;
    }
    /**
     * The empty-state animation is hidden in landscape or multi-window and set up only when it
     * ends up visible. Nothing happens while the category list is showing.
     */
    private void updateNoItemAnimation() {
        if (tipContainer.getVisibility() == View.VISIBLE) {
            boolean hide = activity.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE || ActivityStateUtils.isInMultiWindowMode(this.activity);

            LottieAnimationView lottieAnimationView = (LottieAnimationView) this.contentContainer.findViewById(R.id.no_item);
            int visibility = hide ? View.GONE : View.VISIBLE;
            lottieAnimationView.setVisibility(visibility);
            if (lottieAnimationView.getVisibility() == View.VISIBLE) {
                LottieHelper.setupAnimation(this.activity.getBaseContext(), lottieAnimationView);
            }
        }
    }

    /**
     * Re-applies the search tab and hidden title bar after the activity rebuilds its layouts, then
     * forwards the new configuration to each panel if any exist.
     */
    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        this.activity.refreshLayouts();
        GalleryActivity.Tab tab = GalleryActivity.Tab.TAB_SEARACH;
        this.activity.setTab(tab);
        this.activity.getTitleBarView().setVisibility(View.GONE);
        updateNoItemAnimation();
        if (panels != null) {
            for (CategoryPanel panel : panels) {
                panel.onConfigurationChanged(configuration);
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle, Bundle bundle2) {
        super.onCreate(bundle, bundle2);
        this.headerContainer = this.activity.findViewById(R.id.search_header_container);
        this.headerContainer.setVisibility(View.VISIBLE);
        this.contentContainer = this.activity.findViewById(R.id.search_content_container);
        this.contentContainer.setVisibility(View.VISIBLE);
        tipContainer = activity.findViewById(R.id.search_tip_container);
        searchView = (SearchView) activity.findViewById(R.id.search_view);
        if (MultiModalSearchManager.isSearchEnabled()) {
            searchView.setQueryHint(activity.getString(R.string.search_view_hint));
        } else {
            searchView.setQueryHint(activity.getString(R.string.search_view_hint_local));
        }
        // The search plate background is cleared and replaced by a rounded box. TYPE_NULL keeps
        // the keyboard from opening; the dummy view's click handler opens SearchActivity instead.
        searchView.findViewById(R.id.search_plate).setBackground(null);
        searchView.setBackground(createRoundedDrawable(searchView.getWidth(), searchView.getHeight(), activity.getResources().getDimensionPixelSize(R.dimen.search_view_background_round), activity.getColor(R.color.search_box_background)));
        searchView.setInputType(InputType.TYPE_NULL);
        searchView.findViewById(R.id.search_src_text).setOnClickListener(null);
        TextView queryText = (TextView) searchView.findViewById(R.id.search_src_text);
        queryText.setHintTextColor(activity.getResources().getColor(R.color.search_hint_color));
        queryText.setTextColor(activity.getResources().getColor(R.color.search_text_color));

        // Registers the progress listener so scanListener receives progress reports while this
        // page exists.
        GalleryAppImpl.getInstance().setSearchCallback(scanListener);
        if (GalleryUtils.isSearchMultimodalEnabled()) {
            // only queries the scan status, the result is not used here
            MultiModalSearchManager.getInstance().getScanStatus();
        }
        categoryList = (ListView) activity.findViewById(R.id.category_list);
        categoryAdapter = new CategoryManager(activity, "search", categoryDefs);
        // pin to header
        categoryContainer = new LinearLayout(activity);
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        categoryContainer.setLayoutParams(param);
        categoryContainer.setOrientation(LinearLayout.VERTICAL);
        refreshCategories();
        categoryList.addHeaderView(categoryContainer, null, false);
        // empty adapter; the list only shows its header
        String[] items = new String[]{};
        // An empty adapter is set so the list shows only its header, which holds the panels.
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(activity, R.layout.category_list_item_dummy, items);
        categoryList.setAdapter(adapter);
        // add listener
        GalleryAppImpl.getInstance().addCallback(categoryUpdateListener);
        // add listener
        activity.findViewById(R.id.dummy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // SearchActivity opens only when search has something to search: local
                // classification started without multimodal, or multimodal enabled and scanned.
                // Otherwise the tap does nothing.
                if (!GalleryUtils.isSearchMultimodalEnabled() && GalleryUtils.isClassifyStarted() || GalleryUtils.isSearchMultimodalEnabled() && GalleryUtils.isSearchMultimodalScanned()) {
                    Intent i = new Intent();
                    i.setClass(activity, SearchActivity.class);
                    activity.startActivity(i);
                }
            }
        });
        //add prerference listener
        SharedPreferences sp = GalleryAppImpl.getInstance().getSharedPreferences("Gallery_Preference", Context.MODE_PRIVATE);
        // Registered on the same preference file name that onDestroy uses to unregister.
        sp.registerOnSharedPreferenceChangeListener(prefListener);
        //set known category
        knownCategories.addAll(categoryNames());
    }
    @Override
    protected void onDestroy() {
        // Undoes both registrations made in onCreate; without this, callbacks would keep reaching
        // this page after it is gone.
        super.onDestroy();
        GalleryAppImpl.getInstance().removeCallback(categoryUpdateListener);
        SharedPreferences sp = GalleryAppImpl.getInstance().getSharedPreferences("Gallery_Preference", Context.MODE_PRIVATE);
        sp.unregisterOnSharedPreferenceChangeListener(prefListener);
    }

    // The names of the categories classified so far.
    private HashSet<String> categoryNames() {
        // A set, so the comparison in onResume ignores order and duplicate keys.
        HashSet<String> names = new HashSet<>();
        for (app.label.Album album : GalleryAppImpl.getInstance().getCategoryStore().getCategories()) {
            names.add(album.getKey());
        }
        return names;
    }
    @Override
    public void onMultiWindowModeChanged(boolean z10) {
        // Same handling as a configuration change, using the activity's current configuration.
        super.onMultiWindowModeChanged(z10);
        updateNoItemAnimation();
        this.activity.getTitleBarView().setVisibility(View.GONE);
        if (panels != null) {
            for (CategoryPanel panel : panels) {
                panel.onConfigurationChanged(this.activity.getConfiguration());
            }
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // From here on, update callbacks set pendingUpdate instead of refreshing.
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        categoryList.requestFocus();
        activity.findViewById(R.id.search_content_container).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.search_header_container).setVisibility(View.VISIBLE);
        activity.getTitleBarView().setVisibility(View.GONE);
        Log.d(TAG, "onResume");
        //check if known category changed
        HashSet<String> categories = categoryNames();
        boolean categoriesChanged = !categories.equals(knownCategories);
        if (categoriesChanged) {
            knownCategories.clear();
            knownCategories.addAll(categories);
        }
        // update when an update is pending, categories changed, multimodal state changed or the index was rebuilt
        if (pendingUpdate || categoriesChanged || lastMultimodalEnabled != GalleryUtils.isSearchMultimodalEnabled() || MultiModalSearchManager.isIndexRebuilt()) {
            refreshCategories();
        }
        updateNoItemAnimation();
        // The big tip may appear on any resume, subject to its count and time throttling.
        showBigTipDialog();
        if (panels != null) {
            Configuration config = activity.getConfiguration();
            // Only panels whose item width differs from the current window width get reconfigured,
            // for example after a change made while paused.
            int windowWidth = CategoryPanel.getWindowWidth(config, activity);
            for (CategoryPanel panel : panels) {
                if (windowWidth  != panel.getItemWidth()) {
                    Log.d(TAG, "resume update itemWidth");
                    panel.onConfigurationChanged(config);
                }
            }
        }
    }
}
