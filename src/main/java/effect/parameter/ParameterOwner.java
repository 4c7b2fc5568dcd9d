package effect.parameter;

import android.view.ViewGroup;

import com.motorola.cn.gallery.filtershow.editors.BaseEditor;

/**
 * A control of an editor's panel (a slider, the brush tools) bound to one parameter.
 */
public interface ParameterOwner {
    /**
     * Builds the control in the container for the parameter of the editor.
     */
    void bindView(ViewGroup container, PanelHost parameter, BaseEditor editor);

    /**
     * All methods below do nothing by default, so an owner overrides only what it needs.
     */
    void setParameter(PanelHost parameter);

    /**
     * Shows the parameter's current value.
     */
    default void updateView() {
    }

    /**
     * The control's panel is shown or hidden.
     */
    default void onShow() {
    }

    default void onHide() {
    }

    /**
     * Lets go of what the control holds; most hold nothing.
     */
    default void release() {
    }

    /**
     * Puts back what the control showed before the activity was made again.
     */
    default void restoreState() {
    }
}
