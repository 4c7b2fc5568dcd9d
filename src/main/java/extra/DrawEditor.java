package extra;

public class DrawEditor extends com.motorola.cn.gallery.filtershow.editors.BaseEditor {
    public DrawEditor() {
        super(0);
    }
}
