package onboarding

import md.familyapp.parent.data.model.SendCodeRequest
import retrofit2.HttpException

/** Шаг 2: фактически отправить SMS на тот же номер. */
suspend fun OnboardingViewModel.sendSmsCoroutine(phone: String) {
    loading.value = true
    try {
        // channel and codeTarget change only if the request succeeds.
        channel = apiService.sendCodeSms(SendCodeRequest(phone)).channel
        codeTarget.value = phone
    } catch (e: Exception) {
        errorMessage.value = when {
            e is HttpException && e.code() == 429 -> "SMS уже отправлялись несколько раз. Попробуйте через час или получите код в Telegram."
            // Any other HttpException status gets a message pointing to the other channel.
            e is HttpException -> "Отправка SMS сейчас недоступна. Получите код в Telegram."
            else -> "Не удалось отправить SMS. Проверьте подключение к интернету."
        }
    }
    // Reached after success or any caught Exception.
    loading.value = false
}
