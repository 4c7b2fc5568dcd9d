package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * Stands in for androidx.databinding.DataBinderMapper from the data-binding runtime, which the
 * registry here does not serve. A mapper turns an inflated layout into its binding, or answers
 * null for a layout it does not know; collectDependencies names the mappers of the libraries.
 */
public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
            int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view,
            int layoutId);

    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
