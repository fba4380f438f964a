package views

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

/** Shell until J1 lands: the views its callers use. */
class OnboardingBinding(
    val root: View, val phoneBlock: View, val codeBlock: View, val sendBlock: View,
    val phoneInput: EditText, val codeInput: EditText, val nameInput: EditText, val agreeCheckBox: CheckBox,
    val actionButton: Button, val secondaryButton: Button, val resendView: TextView,
    val statusText: TextView, val progressIndicator: ProgressBar,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): OnboardingBinding = TODO("J1")
    }
}
