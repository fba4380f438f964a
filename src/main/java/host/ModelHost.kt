/*
 * A ViewModel with no state or behaviour of its own.
 */
package host

import androidx.lifecycle.ViewModel

/** Holds the ViewModel that InitializerViewModelFactory builds for a matching initializer. */
object ModelHost {
    class HostedViewModel : ViewModel()
}
