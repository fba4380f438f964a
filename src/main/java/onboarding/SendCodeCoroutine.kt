package onboarding

import android.util.Log
import md.familyapp.parent.data.model.SendCodeRequest
import retrofit2.HttpException

// ---- Авторизация Telegram ----

/** Шаг 1: запросить канал доставки кода по номеру. */
suspend fun OnboardingViewModel.sendCodeCoroutine(phone: String) {
    loading.value = true // Состояние загрузки.
    try {
        val r = apiService.sendCode(SendCodeRequest(phone))
        channel = r.channel
        smsAvailable = r.smsAvailable
        mutableBotUsername.value = r.botUsername

        // "none" and "sms" show the code field here; any other channel passes the phone on through
        // codeTarget instead.
        if (r.channel=="none" || r.channel=="sms") {
            pendingCode = phone // DialogActionListener 6 opens the code field for it after the bot.
            showCodeInput.value = true
        } else {
            // Код уходит по другому каналу — передаём номер дальше.
            codeTarget.value = phone
        }
    } catch (e: Exception) {
        Log.e("OnboardingVM", "FULL ERROR: ${e::class.java.name}: ${e.message}")

        errorMessage.value = when {
            // Only 429 and 400 get their own messages; other statuses and errors get the generic
            // one.
            e is HttpException && e.code() == 429 -> "Слишком много попыток. Подождите примерно час и попробуйте снова."
            e is HttpException && e.code() == 400 -> "Неверный формат номера. Проверьте и попробуйте снова."
            else -> "Не удалось отправить код. Проверьте подключение к интернету и номер."
        }
    }
    // Reached after success or any caught Exception, so loading is cleared on both paths.
    loading.value = false
}
