package databinding

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

/** Views of the card and autopay screen that its callers read. */
class CardAutopayBinding(
    val root: View,
    val codeInput: View,
    val cardCodeInput: EditText,
    val phoneInput: EditText,
    val consentCheckbox: CheckBox,
    val bankSpinner: Spinner,
    val smsCode: EditText,
    val errorText: TextView,
)
