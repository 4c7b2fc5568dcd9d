/*
 * An AndroidViewModel that also keeps its own field holding the Application passed to it.
 */
package app.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

public class ApplicationViewModelFactory extends AndroidViewModel {
    private final Application application;

    public ApplicationViewModelFactory(Application application) {
        super(application);
        this.application = application;
    }
}
