/*
 * Drives a dialog window in two steps: installContent picks a layout and sets it as the window's
 * content, then setupViews finds the panels in it, fills title, message, list, custom view and
 * buttons from the fields, and hides panels that end up empty. Fields are set beforehand, usually
 * by AlertParams.apply. Button listeners and dismissal are posted to a main-looper handler, so a
 * listener always runs on the main thread, ahead of the dismiss queued after it. Subclasses adjust
 * the layout through the protected hooks, and the size helpers derive defaults from display
 * metrics.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import res.IdRes;

/**
 * Builds a dialog's content from its layout: title and subtitle in the top panel, the message in
 * the content panel, an optional list and custom view, and up to three buttons whose clicks reach
 * their listeners through the handler and then dismiss the dialog.
 */
public class AlertController {
    /**
     * A message code used alongside the DialogInterface BUTTON_ constants, which are negative (-1,
     * -2, -3), so 1 does not collide with them.
     */
    private static final int MSG_DISMISS = 1;

    protected final Context context;
    protected final DialogInterface dialog;
    protected final Window window;
    protected final Handler handler;
    protected final LayoutInflater inflater;

    /** Content layouts; the first one set of layoutRes, dialogLayout and panelLayout is used. */
    protected int layoutRes;
    protected int dialogLayout;
    protected int panelLayout;
    protected int secondaryLayout;
    protected int menuItemLayout;
    protected int itemStyleRes;
    protected Drawable dividerDrawable;
    /** False removes the window's own title bar. */
    protected boolean hasTitleBar = true;

    protected CharSequence title;
    protected CharSequence subtitle;
    protected CharSequence message;
    protected int messageStyle;
    protected int messageFormat;

    protected View dialogView;
    protected View alertTitleView;
    protected TextView titleView;
    protected TextView subtitleView;
    protected TextView messageView;
    protected TextView messageTextView;
    protected View contentView;
    protected View customView;
    /**
     * -1 leaves the view's padding alone; 0 or more is applied on all four sides.
     */
    protected int customViewPadding = -1;

    protected ListView listView;
    protected ListAdapter adapter;
    /**
     * When set, it takes precedence over adapter and is installed with no item click handling.
     */
    protected ListAdapter listAdapter;
    protected DialogInterface.OnClickListener onClickListener;
    /**
     * -1 means no row is checked at first.
     */
    protected int checkedItem = -1;
    protected boolean singleChoice;

    protected CharSequence positiveButtonText;
    protected DialogInterface.OnClickListener positiveButtonListener;
    protected CharSequence negativeButtonText;
    protected DialogInterface.OnClickListener negativeButtonListener;
    protected CharSequence neutralButtonText;
    protected DialogInterface.OnClickListener neutralButtonListener;
    /**
     * The number of buttons with non-empty text, kept by setButton; at zero, setupButtons hides
     * the button panel.
     */
    protected int buttonCount;
    protected boolean focusable = true;

    private Button positiveButton;
    private Button negativeButton;
    private Button neutralButton;
    private ScrollView scrollView;
    private boolean closeOnTouch;
    private View.OnClickListener contentClickListener;
    private View.OnTouchListener touchHandler;
    private OrientationEventListener orientationListener;
    /**
     * Starts at -1, so the first orientation event always counts as a change.
     */
    private int lastRotation = -1;

    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogInterface.OnClickListener listener = null;
            int which = 0;
            if (v == positiveButton) {
                listener = positiveButtonListener;
                which = DialogInterface.BUTTON_POSITIVE;
            } else if (v == negativeButton) {
                listener = negativeButtonListener;
                which = DialogInterface.BUTTON_NEGATIVE;
            } else if (v == neutralButton) {
                listener = neutralButtonListener;
                which = DialogInterface.BUTTON_NEUTRAL;
            }
            if (listener != null) {
                // The listener is posted, not called here, so it runs after this click returns,
                // and the dismiss posted next always comes after it.
                handler.obtainMessage(which, listener).sendToTarget();
            }
            // Every button click dismisses the dialog, even for a button without a listener.
            handler.obtainMessage(MSG_DISMISS, dialog).sendToTarget();
        }
    };

    public AlertController(Context context, DialogInterface dialog, Window window) {
        this.context = context;
        this.dialog = dialog;
        this.window = window;
        this.inflater = LayoutInflater.from(context);
        // The main looper makes all callbacks run on the main thread, even if the controller was
        // created on another thread.
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case DialogInterface.BUTTON_POSITIVE:
                    case DialogInterface.BUTTON_NEGATIVE:
                    case DialogInterface.BUTTON_NEUTRAL:
                        ((DialogInterface.OnClickListener) msg.obj).onClick(AlertController.this.dialog, msg.what);
                        break;
                    case MSG_DISMISS:
                        ((DialogInterface) msg.obj).dismiss();
                        break;
                }
            }
        };
    }

    /** Sets the dialog's content view from its layout; does nothing when no layout was chosen. */
    public void installContent() {
        // With layoutRes 0 and dialogLayout set, dialogLayout is used; when all three are zero,
        // the window is left alone and setupViews returns at once.
        int layout = layoutRes != 0 ? layoutRes : dialogLayout != 0 ? dialogLayout : panelLayout;
        if (layout == 0) {
            return;
        }
        if (!hasTitleBar) {
            // requestFeature must run before setContentView, or the window throws, which is why it
            // comes before the content is set.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        if (!focusable) {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        // Inflated without a parent; the view is attached by setContentView just after.
        dialogView = inflater.inflate(layout, null);
        window.setContentView(dialogView);
    }

    public void setupViews() {
        if (dialogView == null) {
            return;
        }
        // topPanel also serves as alertTitleView. Each lookup may return null for a layout without
        // that id, and the steps below check for that.
        ViewGroup topPanel = (ViewGroup) dialogView.findViewById(IdRes.topPanel);
        alertTitleView = topPanel;
        titleView = (TextView) dialogView.findViewById(android.R.id.title);
        subtitleView = (TextView) dialogView.findViewById(IdRes.subtitle);
        messageView = (TextView) dialogView.findViewById(IdRes.message);
        scrollView = (ScrollView) dialogView.findViewById(IdRes.scrollView);
        setTitle(title);
        setSubtitle(subtitle);

        ViewGroup contentPanel = (ViewGroup) dialogView.findViewById(IdRes.contentPanel);
        // Runs even without a content panel, since the message view can sit elsewhere in the
        // layout.
        updateMessageView();
        if (contentPanel != null) {
            setupContent(contentPanel);
            adjustTextLines(contentPanel);
        }
        // The list is placed after setupContent has already set the content panel's visibility
        // from whether a list exists.
        prepareListView();
        setupCustomView(contentPanel);
        setupButtons();
        if (topPanel != null) {
            setupWindowLayout(topPanel);
        }
        // The root gets a click listener only when one is needed, since setting a click listener
        // makes the view clickable.
        if (closeOnTouch || contentClickListener != null) {
            dialogView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (contentClickListener != null) {
                        contentClickListener.onClick(v);
                    }
                    if (closeOnTouch) {
                        dialog.dismiss();
                    }
                }
            });
        }
        if (touchHandler != null) {
            dialogView.setOnTouchListener(touchHandler);
        }
    }

    /** Places the custom view, or else the content view, right after the content panel. */
    private void setupCustomView(ViewGroup contentPanel) {
        View view = customView != null ? customView : contentView;
        // A view that already has a parent is skipped, because addView would throw
        // IllegalStateException; a second setupViews call therefore leaves it where it is.
        if (view == null || view.getParent() != null) {
            return;
        }
        if (customViewPadding >= 0) {
            view.setPadding(customViewPadding, customViewPadding, customViewPadding, customViewPadding);
        }
        // Without a content panel the view is appended to the root, which must then be a
        // ViewGroup, or the cast fails.
        ViewGroup parent = contentPanel != null ? (ViewGroup) contentPanel.getParent() : (ViewGroup) dialogView;
        // A content panel at index 1 of its parent puts the view at index 2, right below it.
        int index = contentPanel != null ? parent.indexOfChild(contentPanel) + 1 : parent.getChildCount();
        parent.addView(view, index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void setupButtons() {
        positiveButton = setupButton(android.R.id.button1, positiveButtonText);
        negativeButton = setupButton(android.R.id.button2, negativeButtonText);
        neutralButton = setupButton(android.R.id.button3, neutralButtonText);
        View buttonPanel = dialogView.findViewById(IdRes.button_panel);
        if (buttonPanel != null) {
            // buttonCount decides, not the buttons found: with all three texts empty it is 0 and
            // the panel is GONE.
            buttonPanel.setVisibility(buttonCount == 0 ? View.GONE : View.VISIBLE);
        }
    }

    private Button setupButton(int id, CharSequence text) {
        Button button = (Button) dialogView.findViewById(id);
        if (button == null) {
            return null;
        }
        // Empty or null text hides the button and attaches no listener; the button is still
        // returned, so getButton gives a hidden button rather than null.
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(text);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(buttonClickListener);
        }
        return button;
    }

    public void setButton(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        // Whether the slot already had text is read before it is overwritten, so the count is
        // adjusted instead of counted twice.
        boolean had = !TextUtils.isEmpty(getButtonText(which));
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                positiveButtonText = text;
                positiveButtonListener = listener;
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                negativeButtonText = text;
                negativeButtonListener = listener;
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                neutralButtonText = text;
                neutralButtonListener = listener;
                break;
            default:
                throw new IllegalArgumentException("Button does not exist");
        }
        // Replacing "OK" with "Done" adds 1 and removes 1, leaving the count unchanged; clearing a
        // text removes 1; filling an empty slot adds 1. An unknown which throws before any change.
        buttonCount += (TextUtils.isEmpty(text) ? 0 : 1) - (had ? 1 : 0);
    }

    private CharSequence getButtonText(int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                return positiveButtonText;
            case DialogInterface.BUTTON_NEGATIVE:
                return negativeButtonText;
            case DialogInterface.BUTTON_NEUTRAL:
                return neutralButtonText;
            default:
                return null;
        }
    }

    /**
     * Null until setupViews has run, or when the layout lacks that button's id.
     */
    public Button getButton(int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                return positiveButton;
            case DialogInterface.BUTTON_NEGATIVE:
                return negativeButton;
            case DialogInterface.BUTTON_NEUTRAL:
                return neutralButton;
            default:
                return null;
        }
    }

    public ListView getListView() {
        return listView;
    }

    /** Makes the list view for the adapter, so that it can be measured before the dialog shows. */
    protected ListView createListView() {
        ListView list = new ListView(context);
        // The standard list id lets lookups by android.R.id.list find it.
        list.setId(android.R.id.list);
        return list;
    }

    /**
     * Hands the adapter to the list and places the list in the list panel (or the content panel);
     * a click reports the position to the click listener and, except in single choice, dismisses.
     */
    public void prepareListView() {
        // Nothing to do without a list view; AlertParams.apply creates one whenever it sets an
        // adapter.
        if (listView == null) {
            return;
        }
        // listAdapter wins over adapter, and no item click handling is attached for it here.
        if (listAdapter != null) {
            listView.setAdapter(listAdapter);
        } else if (adapter != null) {
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (onClickListener != null) {
                        onClickListener.onClick(dialog, position);
                    }
                    // Single choice keeps the dialog open so the check can move; a plain list
                    // closes on the first tap.
                    if (!singleChoice) {
                        dialog.dismiss();
                    }
                }
            });
        }
        if (singleChoice) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            if (checkedItem >= 0) {
                // The item is checked and scrolled to, so item 5 of 20 opens checked and in view.
                listView.setItemChecked(checkedItem, true);
                listView.setSelection(checkedItem);
            }
        }
        if (dividerDrawable != null) {
            listView.setDivider(dividerDrawable);
        }
        // The list is added only once; the panel search falls back from the list panel to the
        // content panel and then to the root.
        if (listView.getParent() == null && dialogView != null) {
            ViewGroup panel = (ViewGroup) dialogView.findViewById(IdRes.LIST_PANEL);
            if (panel == null) {
                panel = (ViewGroup) dialogView.findViewById(IdRes.contentPanel);
            }
            if (panel == null && dialogView instanceof ViewGroup) {
                panel = (ViewGroup) dialogView;
            }
            if (panel != null) {
                panel.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // The panel may be GONE from the layout or from setupContent, so it is shown now
                // that it holds the list.
                panel.setVisibility(View.VISIBLE);
            }
        }
    }

    /** Fills the content panel; the base shows it only when it holds a message. */
    protected void setupContent(ViewGroup contentPanel) {
        // A list counts as content too, so a list without a message still shows the panel.
        contentPanel.setVisibility(TextUtils.isEmpty(message) && listView == null ? View.GONE : View.VISIBLE);
    }

    /** Called with the top panel once the content is in place; it shows only with a title. */
    protected void setupWindowLayout(ViewGroup topPanel) {
        // Either a title or a subtitle is enough to keep the panel visible.
        topPanel.setVisibility(TextUtils.isEmpty(title) && TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
    }

    /** Long titles end in an ellipsis rather than pushing the content away. */
    protected void adjustTextLines(ViewGroup contentPanel) {
        if (titleView != null) {
            titleView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    public void updateMessageView() {
        if (messageView == null) {
            return;
        }
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            setMessage(messageView, message, messageStyle);
            messageView.setVisibility(View.VISIBLE);
            // Runs after the text is set, so the spans checked are those of the text shown.
            adjustMessageView(messageView);
        }
    }

    /** Shows the text, in the given text appearance when one is set. */
    protected void setMessage(TextView view, CharSequence text, int style) {
        view.setText(text);
        if (style != 0) {
            // setTextAppearance with only a style argument needs API 23.
            view.setTextAppearance(style);
        }
    }

    /** Shows the text, with the given gravity when one is set. */
    protected void formatMessage(TextView view, CharSequence text, int format) {
        view.setText(text);
        if (format != 0) {
            view.setGravity(format);
        }
    }

    /** Lets links in the message be followed. */
    protected void adjustMessageView(TextView view) {
        CharSequence text = view.getText();
        // Only Spanned text with at least one ClickableSpan gets LinkMovementMethod; plain text
        // keeps its default movement method.
        if (text instanceof Spanned && ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class).length > 0) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    protected void applyFontStyle(TextView view) {
        view.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }

    public void setTitle(CharSequence title) {
        // The text is kept even before the views exist, so setupViews can apply it later; once the
        // views exist, it shows at once.
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
    }

    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
        if (subtitleView != null) {
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        }
    }

    public void setMessage(CharSequence message) {
        this.message = message;
        updateMessageView();
    }

    public void setCustomView(View view) {
        // Takes effect only at the next setupViews; after that it is never placed.
        customView = view;
    }

    public void setCloseOnTouch(boolean value) {
        closeOnTouch = value;
    }

    public void setOnContentClickListener(View.OnClickListener listener) {
        contentClickListener = listener;
    }

    public void setOnTouchHandler(View.OnTouchListener listener) {
        touchHandler = listener;
        // Applied at once if the root exists; otherwise setupViews applies it.
        if (dialogView != null) {
            dialogView.setOnTouchListener(listener);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys go to the scroll view so a long message can be scrolled from a keyboard; when the
        // layout has no scroll view, false lets the dialog handle the key.
        return scrollView != null && scrollView.executeKeyEvent(event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return scrollView != null && scrollView.executeKeyEvent(event);
    }

    /**
     * Follows the device orientation while the dialog shows; when the display rotation changes, the
     * dialog's size rules are applied again.
     */
    public void registerSensorListener() {
        // Created once and then reused, so repeated registration does not stack listeners.
        if (orientationListener == null) {
            orientationListener = new OrientationEventListener(context) {
                @Override
                public void onOrientationChanged(int orientation) {
                    int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                    // The raw angle is ignored; only a change in the display's rotation value
                    // acts, so small tilts do nothing.
                    if (rotation != lastRotation) {
                        lastRotation = rotation;
                        // A rotation change calls onWindowFocusChanged(true) on the dialog; one
                        // that is not a Dialog, or is not showing, is skipped.
                        if (dialog instanceof Dialog && ((Dialog) dialog).isShowing()) {
                            ((Dialog) dialog).onWindowFocusChanged(true);
                        }
                    }
                }
            };
        }
        // On a device without an orientation sensor the listener is never enabled, and no rotation
        // updates happen.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
    }

    public void unregisterSensorListener() {
        if (orientationListener != null) {
            // The listener is kept, so a later registerSensorListener can enable it again.
            orientationListener.disable();
        }
    }

    private DisplayMetrics displayMetrics() {
        return context.getResources().getDisplayMetrics();
    }

    /** Default width: the short side of the display. */
    public int getDefaultWidth() {
        DisplayMetrics metrics = displayMetrics();
        // A 1080x2400 display gives 1080.
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    /** Default height: two thirds of the long side of the display. */
    public int getDefaultHeight() {
        DisplayMetrics metrics = displayMetrics();
        // A 1080x2400 display gives 2400 * 2 / 3 = 1600; the integer division rounds down.
        return Math.max(metrics.widthPixels, metrics.heightPixels) * 2 / 3;
    }

    public int getMaxHeight() {
        return getDefaultHeight();
    }

    public int getLandscapeMaxHeight() {
        // The short side, so 1080 on a 1080x2400 display.
        return getDefaultWidth();
    }

    public int getPortraitSize() {
        return getDefaultWidth();
    }

    public int getLandscapeSize() {
        return getDefaultWidth();
    }

    public int getHeight() {
        // 0 before installContent, and before the first layout pass.
        return dialogView != null ? dialogView.getHeight() : 0;
    }

    /**
     * What a builder collects for a dialog; apply hands it to the dialog's controller.
     */
    public static class AlertParams {
        public final Context context;
        public final LayoutInflater inflater;
        public Context ownerContext;
        public CharSequence title;
        public CharSequence subtitle;
        public CharSequence message;
        public CharSequence body;
        public CharSequence positiveButtonText;
        public DialogInterface.OnClickListener positiveButtonListener;
        public CharSequence negativeButtonText;
        public DialogInterface.OnClickListener negativeButtonListener;
        public CharSequence neutralButtonText;
        public DialogInterface.OnClickListener neutralButtonListener;
        public boolean cancelable = true;
        public DialogInterface.OnCancelListener onCancelListener;
        public DialogInterface.OnDismissListener onDismissListener;
        public DialogInterface.OnKeyListener keyListener;
        public CharSequence[] items;
        public DialogInterface.OnClickListener itemsListener;
        public CharSequence[] singleChoiceItems;
        public int checkedItem = -1;
        public boolean hasChoice;
        public ListAdapter adapter;
        public Cursor cursor;
        public DialogInterface.OnClickListener onClickListener;
        public View contentView;
        public View view;
        public int viewLayoutResId;
        public View customView;
        public int customViewPadding = -1;
        public boolean fixedHeight;
        public boolean focusable = true;
        public boolean forceInverseBackground;
        /** A popup controller given here receives the clicks on its menu rows. */
        public PopupController popupController;

        public AlertParams(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        public void apply(AlertController controller) {
            if (title != null) {
                controller.setTitle(title);
            }
            if (subtitle != null) {
                controller.setSubtitle(subtitle);
            }
            // message wins over body. It is assigned directly rather than through setMessage, so
            // it reaches the view only in setupViews.
            controller.message = message != null ? message : body;
            // A null text skips setButton and leaves the count alone; an empty text still goes
            // through, but adds nothing.
            if (positiveButtonText != null) {
                controller.setButton(DialogInterface.BUTTON_POSITIVE, positiveButtonText, positiveButtonListener);
            }
            if (negativeButtonText != null) {
                controller.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButtonText, negativeButtonListener);
            }
            if (neutralButtonText != null) {
                controller.setButton(DialogInterface.BUTTON_NEUTRAL, neutralButtonText, neutralButtonListener);
            }
            ListAdapter listAdapter = adapter;
            // An explicit adapter wins; otherwise single-choice items come before plain items, and
            // only they turn on single choice: three choices with checkedItem 1 open with the
            // second one checked.
            if (listAdapter == null && singleChoiceItems != null) {
                listAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, android.R.id.text1, singleChoiceItems);
                controller.singleChoice = true;
                controller.checkedItem = checkedItem;
            } else if (listAdapter == null && items != null) {
                listAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, android.R.id.text1, items);
            }
            if (listAdapter != null) {
                controller.adapter = listAdapter;
                // The click target is onClickListener if set, then the popup controller, then
                // itemsListener.
                controller.onClickListener = onClickListener != null ? onClickListener : popupController != null ? popupController : itemsListener;
                // A list view is made only when there is an adapter, and an existing one is kept.
                if (controller.listView == null) {
                    controller.listView = controller.createListView();
                }
            }
            // contentView wins over view, which wins over inflating viewLayoutResId with no
            // parent.
            View content = contentView != null ? contentView : view;
            if (content == null && viewLayoutResId != 0) {
                content = inflater.inflate(viewLayoutResId, null);
            }
            controller.contentView = content;
            // customViewPadding is copied only together with a custom view, so a padding set on
            // its own has no effect.
            if (customView != null) {
                controller.setCustomView(customView);
                controller.customViewPadding = customViewPadding;
            }
            controller.focusable = focusable;
        }
    }
}
