/*
 * Renders one piece of onboarding state, and the mode chooses which one. Mode 0 handles a
 * non-empty code-target string, mode 1 opens the main screen, mode 2 shows the loading flag, mode
 * 3 shows an error toast, and other modes show the code-source dialog. Modes 3 and the last one
 * clear their view-model value after acting. Because they skip null and false, the reset does
 * nothing when it comes back through the observer.
 */
package onboarding

import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.handlers.DialogActionListener
import md.familyapp.parent.ui.onboarding.OnboardingActivity
import md.familyapp.parent.ui.onboarding.OnboardingActivity.AuthMethod

/** Обработчик состояния при онбординге. */
class OnboardingStateObserver(private val activity: OnboardingActivity, private val mode: Int) : Function1<Any?, Unit> {

    override fun invoke(o: Any?) {
        when (mode) {
            0 -> {
                val s = o as String?
                if (s != null && s.length > 0) {
                    activity.showCodeSent(s)
                }
            }
            1 -> {
                // The incoming value is ignored, so any notification navigates.
                activity.openMainActivity()
            }
            // The button is enabled only when not loading, and on the PHONE step only when the
            // agreement box is also ticked. For example, loading false with PHONE and an unticked
            // box gives disabled.
            2 -> {
                // A non-null cast, so a null value throws here.
                val b = o as Boolean
                // Видимость индикатора загрузки.
                activity.binding.progressIndicator.visibility = if (b) View.VISIBLE else View.GONE

                // Кнопка недоступна во время загрузки, а на шаге телефона — ещё и без согласия.
                activity.binding.actionButton.isEnabled = !b && (if (activity.authMethod == AuthMethod.PHONE) activity.binding.agreeCheckBox.isChecked else true)
            }
            3 -> {
                val s = o as String?
                if (s != null) {
                    Toast.makeText(activity, s, Toast.LENGTH_LONG).show()
                    activity.viewModel.errorMessage.value = null  // Сброс показанной ошибки.
                }
            }
            else -> {
                val codeInputShown = o as Boolean?
                if (codeInputShown == true) {
                    // Clearing the flag first makes each true value open the dialog only once.
                    activity.viewModel.showCodeInput.value = false
                    val botUsername = activity.viewModel.botUsername.value ?: ""
                    // Falls back to a fixed name when botUsername is null or empty.
                    val botName = if (botUsername.isEmpty()) "ExampleAccount" else botUsername
                    val hasSms = activity.viewModel.smsAvailable

                    val message =
                        if (hasSms) "Код входа можно получить:\n\n• в Telegram — откройте бота и нажмите «Поделиться номером», код придёт сразу;\n\n• по SMS — если у вас нет Telegram."
                        else "Коды входа приходят в Telegram — быстро и бесплатно.\n\nОткройте нашего бота и нажмите большую кнопку «Поделиться номером» внизу — код придёт сразу."

                    // Диалог с вариантами получения кода; кнопка SMS — только если SMS доступны.
                    val builder = AlertDialog.Builder(activity)
                    builder.setTitle("Как получить код?")
                    builder.setMessage(message)
                    builder.setPositiveButton("Открыть Telegram", DialogActionListener(6, activity, botName))
                    // The SMS button appears only when the server reported smsAvailable. It calls
                    // viewModel.sendSms() through OnboardingDialogListener mode 0.
                    if (hasSms) {
                        builder.setNeutralButton("Отправить SMS", OnboardingDialogListener(activity, 0))
                    }
                    builder.setNegativeButton("Отмена", null)
                    builder.show()
                }
            }
        }
    }
}
