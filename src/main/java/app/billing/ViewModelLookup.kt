/*
 * Returns one of the activity's view-model objects by mode: 0 gives the default factory, 1 the
 * store, and any other value the creation extras.
 */
package app.billing

import md.familyapp.parent.ui.subscription.SubscriptionActivity

class ViewModelLookup(
    private val mode: Int,
    private val activity: SubscriptionActivity,
) : () -> Any? {

    override fun invoke(): Any? = when (mode) {
        0 -> activity.defaultViewModelProviderFactory
        1 -> activity.viewModelStore
        else -> activity.defaultViewModelCreationExtras
    }
}
