package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import app.dialog2.AlertController;

/**
 * Dialog that hands its content, keys and sensor handling to a controller. Subclasses replace the
 * controller in their constructors.
 */
public class BaseDialog extends Dialog {
    private static final String logTag = BaseDialog.class.getSimpleName();
    private boolean skipSensor;
    protected WindowManager windowManager;
    /**
     * Field initializers run before the constructor body, so window and controller come from
     * getWindow() at construction.
     */
    protected Window window = getWindow();
    private Context ownerContext;
    private boolean dismissLocked;
    protected AlertController controller = new AlertController(getContext(), this, getWindow());

    public static int resolveThemeResId(Context context, int themeResId, int id, int defaultResId) {
        // Values at or above 0x01000000 are taken as a complete resource id and returned
        // unchanged. Smaller values resolve the theme attribute, and the default is used when it
        // is unset (resource id 0).
        if (themeResId >= 0x01000000) {
            return themeResId;
        }

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(id, outValue, true);
        themeResId = outValue.resourceId;

        if (themeResId == 0) {
            return defaultResId;
        }

        return themeResId;
    }


    /**
     * Construct a new BaseDialog.
     *
     * @param context           target context instance.
     * @param themeResId        style resource id of this dialog.
     * @param id                theme attribute to resolve.
     * @param defaultResId      style used when the attribute is not set.
     * @param forbidDarkModeBtn true to resolve the theme, false to use the default theme.
     */
    public BaseDialog(Context context, int themeResId, int id, int defaultResId, boolean forbidDarkModeBtn) {
        // When forbidDarkModeBtn is false, theme 0 reaches Dialog, which then uses the context's
        // default dialog theme.
        super(context, forbidDarkModeBtn ? resolveThemeResId(context, themeResId, id, defaultResId) : 0);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public Button getButton(int id) {
        return controller.getButton(id);
    }

    /**
     * Get ListView instance.
     *
     * @return ListView instance.
     */
    public ListView getListView() {
        return controller.getListView();
    }

    /**
     * Get owner context of this dialog.
     *
     * @return owner context.
     */
    public Context getOwnerContext() {
        return ownerContext;
    }

    public boolean isLandscapeRotation(int rotation) {
        // With no owner context this is always false. For an activity only a landscape
        // configuration outside multi-window counts, and the rotation argument is ignored. Any
        // other context relies on rotation 90 or 270.
        boolean isFull = true;
        if (getOwnerContext() == null) {
            isFull = false;
        } else {
            if (getOwnerContext() instanceof Activity) {
                Activity activity = (Activity) getOwnerContext();
                // an activity counts as landscape only when it is not in multi-window mode.
                if (!(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                        && !activity.isInMultiWindowMode())) {
                    isFull = false;
                }
            } else {
                isFull = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
            }
        }
        return isFull;
    }

    @Override
    public void dismiss() {
        // While locked, every dismiss request is dropped silently.
        if (dismissLocked) {
            return;
        }
        super.dismiss();
    }

    public void setCloseOnTouch(boolean value) {
        controller.setCloseOnTouch(value);
    }

    /**
     * While locked, {@link #dismiss()} does nothing.
     *
     * @param locked true locked.
     */
    public void setDismissLocked(boolean locked) {
        dismissLocked = locked;
    }

    /**
     * Set the subtitle of the dialog.
     *
     * @param subtitle target subtitle.
     */
    public void setSubtitle(CharSequence subtitle) {
        controller.setSubtitle(subtitle);
    }

    /**
     * Set click handler on the content.
     *
     * @param listener listener instance.
     */
    public void setOnContentClickListener(View.OnClickListener listener) {
        if (controller != null) {
            controller.setOnContentClickListener(listener);
        }
    }

    public void setSkipSensor(boolean value) {
        this.skipSensor = value;
    }

    public void setOwnerContext(Context context) {
        this.ownerContext = context;
    }

    /**
     * Set a touch handler.
     *
     * @param listener touch listener instance.
     */
    public void setOnTouchHandler(View.OnTouchListener listener) {
        if (controller != null) {
            controller.setOnTouchHandler(listener);
        }
    }

    /**
     * Set a custom view.
     *
     * @param view customized view.
     */
    public void setCustomView(View view) {
        controller.setCustomView(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller.installContent();
        controller.setupViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The controller gets first chance at key events; the default handling runs only if it
        // declines.
        if (controller.onKeyDown(keyCode, event)) return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (controller.onKeyUp(keyCode, event)) return true;
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering here pairs with the registration done in show().
        controller.unregisterSensorListener();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        int maxHeight = controller.getMaxHeight();
        // The non-short-circuit & still evaluates both sides; a max height of 0 or less means no
        // limit. The height is only reduced.
        if (hasFocus & maxHeight > 0) {
            View decor = window.getDecorView();
            if (decor != null) {
                if (decor.getHeight() > maxHeight) {
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.height = maxHeight;
                    window.setAttributes(params);
                }
            }
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        controller.setTitle(title);
    }

    @Override
    public void show() {
        super.show();
        // skipSensor must be set before show() to have any effect.
        if (skipSensor) {
            Log.d(logTag, " no need register monitor the sensor listener");
            return;
        }
        Log.d(logTag, " register monitor the sensor listener");
        controller.registerSensorListener();
    }
}
