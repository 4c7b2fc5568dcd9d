/*
 * Offers a single-choice list dialog and stores the chosen entry value as a string preference.
 * init reads the entries and entryValues arrays from styled attributes, and onPrepareDialogBuilder
 * shows the entries with the current value preselected. Tapping a row records its index, reports a
 * positive click and dismisses the dialog. onDialogClosed then passes the matching entry value
 * through the change listener to setValue, which persists it and notifies. The saved-state class
 * carries the value across recreation when the preference is not persistent.
 */
package zui.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;

import app.dialog.ResponsiveDialog;
import res.AttrIds;
import res.LayoutRes;
import res.StyleableAttrs;

public class ListPreference extends ZuiDialogPreference {

    /**
     * Holds the index of the row last tapped, or the current value's index when the dialog opens;
     * -1 means no row is selected.
     */
    private int mClickedDialogEntryIndex;
    private CharSequence[] mEntries;
    private String mSummary, mValue;
    /**
     * Makes the first setValue call persist even when the value is unchanged.
     */
    private boolean mValueSet;

    /**
     * Carries the value through instance-state saving, and is used only when the preference is not
     * persistent.
     */
    private static class ListSavedState extends Preference.BaseSavedState {

        String value;

        public static final Parcelable.Creator<ListSavedState> CREATOR
                = new Parcelable.Creator<ListSavedState>() {
            @Override
            public ListSavedState createFromParcel(Parcel source) {
                return new ListSavedState(source);
            }

            @Override
            public ListSavedState[] newArray(int size) {
                return new ListSavedState[size];
            }
        };

        public ListSavedState(Parcel source) {
            super(source);
            value = source.readString();
        }

        public ListSavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(value);
        }
    }

    private CharSequence[] mEntryValues;

    public ListPreference(Context context) {
        this(context, null);
    }

    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public ListPreference(Context context, AttributeSet attrs, int defStyleAttr,
                          int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private int getValueIndex() {
        return findIndexOfValue(mValue);
    }

    private void init(Context context, AttributeSet attributeSet) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet,
                StyleableAttrs.listPreferenceAttrs,
                AttrIds.defStyleAttr, 0);

        mEntries = obtainStyledAttributes.getTextArray(StyleableAttrs.entries);
        mEntryValues = obtainStyledAttributes.getTextArray(StyleableAttrs.entryValues);

        obtainStyledAttributes.recycle();
        setLayoutResource(LayoutRes.listLayout);
        setWidgetLayoutResource(LayoutRes.listWidgetLayout);
    }

    public int findIndexOfValue(String value) {
        if (value != null && mEntryValues != null) {
            // The scan runs from the end, so with duplicate entry values the last match wins:
            // values {a, b, a} and "a" return 2.
            for (int i = mEntryValues.length - 1; i >= 0; i--) {
                if (mEntryValues[i].equals(value)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public CharSequence[] getEntries() {
        return mEntries;
    }

    public CharSequence getEntry() {
        int index = getValueIndex();
        // The index comes from entryValues and is used to read entries, so the two arrays are
        // matched by position.
        return index >= 0 && mEntries != null ? mEntries[index] : null;
    }

    public CharSequence[] getEntryValues() {
        return mEntryValues;
    }

    @Override
    public CharSequence getSummary() {
        CharSequence entry = getEntry();
        // With a summary pattern set, the current entry is inserted by String.format. For example,
        // "Mode: %s" with entry "Fast" gives "Mode: Fast", and with no entry %s becomes an empty
        // string.
        if (mSummary == null) {
            return super.getSummary();
        } else {
            String format = mSummary;
            Object[] objArr = new Object[1];
            objArr[0] = entry == null ? "" : entry;
            return String.format(format, objArr);
        }
    }

    public String getValue() {
        return mValue;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Only a positive close with a selected row commits, and the change listener can refuse
        // the new value before setValue runs.
        if (positiveResult && mClickedDialogEntryIndex >= 0 && mEntryValues != null) {
            String charSequence = mEntryValues[mClickedDialogEntryIndex].toString();
            if (callChangeListener(charSequence)) {
                setValue(charSequence);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onPrepareDialogBuilder(ResponsiveDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        // Both arrays are required to build the dialog; if either is missing, this throws.
        if (mEntries == null || mEntryValues == null) {
            throw new IllegalStateException(
                    "ListPreference requires an entries array and an entryValues array.");
        }
        mClickedDialogEntryIndex = getValueIndex();
        builder.setSingleChoiceItems(mEntries,
                mClickedDialogEntryIndex,
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mClickedDialogEntryIndex = which;
                // -1 is DialogInterface.BUTTON_POSITIVE, so a row tap is reported as a positive
                // press and the dialog closes at once.
                ListPreference.this.onClick(dialog, -1);
                dialog.dismiss();
            }
        });
        // No positive button is shown because tapping a row already commits.
        builder.setPositiveButton(null, null);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only an exact ListSavedState, as written when the preference is not persistent, is
        // unpacked; any other state goes to the superclass unchanged.
        if (state != null &&
                state.getClass().equals(ListSavedState.class)) {
            ListSavedState myState = (ListSavedState) state;
            super.onRestoreInstanceState(myState.getSuperState());
            setValue(myState.value);
        } else
            super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        if (!isPersistent()) {
            ListSavedState myState = new ListSavedState(superState);
            myState.value = getValue();
            return myState;
        }
        return superState;
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // On restore, the persisted string is read with the current value as fallback; otherwise
        // the string default from onGetDefaultValue is applied.
        setValue(restoreValue ? getPersistedString(mValue) : (String) defaultValue);
    }

    public void setEntries(int entriesResId) {
        setEntries(getContext().getResources().getTextArray(entriesResId));
    }

    public void setEntries(CharSequence[] entries) {
        mEntries = entries;
    }

    public void setEntryValues(int entryValuesResId) {
        setEntryValues(getContext().getResources().getTextArray(entryValuesResId));
    }

    public void setEntryValues(CharSequence[] entryValues) {
        mEntryValues = entryValues;
    }

    @Override
    public void setSummary(CharSequence summary) {
        super.setSummary(summary);
        // Keeps mSummary in step with the summary passed in, so getSummary formats only a summary
        // that was set; null clears the pattern.
        if (summary == null && mSummary != null) {
            mSummary = null;
        } else if (summary != null && !summary.equals(mSummary)) {
            mSummary = summary.toString();
        }
    }

    public void setValue(String value) {
        boolean changed = !TextUtils.equals(mValue, value);
        // Persists on a change or on the first call, but notifies only when the value really
        // changed.
        if (changed || !mValueSet) {
            mValue = value;
            mValueSet = true;
            persistString(value);
            if (changed) {
                notifyChanged();
            }
        }
    }

    public void setValueIndex(int index) {
        // Without entry values this does nothing; an index outside the array throws
        // ArrayIndexOutOfBoundsException.
        if (mEntryValues != null) {
            setValue(mEntryValues[index].toString());
        }
    }
}
