package extra;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.filtershow.editors.BaseEditor;

/**
 * The text editor: it edits its representation in place and hands it over when applied.
 */
public class TextEditor extends BaseEditor {
    public TextEditor() {
        super(R.id.editorText);
    }

    /**
     * Takes the representation as edited before it is applied.
     */
    public void prepare() {
        // Called for its effect only; the returned representation is not kept here.
        getLocalRepresentation();
    }

    /**
     * Drops the edits; the next session starts from the stack again.
     */
    public void cancel() {
        // Null drops the copy held by the editor.
        mCachedRepresentation = null;
    }
}
