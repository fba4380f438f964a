/*
 * One click listener serves three different controls; the mode fixed at construction picks the
 * action. Mode 0 shows the user agreement, mode 1 validates the current auth step and submits it,
 * and any other mode resends the code. Inputs are read from activity.binding, and all network work
 * is passed to activity.viewModel. Accepting the agreement goes through OnboardingDialogListener
 * mode 1, which ticks agreeCheckBox.
 */
package onboarding

import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import md.familyapp.parent.ui.onboarding.OnboardingActivity
import md.familyapp.parent.ui.onboarding.OnboardingActivity.AuthMethod

/** Обработчик нажатий (onClick) при онбординге. */
class OnboardingClickListener(private val activity: OnboardingActivity, private val mode: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                // Диалог с текстом пользовательского соглашения.
                val agreementText = try {
                    // The use block closes the stream even if readText throws. Any failure, such
                    // as a missing asset or an IO error, falls back to a fixed message, so the
                    // dialog is still shown.
                    activity.assets.open("agreement.txt").bufferedReader().use { it.readText() }
                } catch (e: Exception) { "Не удалось загрузить текст соглашения." }

                val scrollView = ScrollView(activity)
                val tvAgreement = TextView(activity).apply {
                    text = agreementText
                    textSize = 13f
                    // setPadding takes raw pixels, not dp, so the padding looks different on
                    // different screen densities.
                    setPadding(48, 24, 48, 24)
                }
                scrollView.addView(tvAgreement)

                val builder = AlertDialog.Builder(activity)
                builder.setTitle("Пользовательское соглашение")
                builder.setView(scrollView)
                // Only the accept button changes state. It ticks agreeCheckBox through
                // OnboardingDialogListener mode 1. A null listener on "Закрыть" just dismisses the
                // dialog.
                builder.setPositiveButton("Принимаю", OnboardingDialogListener(activity, 1))
                builder.setNegativeButton("Закрыть", null)
                builder.show()
            }
            1 -> {
                // Действие основной кнопки зависит от текущего шага.
                when (activity.authMethod) {
                    AuthMethod.PHONE -> {
                        if (!activity.binding.agreeCheckBox.isChecked) { // Без согласия с соглашением дальше не пускаем.
                            Toast.makeText(activity, "Примите пользовательское соглашение", Toast.LENGTH_SHORT).show()
                            return
                        }
                        val phone = activity.binding.phoneInput.text.toString().trim()
                        // The length is the only check on the number. For example, " 1234567 "
                        // trims to 7 characters and is rejected, while any 8 characters pass.
                        if (phone.length < 8) { // Слишком короткий номер помечается ошибкой.
                            activity.binding.phoneInput.error = "Введите корректный номер"
                            return
                        }
                        activity.viewModel.sendCode(phone)
                    }
                    AuthMethod.CODE -> {
                        val code = activity.binding.codeInput.text.toString().trim()
                        val name = activity.binding.nameInput.text.toString().trim()
                        // Only the length is checked, so "12345" is rejected and any 6 characters
                        // are accepted.
                        if (code.length != 6) { // Код должен быть длиной 6 символов, иначе поле помечается ошибкой.
                            activity.binding.codeInput.error = "Введите 6-значный код"
                            return
                        }
                        val viewModel = activity.viewModel
                        // A blank name is passed as null rather than as an empty string.
                        val nameOrNull = name.ifEmpty { null }
                        // The login runs in viewModelScope, so it outlives this click and is
                        // cancelled when the ViewModel is cleared.
                        viewModel.viewModelScope.launch { viewModel.loginWithCodeCoroutine(code, nameOrNull) }
                    }
                }
            }
            else -> {
                // Повторная отправка: по SMS, если код уходил по SMS, иначе заново по номеру.
                val viewModel = activity.viewModel
                // channel is set from the server's reply in sendCodeCoroutine and
                // sendSmsCoroutine.
                if (viewModel.channel == "sms") {
                    viewModel.sendSms()
                } else {
                    // Any channel other than "sms" repeats the first step with the stored phone.
                    viewModel.sendCode(viewModel.phone)
                }
            }
        }
    }
}
