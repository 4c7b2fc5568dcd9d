package com.motorola.cn.gallery.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.ui.GLView;

import java.util.ArrayList;
import java.util.List;

import album.Path2;
import core.StateResult;

/**
 * A page of the gallery: one screen drawn on the activity's GL root, kept on the
 * ActivityStateManager's stack. The manager creates it, hands it its arguments and drives its
 * lifecycle; a page started for a result hands one back when it finishes.
 */
public abstract class ActivityState {
    /**
     * activity stays null until initialize runs.
     */
    protected AbstractGalleryActivity activity;
    protected Bundle data;

    /** What this page hands back, when it was started for a result. */
    StateResult result;

    private boolean isFinishing;
    private boolean isDestroyed;
    /**
     * This guards resume and pause so each runs once per change between showing and not showing.
     */
    private boolean isResumed;

    void initialize(AbstractGalleryActivity activity, Bundle data) {
        this.activity = activity;
        this.data = data;
    }

    public Bundle getData() {
        return data;
    }

    protected void setContentPane(GLView content) {
        activity.getGlRoot().setContentPane(content);
    }

    /**
     * Sets what a page started for a result hands back; a page not started so has nowhere to
     * send it.
     */
    protected void setStateResult(int resultCode, Intent data) {
        if (result == null) {
            return;
        }
        result.resultCode = resultCode;
        result.data = data;
    }

    protected void setResult(int resultCode, Intent data) {
        // The result goes only to the page's StateResult; no activity result is set here.
        setStateResult(resultCode, data);
    }

    /**
     * Sets the activity's page mode for this page.
     */
    protected void setPageMode(int mode) {
        activity.setPageMode(mode);
    }

    protected void onBackPressed() {
        // By default, back finishes this page through the manager. Pages with their own back
        // override this method.
        activity.getStateManager().finishState(this);
    }

    /**
     * Sets the shared title bar up for a page opened over a tab, as MoreAlbumSetPage does: the
     * back arrow, whose tap runs the page's back, the title in the centre, and the tabs' logo and
     * icons hidden.
     */
    protected void bindPageTitleBar(CharSequence title) {
        View bar = activity.getTitleBarView();
        bar.setVisibility(View.VISIBLE);
        // Each of these ids must exist in the title bar, or findViewById returns null here.
        for (int id : new int[]{R.id.logo_icon, R.id.left_text, R.id.title_bar_center_sub_text,
                R.id.right_search_image, R.id.right_switch_and_new_folder_image,
                R.id.right_setting_image, R.id.right_select_image, R.id.right_text}) {
            bar.findViewById(id).setVisibility(View.GONE);
        }
        ImageButton back = bar.findViewById(R.id.left_icon);
        back.setImageResource(R.drawable.ic_back_arrow_back_24);
        back.setVisibility(View.VISIBLE);
        // The arrow calls this page's onBackPressed, so an override also applies to the arrow.
        back.setOnClickListener(v -> onBackPressed());
        TextView centre = bar.findViewById(R.id.title_bar_center_main_text);
        centre.setText(title);
        centre.setVisibility(View.VISIBLE);
    }

    protected void onCreate(Bundle data, Bundle storedState) {
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    /**
     * After onPause, once the page no longer shows: what it loads stops.
     */
    protected void onStop() {
    }

    protected void onDestroy() {
        // Subclasses that override onDestroy must call super, or isDestroyed stays false.
        isDestroyed = true;
    }

    protected void onSaveState(Bundle outState) {
    }

    protected void onConfigurationChanged(Configuration config) {
    }

    /**
     * A result from a page this one started for a result, or from an activity it started.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    protected boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * The colour resource the page's background is drawn in.
     */
    protected int getThemeColor(Bundle data) {
        return R.color.default_background;
    }

    /**
     * A button of the action-mode bar was pressed.
     */
    void onActionClick(int id) {
        // Action-bar presses go to onActionSelected, which pages override.
        onActionSelected(id);
    }

    protected void onActionSelected(int action) {
    }

    public void onWidthChanged(int width) {
    }

    public void onScaleChanged(int type, int scale) {
    }

    public void onStateChanged() {
    }

    public void onMultiWindowModeChanged(boolean inMultiWindowMode) {
    }

    /**
     * Closes any dialog the page shows, before the activity goes away.
     */
    public void closeDialog() {
    }

    /**
     * How many items the page has selected to add to an album; pages that select items override
     * this and getSelectedPaths.
     */
    public int getSubCount() {
        return 0;
    }

    public List<Path2> getSelectedPaths() {
        // Each call returns a new empty list, so callers may add to it.
        return new ArrayList<Path2>();
    }

    /**
     * The kind of page, for pages that tell themselves apart from the rest; 0 for a plain page.
     */
    protected int getPageType() {
        return 0;
    }

    /**
     * A hook for pages to get ready before they show; nothing to do for a plain page.
     */
    protected void onPrepare() {
    }

    /**
     * The orientation the page asks of the activity while it shows, as for
     * Activity.setRequestedOrientation.
     */
    protected int getScreenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    public int getCutoutMode() {
        return WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
    }

    void resume() {
        // A second resume without a pause does nothing, so onResume runs once per pause.
        if (isResumed) {
            return;
        }
        isResumed = true;
        // The background and orientation come from this page each time it resumes, so a page below
        // gets its own back when it shows again.
        activity.getWindow().getDecorView().setBackgroundColor(
                activity.getResources().getColor(getThemeColor(data), null));
        activity.setRequestedOrientation(getScreenOrientation());
        // A result left for this page by one that finished above it comes before onResume.
        StateResult received = activity.stateResults.get(this);
        if (received != null) {
            // The result is removed before onActivityResult, so it is delivered only once.
            activity.removeStateResult(this);
            onActivityResult(received.requestCode, received.resultCode, received.data);
        }
        onResume();
        // The menu is rebuilt after onResume, so it reflects this page.
        activity.invalidateOptionsMenu();
    }

    void pause() {
        // pause runs onPause and then onStop, and only once after each resume.
        if (!isResumed) {
            return;
        }
        isResumed = false;
        onPause();
        onStop();
    }

    boolean isResumed() {
        return isResumed;
    }

    void markFinishing() {
        // Once set, nothing here clears it.
        isFinishing = true;
    }

    public boolean isFinishing() {
        return isFinishing;
    }

    public boolean isDestroyed() {
        return isDestroyed;
    }
}
