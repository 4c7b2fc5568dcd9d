package app.viewmodel2

import androidx.lifecycle.ViewModel

/**
 * Holds a ViewModel class together with the function that creates it.
 *
 * @param viewModelClass The class of the ViewModel you want to create.
 * @param initializer A lambda function that returns an instance of the ViewModel
 */
class ViewModelInitializer<T : ViewModel>(
    val viewModelClass: Class<T>,
    val initializer: (CreationExtras) -> T
)
