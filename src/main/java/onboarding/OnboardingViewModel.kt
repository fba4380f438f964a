package onboarding

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.session.store.SessionStore
import kotlinx.coroutines.launch
import md.familyapp.parent.data.api.ApiService
import md.familyapp.parent.data.model.VerifyCodeRequest
import retrofit2.HttpException

/** Вход по номеру телефона: отправка номера, выбор канала, проверка кода, сохранение сессии. */
class OnboardingViewModel(val apiService: ApiService, val store: SessionStore) : ViewModel() {
    val phoneLiveData = MutableLiveData<String>()
    val codeLiveData = MutableLiveData<String>()
    val codeTarget = MutableLiveData<String>()
    val errorMessage = MutableLiveData<String?>()
    val loading = MutableLiveData(false)
    val showCodeInput = MutableLiveData(false)
    val mutableBotUsername = MutableLiveData<String?>()
    val botUsername: LiveData<String?> = mutableBotUsername
    var channel: String? = null
    var smsAvailable = false
    var phone = ""
    var pendingCode = ""

    /** Запоминает номер (для SMS и повторной отправки) и запрашивает канал доставки кода. */
    fun sendCode(phone: String) {
        this.phone = phone
        viewModelScope.launch { sendCodeCoroutine(phone) }
    }

    /** Повторная отправка: по SMS, если код уходил по SMS, иначе заново по номеру. */
    fun resendCode() = if (channel == "sms") sendSms() else sendCode(phone)

    fun sendSms() {
        viewModelScope.launch { sendSmsCoroutine(phone) }
    }

    /** Шаг 3: проверить код; при успехе сохранить сессию и сообщить через codeLiveData. */
    suspend fun loginWithCodeCoroutine(code: String, name: String?) {
        loading.value = true
        try {
            val r = apiService.verifyCode(VerifyCodeRequest(phone, code, name))
            store.writeValue(SessionStore.accessTokenKey, r.accessToken)
            store.writeValue(SessionStore.refreshTokenKey, r.refreshToken)
            store.writeValue(SessionStore.userIdKey, r.userId)
            store.writeValue(SessionStore.userPhoneKey, phone)
            store.writeValue(SessionStore.userNameKey, r.name ?: name)
            store.writeValue(SessionStore.familyIdKey, r.familyId)
            codeLiveData.value = r.accessToken
        } catch (e: Exception) {
            errorMessage.value = when {
                e is HttpException && e.code() == 429 -> "Слишком много неверных попыток. Запросите новый код."
                e is HttpException && e.code() == 400 -> "Неверный или просроченный код. Проверьте и попробуйте снова."
                else -> "Не удалось войти. Проверьте подключение к интернету."
            }
        } finally {
            loading.value = false
        }
    }
}
