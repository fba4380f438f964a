/*
 * Dispatches dialog button clicks by kind, casting target and payload per branch. which is read
 * only by kind 4, where it is the index of the chosen list item. Background work is launched in a
 * ViewModel's viewModelScope or in a lifecycleScope, and that scope decides when the work is
 * cancelled. The else branch catches every kind not listed, including unknown values.
 */
package app.handlers

import app.map.deleteGeofence
import app.billing.startApbPayment
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import md.familyapp.parent.data.model.BillingProduct
import md.familyapp.parent.data.model.ChildInfoResponse
import md.familyapp.parent.data.model.GeofenceResponse
import md.familyapp.parent.data.model.TelegramStatusResponse
import md.familyapp.parent.store.AutopayItem
import md.familyapp.parent.store.CardProduct
import md.familyapp.parent.ui.children.ChildrenFragment
import md.familyapp.parent.ui.main.MainActivity
import md.familyapp.parent.ui.map.MapFragment
import md.familyapp.parent.ui.onboarding.OnboardingActivity
import md.familyapp.parent.ui.subscription.CardAutopayActivity
import md.familyapp.parent.ui.subscription.SubscriptionActivity
import org.maplibre.android.geometry.LatLng

class DialogActionListener(private val kind: Int, private val target: Any, private val payload: Any) : android.content.DialogInterface.OnClickListener {
override fun onClick(d: android.content.DialogInterface, which: Int) {
when (kind) {
0 -> {
    val viewModel = (target as ChildrenFragment).viewModel
    val childId = (payload as ChildInfoResponse).id
    // Runs in the ViewModel scope, so removal continues after the dialog closes.
    viewModel.viewModelScope.launch { viewModel.removeChild(childId) }
}
1 -> {
    val fragment = target as ChildrenFragment
    fragment.shareText(
        "Код для «Спутника»: ${payload as String} (действует 15 минут)",
        "Отправить код")
    // The code is cleared right after it is handed to shareText, whatever the parent then does in
    // the share sheet.
    fragment.viewModel.clearInviteCode()
}
// Any failure to open Telegram is ignored here without feedback, whereas kind 6 shows a toast.
2 -> try {
    (target as MainActivity).startActivity(Intent(Intent.ACTION_VIEW,
        Uri.parse("https://t.me/${(payload as TelegramStatusResponse).botUsername}?start=link")))
} catch (e: Exception) { }
3 -> {
    val fragment = target as MapFragment
    val viewModel = fragment.viewModel
    val childId = payload as String
    viewModel.viewModelScope.launch { viewModel.ringDevice(childId) }
    // The toast appears as soon as the coroutine is launched, before ringDevice finishes, so it
    // confirms only that sending started.
    Toast.makeText(fragment.requireContext(), "🔔 Сигнал отправлен", Toast.LENGTH_SHORT).show()
}
4 -> {
    val f = target as MapFragment
    val point = payload as LatLng
    // Positions 0–3 are permanent presets with a name and type, 4 is a permanent custom place with
    // an empty name, and 5 is a one-time custom place; any other index does nothing.
    when (which) {
        0 -> f.showAddPlaceDialog(point, "permanent", "Дом",     "home")
        1 -> f.showAddPlaceDialog(point, "permanent", "Школа",   "school")
        2 -> f.showAddPlaceDialog(point, "permanent", "Садик",   "kindergarten")
        3 -> f.showAddPlaceDialog(point, "permanent", "Секция",  "section")
        4 -> f.showAddPlaceDialog(point, "permanent", "",        "custom")
        5 -> f.showAddPlaceDialog(point, "one_time",  "",        "custom")
    }
}
5 -> {
    val fragment = target as MapFragment
    val geofence = payload as GeofenceResponse
    // Uses the view's lifecycle scope, so deletion is cancelled if the fragment's view is
    // destroyed first.
    fragment.viewLifecycleOwner.lifecycleScope.launch { fragment.deleteGeofence(geofence) }
}
6 -> {
    val a = target as OnboardingActivity; val name = payload as String
    try { a.startActivity(Intent(Intent.ACTION_VIEW,
        Uri.parse("https://t.me/$name?start=link"))) }
    catch (e: Exception) { Toast.makeText(a, "Не удалось открыть Telegram", Toast.LENGTH_SHORT).show() }
    // Runs whether or not Telegram opened, showing the pending code again only when one is stored.
    if (a.viewModel.pendingCode.isNotEmpty()) a.showCodeSent(a.viewModel.pendingCode)
}
7 -> {
    val item = payload as AutopayItem
    val a = target as CardAutopayActivity
    // Launched in the activity's lifecycleScope, so it is cancelled if the activity is destroyed.
    a.lifecycleScope.launch { a.changeAutopay(item, true) }
}
8 -> {
    val a = target as CardAutopayActivity
    val product = payload as CardProduct
    a.lifecycleScope.launch { a.createAutopay(product) }
}
else -> {
    val viewModel = (target as SubscriptionActivity).viewModel
    val product = payload as BillingProduct
    // Any kind not matched above reaches this branch and must therefore come with a
    // SubscriptionActivity and a BillingProduct.
    viewModel.viewModelScope.launch { viewModel.startApbPayment(product) }
}
}
}
}
