package app.handlers

import android.content.DialogInterface
import androidx.lifecycle.lifecycleScope
import app.billing.UnbindCardAction
import kotlinx.coroutines.launch
import md.familyapp.parent.ui.subscription.ApbPaymentActivity
import md.familyapp.parent.ui.subscription.CardAutopayActivity

/** kind 2 closes the bank payment page with its result; any other kind unbinds the card. */
class DialogButtonListener(private val target: Any, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (kind == 2) (target as ApbPaymentActivity).finishWithResult()
        else (target as CardAutopayActivity).let { a -> a.lifecycleScope.launch { UnbindCardAction(a).run() } }
    }
}
