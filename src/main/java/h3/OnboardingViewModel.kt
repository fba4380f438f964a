package h3

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.session.store.SessionStore
import md.familyapp.parent.data.api.ApiService

/** Shell until J1 lands: the members its callers use. */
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

    fun sendCode(phone: String): Unit = TODO("J1")
    fun verifyCode(code: String): Unit = TODO("J1")
    fun resendCode(): Unit = TODO("J1")
    fun sendSms(): Unit = TODO("J1")
    suspend fun loginWithCodeCoroutine(code: String, name: String?): Unit = TODO("J1")
}
