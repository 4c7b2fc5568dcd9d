package app.viewmodel2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Factory that creates view models with the initializer registered for their class.
 * If several initializers match, the last one wins.
 *
 * @param initializers Set of initializers for different view model classes.
 */
class ViewModelFactory(
    private vararg val initializers: ViewModelInitializer<*>
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T = create(modelClass, CreationExtras.Empty)

    fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        var viewModel: T? = null
        @Suppress("UNCHECKED_CAST")
        initializers.forEach {
            // Needs exact class equality, so a subclass of a registered class does not match.
            if (it.viewModelClass == modelClass) {
                // Later matches overwrite earlier ones, so the last matching initializer wins.
                viewModel = it.initializer(extras) as? T
            }
        }
        // Reached when no initializer was registered for modelClass.
        return viewModel ?: throw IllegalArgumentException(
            "No initializer set for given class ${modelClass.name}"
        )
    }
}
