/*
 * Holds the profile screen's children, user info and billing status as LiveData. The loader
 * functions write to the mutable fields directly, and the load methods just delegate to them,
 * passing this view model as the source of the API and stores.
 */
package app.profile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.session.store.ChildStyleStore
import app.session.store.SessionStore
import md.familyapp.parent.data.api.ApiService
import md.familyapp.parent.data.model.BillingStatusResponse
import md.familyapp.parent.data.model.ChildInfoResponse
import md.familyapp.parent.data.model.TelegramStatusResponse

class ProfileViewModel(
    val api: ApiService,
    val authPrefs: SessionStore,
    val childStylePrefs: ChildStyleStore
) : ViewModel() {

    val _children = MutableLiveData<List<ChildInfoResponse>>()
    val children: LiveData<List<ChildInfoResponse>> = _children

    val mutableUserInfo = MutableLiveData<UserInfo>()
    val userInfo: LiveData<UserInfo> = mutableUserInfo

    /**
     * Null means either that no status has arrived yet or that the last load failed.
     */
    val _billingStatus = MutableLiveData<BillingStatusResponse?>()
    val billingStatusData: LiveData<BillingStatusResponse?> = _billingStatus

    suspend fun loadChildren() = childrenLoader(this)

    suspend fun loadBillingStatus() = billingStatusLoader(this)
}
