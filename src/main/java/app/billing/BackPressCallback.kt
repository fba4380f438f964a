package app.billing

import androidx.activity.OnBackPressedCallback
import m0.z_2
import md.familyapp.parent.ui.subscription.ApbPaymentActivity

// kind 0 serves the payment page, kind 1 pops the controller's current destination
class BackPressCallback private constructor(private val kind: Int, private val owner: Any, enabled: Boolean) :
    OnBackPressedCallback(enabled) {

    /**
     * The payment page callback starts enabled; the controller one starts disabled.
     */
    constructor(activity: ApbPaymentActivity) : this(0, activity, true)
    constructor(controller: z_2) : this(1, controller, false)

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
            val controller = owner as z_2
            // When g is empty nothing happens; otherwise a null from f() throws. b() runs only if
            // l returns true.
            if (!controller.g.isEmpty()) {
                val destination = controller.f()!!
                if (controller.l(destination.k, true, false)) {
                    controller.b()
                }
            }
        }
    }
}
