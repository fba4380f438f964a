/*
 * Keeps a parent's list of linked children and a fresh invite code as LiveData, filled by
 * coroutines on viewModelScope that call ApiService. loadChildren and generateInviteCode raise
 * loading before the request and lower it afterwards, whether the request succeeded or failed. A
 * failure leaves the previous list or code untouched and posts a message to error instead.
 * removeChild never touches loading itself; only the reload it triggers does.
 */
package app.handlers

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import md.familyapp.parent.data.api.ApiService
import md.familyapp.parent.data.model.ChildInfoResponse

class ChildrenViewModel(private val api: ApiService) : ViewModel() {
    private val _children = MutableLiveData<List<ChildInfoResponse>>()
    val children: LiveData<List<ChildInfoResponse>> = _children
    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading
    private val _error = MutableLiveData<String>()
    val error: LiveData<String> = _error
    private val _inviteCode = MutableLiveData<String>()
    val inviteCode: LiveData<String> = _inviteCode

    fun loadChildren() {
        viewModelScope.launch {
            _loading.value = true
            try {
                _children.value = api.getChildren()
            } catch (e: Exception) {
                _error.value = "Ошибка загрузки: ${e.message}"
            }
            // Runs after both the success and the catch path, so a failed request still clears the
            // loading flag.
            _loading.value = false
        }
    }

    fun generateInviteCode() {
        viewModelScope.launch {
            _loading.value = true
            try {
                val r = api.generateInviteCode()
                _inviteCode.value = r.inviteCode
            } catch (e: Exception) {
                _error.value = "Ошибка генерации кода: ${e.message}"
            }
            _loading.value = false
        }
    }

    /** Forgets the shared code, so the observer does not offer it again. */
    fun clearInviteCode() {
        _inviteCode.value = null
    }

    fun removeChild(childId: String) {
        viewModelScope.launch {
            try {
                api.removeChild(childId)
                // Reload runs only after a successful removal; loadChildren starts its own
                // coroutine and handles its own errors, so this catch covers only the removal
                // call.
                loadChildren()
            } catch (e: Exception) {
                _error.value = "Ошибка удаления: ${e.message}"
            }
        }
    }
}
