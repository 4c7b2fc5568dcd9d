package androidx.databinding;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;

/**
 * Stands in for androidx.databinding.ViewDataBinding from the data-binding runtime, which the
 * registry here does not serve. It holds the bound root view and the lifecycle owner; a generated
 * binding finds its views in the constructor and applies its variables in executeBindings.
 */
public abstract class ViewDataBinding {
    private final View root;
    private LifecycleOwner lifecycleOwner;

    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
        executePendingBindings();
    }

    public void executePendingBindings() {
        // Always rebinds; the library only runs pending bindings.
        executeBindings();
    }

    protected abstract void executeBindings();
}
