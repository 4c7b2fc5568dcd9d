package app.viewmodel2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

/**
 * Simple ViewModelFactory builder
 */
class ViewModelFactoryBuilder {

    /**
     * Keeps insertion order. For duplicate classes, the one added later wins in the factory.
     */
    private val initializers = ArrayList<ViewModelInitializer<*>>()

    /**
     * Adds an initializer for the given view model class
     */
    fun <T : ViewModel> addInitializer(clazz: KClass<T>, initializer: (CreationExtras) -> T) {
        initializers.add(ViewModelInitializer(clazz.java, initializer))
    }

    /**
     * Builds view model factory
     */
    fun build(): ViewModelProvider.Factory {
        // The array is a snapshot. Initializers added after build do not reach factories already
        // built.
        return ViewModelFactory(*initializers.toTypedArray())
    }
}
