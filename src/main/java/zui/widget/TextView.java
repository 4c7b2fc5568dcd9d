/*
 * TextView with two additions: an optional cap on how far the system font scale can enlarge its
 * text, and a custom onDraw that wraps each line to the available width without splitting runs of
 * ASCII letters. The cap is applied once from the maxFontScale attribute and again on each
 * setMaxFontScale call. Wrapped drawing is used only after setWrapText(true) and with left or
 * start gravity combined with top or center vertical gravity; otherwise the platform drawing is
 * used.
 */
package zui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;

import res.StyleableAttrs;

/**
 * 增加了部分特性的文本显示 - 长文本换行、字体最大放大倍数等
 *
 */
public class TextView extends android.widget.TextView {

    private static final String TAG = TextView.class.getSimpleName();
    /**
     * Baseline position and width used by the wrapping draw; recomputed on each onDraw.
     */
    private int drawX;
    private int drawY;
    private int availableWidth;
    private boolean wrapText;
    /**
     * Maximum effective font scale; 0 or below, including the default -1, disables the cap.
     */
    private float maxScale;
    // Text size before the max font scale was applied, and the size that was applied from it.
    private float baseTextSize = -1f;
    private float appliedTextSize = -1f;

    public TextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle, 0);
    }

    private void readAttributes(Context context, AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        TypedArray array = context.obtainStyledAttributes(attrs,
                StyleableAttrs.TextView, defStyleAttr, defStyleRes);
        maxScale = array.getFloat(StyleableAttrs.TextView_maxFontScale, -1f);
        array.recycle();

        applyMaxFontScale();
    }

    /**
     * Matches ASCII letters only; digits, punctuation and other scripts never join a word.
     */
    private boolean isLetter(char c) {
        return (c >= 97 && c <= 122) || (c >= 65 && c <= 90);
    }

    /**
     * Scales the unscaled size down by maxScale/scale. Example: at size 40px, font scale 2.0 and
     * max 1.5, the size becomes 30px.
     */
    private void applyMaxFontScale() {
        // The size is always computed from the size before scaling, so repeated calls do not
        // keep making the text smaller.
        if (maxScale > 0f) {
            Configuration config = getResources().getConfiguration();
            float scale = config.fontScale;
            float size = getTextSize();
            // A current size that differs from the one last applied means a new size was set
            // elsewhere, so it becomes the new base.
            if (baseTextSize < 0f || size != appliedTextSize) {
                baseTextSize = size;
            }
            // The size is left alone when the font scale is 1 or less, or within the cap.
            if (scale > 1.0 && scale > maxScale) {
                float newSize = baseTextSize * maxScale / scale;
                Log.d(TAG, "updateTextFontSize:size=" + size
                        + " new size=" + newSize);
                setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
                appliedTextSize = getTextSize();
            }
        }
    }

    /**
     * 设置文本是否需要换行
     * 
     * @param wraptext 换行，特别针对居左显示的。
     */
    public void setWrapText(boolean wraptext) {
        wrapText = wraptext;
    }

    @Override
    public Resources getResources() {
        return super.getResources();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!wrapText) {
            super.onDraw(canvas);
            return;
        }

        // 取重力方向
        int gravityHorizontal = (getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        int gravityVertical = (getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
        if (gravityHorizontal != Gravity.LEFT &&
                gravityHorizontal != Gravity.START ||
                gravityVertical == Gravity.BOTTOM) {
            // 重力方向不是左 或者 垂直方向是底部，则按照默认的方式进行绘制
            super.onDraw(canvas);
            return;
        }

        Layout layout = getLayout();
        if (layout == null) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        availableWidth = getMeasuredWidth() - getPaddingLeft()
                - getPaddingRight();
        String text = getText().toString();
        drawX = getPaddingLeft();
        // Baselines are approximated from the text size: top gravity starts at the text size plus
        // top padding, center gravity at the text size plus half the spare height between the view
        // and its layout.
        if (gravityVertical == Gravity.TOP) {
            drawY = (int) getTextSize() + getPaddingTop();
        } else if (gravityVertical == Gravity.CENTER_VERTICAL) {
            drawY = (int) getTextSize() + ((getMeasuredHeight()
                    - layout.getHeight()) / 2);
        } else {
            super.onDraw(canvas);
            return;
        }

        // 行高，考虑了 行距乘数和行间距
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Example: ascent -30.2 and descent 7.9 give 39; with multiplier 1.2 and add 0 the line
        // step is 46 pixels.
        int lineTextHeight = (int) Math.ceil(metrics.descent - metrics.ascent);
        int lineHeight = (int) (lineTextHeight * layout.getSpacingMultiplier()
                + layout.getSpacingAdd());

        // Explicit newlines always start a new drawn line, and lines that fit are drawn whole.
        String[] lines = text.replaceAll("\r", "").split("\n");
        for (String line : lines) {
            float lineWidth = paint.measureText(line);
            if (lineWidth <= availableWidth) {
                canvas.drawText(line, drawX, drawY, paint);
                drawY += lineHeight;
                continue;
            }

            int start = 0; // 本行开始索引
            float currentWidth = 0;
            // 用于判断是否需要重置英文单词宽度
            StringBuilder word = new StringBuilder();
            for (int end = 0; end != line.length(); ++end) {
                char ch = line.charAt(end);
                // word holds the letters since the last space; other characters neither extend it
                // nor clear it.
                if (isLetter(ch)) {
                    word.append(ch);
                } else if (' ' == ch) {
                    word.setLength(0);
                }
                currentWidth += paint.measureText(String.valueOf(ch));
                if (currentWidth > availableWidth) {
                    // 超出宽度范围了
                    int wordLen = word.length() > 0 ? word.length() - 1 : 0;
                    // When backing up would reach the line start, the line breaks just before the
                    // overflowing character; if that character alone overflows, it is drawn by
                    // itself, so the loop always advances.
                    if (end - wordLen <= start) {
                        // 单词比整行还宽时不回退，至少绘制一个字符
                        wordLen = end > start ? 0 : -1;
                    }
                    canvas.drawText(
                            line.substring(start, end + 1 - 1 - wordLen),
                            drawX, drawY, paint);
                    drawY += lineHeight;
                    // The loop's ++end then lands on the first character of the next line.
                    end -= 1 + wordLen;
                    start = end + 1; // 新行的起始索引
                    currentWidth = 0;
                    word.setLength(0);
                }
            }
            if (currentWidth > 0) {
                // 不满足一行宽度的字符串由最后一行处理
                String subText = line.substring(start);
                if (subText != null) {
                    canvas.drawText(subText, drawX, drawY, paint);
                    drawY += lineHeight;
                }
            }
        }
    }

    /**
     * 设置字体最大放大倍数.
     * 
     * <p/>
     * 当大字体设置之后，有些字体被设置成最大的大字体之后非常大，导致界面大部分空白，字体大小大大降低了易用性，通过设置最大倍数进行调整。
     * 
     * @param maxFontScale 字体最大放大倍数，大于1才有效。
     */
    public void setMaxFontScale(float maxFontScale) {
        // Values of 1 or below are ignored, so a set cap stays in place; the size is recomputed
        // from the base size.
        if (maxFontScale > 1.0f) {
            maxScale = maxFontScale;
            applyMaxFontScale();
        }
    }
}
