package binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.gif.GifView;

import viewmodel.GifPlayerViewModel;

/**
 * Binding of layout/gifplayer, as the data-binding compiler would generate it: the GIF view and
 * the viewModel variable, which no view of the layout reads.
 */
public class GifPlayerBinding extends ViewDataBinding {
    public final GifView gifView;
    private GifPlayerViewModel viewModel;

    public GifPlayerBinding(DataBindingComponent bindingComponent, View root) {
        // A count of 0 tells ViewDataBinding the layout has no observable fields to watch.
        super(bindingComponent, root, 0);
        gifView = root.findViewById(R.id.gif_view);
    }

    public void setViewModel(GifPlayerViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    protected void executeBindings() {
    }
}
