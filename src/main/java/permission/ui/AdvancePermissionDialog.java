/*
 * Shows a non-cancelable dialog that lists permission entries, each a bold label looked up through
 * PermissionStringMap next to a caller-given description, with an optional clickable link row and
 * a footer. Callers configure it with chained setters, which only store values in fields; nothing
 * is drawn until onCreate sets the layout and calls bindViews. bindViews fills the title, buttons
 * and body from those fields or from fallback strings. It then appends to contentLayout, in this
 * order, the link row (unless deferred), a section header with the entries, and the footer. Both
 * buttons notify their listener and then dismiss the dialog.
 */
package permission.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import resources.AttrRes;
import res.ColorRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import res.StyleRes;

/**
 * 自定义的高级权限对话框，展示详细权限条目、链接等信息，支持自定义标题/正文等。
 */
public class AdvancePermissionDialog extends AppCompatDialog {
    @Deprecated
    private CharSequence legacyMessage = null;
    // 是否使用 deferred 标题（默认否）
    private boolean altTitle = false;
    // 链接标签文案
    private CharSequence detailText = null;
    // 自定义链接文案
    private CharSequence linkText = null;
    // 链接点击监听
    private View.OnClickListener linkListener = null;
    // 是否隐藏链接行
    private boolean deferred = false;
    @Deprecated
    private boolean legacyFlag = false;
    /**
     * Set by bindViews. Every add* helper returns early while it is null, so rows can only be
     * added after onCreate has run, and only if the layout contains the content id.
     */
    private LinearLayout contentLayout;
    /**
     * Heading of the entry section, not of the dialog: addAdvanceEntries shows it and falls back
     * to sectionDefault when it is empty, while the dialog title is chosen by altTitle.
     */
    private CharSequence title = null;
    // 权限描述
    private final Map<Integer, CharSequence> pageDescriptions = new LinkedHashMap<>();
    // 页脚
    private CharSequence footerText = null;
    // 正文
    private CharSequence bodyText = null;
    // 主按钮文案
    private String positiveText = null;
    /**
     * Called with DialogInterface.BUTTON_POSITIVE (-1) just before the dialog dismisses itself;
     * may stay null.
     */
    private DialogInterface.OnClickListener positiveListener = null;
    // 次按钮文案
    private String negativeText = null;
    /**
     * Called with DialogInterface.BUTTON_NEGATIVE (-2) just before the dialog dismisses itself;
     * may stay null.
     */
    private DialogInterface.OnClickListener negativeListener = null;

    /**
     * Delegates to the two-argument constructor, so the theme check there also runs for the
     * default theme.
     */
    public AdvancePermissionDialog(Context context) {
        // 未指定时使用默认主题。
        this(context, StyleRes.advanceDialogTheme);
    }

    public AdvancePermissionDialog(Context context, int n) {
        // n 必须匹配 Theme.MyUI.DayNight.Dialog.Alert
        super(context, n);
        // Requested in the constructor because window features must be requested before
        // setContentView, which happens later in onCreate.
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // Android resource ids carry the package in the top byte and the type in the next byte. An
        // id with either byte zero, or -1, is not a theme resource id, and the color check is
        // skipped for it.
        if (n == -1 || (n & 0xFF000000) == 0 || (n & 0xFF0000) == 0) {
            return;
        }
        // Reads the alert color attribute through the dialog's themed context. A result of 0
        // (attribute missing or fully transparent) is treated as a theme outside the required
        // family and fails construction.
        TypedArray typedArray = this.getContext().obtainStyledAttributes(new int[]{AttrRes.alertColorAttr});
        int n2 = typedArray.getColor(0, 0);
        typedArray.recycle();
        if (n2 == 0) {
            throw new IllegalStateException("The theme id must be Theme.MyUI.DayNight.Dialog.Alert(or descendant)");
        }

    }

    /**
     * Adds nothing, not even the header, when contentLayout is missing or no entries are stored;
     * otherwise it adds one header followed by the entry rows.
     */
    private void addAdvanceEntries(Context context) {
        if (this.contentLayout == null) {
            return;
        }
        if (this.pageDescriptions.isEmpty()) {
            return;
        }
        // Inflated with attachToRoot false so that it gets contentLayout's layout params, then
        // added explicitly below.
        TextView itemView = (TextView) LayoutInflater.from(context).inflate(LayoutRes.sectionHeaderLayout, this.contentLayout, false);
        if (!TextUtils.isEmpty(this.title)) {
            itemView.setText(this.title);
        } else {
            itemView.setText(StringRes.sectionDefault);
        }
        this.contentLayout.addView(itemView);
        this.addEntries(context, this.pageDescriptions);
    }

    /**
     * Rows follow the map's iteration order; for pageDescriptions that is insertion order, which
     * setEntries makes ascending by key.
     */
    private void addEntries(Context context, Map<Integer, CharSequence> map) {
        map.forEach((val, text) -> this.addEntryRow(context, val, text));
    }

    // 添加底部提示
    private void addFooter(Context context) {
        // The footer view is only created when there is footer text to show.
        if (this.contentLayout == null || TextUtils.isEmpty(this.footerText)) {
            return;
        }
        TextView footerView = (TextView) LayoutInflater.from(context).inflate(LayoutRes.footerLayout, this.contentLayout, false);
        footerView.setText(this.footerText);
        this.contentLayout.addView(footerView);
    }

    // 渲染链接行
    private void addLinkRow(Context context) {
        if (this.contentLayout == null) {
            return;
        }
        TextView linkRowView = (TextView) LayoutInflater.from(context).inflate(LayoutRes.linkRowLayout, this.contentLayout, false);
        // Without a caller-supplied linkText, the row is built from the linkFormat string with
        // detailText (or linkFallback) inserted, and only the inserted words become clickable.
        if (TextUtils.isEmpty(this.linkText)) {
            String string = TextUtils.isEmpty(this.detailText) ? context.getString(StringRes.linkFallback) : this.detailText.toString();
            String format = context.getString(StringRes.linkFormat, string);
            SpannableString spannableString = new SpannableString(format);
            // indexOf finds the first occurrence. Example: a format of "See %s here" with
            // "details" gives "See details here", so n is 4 and the span covers 4 to 11. If the
            // inserted words are not found (n is -1), the text stays plain.
            int n = format.indexOf(string);
            if (n >= 0) {
                // Flag 17 is Spanned.SPAN_INCLUSIVE_EXCLUSIVE.
                spannableString.setSpan(new ClickableSpan() {

                    public void onClick(View view) {
                        // Reads the field at click time, so a listener set after the row was built
                        // still receives the click.
                        if (AdvancePermissionDialog.this.linkListener != null) {
                            AdvancePermissionDialog.this.linkListener.onClick(view);
                        }
                    }

                    public void updateDrawState(TextPaint textPaint) {
                        super.updateDrawState(textPaint);
                        // Applied on every draw: bold text in the theme's alert color, or
                        // ColorRes.linkColor when the attribute is undefined. The TypedArray is
                        // recycled after reading.
                        textPaint.setFakeBoldText(true);
                        TypedArray typedArray = context.obtainStyledAttributes(new int[]{AttrRes.alertColorAttr});
                        int linkColor = typedArray.getColor(0, context.getColor(ColorRes.linkColor));
                        textPaint.setColor(linkColor);
                        typedArray.recycle();
                    }
                }, n, n + string.length(), 17);
            }
            linkRowView.setText(spannableString);
            // LinkMovementMethod routes touches to the ClickableSpan; without it the span is drawn
            // but never clicked.
            linkRowView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // Caller text is shown as is, and linkListener is not attached on this path. The row
            // gets a movement method only when the text is a SpannableString carrying at least one
            // ClickableSpan of its own.
            linkRowView.setText(this.linkText);
            if (this.linkText instanceof SpannableString && ((SpannableString) this.linkText).getSpans(0, this.linkText.length(), ClickableSpan.class) != null && ((SpannableString) this.linkText).getSpans(0, this.linkText.length(), ClickableSpan.class).length > 0) {
                linkRowView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
        this.contentLayout.addView(linkRowView);
    }

    // 单行权限条目
    private void addEntryRow(Context context, Integer num, CharSequence text) {
        // Keys PermissionStringMap does not know (outside 1001 to 1999, or unmapped) are skipped
        // silently, so there can be fewer rows than entries.
        int resId = PermissionStringMap.getStringResId(num);
        if (resId == -1) {
            return;
        }
        View view = LayoutInflater.from(context).inflate(LayoutRes.entryRowLayout, this.contentLayout, false);
        TextView label = view.findViewById(IdRes.entryLabelId);
        label.getPaint().setFakeBoldText(true);
        TextView value = view.findViewById(IdRes.entryValueId);
        label.setText(resId);
        value.setText(text);
        this.contentLayout.addView(view);
    }

    /**
     * The listener runs while the dialog is still showing; dismissal follows regardless of whether
     * a listener is set.
     */
    private void onPositiveClick(View view) {
        if (this.positiveListener != null) {
            this.positiveListener.onClick(this, -1);
        }
        this.dismiss();
    }

    /**
     * Same order as the positive path: notify first, then dismiss.
     */
    private void onNegativeClick(View view) {
        if (this.negativeListener != null) {
            this.negativeListener.onClick(this, -2);
        }
        this.dismiss();
    }

    /**
     * A repeated key replaces the value but keeps the position it first had in the LinkedHashMap.
     */
    private void putEntry(Map.Entry<Integer, CharSequence> entry) {
        this.pageDescriptions.put(entry.getKey(), entry.getValue());
    }

    public AdvancePermissionDialog setNegativeListener(DialogInterface.OnClickListener onClickListener) {
        this.negativeListener = onClickListener;
        return this;
    }

    public AdvancePermissionDialog setLinkListener(View.OnClickListener onClickListener) {
        this.linkListener = onClickListener;
        return this;
    }

    public AdvancePermissionDialog setDeferred(boolean bl) {
        this.deferred = bl;
        return this;
    }

    /**
     * Appends entries in ascending key order without clearing earlier ones, so repeated calls
     * merge. Example: a map holding 1005 and 1001 is stored as 1001, then 1005; keys added by an
     * earlier call stay ahead of new ones.
     */
    public AdvancePermissionDialog setEntries(Map<Integer, CharSequence> map) {
        map.entrySet().stream().sorted(Comparator.comparingInt(Map.Entry::getKey)).forEach(entry -> {
            this.putEntry((Map.Entry<Integer, CharSequence>) entry);
        });
        return this;
    }

    /**
     * The string is resolved immediately through the dialog's context, not at bind time.
     */
    public AdvancePermissionDialog setHeadingRes(int n) {
        this.title = this.getContext().getString(n);
        return this;
    }

    public AdvancePermissionDialog setHeading(CharSequence charSequence) {
        this.title = charSequence;
        return this;
    }

    public AdvancePermissionDialog setFooter(CharSequence charSequence) {
        this.footerText = charSequence;
        return this;
    }

    public AdvancePermissionDialog setPositiveListener(DialogInterface.OnClickListener onClickListener) {
        this.positiveListener = onClickListener;
        return this;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before bindViews, whose findViewById calls search this content.
        this.setContentView(LayoutRes.advanceDialogLayout);
        this.bindViews();
    }

    /**
     * Throws IllegalArgumentException when no entries were given. Since it runs from onCreate, the
     * failure appears on first show, not when the setters are called. Any view missing from the
     * layout is skipped on its own.
     */
    public void bindViews() {
        if (this.pageDescriptions.isEmpty()) {
            throw new IllegalArgumentException("Must set advance permission description map");
        }
        TextView titleView = this.findViewById(IdRes.titleId);
        this.contentLayout = this.findViewById(IdRes.contentLayoutId);
        TextView bodyView = this.findViewById(IdRes.summaryId);
        Button positiveBtn = this.findViewById(android.R.id.button1);
        Button negativeBtn = this.findViewById(android.R.id.button2);
        Context context = this.getContext();
        if (titleView != null) {
            // The dialog title comes only from altTitle; the title field is used for the section
            // header instead.
            int titleRes = this.altTitle ? StringRes.titleDeferred : StringRes.titleDefault;
            titleView.setText(titleRes);
        }
        if (positiveBtn != null) {
            if (TextUtils.isEmpty(this.positiveText)) {
                positiveBtn.setText(StringRes.defaultPositive);
            } else {
                positiveBtn.setText(this.positiveText);
            }
            positiveBtn.setOnClickListener(view -> this.onPositiveClick(view));
        }
        if (negativeBtn != null) {
            if (TextUtils.isEmpty(this.negativeText)) {
                // Without custom text, the negative label also follows altTitle.
                int negativeRes = this.altTitle ? StringRes.negativeAlt : StringRes.negativeDefault;
                negativeBtn.setText(negativeRes);
            } else {
                negativeBtn.setText(this.negativeText);
            }
            negativeBtn.setOnClickListener(view -> this.onNegativeClick(view));
        }
        if (bodyView != null) {
            if (TextUtils.isEmpty(this.bodyText)) {
                // A non-empty bodyText wins; otherwise deferred chooses between the deferred and
                // default summaries.
                int bodyRes = this.deferred ? StringRes.summaryDeferred : StringRes.summaryDefault;
                bodyView.setText(bodyRes);
            } else {
                bodyView.setText(this.bodyText);
            }
        }
        // Back presses and outside taps cannot close the dialog, so it ends only through the two
        // buttons or a direct dismiss.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        // Order of appended rows: link row (skipped when deferred), then header and entries, then
        // footer.
        if (!this.deferred) {
            this.addLinkRow(context);
        }
        this.addAdvanceEntries(context);
        this.addFooter(context);
    }

    @Deprecated
    public AdvancePermissionDialog setLegacyFlag(boolean b) {
        this.legacyFlag = b;
        return this;
    }

    @Deprecated
    public AdvancePermissionDialog setLegacyMessage(int n) {
        this.legacyMessage = this.getContext().getString(n);
        return this;
    }

    public AdvancePermissionDialog setBodyRes(int n) {
        this.bodyText = this.getContext().getString(n);
        return this;
    }

    public AdvancePermissionDialog setBody(CharSequence charSequence) {
        this.bodyText = charSequence;
        return this;
    }

    /**
     * Package-private and used by PermissionDialog when it opens this dialog as its second page.
     */
    AdvancePermissionDialog setAltTitle(boolean b) {
        this.altTitle = b;
        return this;
    }
}
