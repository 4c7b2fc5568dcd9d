/*
 * Builds the photo viewer's bottom action bar and keeps each action button's look and enabled
 * state in line with what a BottomControlsListener reports. The constructor inflates a portrait or
 * landscape layout into the given container and registers every child of the bar's last child view
 * as a clickable button in visibilityMap. Callers then drive the bar through refresh (or
 * refreshForWeixinVideo), which asks the listener whether the bar should show and whether each
 * button is enabled, and restyles icons and text for the detail or normal look. Clicks reach the
 * listener only for buttons that the most recent refresh marked as enabled while the bar is
 * visible.
 */
package com.motorola.cn.gallery.app;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.group.ActivityStateUtils;
import app.group.Logger;
import app.group.WidgetUpdater;

import com.motorola.cn.gallery.R;
import app.albumcache.CloudHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the click listener for the bar root and for every registered button, so all taps pass
 * through onClick.
 */
public class PhotoPageBottomControls implements View.OnClickListener{
    private ViewGroup bottomView;
    private ViewGroup container;
    private View deleteView;
    private LinearLayout deleteAnimContainer;
    private View deleteAnim01;
    private View deleteAnim02;
    private ImageView favoriteView;
    private Context context;
    private final String TAG = "PhotoPageBottomControls";
    private boolean containerVisible = false;
    private BottomControlsListener listener;
    private boolean detailShown;
    private boolean readOnly;
    private boolean isContinuousShotMode = false;
    /**
     * Maps each registered button to whether it was enabled at the last refresh; every entry
     * starts false, so no click is forwarded until a refresh has run.
     */
    private Map<View, Boolean> visibilityMap = new HashMap<>();
    /**
     * Both fade animations get a 200 ms duration in the constructor; show and hide do not start
     * them.
     */
    private Animation showAnim = new AlphaAnimation(0, 1);
    private Animation hideAnim = new AlphaAnimation(1, 0);

    private LinearLayout editButton;
    private LinearLayout shareButton;
    private LinearLayout favoriteButton;
    private LinearLayout deleteButton;
    private LinearLayout moreButton;
    private LinearLayout expansionButton;

    /**
     * Callback the bar depends on; button ids passed to isButtonEnabled and onButtonClick are the
     * view ids of the registered buttons.
     */
    public interface BottomControlsListener {
        void onButtonClick(int button);
        boolean isBarVisible();
        boolean isButtonEnabled(int button);
        void prepareButtons();
        boolean isLocked();
    }

    /**
     * The detailShown and isVideo arguments only affect construction as shown: isVideo starts the
     * bar INVISIBLE, and detailShown is not stored here, so the field stays false until refresh or
     * setDetailShow sets it.
     */
    public PhotoPageBottomControls(BottomControlsListener bcListener, Context context, RelativeLayout container,
            boolean detailShown, boolean isVideo, boolean readOnly) {
        listener = bcListener;
        this.container = container;
        this.readOnly = readOnly;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Configuration configuration = context.getResources().getConfiguration();
        int currentOrientation = context.getResources().getConfiguration().orientation;
        // Picks the layout from the orientation at construction time; a later rotation does not
        // re-inflate the bar.
        int layout_id = currentOrientation == Configuration.ORIENTATION_LANDSCAPE ? R.layout.photopage_bottom_controls_land : R.layout.photopage_bottom_controls;
        // Inflating with the container as parent but attachToRoot false gives the view the
        // container's layout params; the explicit addView below then attaches it.
        bottomView = (ViewGroup) inflater.inflate(layout_id, this.container, false);
        if (isVideo) {
            bottomView.setVisibility(View.INVISIBLE);
        }
        bottomView.setOnClickListener(this);
        this.container.addView(bottomView);
        // The buttons are taken to be the children of the bar's last child, so the layout must
        // keep the button row as its final child.
        ViewGroup group = (ViewGroup) (bottomView.getChildAt(bottomView.getChildCount() - 1));
        for (int i = group.getChildCount() -1; i >= 0; i--) {
            View child = group.getChildAt(i);
            child.setOnClickListener(this);
            // Each button also gets this object as its click listener, so taps on it reach
            // onClick.
            visibilityMap.put(child, false);
        }

        showAnim.setDuration(200);
        hideAnim.setDuration(200);
        // Called once the button map is filled but before the button fields and context below are
        // assigned.
        listener.prepareButtons();

        deleteView = bottomView.findViewById(R.id.delete_view);
        deleteAnimContainer = bottomView.findViewById(R.id.delete_anim_container);
        deleteAnim01 = bottomView.findViewById(R.id.delete_anim_01);
        deleteAnim02 = bottomView.findViewById(R.id.delete_anim_02);
        favoriteView = bottomView.findViewById(R.id.favorite_view);

        this.context = context;

        editButton = bottomView.findViewById(R.id.photo_bottom_edit_button);
        shareButton = (LinearLayout) bottomView.findViewById(R.id.photo_bottom_share_button);
        favoriteButton = (LinearLayout) bottomView.findViewById(R.id.favorite_button);
        deleteButton = bottomView.findViewById(R.id.photo_bottom_delete_button);
        moreButton = bottomView.findViewById(R.id.photo_bottom_more_button);
        expansionButton = bottomView.findViewById(R.id.photo_bottom_expansion_button);

    }

    /**
     * Returns the declared layout height, which can be a negative constant such as WRAP_CONTENT
     * rather than a measured pixel size.
     */
    public int getHeight() {
        return (bottomView != null)?bottomView.getLayoutParams().height:0;
    }

    /**
     * Clearing the map makes onClick find no entry for any view, so later taps are ignored even if
     * containerVisible is still true.
     */
    public void release() {
        container.removeView(bottomView);
        visibilityMap.clear();
    }

    /**
     * Order of work: continuous-shot mode hides the bar and stops; then the bar's visibility is
     * synced with the listener; then, only while the bar is visible, every button is restyled, and
     * finally move-out mode chooses which set of buttons is shown.
     */
    public void refresh(boolean detailShown) {
        Logger.d(TAG, "refresh bDetailShow = " + detailShown);
        this.detailShown = detailShown;
        // In continuous-shot mode containerVisible is left unchanged, so the next refresh outside
        // that mode still compares against the older value.
        if (isContinuousShotMode()) {
            bottomView.setVisibility(View.INVISIBLE);
            Logger.d(TAG, "refresh isContinuousShotMode");
            return;
        }

        boolean barVisible = listener.isBarVisible();
        // show or hide runs only when the listener's answer differs from the cached
        // containerVisible, which is then updated.
        if (barVisible != containerVisible) {
            if (barVisible) {
                show();
            } else {
                hide();
            }
            containerVisible = barVisible;
        }
        // While the bar is hidden, button state and visibilityMap are left as they were, so
        // onClick also ignores taps because containerVisible is false.
        if (!containerVisible) {
            Logger.d(TAG, "refresh mContainerVisible = false");
            return;
        }

        // With details shown the bar root is set INVISIBLE, yet the loop below still updates every
        // button's state and colors.
        if (this.detailShown) {
            hide();
        } else {
            show();
        }

        // For each button the listener's answer sets the enabled flag, the icon background and the
        // text color: disabled uses btn_enable, enabled uses editor_chooser_color in detail mode,
        // otherwise photopage_bottom_text_color.
        for (View view : visibilityMap.keySet()) {
            boolean curVisibility = listener.isButtonEnabled(view.getId());
            // A disabled button that is GONE is made VISIBLE so it is shown greyed out; a disabled
            // button that is INVISIBLE stays INVISIBLE, and an enabled one always becomes VISIBLE.
            if (curVisibility || view.getVisibility() == View.GONE) {
                view.setVisibility(View.VISIBLE);
            }
            // Records the new state that onClick checks before forwarding a tap.
            visibilityMap.put(view, curVisibility);
            int id = view.getId();
            switch (id) {
                    case (R.id.photo_bottom_edit_button) :
                        View imge = view.findViewById(R.id.edit_view);
                        TextView texte = view.findViewById(R.id.tv_edit);
                        // Read-only mode always disables edit, whatever the listener says, and
                        // skips the detail-mode styling.
                        if (readOnly) {
                            imge.setEnabled(false);
                            editButton.setEnabled(false);
                            texte.setTextColor(context.getResources().getColor(R.color.btn_enable));
                            break;
                        }
                        imge.setEnabled(curVisibility);
                        imge.setBackgroundResource(detailShown ? R.drawable.ic_edit_detail_unselected : R.drawable.bottom_edit_selector);
                        Resources editResources = context.getResources();
                        if (curVisibility) {
                            if (detailShown) {
                                texte.setTextColor(editResources.getColor(R.color.editor_chooser_color));
                            } else {
                                texte.setTextColor(editResources.getColor(R.color.photopage_bottom_text_color));
                            }
                        } else {
                            texte.setTextColor(editResources.getColor(R.color.btn_enable));
                        }

                        editButton.setEnabled(curVisibility);
                        break;
                    case (R.id.favorite_button) :
                        ImageView imgf = view.findViewById(R.id.favorite_view);

                        TextView textf = view.findViewById(R.id.tv_favorite);
                        if (!curVisibility){
                            textf.setTextColor(context.getResources().getColor(R.color.btn_enable));
                            imgf.setImageResource(R.drawable.ic_favorite_disable);
                        } else {
                            Resources resources = context.getResources();
                            textf.setTextColor(detailShown?resources.getColor(R.color.editor_chooser_color) : resources.getColor(R.color.photopage_bottom_text_color));
                        }
                        favoriteButton.setEnabled(curVisibility);
                        break;
                    case R.id.photo_bottom_share_button:
                        ImageView imgs = view.findViewById(R.id.share_view);
                        imgs.setBackgroundResource(detailShown ? R.drawable.ic_share_detail_unselected : R.drawable.bottom_share_selector_white);
                        imgs.setEnabled(curVisibility);
                        TextView texts = view.findViewById(R.id.tv_share);
                        Resources resources = context.getResources();
                        if (!curVisibility) {
                            texts.setTextColor(resources.getColor(R.color.btn_enable));
                        } else {
                            texts.setTextColor(detailShown ? resources.getColor(R.color.editor_chooser_color) : resources.getColor(R.color.photopage_bottom_text_color));
                        }
                        shareButton.setEnabled(curVisibility);
                        break;
                    // The expansion button is removed from the layout in read-only mode, in
                    // move-out mode, or when the EXPANSION feature flag is off; otherwise it is
                    // shown and styled like the others.
                    case R.id.photo_bottom_expansion_button :
                        if (readOnly || WidgetUpdater.isMoveOutMode() ||
                                !FeatureFlags.isEnabled(FeatureFlags.Feature.EXPANSION)) {
                            view.setVisibility(View.GONE);
                            break;
                        }
                        view.setVisibility(View.VISIBLE);
                        ImageView expansionbtn = (ImageView) view.findViewById(R.id.expansion_view);
                        expansionbtn.setEnabled(curVisibility);
                        TextView expansiontx = (TextView) view.findViewById(R.id.tv_expansion);
                        Resources expansionResources = context.getResources();
                        int backgroudPicture = R.drawable.ic_expansion_disable;
                        if (!curVisibility) {
                            expansiontx.setTextColor(expansionResources.getColor(R.color.btn_enable));
                        } else {
                            expansiontx.setTextColor(detailShown
                                    ? expansionResources.getColor(R.color.editor_chooser_color)
                                    : expansionResources.getColor(R.color.photopage_bottom_text_color));
                            backgroudPicture = (detailShown && (!curVisibility))? backgroudPicture : R.drawable.bottom_expansion_selector;
                        }
                        expansionbtn.setBackgroundResource(backgroudPicture);
                        expansionButton.setEnabled(curVisibility);
                        break;
                    case R.id.photo_bottom_more_button:
                        ImageView imgm = view.findViewById(R.id.more_view);
                        imgm.setVisibility(View.VISIBLE);
                        imgm.setEnabled(curVisibility);
                        imgm.setBackgroundResource(detailShown ? R.drawable.ic_more_normal_enable : R.drawable.bottom_more_selector);
                        TextView textm = view.findViewById(R.id.tv_more);
                        Resources morseResurces = context.getResources();
                        if (!curVisibility) {
                            textm.setTextColor(morseResurces.getColor(R.color.btn_enable));
                        } else {
                            textm.setTextColor(detailShown ? morseResurces.getColor(R.color.editor_chooser_color) : morseResurces.getColor(R.color.photopage_bottom_text_color));
                        }
                        moreButton.setEnabled(curVisibility);
                        break;
                    // Unlike the others, the print button is hidden with GONE when disabled
                    // instead of being shown greyed out.
                    case R.id.photo_bottom_print_button :
                        LinearLayout imgprint =(LinearLayout) view.findViewById(R.id.photo_bottom_print_button);
                        if(curVisibility) {
                            imgprint.setVisibility(View.VISIBLE);
                        } else {
                            imgprint.setVisibility(View.GONE);
                        }
                        break;
                    // Any running delete animation container is hidden and the static delete icon
                    // restored before it is restyled.
                    case R.id.photo_bottom_delete_button:
                        if (deleteAnimContainer != null) {
                            deleteAnimContainer.setVisibility(View.GONE);
                        }
                        ImageView view2 = view.findViewById(R.id.delete_view);
                        view2.setVisibility(View.VISIBLE);
                        Logger.w("PhotoPageBottomControls", "refresh method view curVisibility " + curVisibility);
                        view2.setEnabled(curVisibility);
                        TextView textd = view.findViewById(R.id.tv_delete);
                        Resources textResources = context.getResources();
                        if (!curVisibility) {
                            textd.setTextColor(textResources.getColor(R.color.btn_enable));
                            view2.setBackgroundResource(R.drawable.ic_deleted_enable);
                        } else {
                            view2.setBackgroundResource(detailShown ? (curVisibility ? R.drawable.ic_deleted_detail_normal : R.drawable.ic_deleted_detail_disable) : R.drawable.ic_deleted_normal);
                            textd.setTextColor(detailShown ? textResources.getColor(R.color.editor_chooser_color) : textResources.getColor(R.color.photopage_bottom_text_color));
                        }
                        deleteButton.setEnabled(curVisibility);
                        break;
                    default:
                        break;
            }

        }

        // Runs after the loop, so the visibility set here for edit, favorite, delete and more
        // overrides what the loop chose for those buttons.
        if (WidgetUpdater.isMoveOutMode()) {
            showSpecialButtons();
        } else {
            showNormalButtons();
        }
        bottomView.requestLayout();
    }

    /**
     * Variant of refresh for a video layout: it keeps only share and delete, removing every other
     * registered button with GONE, and it ignores continuous-shot and detail modes.
     */
    public void refreshForWeixinVideo() {
        Logger.v("", "================");
        boolean barVisible = listener.isBarVisible();
        if (barVisible != containerVisible) {
            if (barVisible) {
                show();
            } else {
                hide();
            }
            containerVisible = barVisible;
        }
        if (!containerVisible) {
            return;
        }

        // Here a button is made VISIBLE only when enabled; a disabled one keeps its current
        // visibility but is made unclickable below.
        for (View view : visibilityMap.keySet()) {
            boolean curVisibility = listener.isButtonEnabled(view.getId());
            if (curVisibility)
                view.setVisibility(View.VISIBLE);

            visibilityMap.put(view, curVisibility);
            int id = view.getId();
            // Turning off clickability here means a disabled button does not deliver a click at
            // all, besides the visibilityMap check in onClick.
            view.setClickable(curVisibility);
            switch (id) {
                case R.id.photo_bottom_share_button:
                    ImageView imgs = view.findViewById(R.id.share_view);
                    imgs.setBackgroundResource(R.drawable.bottom_weixin_share_selector);
                    imgs.setEnabled(curVisibility);
                    break;
                case R.id.photo_bottom_delete_button:
                    if (deleteAnimContainer != null) {
                        deleteAnimContainer.setVisibility(View.GONE);
                    }
                    ImageView view2 = view.findViewById(R.id.delete_view);
                    view2.setVisibility(View.VISIBLE);
                    Logger.w("PhotoPageBottomControls", "refreshForWeixinVideo method view curVisibility " + curVisibility);
                    view2.setImageResource(R.drawable.ic_delete);
                    view2.setEnabled(curVisibility);
                    break;
                // Every registered button other than share and delete, including edit, favorite
                // and more, is removed from the layout.
                default:
                    view.setVisibility(View.GONE);
                    break;
            }

        }
        bottomView.requestLayout();

    }

    public boolean isContinuousShotMode() {
        return isContinuousShotMode;
    }

    public void setContinuousShotMode(boolean isContinuousShot) {
        isContinuousShotMode = isContinuousShot;
    }

    /**
     * true swaps the static delete icon for the animation container at once and plays
     * delete_start; false plays delete_end and swaps back only once that animation ends.
     */
    public void setDeleteMode(final boolean mode) {
        if (mode) {
            deleteView.setVisibility(View.GONE);
            deleteAnimContainer.setVisibility(View.VISIBLE);
        }
        // Only deleteAnim01 is animated; the same Animation instance is built fresh on each call.
        int anim = mode ? R.anim.delete_start : R.anim.delete_end;
        Animation deleteAnim = AnimationUtils.loadAnimation(context, anim);
        deleteAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Deferring the swap to onAnimationEnd keeps the animated view on screen until the
                // end animation has finished.
                if (!mode) {
                    deleteView.setVisibility(View.VISIBLE);
                    deleteAnimContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        deleteAnim01.startAnimation(deleteAnim);
    }
    /**
     * Sets VISIBLE only if the bar is not already visible; the fade animations are not used.
     */
    protected void show() {
        Logger.d(TAG, "show " + (bottomView.getVisibility() != View.VISIBLE));
        if (bottomView.getVisibility() != View.VISIBLE) {
            bottomView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * INVISIBLE keeps the bar's space in the layout, unlike GONE.
     */
    protected void hide() {
        Logger.d(TAG, "hide");
        bottomView.setVisibility(View.INVISIBLE);
    }

    /**
     * Disabled takes priority over the favorite flag: a disabled button always shows the disabled
     * icon, an enabled favorite the selected icon, else the detail or normal unselected icon.
     */
    public void updateFavoriteIcon(boolean favorite) {
        if (!listener.isButtonEnabled(R.id.favorite_button)) {
            favoriteView.setImageResource(R.drawable.ic_favorite_disable);
        } else if (favorite) {
            favoriteView.setImageResource(R.drawable.ic_collection_selected);
        } else {
            favoriteView.setImageResource(detailShown ? R.drawable.ic_favorite_detail_unselected : R.drawable.ic_favorite_unselected);
        }
    }
    /**
     * Only stores the flag; the buttons are restyled on the next refresh or updateFavoriteIcon
     * call.
     */
    public void setDetailShow(boolean detailShown) {
        this.detailShown = detailShown;
    }

    /**
     * Normal set: edit, favorite, delete and more are shown, and the move-out and setting buttons
     * are removed from the layout.
     */
    public void showNormalButtons() {
        if (bottomView != null) {
            bottomView.findViewById(R.id.photo_bottom_edit_button).setVisibility(View.VISIBLE);
            bottomView.findViewById(R.id.favorite_button).setVisibility(View.VISIBLE);
            bottomView.findViewById(R.id.photo_bottom_delete_button).setVisibility(View.VISIBLE);
            bottomView.findViewById(R.id.photo_bottom_more_button).setVisibility(View.VISIBLE);
            bottomView.findViewById(R.id.photo_bottom_moveout_button).setVisibility(View.GONE);
            bottomView.findViewById(R.id.photo_bottom_setting_button).setVisibility(View.GONE);
        }
    }

    /**
     * Move-out set: the four normal actions are removed and the move-out and setting buttons
     * shown.
     */
    public void showSpecialButtons() {
        if (bottomView != null) {
            bottomView.findViewById(R.id.photo_bottom_edit_button).setVisibility(View.GONE);
            bottomView.findViewById(R.id.favorite_button).setVisibility(View.GONE);
            bottomView.findViewById(R.id.photo_bottom_delete_button).setVisibility(View.GONE);
            bottomView.findViewById(R.id.photo_bottom_more_button).setVisibility(View.GONE);
            bottomView.findViewById(R.id.photo_bottom_moveout_button).setVisibility(View.VISIBLE);
            bottomView.findViewById(R.id.photo_bottom_setting_button).setVisibility(View.VISIBLE);
            // In secure mode setting and share become INVISIBLE, keeping their space so the row
            // layout does not shift.
            if (ActivityStateUtils.isSecureMode(context)) {
                bottomView.findViewById(R.id.photo_bottom_setting_button).setVisibility(View.INVISIBLE);
                bottomView.findViewById(R.id.photo_bottom_share_button).setVisibility(View.INVISIBLE);
            } else {
                bottomView.findViewById(R.id.photo_bottom_setting_button).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Taps on the bar root land here too, but the root is not in visibilityMap, so the lookup
     * returns null and nothing happens.
     */
    @Override
    public void onClick(View v) {
        Boolean enabled = visibilityMap.get(v);
        // A tap is forwarded only when the bar is visible and the button was enabled at the last
        // refresh; when CloudHelper is not ready a tip is shown and the click is dropped.
        if (containerVisible && enabled != null && enabled) {
            if (!CloudHelper.getInstance().isReady()) {
                CloudHelper.getInstance().showNotReadyTip();
                return;
            }
            listener.onButtonClick(v.getId());
        }
    }


}
