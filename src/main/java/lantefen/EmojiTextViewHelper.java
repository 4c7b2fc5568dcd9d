/*
 * Controls emoji processing for one TextView by passing every public call to a strategy picked
 * once in the constructor. Below API 19 the strategy does nothing; otherwise it either acts on the
 * view directly or first checks on each call that EmojiCompat is configured and passes input
 * through when it is not. The active strategy adds its EmojiInputFilter to the view's filters and
 * wraps the transformation method in EmojiTransformationMethod, and when disabled strips those
 * filters and unwraps the method, always reading the view's current values and writing the results
 * back.
 */
package lantefen;

import android.os.Build;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.core.util.Preconditions;
import androidx.emoji2.text.EmojiCompat;

public final class EmojiTextViewHelper{
    private final NoOpHelper helper;

    public EmojiTextViewHelper(TextView textView, boolean isInitializeEmoji) {
        Preconditions.checkNotNull(textView, "textView cannot be null");
        // On these versions every call passes its input through and isEnabled reports false.
        if (Build.VERSION.SDK_INT < 19) {
            helper = new NoOpHelper();
        }  else {
            // Passing true skips the configuration check, so processing starts enabled without
            // consulting EmojiCompat.isConfigured.
            helper = !isInitializeEmoji ? new GuardedHelper(textView) : new EnabledHelper(textView);
        }
    }

    public InputFilter[] applyFilters(InputFilter[] filters) {
        return helper.applyFilters(filters);
    }

    public boolean isEnabled() {
        return helper.isEnabled();
    }

    /**
     * No strategy changes the flag here: true only re-wraps the transformation method and false
     * does nothing, so toggling needs setEnabledAndUpdate.
     */
    public void setEnabled(boolean enabled) {
        helper.setEnabled(enabled);
    }

    public void setEnabledAndUpdate(boolean enabled) {
        helper.setEnabledAndUpdate(enabled);
    }

    public TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
        return helper.wrapTransformationMethod(transformationMethod);
    }

    private static class EnabledHelper extends NoOpHelper {
        private final TextView textView;
        private boolean enabled;
        private final EmojiInputFilter filter;

        EnabledHelper(TextView textView2) {
            this.textView = textView2;
            this.enabled = true;
            this.filter = new EmojiInputFilter(textView2);
        }

        @Override
        InputFilter[] applyFilters(InputFilter[] inputFilterArr) {
            return this.enabled ? addEmojiFilter(inputFilterArr) : removeEmojiFilters(inputFilterArr);
        }

        @Override
        public boolean isEnabled() {
            return this.enabled;
        }

        @Override
        void setEnabled(boolean z) {
            if (z) {
                updateTransformationMethod();
            }
        }

        @Override
        void setEnabledAndUpdate(boolean z) {
            // The flag is set first because both updates read it to choose between adding and
            // removing.
            this.enabled = z;
            updateTransformationMethod();
            updateFilters();
        }

        @Override
        TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
            return this.enabled ? wrapTransformation(transformationMethod) : unwrapTransformationMethod(transformationMethod);
        }

        // Sets the flag without touching the TextView.
        void setEnabledFlag(boolean z) {
            this.enabled = z;
        }

        private TransformationMethod wrapTransformation(TransformationMethod transformationMethod) {
            // An already wrapped method is kept to avoid nesting, and a password method is left
            // unwrapped so masked text is never sent to emoji processing.
            return transformationMethod instanceof EmojiTransformationMethod ? transformationMethod : transformationMethod instanceof PasswordTransformationMethod ? transformationMethod : new EmojiTransformationMethod(transformationMethod);
        }

        private TransformationMethod unwrapTransformationMethod(TransformationMethod transformationMethod) {
            return transformationMethod instanceof EmojiTransformationMethod ? ((EmojiTransformationMethod) transformationMethod).getDelegate() : transformationMethod;
        }

        private void updateFilters() {
            // Starts from the view's current filters so filters set by other code stay in place.
            InputFilter[] filters = this.textView.getFilters();
            this.textView.setFilters(applyFilters(filters));
        }

        void updateTransformationMethod() {
            TransformationMethod wrapTransformationMethod = wrapTransformationMethod(this.textView.getTransformationMethod());
            this.textView.setTransformationMethod(wrapTransformationMethod);
        }

        /**
         * Matches this helper's own filter by identity, not type: [A, B] becomes [A, B, filter],
         * while [A, filter] is returned unchanged.
         */
        private InputFilter[] addEmojiFilter(InputFilter[] inputFilterArr) {
            int length = inputFilterArr.length;
            for (int i = 0; i < length; i++) {
                if (inputFilterArr[i] == this.filter) {
                    return inputFilterArr;
                }
            }
            InputFilter[] inputFilterArr2 = new InputFilter[(inputFilterArr.length + 1)];
            System.arraycopy(inputFilterArr, 0, inputFilterArr2, 0, length);
            inputFilterArr2[length] = this.filter;
            return inputFilterArr2;
        }

        /**
         * Removes every EmojiInputFilter whoever added it: for [A, E1, B, E2] the found indices
         * are 1 and 3, so a new array of length 2 holds [A, B]; with none found the input array
         * itself is returned.
         */
        private InputFilter[] removeEmojiFilters(InputFilter[] inputFilterArr) {
            SparseArray<InputFilter> findEmojiFilters = findEmojiFilters(inputFilterArr);
            if (findEmojiFilters.size() == 0) {
                return inputFilterArr;
            }
            int length = inputFilterArr.length;
            InputFilter[] inputFilterArr2 = new InputFilter[(inputFilterArr.length - findEmojiFilters.size())];
            int count = 0;
            for (int i = 0; i < length; i++) {
                if (findEmojiFilters.indexOfKey(i) < 0) {
                    inputFilterArr2[count] = inputFilterArr[i];
                    count++;
                }
            }
            return inputFilterArr2;
        }

        private SparseArray<InputFilter> findEmojiFilters(InputFilter[] inputFilterArr) {
            SparseArray<InputFilter> sparseArray = new SparseArray<>(1);
            for (int i = 0; i < inputFilterArr.length; i++) {
                if (inputFilterArr[i] instanceof EmojiInputFilter) {
                    sparseArray.put(i, inputFilterArr[i]);
                }
            }
            return sparseArray;
        }
    }

    /**
     * Pass-through base whose defaults the other strategies override; used as is below API 19.
     */
    static class NoOpHelper {
        NoOpHelper() {
        }

        InputFilter[] applyFilters(InputFilter[] inputFilterArr) {
            return inputFilterArr;
        }

        public boolean isEnabled() {
            return false;
        }

        void setEnabled(boolean z) {
        }

        void setEnabledAndUpdate(boolean z) {
        }

        TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
            return transformationMethod;
        }
    }

    /**
     * Keeps a full direct strategy but consults EmojiCompat on every call, so the view is left
     * untouched until it is configured.
     */
    private static class GuardedHelper extends NoOpHelper {
        private final EnabledHelper enabledHelper;

        GuardedHelper(TextView textView) {
            this.enabledHelper = new EnabledHelper(textView);
        }

        @Override
        InputFilter[] applyFilters(InputFilter[] inputFilterArr) {
            return isEmojiUnavailable() ? inputFilterArr : this.enabledHelper.applyFilters(inputFilterArr);
        }

        @Override
        public boolean isEnabled() {
            return this.enabledHelper.isEnabled();
        }

        @Override
        void setEnabled(boolean z) {
            if (!isEmojiUnavailable()) {
                this.enabledHelper.setEnabled(z);
            }
        }

        @Override
        void setEnabledAndUpdate(boolean z) {
            if (isEmojiUnavailable()) {
                // Only the flag is recorded, so later filter and transformation calls follow it
                // once configuration exists.
                this.enabledHelper.setEnabledFlag(z);
            } else {
                this.enabledHelper.setEnabledAndUpdate(z);
            }
        }

        @Override
        TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
            return isEmojiUnavailable() ? transformationMethod : this.enabledHelper.wrapTransformationMethod(transformationMethod);
        }

        private boolean isEmojiUnavailable() {
            return !EmojiCompat.isConfigured();
        }
    }
}
