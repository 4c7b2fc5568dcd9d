/*
 * Shows the first, non-cancelable permission dialog: an optional icon, a formatted title, a
 * summary chosen by which entry groups are present, an optional link row, one list holding both
 * the basic and the advance entries, and a footer. Entries are given as key-to-string-resource
 * maps, sorted by key and resolved to text when set. The constructor picks a window background
 * color that onCreate applies; onCreate also picks a layout by device form and calls bindViews.
 * The positive button reports -102 and dismisses. The negative button either reports -100 and
 * dismisses, or, when both groups are non-empty, opens an AdvancePermissionDialog whose buttons
 * report -103 or -101 through the same listeners and whose dismissal closes this dialog too.
 */
package permission.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import compat.DrawableLoader;
import app.group.ActivityStateUtils;
import util.DeviceUtils;
import resources.AttrRes;
import res.ColorRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import res.StyleRes;

/**
 * 自定义的权限对话框，展示主条目/高级条目与链接。
 */
public class PermissionDialog extends AppCompatDialog {
    /**
     * 0 means no icon; bindViews loads the drawable only when this is non-zero.
     */
    private int iconRes = 0;
    private CharSequence titleText = null;
    /**
     * Filled into StringRes.titleFormat for the title; an empty string is passed when it is unset.
     */
    private CharSequence subtitleText = null;
    /**
     * When non-empty, replaces the generated link text in addLinkRow.
     */
    private CharSequence customNote = null;
    // 链接中的可点击文本
    private CharSequence linkLabel = null;
    // 链接点击回调
    private View.OnClickListener linkListener = null;
    /**
     * When true, bindViews skips the link row and updateMessage picks the deferred summary
     * strings.
     */
    private boolean deferred = false;
    // 描述
    private CharSequence descriptionText = null;
    /**
     * Holds the view found by IdRes.summaryId; kept as a field so updateMessage can write to it
     * after bindViews.
     */
    private TextView titleView;
    // 权限描述（已解析为文本）
    private final Map<Integer, CharSequence> basicEntries = new LinkedHashMap<>();
    /**
     * Same form as basicEntries; both groups are shown in one list, basic first.
     */
    private final Map<Integer, CharSequence> advanceEntries = new LinkedHashMap<>();
    // 底部提示
    private CharSequence footerText = null;
    // 摘要文本
    private CharSequence warningText = null;
    private String positiveText = null;
    private DialogInterface.OnClickListener positiveListener = null;
    private String negativeText = null;
    private DialogInterface.OnClickListener negativeListener = null;
    /**
     * ARGB color for the window background and navigation bar, chosen in the constructor. It stays
     * 0 (transparent) when the context is not a ContextThemeWrapper.
     */
    private int backgroundColor = 0;
    private LinearLayout contentLayout;

    public PermissionDialog(Context context) {
        // 未指定时使用默认主题。
        this(context, StyleRes.permissionDialogTheme);
    }

    public PermissionDialog(Context context, int n) {
        super(context, n);
        // Only a themed context is inspected. windowBackground is resolved to a resource id and
        // read as a color; an id of 0 leaves the color at 0.
        if (context instanceof ContextThemeWrapper) {
            TypedValue typedValue = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.windowBackground, typedValue, true);
            int n2 = typedValue.resourceId;
            if (n2 != 0) {
                this.backgroundColor = ContextCompat.getColor(context, n2);
            }
            // An alpha of 10 or less out of 255 counts as nearly transparent and is replaced by
            // defaultBackgroundColor. Example: 0x05FFFFFF has alpha 5, so it is replaced.
            if (Color.alpha(this.backgroundColor) <= 10) {
                this.backgroundColor = ContextCompat.getColor(this.getContext(), ColorRes.defaultBackgroundColor);
            }
        }
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // Same theme-id screen as in AdvancePermissionDialog: -1, or an id with a zero package or
        // type byte, skips the alert color check.
        if (n == -1 || (n & 0xFF000000) == 0 || (n & 0xFF0000) == 0) {
            return;
        }
        TypedArray typedArray = this.getContext().obtainStyledAttributes(new int[]{AttrRes.alertColorAttr});
        int n3 = typedArray.getColor(0, 0);
        typedArray.recycle();
        if (n3 == 0) {
            throw new IllegalStateException("The alert dialog theme must be MotoCtaAppTheme.Dialog.Alert.DayNight (or descendant)");
        }

    }

    /**
     * 高级权限对话框确认时转发给 positiveListener。
     */
    private void onExtraClick(DialogInterface dialogInterface, int n) {
        // Ignores the incoming button code and reports -103 with the second dialog as the
        // interface, so the listener can tell this path from the first dialog's own positive
        // button (-102).
        if (this.positiveListener != null) {
            this.positiveListener.onClick(dialogInterface, -103);
        }
    }

    /**
     * 高级权限对话框取消时转发给 negativeListener。
     */
    private void onSkipClick(DialogInterface dialogInterface, int n) {
        if (this.negativeListener != null) {
            // Reports -101 for the second dialog's negative button, distinct from the -100 sent by
            // the first dialog.
            this.negativeListener.onClick(dialogInterface, -101);
        }
    }

    /**
     * 当高级权限对话框被关闭时关闭基础对话框。
     */
    private static void dismissDialog(AppCompatDialog dialog, DialogInterface dialogInterface) {
        // dialog is the first dialog, captured when the listener was created; the dismissed second
        // dialog is not used here.
        dialog.dismiss();
    }

    /**
     * Does nothing until bindViews has found the summary view.
     */
    private void updateMessage() {
        if (this.titleView == null) {
            return;
        }
        // A non-empty warningText overrides every computed summary.
        if (!TextUtils.isEmpty(this.warningText)) {
            this.titleView.setText(warningText);
            return;
        }
        // Chosen by deferred and by which groups are non-empty: both groups give summaryDeferred
        // or summaryDefault, basic only gives the Basic variant, and advance only gives the
        // Advance variant. With neither group the view keeps its layout text, but bindViews throws
        // before it reaches that case.
        int n;
        if (this.deferred) {
            if (!this.basicEntries.isEmpty() && !this.advanceEntries.isEmpty()) {
                n = StringRes.summaryDeferred;
            } else if (!this.basicEntries.isEmpty()) {
                n = StringRes.summaryDeferredBasic;
            } else {
                if (this.advanceEntries.isEmpty()) {
                    return;
                }
                n = StringRes.summaryDeferredAdvance;
            }
        } else if (!this.basicEntries.isEmpty() && !this.advanceEntries.isEmpty()) {
            n = StringRes.summaryDefault;
        } else if (!this.basicEntries.isEmpty()) {
            n = StringRes.summaryBasic;
        } else {
            if (this.advanceEntries.isEmpty()) {
                return;
            }
            n = StringRes.summaryAdvance;
        }
        this.titleView.setText(n);
    }

    /**
     * 弹出高级权限的第二页。
     */
    private void showAdvanceDialog(Context context, AppCompatDialog dialog) {
        // Built with altTitle and deferred on, so the second page shows no link row and uses the
        // alternate title and negative strings. It receives basicEntries and footerText. Because
        // its own buttons dismiss it, and its dismissal dismisses dialog, either choice there
        // closes both dialogs.
        AdvancePermissionDialog advanceDialog = new AdvancePermissionDialog(context);
        advanceDialog.setAltTitle(true).setDeferred(true).setEntries(this.basicEntries).setFooter(this.footerText).setPositiveListener((dialogInterface, n) -> this.onExtraClick(dialogInterface, n)).setNegativeListener((dialogInterface, n) -> this.onSkipClick(dialogInterface, n)).setOnDismissListener(dialogInterface -> PermissionDialog.dismissDialog(dialog, dialogInterface));
        // Custom warningText is carried over; otherwise the basic deferred summary is used as the
        // body.
        if (TextUtils.isEmpty(this.warningText)) {
            advanceDialog.setBodyRes(StringRes.summaryDeferredBasic);
        } else {
            advanceDialog.setBody(this.warningText);
        }
        // descriptionText becomes the section heading only when basicEntries contains key 1001;
        // otherwise the heading falls back to sectionDefault.
        if (!TextUtils.isEmpty(this.descriptionText) && this.basicEntries.containsKey(1001)) {
            advanceDialog.setHeading(this.descriptionText);
        }
        advanceDialog.show();
    }

    // 计算列表，填充主块
    private void addEntries(Context context) {
        // Requires the content layout and at least one entry in either group; otherwise no header
        // is added.
        if (this.contentLayout == null) {
            return;
        }
        if (this.basicEntries.isEmpty() && this.advanceEntries.isEmpty()) {
            return;
        }
        // One shared header for both groups, taken from descriptionText or sectionDefault.
        TextView itemView = (TextView) LayoutInflater.from(context).inflate(LayoutRes.sectionHeaderLayout, this.contentLayout, false);
        if (!TextUtils.isEmpty(this.descriptionText)) {
            itemView.setText(this.descriptionText);
        } else {
            itemView.setText(StringRes.sectionDefault);
        }
        this.contentLayout.addView(itemView);
        // Each group is sorted by key on its own, not across groups. Example: basic {1003} and
        // advance {1001} show 1003 first, then 1001.
        if (!this.basicEntries.isEmpty()) {
            this.addEntryMap(context, this.basicEntries);
        }
        if (!this.advanceEntries.isEmpty()) {
            this.addEntryMap(context, this.advanceEntries);
        }
    }

    private void addEntryMap(Context context, Map<Integer, CharSequence> map) {
        map.forEach((val, text) -> this.addEntryRow(context, val, text));
    }

    private void addFooter(Context context) {
        // Skipped entirely when there is no footer text.
        if (this.contentLayout == null || TextUtils.isEmpty(this.footerText)) {
            return;
        }
        TextView itemView = (TextView) LayoutInflater.from(context).inflate(LayoutRes.footerLayout, this.contentLayout, false);
        itemView.setText(this.footerText);
        this.contentLayout.addView(itemView);
    }

    // 渲染链接行
    private void addLinkRow(Context context) {
        if (this.contentLayout == null) {
            return;
        }
        TextView itemView = (TextView) LayoutInflater.from(context).inflate(LayoutRes.linkRowLayout, this.contentLayout, false);
        // Without customNote, the clickable part is linkLabel (or linkFallback) inserted into
        // linkFormat. Only its first occurrence in the formatted text gets the span, and nothing
        // is clickable if it is not found.
        if (TextUtils.isEmpty(this.customNote)) {
            String string = TextUtils.isEmpty(this.linkLabel) ? context.getString(StringRes.linkFallback) : this.linkLabel.toString();
            String format = context.getString(StringRes.linkFormat, string);
            SpannableString spannableString = new SpannableString(format);
            int n = format.indexOf(string);
            if (n >= 0) {
                // Flag 17 is Spanned.SPAN_INCLUSIVE_EXCLUSIVE; the click looks up linkListener at
                // click time.
                spannableString.setSpan(new ClickableSpan() {
                    public void onClick(View view) {
                        if (PermissionDialog.this.linkListener != null) {
                            PermissionDialog.this.linkListener.onClick(view);
                        }
                    }

                    public void updateDrawState(TextPaint textPaint) {
                        super.updateDrawState(textPaint);
                        textPaint.setFakeBoldText(true);
                        // Bold, in the theme's alert color, or ColorRes.linkColor when that
                        // attribute is undefined.
                        TypedArray typedArray = context.obtainStyledAttributes(new int[]{AttrRes.alertColorAttr});
                        int linkColor = typedArray.getColor(0, context.getColor(ColorRes.linkColor));
                        textPaint.setColor(linkColor);
                        typedArray.recycle();
                    }
                }, n, n + string.length(), 17);
            }
            itemView.setText(spannableString);
            itemView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // customNote is shown as is; it is made clickable only by ClickableSpans it already
            // carries, never through linkListener.
            itemView.setText(this.customNote);
            if (this.customNote instanceof SpannableString && ((SpannableString) this.customNote).getSpans(0, this.customNote.length(), ClickableSpan.class) != null && ((SpannableString) this.customNote).getSpans(0, this.customNote.length(), ClickableSpan.class).length > 0) {
                itemView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
        this.contentLayout.addView(itemView);
    }

    // 输出标题+内容的权限条目
    private void addEntryRow(Context context, Integer num, CharSequence text) {
        // Unknown or out-of-range keys yield -1, and their row is dropped.
        int resId = PermissionStringMap.getStringResId(num);
        if (resId == -1) {
            return;
        }
        View view = LayoutInflater.from(context).inflate(LayoutRes.entryRowLayout, this.contentLayout, false);
        TextView label = view.findViewById(IdRes.entryLabelId);
        TextView value = view.findViewById(IdRes.entryValueId);
        label.getPaint().setFakeBoldText(true);
        label.setText(resId);
        value.setText(text);
        this.contentLayout.addView(view);
    }

    // UI 事件处理
    private void onPositiveClick(View view) {
        // Code -102 marks the first dialog's positive button; dismissal follows either way.
        if (this.positiveListener != null) {
            this.positiveListener.onClick(this, -102);
        }
        this.dismiss();
    }

    private void onNegativeClick(Context context, View view) {
        // With only one group present, the negative button reports -100 and closes. With both
        // groups present, nothing is reported or dismissed here; the second page opens on top, and
        // its result arrives through onExtraClick or onSkipClick.
        if (this.basicEntries.isEmpty() || this.advanceEntries.isEmpty()) {
            if (this.negativeListener != null) {
                this.negativeListener.onClick(this, -100);
            }
            this.dismiss();
            return;
        }
        this.showAdvanceDialog(context, this);
    }

    private void putBasicEntry(Map.Entry<Integer, Integer> entry) {
        // The value is a string resource id, resolved right away with the dialog's context;
        // getString throws Resources.NotFoundException for an unknown id.
        this.basicEntries.put(entry.getKey(), this.getContext().getString((int) entry.getValue().intValue()));
    }

    private void putAdvanceEntry(Map.Entry<Integer, Integer> entry) {
        this.advanceEntries.put(entry.getKey(), this.getContext().getString((int) entry.getValue().intValue()));
    }

    public PermissionDialog setIconRes(int n) {
        this.iconRes = n;
        return this;
    }

    public PermissionDialog setSubtitleRes(int n) {
        this.subtitleText = this.getContext().getString(n);
        return this;
    }

    public PermissionDialog setNegativeListener(DialogInterface.OnClickListener onClickListener) {
        this.negativeListener = onClickListener;
        return this;
    }

    /**
     * Either map may be null and is then ignored. Each map is sorted by key and appended to its
     * group, so repeated calls merge rather than replace.
     */
    public PermissionDialog setEntries(Map<Integer, Integer> map, Map<Integer, Integer> map2) {
        if (map != null) {
            map.entrySet().stream().sorted(Comparator.comparingInt(Map.Entry::getKey)).forEach(entry -> {
                this.putBasicEntry((Map.Entry<Integer, Integer>) entry);
            });
        }
        if (map2 != null) {
            map2.entrySet().stream().sorted(Comparator.comparingInt(Map.Entry::getKey)).forEach(entry -> {
                this.putAdvanceEntry((Map.Entry<Integer, Integer>) entry);
            });
        }
        return this;
    }

    public PermissionDialog setDescriptionRes(int n) {
        // Used both as the header of the entry list and, under the key-1001 condition, as the
        // heading of the second page.
        this.descriptionText = this.getContext().getString(n);
        return this;
    }

    public PermissionDialog setFooterRes(int n) {
        // Shown below the list and also passed on to the second page.
        this.footerText = this.getContext().getString(n);
        return this;
    }

    public PermissionDialog setPositiveListener(DialogInterface.OnClickListener onClickListener) {
        this.positiveListener = onClickListener;
        return this;
    }

    public PermissionDialog setCustomNote(CharSequence charSequence) {
        // A non-empty note replaces the generated link text entirely.
        this.customNote = charSequence;
        return this;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        int contentRes;
        // Checked in this order, so tablet mode takes basicLayoutPhone even on fold, large-screen
        // or landscape devices. Only those three cases, outside tablet mode, get
        // basicLayoutTablet; everything else gets basicLayoutPhone.
        if (ActivityStateUtils.isTabletMode(this.getContext())) {
            contentRes = LayoutRes.basicLayoutPhone;
        } else if (ActivityStateUtils.isFoldDevice(this.getContext()) || ActivityStateUtils.isLargeScreen(this.getContext()) || DeviceUtils.isLandscape(this.getContext())) {
            contentRes = LayoutRes.basicLayoutTablet;
        } else {
            contentRes = LayoutRes.basicLayoutPhone;
        }
        this.setContentView(contentRes);
        // Applies the color chosen in the constructor, and the navigation bar is given the same
        // color.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColor));
        this.getWindow().setNavigationBarColor(backgroundColor);
        this.bindViews();
    }

    // 绑定视图与监听器
    public void bindViews() {
        // Throws IllegalArgumentException on first show when both groups are empty, which is why
        // updateMessage's no-entries branch is not reached from here.
        if (this.basicEntries.isEmpty() && this.advanceEntries.isEmpty()) {
            throw new IllegalArgumentException("Must set basic permission description map or advance permission description map");
        }
        ImageView iconView = this.findViewById(IdRes.iconId);
        TextView titleView = this.findViewById(android.R.id.title);
        Button positiveBtn = this.findViewById(android.R.id.button1);
        Button negativeBtn = this.findViewById(android.R.id.button2);
        this.contentLayout = this.findViewById(IdRes.contentLayoutId);
        this.titleView = this.findViewById(IdRes.summaryId);
        Context context = this.getContext();
        // The icon is loaded through DrawableLoader only when a resource was set and the layout
        // has the view.
        if (iconView != null && this.iconRes != 0) {
            iconView.setImageDrawable(DrawableLoader.getDrawable(context, this.iconRes));
        }
        if (titleView != null) {
            // titleText wins when non-empty; otherwise titleFormat is filled with subtitleText, or
            // with an empty string when that is unset.
            CharSequence charSequence = TextUtils.isEmpty(this.titleText) ? this.getContext().getString(StringRes.titleFormat, TextUtils.isEmpty(this.subtitleText) ? "" : this.subtitleText) : this.titleText;
            titleView.setText(charSequence);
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
                // Without custom text, the label is negativeAlt when there are no advance entries
                // and negativeDefault otherwise.
                int negativeRes = this.advanceEntries.isEmpty() ? StringRes.negativeAlt : StringRes.negativeDefault;
                negativeBtn.setText(negativeRes);
            } else {
                negativeBtn.setText(this.negativeText);
            }
            // Captures the context so that onNegativeClick can build the second page from it.
            negativeBtn.setOnClickListener(view -> this.onNegativeClick(context, view));
        }
        // Must run after the summary view has been stored in titleView above, or it returns
        // without setting text.
        this.updateMessage();
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        // Rows are appended as link row (unless deferred), then the entries under their header,
        // then the footer.
        if (!this.deferred) {
            this.addLinkRow(context);
        }
        this.addEntries(context);
        this.addFooter(context);
    }
}
