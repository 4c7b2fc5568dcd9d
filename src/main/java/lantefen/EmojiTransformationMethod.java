/*
 * Transformation method that applies an optional wrapped method first and then lets EmojiCompat
 * process the result, forwarding focus changes to the wrapped method.
 */
package lantefen;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import androidx.emoji2.text.EmojiCompat;

class EmojiTransformationMethod implements TransformationMethod {
    private final TransformationMethod delegate;

    EmojiTransformationMethod(TransformationMethod transformationMethod) {
        this.delegate = transformationMethod;
    }

    public TransformationMethod getDelegate() {
        return this.delegate;
    }

    @Override
    public CharSequence getTransformation(CharSequence charSequence, View view) {
        // In a layout editor preview the text is returned untouched, skipping both the delegate
        // and EmojiCompat.
        if (view.isInEditMode()) {
            return charSequence;
        }
        TransformationMethod transformationMethod = this.delegate;
        if (transformationMethod != null) {
            charSequence = transformationMethod.getTransformation(charSequence, view);
        }
        // Load state 1 means emoji data has finished loading.
        if (charSequence != null && EmojiCompat.get().getLoadState() == 1) {
            return EmojiCompat.get().process(charSequence);
        }
        // Text is returned as transformed by the delegate when it is null or emoji data is not yet
        // loaded.
        return charSequence;
    }

    @Override
    public void onFocusChanged(View view, CharSequence charSequence, boolean z, int i, Rect rect) {
        TransformationMethod transformationMethod = this.delegate;
        if (transformationMethod != null) {
            // With no delegate, focus changes have no effect.
            transformationMethod.onFocusChanged(view, charSequence, z, i, rect);
        }
    }
}
