package extra;

public class TextEditor extends com.motorola.cn.gallery.filtershow.editors.BaseEditor {
    public TextEditor() {
        super(0);
    }
}
