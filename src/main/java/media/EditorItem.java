/*
 * An immutable pair of an editor's display label and the ComponentName that identifies its
 * activity. MimeTypeUtil.loadEditors builds these.
 */
package media;

import android.content.ComponentName;

/**
 * Another app's editor that can open the photo.
 */
public class EditorItem {
    private final CharSequence label;
    private final ComponentName component;

    public EditorItem(CharSequence label, ComponentName component) {
        this.label = label;
        this.component = component;
    }

    public CharSequence getLabel() {
        return label;
    }

    public ComponentName getComponent() {
        return component;
    }
}
