package onboarding

import android.content.DialogInterface
import md.familyapp.parent.ui.onboarding.OnboardingActivity

/** Обработчик диалоговых окон при онбординге. */
class OnboardingDialogListener(private val activity: OnboardingActivity, private val mode: Int) : DialogInterface.OnClickListener {

    /**
     * which is ignored: the action depends only on mode, where 0 requests an SMS and any other
     * value ticks the checkbox.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (mode) {
            0 -> activity.viewModel.sendSms() // Отправка SMS с кодом подтверждения.
            else -> activity.binding.agreeCheckBox.isChecked = true // Отметка согласия с пользовательским соглашением.
        }
    }
}
