/*
 * Sizes, positions and animates an action dialog driven by an ActionDialogController, choosing by
 * pad device, docking, rotation and list item count. After the base show, a pad device is docked
 * and given a width. An undocked dialog is then pinned to the bottom with margins and animated by
 * item count, while a docked one gets the dock animation. Each focus gain clamps the height to a
 * screen fraction or to controller values picked by docking and rotation, with isDocked as the
 * shared state.
 */
package app.dialog;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.compat.SystemUtils;
import app.dialog2.ActionDialogController;
import res.DrawableRes;
import res.StyleRes;

public class AdaptiveDialog extends BaseDialog {
    /**
     * Reused buffer that applyPosition fills from the default display; applyWidth and
     * applyHeightLimit read the owner context's metrics into a local of the same name.
     */
    private DisplayMetrics metrics = new DisplayMetrics();
    /**
     * Pixel gap used for the bottom offset, the right offset in landscape, and each side when
     * capping width.
     */
    private int margin;
    private boolean isDocked;
    private boolean isLimitedWidth;

    /**
     * Apply dialog width if need.
     */
    private void applyWidth() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Width starts at the controller's large padding. With isLimitedWidth and an owner context
        // it becomes the smaller of that and 400/700 of the screen width: a 1400 px screen gives
        // 800, so a padding of 1000 yields 800.
        int minWidth = ((ActionDialogController) controller).getLargePadding();
        if (getOwnerContext() != null) {
            DisplayMetrics metrics = getOwnerContext().getResources().getDisplayMetrics();
            if (isLimitedWidth) {
                minWidth = Math.min(metrics.widthPixels * 400 / 700, minWidth);
            }
        }
        params.width = minWidth;
        getWindow().setAttributes(params);
    }

    /**
     * Apply dialog height if need.
     */
    private void applyHeight() {
        int rotation = windowManager.getDefaultDisplay().getRotation();
        // Docked dialogs cap height at the controller's medium padding in landscape and its small
        // padding otherwise. Undocked ones use its landscape or portrait max height, and the cap
        // only lowers a taller decor.
        boolean isDocked = this.isDocked;
        boolean isFullScreen = isLandscapeRotation(rotation);
        int maxHeight;
        if (isDocked) {
            if (isFullScreen) {
                maxHeight = ((ActionDialogController) controller).getMediumPadding();
            } else {
                maxHeight = ((ActionDialogController) controller).getSmallPadding();
            }
        } else {
            maxHeight = isFullScreen ? controller.getLandscapeMaxHeight() : controller.getMaxHeight();
        }
        View decor = window.getDecorView();
        if (decor != null) {
            if (decor.getHeight() > maxHeight) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.height = maxHeight;
                window.setAttributes(params);
            }
        }
    }

    /**
     * Apply the position offset of system.
     */
    private void applyPosition() {
        int rotation = windowManager.getDefaultDisplay().getRotation();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int gravity = Gravity.BOTTOM;
        // In landscape, when SystemUtils reports 11.5 support, the dialog sits at the
        // bottom-right, offset from the right edge by margin.
        if (SystemUtils.isSupported("11.5") && isLandscapeRotation(rotation)) {
            gravity = Gravity.BOTTOM | Gravity.RIGHT;
            params.x = margin;
        }
        // align to bottom.
        getWindow().setGravity(gravity);
        // margin to bottom.
        params.y = margin;

        // resize and margin from left and right.
        View decor = window.getDecorView();
        if (decor != null) {
            // Width is set only when the decor fits the screen less a margin per side, and becomes
            // the smaller of the controller max width and that span. A 1080 px screen with margin
            // 24 gives 1032, so a max width of 900 sets 900 and 1200 sets 1032.
            if (decor.getWidth() <= metrics.widthPixels - margin * 2) {
                // The controller's max width is the width limit in every rotation.
                int maxWidth = ((ActionDialogController) controller).getMaxWidth();
                if (maxWidth < metrics.widthPixels - margin * 2) {
                    params.width = maxWidth;
                } else {
                    params.width = metrics.widthPixels - margin * 2;
                }
            }
        }
        getWindow().setAttributes(params);
    }

    /**
     * Apply dialog limited height.
     */
    private void applyHeightLimit() {
        if (getOwnerContext() != null) {
            DisplayMetrics metrics = getOwnerContext().getResources().getDisplayMetrics();
            View decor = window.getDecorView();
            // The cap is 450/516 of the screen height, so 2064 px gives 1800. It applies only to a
            // taller decor and is skipped without an owner context.
            int maxHeight = metrics.heightPixels * 450 / 516;
            if (decor != null) {
                if (decor.getHeight() > maxHeight) {
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.height = maxHeight;
                    window.setAttributes(params);
                }
            }
        }
    }

    /**
     * Apply dialog animation via item counts.
     */
    private void applyAnimation() {
        boolean isFullscreen = isLandscapeRotation(windowManager.getDefaultDisplay().getRotation());
        int overviewStyle = isFullscreen ? StyleRes.ActionDialogAnimation_Overview_L_S : StyleRes.ActionDialogAnimation_Overview_P_S;
        int mediumStyle = isFullscreen ? StyleRes.ActionDialogAnimation_Middle_L_S : StyleRes.ActionDialogAnimation_Middle_P_S;
        int normalStyle = isFullscreen ? StyleRes.ActionDialogAnimation_Full_L_S : StyleRes.ActionDialogAnimation_Full_P_S;
        ListView listView = getListView();
        if (listView != null) {
            ListAdapter adapter = listView.getAdapter();
            if (adapter != null) {
                // Counts of 1 or 2 pick the overview style, 0 or 6 and up the full style, and 3 to
                // 5 fall through to medium. A ListView with no adapter leaves the animation
                // unchanged, while no ListView at all also gets medium.
                int count = adapter.getCount();
                if (count > 0 && count < 3) {
                    getWindow().setWindowAnimations(overviewStyle);
                    return;
                } else if (count < 3 || count >= 6) {
                    getWindow().setWindowAnimations(normalStyle);
                    return;
                }
            } else {
                return;
            }
        }
        getWindow().setWindowAnimations(mediumStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStop() {
        ((ActionDialogController) controller).refreshSelection();
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The base call first clamps to the controller max height; the branch below may apply a
        // second cap.
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (isLimitedWidth) {
                applyHeightLimit();
            } else {
                applyHeight();
            }
        }
    }

    public void setDocked(boolean docked) {
        // Read later by show and applyHeight, while the controller adjusts its top padding at
        // once.
        isDocked = docked;
        ((ActionDialogController) controller).applyTopPadding(docked);
    }

    @Override
    public void show() {
        // The base show creates the content on first show, so the list adapter exists for
        // applyAnimation.
        super.show();
        if (SystemUtils.isPadDevice()) {
            setDocked(true);
            applyWidth();
        }
        if (!isDocked) {
            applyPosition();
        }
        window.setBackgroundDrawableResource(DrawableRes.adaptive_dialog_background_zui);
        if (!isDocked) {
            applyAnimation();
        } else {
            getWindow().setWindowAnimations(StyleRes.ActionDialogAnimation_Dock);
        }
    }

    protected AdaptiveDialog() {
        super(null, 0, 0, 0, false);
    }

    public interface MenuListener {
        void onMenuCreated(Menu menu, View anchorView);

        void onMenuItemSelected(MenuItem menuItem);
    }
}
