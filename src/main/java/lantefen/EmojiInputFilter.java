package lantefen;

import android.text.InputFilter;
import android.text.Spannable;
import android.text.Spanned;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

/**
 * Runs EmojiCompat processing over text typed or set into the TextView. While emoji data is still
 * loading the input passes unchanged, and the whole text is processed once loading ends.
 */
final class EmojiInputFilter implements InputFilter {
    private final TextView textView;
    private EmojiCompat.InitCallback initCallback;

    EmojiInputFilter(TextView textView) {
        this.textView = textView;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // EmojiCompat.get() throws when EmojiCompat has not been set up, as in layout previews.
        if (textView.isInEditMode()) {
            return source;
        }
        switch (EmojiCompat.get().getLoadState()) {
            case EmojiCompat.LOAD_STATE_SUCCEEDED:
                // The text the view already holds has been processed before.
                if (source == textView.getText()) {
                    return source;
                }
                CharSequence text = source;
                // An InputFilter's result replaces only start..end, so returning the whole source
                // would insert the rest twice.
                if (start != 0 || end != source.length()) {
                    text = source.subSequence(start, end);
                }
                return EmojiCompat.get().process(text, 0, text.length());
            case EmojiCompat.LOAD_STATE_LOADING:
            case EmojiCompat.LOAD_STATE_DEFAULT:
                // One callback object per filter, so every registration hands over the same one.
                if (initCallback == null) {
                    initCallback = new EmojiCompat.InitCallback() {
                        @Override
                        public void onInitialized() {
                            // Spannable text (as in an EditText) is processed in place.
                            CharSequence current = textView.getText();
                            // Other text keeps its unprocessed emoji until it is set again.
                            if (current instanceof Spannable) {
                                EmojiCompat.get().process(current);
                            }
                        }
                    };
                }
                EmojiCompat.get().registerInitCallback(initCallback);
                return source;
            // After a failed load the text passes through unprocessed for good.
            default:
                return source;
        }
    }
}
