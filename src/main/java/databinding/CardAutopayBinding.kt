package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import com.google.android.material.appbar.MaterialToolbar
import md.familyapp.parent.R

/** Views of the card and autopay screen that its callers read; bindForm is the subscribe (bind) form, codeBlock the pending binding. */
class CardAutopayBinding(
    val root: View,
    val cardCodeInput: EditText,
    val phoneInput: EditText,
    val consentCheckbox: CheckBox,
    val bankSpinner: Spinner,
    val smsCode: EditText,
    val errorText: TextView,
    val toolbar: MaterialToolbar, val progress: ProgressBar, val cardText: TextView, val openBindButton: View, val bindForm: View, val bindButton: View,
    val closeFormButton: View, val codeBlock: View, val codeSentText: TextView, val confirmButton: View, val cancelBindButton: View,
    val unbindButton: View, val itemsList: LinearLayout,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): CardAutopayBinding {
            val v = inflater.inflate(R.layout.activity_card_autopay, null, false)
            return CardAutopayBinding(
                v, v.findViewById(R.id.cardCodeInput), v.findViewById(R.id.phoneInput), v.findViewById(R.id.consentCheckbox), v.findViewById(R.id.bankSpinner),
                v.findViewById(R.id.smsCode), v.findViewById(R.id.errorText), v.findViewById(R.id.cardToolbar), v.findViewById(R.id.cardProgress),
                v.findViewById(R.id.cardText), v.findViewById(R.id.openBindButton), v.findViewById(R.id.bindForm), v.findViewById(R.id.bindButton),
                v.findViewById(R.id.closeFormButton), v.findViewById(R.id.codeBlock), v.findViewById(R.id.codeSentText), v.findViewById(R.id.confirmButton),
                v.findViewById(R.id.cancelBindButton), v.findViewById(R.id.unbindButton), v.findViewById(R.id.itemsList),
            )
        }
    }
}
