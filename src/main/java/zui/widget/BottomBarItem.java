/*
 * A single cell of a bottom or segmented bar that shows optional icon and optional text, inflated
 * from a compact or a regular layout. The constructor reads every styled attribute first, builds a
 * context whose font scale is clamped to maxFontScale, inflates the child views with it, then
 * applies text size, text and icon. Focus goes through setFocused, which first redraws icon state
 * and text color via updateState, then stores the flag and notifies the OnSelectedListener. The
 * enabled state, the focused flag and selectable together decide which icon state and text color
 * are shown.
 */
package zui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import res.ColorRes;
import res.DimenRes;
import res.IdRes;
import res.LayoutRes;
import res.StyleRes;
import res.StyleableAttrs;
import app.compat.SystemUtils;

/**
 * 底部导航、分段导航单个item
 *
 */
public class BottomBarItem extends LinearLayout implements View.OnTouchListener {

    /**
     * 焦点状态变化监听器.
     */
    public interface OnSelectedListener {
        /**
         * Called on every setFocused call that passes the enabled and selectable check, even when
         * the flag does not change.
         */
        void onFocuseChanged(BottomBarItem item, boolean isFocused);
    }

    private final Rect bounds = new Rect();
    private boolean selectable = true;
    private String text;
    private Drawable imageDrawable;
    // 处于普通状态的文件颜色
    private ColorStateList textColor;
    // 处于禁用状态的文件颜色
    private int textDisabledColor;
    private boolean focused;
    private LinearLayout contentLayout;
    private ImageView imageView;
    private android.widget.TextView textView;
    private OnSelectedListener onSelectedListener;
    private Context themedContext;
    /**
     * Upper limit on the system font scale used for this item's resources; the attribute default
     * is 1.5.
     */
    private float maxFontScale;
    private boolean useCompactLayout;

    public BottomBarItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomBarItem(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, StyleRes.Widget_BottomBarItem);
    }

    public BottomBarItem(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // 解析属性
        TypedArray array = context.obtainStyledAttributes(attrs,
                StyleableAttrs.BottomBarItem, defStyleAttr,
                defStyleRes);
        // Attributes are read before inflateLayout because it uses useCompactLayout, textColor and
        // focused, and applyTextSize depends on whether imageDrawable is set.
        imageDrawable = array.getDrawable(StyleableAttrs.BottomBarItem_image);
        text = array.getString(StyleableAttrs.BottomBarItem_text);
        textColor = array.getColorStateList(StyleableAttrs.BottomBarItem_textColor);
        // 0 means no size was given; applyTextSize then picks a default dimension.
        int textSize = array.getDimensionPixelSize(StyleableAttrs.BottomBarItem_textSize, 0);
        focused = array.getBoolean(StyleableAttrs.BottomBarItem_focused, false);
        maxFontScale = array.getFloat(StyleableAttrs.BottomBarItem_maxFontScale, 1.5f);
        array.recycle();

        // The compact-layout flag lives in a second attribute set, resolved without a default
        // style resource.
        array = context.obtainStyledAttributes(attrs, StyleableAttrs.LayoutStyle,
                defStyleAttr, 0);
        useCompactLayout = array.getBoolean(StyleableAttrs.LayoutStyle_compactLayout, false);
        array.recycle();
        // The configuration is copied so clamping leaves the shared Resources configuration
        // untouched. Example: a system font scale of 2.0 with maxFontScale 1.5 gives a context at
        // 1.5, so sp sizes resolved through themedContext grow at most 1.5 times.
        Configuration windowConfig = new Configuration(getResources().getConfiguration());
        if (windowConfig.fontScale > maxFontScale) {
            windowConfig.fontScale = maxFontScale;
        }
        themedContext = context.createConfigurationContext(windowConfig);

        // 初始化
        inflateLayout(themedContext);
        // 设置文本大小
        applyTextSize(textSize);

        if (text != null) {
            setText(text);
        }
        if (imageDrawable != null) {
            // The full drawable is set first, then updateState replaces it with its current child
            // for the focused flag.
            imageView.setImageDrawable(imageDrawable);
            updateState(focused);
        }

        // Hides the text when it is null or empty, and the icon when no drawable was given.
        updateVisibility();
    }

    /**
     * Disabled always wins. Otherwise a focused item uses the color list entry matching
     * state_focused, with 0 returned only if no entry matches, and an unfocused item uses the
     * default color. A null list logs an error and uses the platform white.
     */
    private int resolveTextColor(boolean focused, boolean enabled) {
        if (!enabled) {
            return textDisabledColor;
        }
        if (textColor != null) {
            if (focused) {
                return textColor.getColorForState(
                        new int[] { android.R.attr.state_focused }, 0);
            } else {
                return textColor.getDefaultColor();
            }
        } else {
            Log.e("BottomBarItem", "mTextColor is null!");
            return themedContext.getResources().getColor(
                    android.R.color.white);
        }
    }

    /**
     * The compact layout is chosen by the attribute or on pad devices. Inflating with the
     * font-clamped context makes the inflated text follow the clamp. textColor is taken from the
     * inflated TextView only when the attribute gave none; the disabled color is always reloaded
     * from resources here.
     */
    private void inflateLayout(Context context) {
        if (useCompactLayout || SystemUtils.isPadDevice()) {
            LayoutInflater.from(context).inflate(
                    LayoutRes.bottom_bar_item_compact, this, true);
        } else {
            LayoutInflater.from(context).inflate(
                    LayoutRes.bottom_bar_item, this, true);
        }

        imageView = (ImageView) findViewById(IdRes.bottom_bar_image);
        textView = (android.widget.TextView) findViewById(IdRes.bottom_bar_text);
        if (textColor == null) {
            textColor = textView.getTextColors();
        }
        textDisabledColor = getResources().getColor(
                ColorRes.bottom_bar_text_disabled);

        contentLayout = (LinearLayout) findViewById(IdRes.bottom_bar_item_content);
        // onTouch returns false, so touches are not consumed and still reach the content view's
        // normal handling.
        contentLayout.setOnTouchListener(this);

        updateState(focused);
    }

    /**
     * 根据文本、图片的有无来隐藏、显示相应的控件.
     */
    private void updateVisibility() {
        if (text != null && text.length() != 0) {
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }

        if (imageDrawable == null) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only visuals change here; the focused field is written by setFocuseState. Focused maps the
     * drawable to state_pressed and unfocused to state_enabled, and the image view then shows the
     * drawable's current child for that state. A disabled or non-selectable item keeps its present
     * look.
     */
    private void updateState(boolean isFocused) {
        if (!isEnabled() || !selectable) {
            return;
        }
        if (imageDrawable != null) {
            if (isFocused) {
                imageDrawable.setState(new int[] {
                    android.R.attr.state_pressed });

            } else {
                imageDrawable.setState(new int[] {
                    android.R.attr.state_enabled });
            }
            imageView.setImageDrawable(imageDrawable.getCurrent());
        }
        if (text != null) {
            textView.setTextColor(resolveTextColor(isFocused, true));
        }

        invalidate();
    }

    /**
     * Example: with no size attribute and an icon present, bottom_bar_text_size_with_image is
     * used; without an icon, bottom_bar_text_size is used. Defaults come from themedContext, so
     * they follow the clamped font scale. An explicit size is applied as raw pixels.
     */
    private void applyTextSize(int textSize) {
        if (textSize == 0) {
            int defSize;
            if (imageDrawable == null) {
                defSize = themedContext.getResources().getDimensionPixelSize(
                        DimenRes.bottom_bar_text_size);
            } else {
                defSize = themedContext.getResources().getDimensionPixelSize(
                        DimenRes.bottom_bar_text_size_with_image);
            }
            textSize = defSize;
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * Same guard as updateState, so a disabled item neither stores the new flag nor notifies the
     * listener.
     */
    private void setFocuseState(boolean isFocused) {
        if (!isEnabled() || !selectable) {
            return;
        }

        focused = isFocused;
        if (onSelectedListener != null) {
            onSelectedListener.onFocuseChanged(this, focused);
        }
    }

    public Drawable getImageResource() {
        return imageDrawable;
    }

    public CharSequence getText() {
        return textView.getText();
    }

    public ColorStateList getTextColor() {
        return textColor;
    }

    /**
     * Reports this item's own focused flag, not Android view focus.
     */
    @Override
    public boolean isFocused() {
        return focused;
    }

    /**
     * Selection is kept on the image view, so this is false before inflation.
     */
    @Override
    public boolean isSelected() {
        return imageView != null && imageView.isSelected();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // The null checks cover calls made before inflateLayout has found the child views. The
        // icon drawable takes the image view's own drawable state, so its enabled or disabled
        // variant is shown.
        if (imageView != null) {
            imageView.setEnabled(enabled);
            if (imageDrawable != null) {
                imageDrawable.setState(imageView.getDrawableState());
                imageView.setImageDrawable(imageDrawable.getCurrent());
            }
        }

        if (textView != null) {
            // The text color is resolved from the passed flag, before the text view's own enabled
            // state is set.
            textView.setTextColor(resolveTextColor(focused, enabled));
            textView.setEnabled(enabled);
        }

        invalidate();
    }

    /**
     * Visuals update before the flag is stored and the listener is told.
     */
    public void setFocused(boolean isFocused) {
        updateState(isFocused);
        setFocuseState(isFocused);
    }

    /**
     * A null drawable only hides the image view; imageDrawable keeps its previous value. A new
     * drawable is shown as is and is not run through updateState.
     */
    public void setImageResource(Drawable drawable) {
        if (drawable == null) {
            imageView.setVisibility(View.GONE);
            return;
        }

        imageDrawable = drawable;
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageDrawable(imageDrawable);
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        onSelectedListener = listener;
    }

    @Override
    public void setSelected(boolean selected) {
        // Only the image view is marked selected, which matches isSelected.
        if (imageView != null) {
            imageView.setSelected(selected);
            invalidate();
        }
    }

    /**
     * resId 0 hides the text but leaves the stored text unchanged.
     */
    public void setText(int resId) {
        if (resId != 0) {
            textView.setText(resId);
            text = textView.getText().toString();
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike updateVisibility, an empty string leaves the view visible; only null hides it.
     */
    public void setText(String str) {
        text = str;
        if (str != null) {
            textView.setText(str);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Applied at once for the current focused flag and the text view's enabled state.
     */
    public void setTextColor(ColorStateList colors) {
        textColor = colors;
        textView.setTextColor(resolveTextColor(focused, textView.isEnabled()));
    }

    /**
     * 设置item禁用状态下的文字颜色
     * 
     * @param color 颜色
     */
    public void setTextDisabledColor(int color) {
        // The current text color is not refreshed here; the new value is used on the next color
        // resolution, for example in setEnabled.
        textDisabledColor = color;
    }

    /**
     * 设置文字大小
     * 
     * @param textSize 文字大小
     */
    public void setTextSize(int textSize) {
        applyTextSize(textSize);
    }
}
