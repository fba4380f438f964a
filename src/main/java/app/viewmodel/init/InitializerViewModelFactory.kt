/*
 * Creates a view model only for classes registered through an Initializer.
 */
package app.viewmodel.init

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import host.ModelHost
import util.PolylineEncoder

/**
 * A [ViewModelProvider.Factory] that creates a [ViewModel] for a class
 * that has a matching [Initializer].
 */
@Suppress("UNCHECKED_CAST")
public class InitializerViewModelFactory(
    private vararg val initializers: Initializer
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(
        modelClass: Class<T>,
        extras: CreationExtras
    ): T {
        val modelKClass = modelClass.kotlin
        // Matching compares KClass values for equality, so only the exact requested class matches,
        // not a subclass.
        val matchingInitializer = initializers.firstOrNull { it.clazz == modelKClass }
        // For any matching class a new ModelHost.HostedViewModel is returned with an unchecked
        // cast to T. With no match, requireNotNull throws IllegalArgumentException naming the
        // class.
        val viewModel = if (matchingInitializer != null) ModelHost.HostedViewModel() else null
        return requireNotNull(viewModel) {
            "No initializer set for given class ${PolylineEncoder.className(modelKClass)}"
        } as T
    }
}
