package viewmodel;

import android.app.Application;

import app.viewmodel.ApplicationViewModelFactory;

/**
 * View model of the GIF player's layout (its viewModel variable). The player keeps no state of its
 * own beyond the Application.
 */
public class GifPlayerViewModel extends ApplicationViewModelFactory {
    /**
     * Only passes the Application up. This class has no fields or behaviour to set up.
     */
    public GifPlayerViewModel(Application application) {
        super(application);
    }
}
