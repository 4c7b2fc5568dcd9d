/*
 * Builds the content area of an alert dialog in one of three forms, chosen by the list mode: a
 * text field with summary, error and empty views (mode 2), one text block listing every item (mode
 * 1), or a scrollable message panel that can hold choice rows, an icon header and a check box
 * (mode 0). AlertParams.apply copies builder values into the controller through its setters before
 * setupContent reads them to inflate the chosen panel. Each setter stores its value and also
 * updates the view when that view already exists. Layout-change listeners cap the scroll area and
 * the window height against a compact or large height limit. attachAdapter and detachAdapter
 * register and drop an observer that rebuilds list content when adapter data changes.
 */
package app.dialog2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import res.AttrIds;
import res.ColorRes;
import res.DimenRes;
import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import res.StyleableAttrs;
import zui.widget.ObservableDataSource;

public class InputAlertController extends AlertController {

	/**
	 * Text placed between an item and its subtitle in the single-block list, always followed by
	 * one space.
	 */
	private final String labelSeparator;
	private int listItemLayout;
	private int inputLayout;
	private int messageLayout;
	private int singleChoiceLayout;
	private int multiChoiceLayout;
	private int iconLayout;
	private int checkBoxHeight;
	private int listHeight;
	/**
	 * Selects the panel in setupContent: 0 message panel, 1 single text block list, 2 input field;
	 * any other value builds no panel.
	 */
	private int listMode;
	/**
	 * Full-screen height dimension, copied into compactHeight by setCompactHeight(true) and
	 * returned by getCompactHeight.
	 */
	private int compactHeightValue;
	private int topSpacing;
	private int bottomSpacing;
	private int maxWidth;

	private ScrollView scrollView;
	private CharSequence inputText;
	private EditText editText;
	private CharSequence hintText;
	private CharSequence summaryText;
	private CharSequence errorText;
	private TextView messageView;
	private TextWatcher textWatcher;
	private CharSequence checkBoxText;
	private CheckBox checkBox;
	private OnCheckedChangeListener checkedChangeListener;
	private boolean checkBoxChecked;
	private boolean imeDone;
	private boolean customFlag;
	private ImageView iconView;
	private TextView titleView;
	private TextView subtitleView;
	private int iconResId;
	private Drawable iconDrawable;
	private CharSequence iconTitle;
	private CharSequence iconMessage;
	private boolean wideLayout;
	private int panelPadding;
	/**
	 * Height limit for normal layouts; largeHeight is used instead when wideLayout is set.
	 */
	private int compactHeight;
	private int largeHeight;
	private int titleHeight;
	private int panelHeight;
	private int gapHeight;
	private int bottomGap;
	private int availableHeight;
	/**
	 * Cleared when the message panel has only a check box, which keeps setupContent from showing
	 * the parent panel's empty view.
	 */
	private boolean scrollEnabled = true;
	private View emptyView;
	/**
	 * Used as the scroll view's top and bottom margin by setScrollMargins, not as an icon spacing.
	 */
	private final int iconMargin;
	private ObservableDataSource adapter;
	private AdapterDataObserver adapterObserver;
	private TextView hintView;
	/**
	 * 1 picks the single-choice row layout and 2 the multi-choice one; any other value adds no
	 * choice rows.
	 */
	private int choiceMode;
	private CharSequence[] items;
	private CharSequence[] itemSubtitles;
	/**
	 * Lower bound for the measured check box height when the scroll area is sized.
	 */
	private final int minCheckBoxHeight;
	private Drawable normalBackground;
	private Drawable errorBackground;

	public static class AlertParams extends AlertController.AlertParams {

		public CharSequence inputText;
		public TextWatcher textWatcher;
		public CharSequence checkBoxText;
		public boolean checkBoxChecked;
		public OnCheckedChangeListener checkedChangeListener;
		public int iconResId;
		public Drawable icon;
		public CharSequence iconTitle;
		public CharSequence iconMessage;
		public boolean fullScreen;
		public int listMode;
		public CharSequence[] items;
		public CharSequence[] itemSubtitles;
		public ObservableDataSource adapter;
		public int choiceMode;
		public CharSequence hintText;
		public CharSequence summaryText;
		public CharSequence errorText;
		public boolean imeDone;

		public AlertParams(Context context) {
			super(context);
		}

		public void apply(InputAlertController dialog) {
			// The list mode and the data must be set before the dialog builds its content, since
			// setupContent reads them. Single choice items become a choosable list.
			if (hasChoice) {
				singleChoiceItems = items;
				onClickListener = itemsListener;
			}
			// Base parameters are applied first, so the single-choice items and listener set just
			// above reach the base controller.
			super.apply(dialog);
			dialog.setListMode(listMode);
			// An adapter takes precedence over the items arrays, and both paths also set the
			// choice mode.
			if (adapter != null) {
				dialog.setAdapter(adapter, choiceMode);
			} else {
				dialog.setItems(items, itemSubtitles, choiceMode);
			}
			dialog.setInputText(inputText);
			dialog.setImeDone(imeDone);
			dialog.setHint(hintText);
			dialog.setSummary(summaryText);
			dialog.setErrorText(errorText);
			dialog.setTextWatcher(textWatcher);
			dialog.setCheckBoxMessage(checkBoxText, checkBoxChecked);
			dialog.setCheckBoxListener(checkedChangeListener);
			// Passing false leaves the current compact height as it is, so it never switches back
			// once set to the full-screen value.
			dialog.setCompactHeight(fullScreen);
			// A resource id wins over a drawable, and the icon title is passed on only with a
			// drawable; setIcon keeps whatever icon message is already stored.
			if (iconResId != 0) {
				dialog.setIconResource(iconResId);
			} else if (icon != null) {
				if (iconMessage != null) {
					dialog.setIconAndTitles(icon, iconTitle, iconMessage);
				} else {
					dialog.setIcon(icon, iconTitle);
				}
			}
		}

	}

	/**
	 * Reads the InputAlertDialog style attributes with a layout, size or drawable default for each
	 * missing one; maxWidth falls back to 1080 pixels. All attribute reads must come before
	 * recycle.
	 */
	public InputAlertController(Context context, DialogInterface di, Window window) {
		super(context, di, window);
		labelSeparator = context.getResources().getString(StringRes.label_separator);
		TypedArray a = context.obtainStyledAttributes(null, StyleableAttrs.InputAlertDialog, AttrIds.inputAlertDialogStyle, 0);
		dialogLayout = a.getResourceId(StyleableAttrs.InputAlertDialog_dialogLayout, LayoutRes.alert_dialog);
		listItemLayout = a.getResourceId(StyleableAttrs.InputAlertDialog_listItemLayout, LayoutRes.alert_dialog_list_item);
		inputLayout = a.getResourceId(StyleableAttrs.InputAlertDialog_inputLayout, LayoutRes.alert_dialog_input);
		messageLayout = a.getResourceId(StyleableAttrs.InputAlertDialog_messageLayout, LayoutRes.alert_dialog_message);
		singleChoiceLayout = a.getResourceId(StyleableAttrs.InputAlertDialog_singleChoiceLayout, LayoutRes.alert_dialog_single_choice);
		multiChoiceLayout = a.getResourceId(StyleableAttrs.InputAlertDialog_multiChoiceLayout, LayoutRes.alert_dialog_multi_choice);
		iconLayout = a.getResourceId(StyleableAttrs.InputAlertDialog_iconLayout, LayoutRes.alert_dialog_icon);
		iconMargin = a.getDimensionPixelSize(StyleableAttrs.InputAlertDialog_scrollMargin, context.getResources().getDimensionPixelSize(DimenRes.scroll_margin));
		maxWidth = a.getDimensionPixelSize(StyleableAttrs.InputAlertDialog_maxWidth, 1080);
		panelPadding = context.getResources().getDimensionPixelSize(DimenRes.panel_padding);
		compactHeight = context.getResources().getDimensionPixelSize(DimenRes.compact_height);
		largeHeight = context.getResources().getDimensionPixelSize(DimenRes.large_height);
		compactHeightValue = context.getResources().getDimensionPixelSize(DimenRes.full_screen_height);
		topSpacing = context.getResources().getDimensionPixelSize(DimenRes.top_spacing);
		bottomSpacing = context.getResources().getDimensionPixelSize(DimenRes.bottom_spacing);
		gapHeight = context.getResources().getDimensionPixelSize(DimenRes.gap_height);
		bottomGap = context.getResources().getDimensionPixelSize(DimenRes.bottom_gap);
		minCheckBoxHeight = context.getResources().getDimensionPixelSize(DimenRes.min_check_box_height);
		normalBackground = a.getDrawable(StyleableAttrs.InputAlertDialog_inputBackground);
		if (normalBackground == null) {
			normalBackground = context.getResources().getDrawable(DrawableRes.input_background);
		}
		errorBackground = a.getDrawable(StyleableAttrs.InputAlertDialog_inputErrorBackground);
		if (errorBackground == null) {
			errorBackground = context.getResources().getDrawable(DrawableRes.input_error_background);
		}
		secondaryLayout = a.getResourceId(StyleableAttrs.InputAlertDialog_secondaryLayout, LayoutRes.alert_dialog_secondary);
		a.recycle();
	}

	/**
	 * Goes through setErrorText, so it hides the error view and restores the normal field
	 * background only while an error is still set.
	 */
	private final Runnable hideMessageTask = new Runnable() {
		@Override
		public void run() {
			setErrorText(null);
		}
	};

	/**
	 * Does nothing until the input view has been inflated.
	 */
	private void setEditBackground(boolean isError) {
		if (editText != null) {
			editText.setBackground(isError ? errorBackground : normalBackground);
		}
	}

	/**
	 * Needs messageView to exist, and the error branch also needs editText, since it posts the
	 * hide task on that field.
	 */
	private void updateErrorView() {
		messageView.setText(errorText);
		if (errorText == null || errorText.length() <= 0) {
			messageView.setVisibility(View.GONE);
			setEditBackground(false);
		} else {
			messageView.setVisibility(View.VISIBLE);
			setEditBackground(true);
			// the error message clears itself after two seconds
			editText.postDelayed(hideMessageTask, 2000);
		}
	}

	// Rebuilds the list content when the adapter's data changes
	private class AdapterDataObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			if (adapter != null) {
				Window dialogWindow = window;
				if (dialogWindow != null) {
					int contentId = IdRes.content;
					ViewGroup group = (ViewGroup) dialogWindow.findViewById(contentId);
					if (group != null) {
						// Mode 1 swaps the whole text block for a freshly built one, found through
						// its fixed id; mode 0 rebuilds only the choice rows; mode 2 has nothing
						// to rebuild.
						if (listMode == 1) {
							View oldList = group.findViewById(4097);
							if (oldList != null) {
								group.removeView(oldList);
							}
							group.addView(createItemListView(group));
							group.setVisibility(View.VISIBLE);
						} else if (listMode == 0) {
							ViewGroup content = (ViewGroup) group.findViewById(IdRes.scroll_view).findViewById(contentId);
							if (content != null) {
								// Walks backwards so removing a child does not shift the indexes
								// still to be visited; the message text view is kept.
								for (int i = content.getChildCount() - 1; i >= 0; i--) {
									if (content.getChildAt(i) != messageTextView) {
										content.removeViewAt(i);
									}
								}
								addListItems(content);
							}
						}
					}
				}
			}
		}

		@Override
		public void onInvalidated() {
		}
	}

	/**
	 * Returns null when no input layout is configured, which makes setupContent fall back to
	 * hiding the content panel.
	 */
	private View createInputView(ViewGroup parent) {
		View root = null;
		if (inputLayout > 0) {
			// Clearing this flag lets the soft keyboard attach to the dialog window so the edit
			// field can take input.
			window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			root = inflater.inflate(inputLayout, parent, false);
			editText = (EditText) root.findViewById(android.R.id.edit);
			hintView = (TextView) root.findViewById(android.R.id.hint);
			messageView = (TextView) root.findViewById(android.R.id.message);
			emptyView = root.findViewById(android.R.id.empty);
			if (imeDone) {
				// With imeDone set, the keyboard shows no action key for the field.
				editText.setImeOptions(EditorInfo.IME_ACTION_NONE);
			}
			if (inputText != null) {
				editText.setText(inputText);
			}
			if (hintText != null) {
				editText.setHint(hintText);
			}
			if (textWatcher != null) {
				editText.addTextChangedListener(textWatcher);
			}
			if (summaryText != null && summaryText.length() > 0) {
				hintView.setText(summaryText);
				hintView.setVisibility(View.VISIBLE);
			} else {
				hintView.setVisibility(View.GONE);
			}
			// Shows any error text that was set before the view existed.
			updateErrorView();
		}
		return root;
	}

	/**
	 * Inserts the header at index 0 so it sits above everything already in the parent.
	 */
	private void addIconView(ViewGroup parent) {
		View root = inflater.inflate(iconLayout, parent, false);
		iconView = (ImageView) root.findViewById(IdRes.icon);
		titleView = (TextView) root.findViewById(IdRes.text);
		subtitleView = (TextView) root.findViewById(IdRes.subtitle);
		if (iconResId != 0) {
			iconView.setImageResource(iconResId);
		} else if (iconDrawable != null) {
			iconView.setImageDrawable(iconDrawable);
		} else {
			// Without an icon, the title takes the icon's padding so its text keeps the same
			// inset.
			titleView.setPadding(iconView.getPaddingLeft(), iconView.getPaddingTop(), iconView.getPaddingRight(), iconView.getPaddingBottom());
			iconView.setVisibility(View.GONE);
		}
		if (iconTitle != null && iconTitle.length() > 0) {
			titleView.setText(iconTitle);
			titleView.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.GONE);
		}
		if (iconMessage != null && iconMessage.length() > 0) {
			subtitleView.setText(iconMessage);
			subtitleView.setVisibility(View.VISIBLE);
		} else {
			subtitleView.setVisibility(View.GONE);
		}
		parent.addView(root, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Joins every entry into one newline-separated string shown in a single text view; returns
	 * null when there are no items, subtitles or adapter, or no list item layout.
	 */
	private View createItemListView(ViewGroup parent) {
		View listView = null;
		boolean hasItems = items != null && items.length > 0;
		boolean hasItemSubTitles = itemSubtitles != null && itemSubtitles.length > 0;
		if ((hasItems || hasItemSubTitles || adapter != null) && listItemLayout > 0) {
			listView = inflater.inflate(listItemLayout, parent, false);
			TextView listText = (TextView) listView.findViewById(IdRes.text);
			StringBuilder sbBuilder = new StringBuilder();
			if (adapter == null) {
				// With both arrays, items {"A","B"} and subtitles {"x","y"} give "A", separator, "
				// x", a newline, then "B", separator, " y"; the subtitles array must be at least
				// as long as items.
				if (hasItems) {
					for (int i = 0; i < items.length; i++) {
						sbBuilder.append(items[i]);
						if (hasItemSubTitles) {
							sbBuilder.append(labelSeparator);
							sbBuilder.append(" ");
							sbBuilder.append(itemSubtitles[i]);
						}
						if (i != items.length - 1) {
							sbBuilder.append("\n");
						}
					}
				} else {
					for (int i = 0; i < itemSubtitles.length; i++) {
						sbBuilder.append(itemSubtitles[i]);
						if (i != itemSubtitles.length - 1) {
							sbBuilder.append("\n");
						}
					}
				}
			} else {
				// Adapter entries put the subtitle first and add the separator and title only when
				// the title is non-null.
				int count = adapter.getCount();
				for (int i = 0; i < count; i++) {
					sbBuilder.append(adapter.getSubtitle(i));
					if (adapter.getTitle(i) != null) {
						sbBuilder.append(labelSeparator);
						sbBuilder.append(" ");
						sbBuilder.append(adapter.getTitle(i));
					}
					if (i != count - 1) {
						sbBuilder.append("\n");
					}
				}
			}
			listText.setTextColor(context.getColor(ColorRes.list_text));
			listText.setText(sbBuilder.toString());
			// fixed id so the list can be found and replaced when the adapter changes
			listView.setId(4097);
		}
		return listView;
	}

	/**
	 * The first flag sets the top margin and the second the bottom margin, each either iconMargin
	 * or zero.
	 */
	private void setScrollMargins(boolean hasMessage, boolean isSingleLine) {
		if (scrollView != null) {
			LinearLayout.LayoutParams scrollParam = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
			scrollParam.setMargins(0, hasMessage ? iconMargin : 0, 0, isSingleLine ? iconMargin : 0);
			scrollView.setLayoutParams(scrollParam);
		}
	}

	/**
	 * The last row loses its padding so no extra space trails the list.
	 */
	private void addListItem(ViewGroup parent, int layoutId, LinearLayout.LayoutParams params, CharSequence title, CharSequence subTitle, int index, int count) {
		View item = inflater.inflate(layoutId, parent, false);
		TextView labelView = (TextView) item.findViewById(IdRes.label);
		labelView.setText(title);
		TextView subTitleView = (TextView) item.findViewById(IdRes.text);
		subTitleView.setText(subTitle);
		if (index == count - 1) {
			item.setPadding(0, 0, 0, 0);
		}
		parent.addView(item, index, params);
	}

	/**
	 * Choice rows are added only for choice mode 1 or 2. Adapter rows take the subtitle as label
	 * and the title as text; array rows need itemSubtitles at least as long as items.
	 */
	private void addListItems(ViewGroup parent) {
		int resId = -1;
		if (choiceMode == 1) {
			resId = singleChoiceLayout;
		} else if (choiceMode == 2) {
			resId = multiChoiceLayout;
		}
		if (resId > 0) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			if (adapter != null) {
				int count = adapter.getCount();
				for (int i = 0; i < count; i++) {
					addListItem(parent, resId, params, adapter.getSubtitle(i), adapter.getTitle(i), i, count);
				}
			} else {
				int count = items.length;
				for (int i = 0; i < count; i++) {
					addListItem(parent, resId, params, items[i], itemSubtitles[i], i, count);
				}
			}
		}
	}

	/**
	 * reserve marks a panel with no message, choice rows or icon. Such a panel is still returned
	 * when a check box is shown, with scrolling disabled; without a check box null is returned.
	 */
	private View createMessagePanel(ViewGroup parent) {
		View listView = null;
		if (messageLayout > 0) {
			boolean reserve = false;
			boolean hasIcon = false;
			View root = inflater.inflate(messageLayout, parent, false);
			scrollView = (ScrollView) root.findViewById(IdRes.scroll_view);
			messageTextView = (TextView) root.findViewById(IdRes.text);
			if (message != null && message.length() > 0) {
				messageTextView.setText(message);
				formatMessage(messageTextView, message, messageFormat);
				messageTextView.setVisibility(View.VISIBLE);
				adjustMessageView(messageTextView);
			} else {
				reserve = true;
				messageTextView.setVisibility(View.GONE);
				ViewGroup content = (ViewGroup) root.findViewById(IdRes.content);
				content.removeView(messageTextView);
				// Unlike the single-block list, choice rows from arrays need both items and
				// subtitles to be non-empty.
				boolean hasItems = items != null && items.length > 0 && itemSubtitles != null && itemSubtitles.length > 0;
				if (hasItems || adapter != null) {
					addListItems(content);
					reserve = false;
				} else if (iconDrawable != null || iconResId != 0) {
					addIconView(content);
					setScrollMargins(false, false);
					hasIcon = true;
					reserve = false;
				}
			}

			checkBox = (CheckBox) root.findViewById(android.R.id.checkbox);
			if (checkBoxText != null && checkBoxText.length() > 0) {
				checkBox.setText(checkBoxText);
				checkBox.setChecked(checkBoxChecked);
				if (checkedChangeListener != null) {
					checkBox.setOnCheckedChangeListener(checkedChangeListener);
				}
				checkBox.setVisibility(View.VISIBLE);
				if (!reserve) {
					setScrollMargins(true, false);
				} else {
					scrollEnabled = false;
					setScrollMargins(false, false);
				}
				listView = root;
			} else {
				checkBox.setVisibility(View.GONE);
				if (!hasIcon) {
					setScrollMargins(true, true);
				}
				if (!reserve) {
					listView = root;
				}
			}
			// Only a returned panel that shows a check box gets the height-limiting listener.
			if (listView != null && scrollView != null && checkBoxText != null && checkBoxText.length() > 0) {
				final ViewGroup scrollGroup = (ViewGroup) window.findViewById(IdRes.button_panel);
				final ViewGroup.LayoutParams scrollParam = scrollView.getLayoutParams();
				// limit the scroll area so the check box stays visible inside the maximum dialog height
				listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int arg1, int arg2, int arg3,
							int arg4, int arg5, int arg6, int arg7, int arg8) {
						if (alertTitleView != null) {
							titleHeight = alertTitleView.getMeasuredHeight();
						} else {
							titleHeight = 0;
						}
						if (scrollGroup != null) {
							panelHeight = scrollGroup.getMeasuredHeight() + gapHeight;
						} else {
							panelHeight = 0;
						}
						// The check box height counts at least minCheckBoxHeight plus its top and
						// bottom margins.
						if (checkBox != null) {
							checkBoxHeight = checkBox.getMeasuredHeight();
							if (checkBoxHeight < minCheckBoxHeight) {
								checkBoxHeight = minCheckBoxHeight;
							}
							ViewGroup.MarginLayoutParams checkBoxParam = (ViewGroup.MarginLayoutParams) checkBox.getLayoutParams();
							checkBoxHeight += checkBoxParam.topMargin + checkBoxParam.bottomMargin;
						}
						// Uses the smaller of the decor height and the height limit. For example,
						// limit 1000, decor 1200, check box 120, title 100, buttons plus gap 150
						// and margins 40 give a scroll height of 590.
						int currentHeight = window.getDecorView().getMeasuredHeight();
						int height = wideLayout ? largeHeight : compactHeight;
						int margins = ((ViewGroup.MarginLayoutParams) scrollParam).topMargin
								+ ((ViewGroup.MarginLayoutParams) scrollParam).bottomMargin;
						if (currentHeight > height) {
							listHeight = height - checkBoxHeight - titleHeight - panelHeight - margins;
						} else {
							listHeight = currentHeight - checkBoxHeight - titleHeight - panelHeight - margins;
						}
						// The limit is applied only when the scrolled content is taller than it,
						// so short content keeps its own height.
						if (listHeight != 0 && scrollParam.height != listHeight) {
							if (scrollView.getChildAt(0).getHeight() > listHeight) {
								scrollParam.height = listHeight;
								scrollView.setLayoutParams(scrollParam);
							}
						}
					}
				});
			}
		}
		return listView;
	}

	/**
	 * The placeholder shows only when both the summary and the error text are empty.
	 */
	private void updateEmptyView() {
		if (emptyView != null) {
			if (summaryText != null && summaryText.length() != 0 || errorText != null && errorText.length() != 0) {
				emptyView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	public EditText getEditText() {
		return editText;
	}

	/**
	 * Refreshes the stored input from the field as a String; returns null before the input view is
	 * built.
	 */
	public CharSequence getInputText() {
		if (editText != null) {
			inputText = editText.getText().toString();
			return inputText;
		}
		return null;
	}

	public int getListMode() {
		return listMode;
	}

	/**
	 * Also drops a pending hide-error task; attachAdapter can register a new observer afterwards
	 * because the reference is cleared.
	 */
	public void detachAdapter() {
		if (editText != null) {
			editText.removeCallbacks(hideMessageTask);
		}
		if (adapter != null && adapterObserver != null) {
			adapter.unregisterObserver(adapterObserver);
			adapterObserver = null;
		}
	}

	/**
	 * Registers at most one observer; repeated calls do nothing while one is attached.
	 */
	public void attachAdapter() {
		if (adapter != null && adapterObserver == null) {
			adapterObserver = new AdapterDataObserver();
			adapter.registerObserver(adapterObserver);
		}
	}

	/**
	 * The checked state is stored only when the text is non-empty, so an empty or null text
	 * ignores it. A visible check box keeps only the top scroll margin; a hidden one keeps both.
	 */
	public void setCheckBoxMessage(CharSequence msg, boolean checked) {
		checkBoxText = msg;
		if (checkBoxText != null && checkBoxText.length() > 0) {
			if (checkBoxChecked != checked) {
				checkBoxChecked = checked;
			}
			if (checkBox != null) {
				checkBox.setText(checkBoxText);
				if (checkBox.isChecked() != checkBoxChecked) {
					checkBox.setChecked(checkBoxChecked);
				}
				checkBox.setVisibility(View.VISIBLE);
				setScrollMargins(true, false);
			}
		} else {
			if (checkBox != null) {
				checkBox.setVisibility(View.GONE);
				setScrollMargins(true, true);
			}
		}
	}

	public void setCompactHeight(boolean fullScreen) {
		if (fullScreen) {
			compactHeight = compactHeightValue;
		}
	}

	/**
	 * The four text setters act only on a real change: null to null or an equal value does
	 * nothing. The empty-view update runs even before the views exist, since it checks for null
	 * itself.
	 */
	public void setErrorText(CharSequence text) {
		if (text == null && errorText != null || text != null && !text.equals(errorText)) {
			errorText = text;
			if (messageView != null) {
				updateErrorView();
			}
			updateEmptyView();
		}
	}

	public void setHint(CharSequence text) {
		if (text == null && hintText != null || text != null && !text.equals(hintText)) {
			hintText = text;
			if (editText != null) {
				editText.setHint(hintText);
			}
		}
	}

	public void setSummary(CharSequence text) {
		if (text == null && summaryText != null || text != null && !text.equals(summaryText)) {
			summaryText = text;
			if (hintView != null) {
				hintView.setText(summaryText);
				if (summaryText != null && summaryText.length() > 0) {
					hintView.setVisibility(View.VISIBLE);
				} else {
					hintView.setVisibility(View.GONE);
				}
			}
			updateEmptyView();
		}
	}

	public void setInputText(CharSequence text) {
		if (text == null && inputText != null || text != null && !text.equals(inputText)) {
			inputText = text;
			if (editText != null) {
				editText.setText(text);
			}
		}
	}

	/**
	 * Only a different watcher is stored and, once the field exists, added to it.
	 */
	public void setTextWatcher(TextWatcher watcher) {
		if (textWatcher == watcher) {
			return;
		}
		textWatcher = watcher;
		if (editText != null) {
			editText.addTextChangedListener(watcher);
		}
	}

	/**
	 * Clears any drawable so addIconView and later updates use the resource.
	 */
	public void setIconResource(int resId) {
		iconDrawable = null;
		iconResId = resId;
		if (iconView != null) {
			if (iconResId != 0) {
				iconView.setVisibility(View.VISIBLE);
				iconView.setImageResource(iconResId);
			} else {
				iconView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Clears the resource id; the stored icon message is shown or hidden along with the new title.
	 */
	public void setIcon(Drawable icon, CharSequence title) {
		iconDrawable = icon;
		iconResId = 0;
		iconTitle = title;
		if (iconView != null) {
			iconView.setImageDrawable(icon);
			if (iconTitle != null && iconTitle.length() > 0) {
				titleView.setText(iconTitle);
				titleView.setVisibility(View.VISIBLE);
			} else {
				titleView.setVisibility(View.GONE);
			}
			if (iconMessage != null && iconMessage.length() > 0) {
				subtitleView.setText(iconMessage);
				subtitleView.setVisibility(View.VISIBLE);
			} else {
				subtitleView.setVisibility(View.GONE);
			}
		}
	}

	public void setIconAndTitles(Drawable icon, CharSequence title, CharSequence message) {
		iconDrawable = icon;
		iconResId = 0;
		iconTitle = title;
		iconMessage = message;
		if (iconView != null) {
			iconView.setImageDrawable(icon);
			if (iconTitle != null && iconTitle.length() > 0) {
				titleView.setText(iconTitle);
				titleView.setVisibility(View.VISIBLE);
			} else {
				titleView.setVisibility(View.GONE);
			}
			if (iconMessage != null && iconMessage.length() > 0) {
				subtitleView.setText(iconMessage);
				subtitleView.setVisibility(View.VISIBLE);
			} else {
				subtitleView.setVisibility(View.GONE);
			}
		}
	}

	public void setWideLayout(boolean wide) {
		wideLayout = wide;
	}

	@Override
	protected void setupContent(ViewGroup contentPanel) {
		super.setupContent(contentPanel);
		View emptyPanel = window.findViewById(IdRes.parent_panel);
		// Looked up in the parent panel; it is a separate view from the input layout's empty view
		// field.
		View emptyView = emptyPanel.findViewById(android.R.id.empty);
		View panel = null;
		switch (listMode) {
		case 2:
			panel = createInputView(contentPanel);
			break;
		case 1:
			panel = createItemListView(contentPanel);
			break;
		case 0:
			panel = createMessagePanel(contentPanel);
			break;
		}
		boolean hasPanel = false;
		if (panel != null) {
			// The built panel replaces whatever the base setup put into the content panel.
			contentPanel.removeAllViews();
			contentPanel.addView(panel);
			contentPanel.setVisibility(View.VISIBLE);
		} else {
			if (customView == null) {
				contentPanel.setVisibility(View.GONE);
				hasPanel = !TextUtils.isEmpty(title);
			}
		}
		if (hasPanel && scrollEnabled) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	public void setCustomFlag(boolean customFlag) {
		this.customFlag = customFlag;
	}

	@Override
	protected void setupWindowLayout(ViewGroup topPanel) {
		super.setupWindowLayout(topPanel);
		if (contentView != null && message == null) {
			final WindowManager.LayoutParams lp = window.getAttributes();
			final View panel = window.findViewById(IdRes.parent_panel).findViewById(IdRes.button_panel);
			// cap the window height and fall back to wrap content when the content is small enough
			contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int arg1, int arg2, int arg3,
						int arg4, int arg5, int arg6, int arg7, int arg8) {
					if (alertTitleView != null) {
						titleHeight = alertTitleView.getMeasuredHeight();
					}
					if (panel != null) {
						panelHeight = panel.getMeasuredHeight();
					}
					// For example, limit 1000, bottom gap 40, title 100, gap 20 and button panel
					// 150 leave 690. A decor taller than 1000 is capped at 1000; otherwise content
					// under 690 makes the window wrap its content, and anything between stays
					// unchanged.
					int height = wideLayout ? largeHeight : compactHeight;
					availableHeight = height - bottomGap;
					availableHeight -= alertTitleView != null ? titleHeight : 0;
					availableHeight -= buttonCount != 0 ? gapHeight + panelHeight : 0;
					if (window.getDecorView().getHeight() > height) {
						lp.height = height;
						window.setAttributes(lp);
					} else if (contentView.getMeasuredHeight() < availableHeight) {
						lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
						window.setAttributes(lp);
					}
				}
			});
		}
	}

	public void setImeDone(boolean imeDone) {
		this.imeDone = imeDone;
	}

	public void setCheckBoxListener(OnCheckedChangeListener listener) {
		if (checkedChangeListener != listener) {
			checkedChangeListener = listener;
			if (checkBox != null) {
				checkBox.setOnCheckedChangeListener(listener);
			}
		}
	}

	/**
	 * Must be called before attachAdapter for the observer to be registered on this adapter.
	 */
	public void setAdapter(ObservableDataSource adapter, int choiceMode) {
		this.adapter = adapter;
		this.choiceMode = choiceMode;
	}

	public void setItems(CharSequence[] items, CharSequence[] itemSubtitles, int choiceMode) {
		this.items = items;
		this.itemSubtitles = itemSubtitles;
		this.choiceMode = choiceMode;
	}

	public void setListMode(int listMode) {
		this.listMode = listMode;
	}

	/**
	 * Returns true whenever a negative button text exists, even when no listener or handler is
	 * there to receive the message.
	 */
	public boolean triggerNegativeButton() {
		if (!TextUtils.isEmpty(negativeButtonText)) {
			if (negativeButtonListener != null && handler != null) {
				Message message = handler.obtainMessage(DialogInterface.BUTTON_NEGATIVE, negativeButtonListener);
				message.sendToTarget();
			}
			return true;
		}
		return false;
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	/**
	 * Returns the full-screen dimension, not the compact height currently in use.
	 */
	public int getCompactHeight() {
		return compactHeightValue;
	}

	public int getTopSpacing() {
		return topSpacing;
	}

	public int getBottomSpacing() {
		return bottomSpacing;
	}

}
