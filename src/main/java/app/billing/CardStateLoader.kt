/*
 * Fetches the card state into the activity and renders it. Unlike the card actions, a failure is
 * shown in the persistent errorText view instead of a toast.
 */
package app.billing

import android.view.View
import app.util.errorMessage
import kotlinx.coroutines.CoroutineScope
import md.familyapp.parent.ui.subscription.CardAutopayActivity

class CardStateLoader(
    private val activity: CardAutopayActivity,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.setLoading(true)
        try {
            activity.cardState = activity.api.state()
            activity.renderState()
        } catch (e: Exception) {
            val binding = activity.binding
            binding.errorText.setVisibility(View.VISIBLE)
            binding.errorText.setText(errorMessage(e))
        }
        // The loading state is cleared on both paths.
        activity.setLoading(false)
    }
}
