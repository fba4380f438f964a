package app.billing

import androidx.activity.OnBackPressedCallback
import androidx.navigation.NavController
import md.familyapp.parent.ui.subscription.ApbPaymentActivity

// kind 0 serves the payment page, kind 1 pops the controller's current destination
class BackPressCallback private constructor(private val kind: Int, private val owner: Any, enabled: Boolean) :
    OnBackPressedCallback(enabled) {

    /**
     * The payment page callback starts enabled; the controller one starts disabled.
     */
    constructor(activity: ApbPaymentActivity) : this(0, activity, true)
    constructor(controller: NavController) : this(1, controller, false)

    override fun handleOnBackPressed() {
        if (kind == 0) {
            val activity = owner as ApbPaymentActivity
            // Back steps through web history first; the close dialog shows only when none is left.
            if (activity.binding.webView.canGoBack()) {
                activity.binding.webView.goBack()
            } else {
                activity.showCloseDialog()
            }
        } else {
            val controller = owner as NavController
            // When the back stack is empty nothing happens.
            controller.popBackStack()
        }
    }
}
