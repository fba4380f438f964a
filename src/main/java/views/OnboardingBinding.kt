/*
 * Typed view holder for the onboarding layout: inflate builds the view tree once and looks up each
 * child by id, and the fields give callers direct, typed access to those views instead of repeated
 * lookups.
 */
package views

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import md.familyapp.parent.R

/** Views of activity_onboarding, found by id. */
class OnboardingBinding(
    val root: View, val phoneBlock: View, val codeBlock: View, val sendBlock: View,
    val phoneInput: EditText, val codeInput: EditText, val nameInput: EditText, val agreeCheckBox: CheckBox,
    val agreementLink: TextView, val actionButton: Button, val secondaryButton: Button, val resendView: TextView,
    val statusText: TextView, val progressIndicator: ProgressBar,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): OnboardingBinding {
            // With a null parent the root's layout_* attributes are not turned into layout params;
            // the caller attaches root, for example through setContentView.
            val v = inflater.inflate(R.layout.activity_onboarding, null, false)
            // Arguments are positional and must follow the constructor's order; an id missing from
            // the layout yields null, which fails here with a NullPointerException on the non-null
            // parameter.
            return OnboardingBinding(
                v, v.findViewById(R.id.phoneBlock), v.findViewById(R.id.codeBlock), v.findViewById(R.id.sendBlock),
                v.findViewById(R.id.phoneInput), v.findViewById(R.id.codeInput), v.findViewById(R.id.nameInput),
                v.findViewById(R.id.agreeCheckBox), v.findViewById(R.id.agreementLink), v.findViewById(R.id.actionButton),
                v.findViewById(R.id.secondaryButton), v.findViewById(R.id.resendView), v.findViewById(R.id.statusText),
                v.findViewById(R.id.progressIndicator),
            )
        }
    }
}
