/*
 * Shows parental restriction controls: quick-pick app chips, restriction switches tagged by index,
 * action buttons, and a removable list of always-allowed apps. onCreateView inflates and keeps the
 * binding. onViewCreated builds the chips, wires listeners, observes seven view model streams,
 * starts the refresh and load coroutines, and registers a receiver for a restrictions-changed
 * broadcast. onDestroyView undoes the receiver and binding in that order. While
 * refreshAlwaysAllowedChips changes chip state in code, updatingChips is true.
 */
package md.familyapp.parent.ui.restrictions

import android.content.Context
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.map.HiltFragmentBase
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope

import com.google.android.material.chip.Chip

import dagger.hilt.android.AndroidEntryPoint

import databinding.RestrictionsBinding

import app.handlers.ChildrenActionListener

import onboarding.OnboardingCheckListener

import receivers.RestrictionsReceiver

import app.restrictions.RestrictionsSwitchListener
import restrictions.RefreshCoroutine
import app.restrictions.RestrictionsClickListener
import app.restrictions.RestrictionsDialogClickListener
import app.restrictions.RestrictionsListener
import restrictions.RestrictionsLoadCoroutine
import app.restrictions.RestrictionsViewModel

import kotlinx.coroutines.launch

@AndroidEntryPoint
class RestrictionsFragment : HiltFragmentBase(2) {

    companion object {
        @JvmStatic
        fun formatDuration(ms: Long): String {
            // Milliseconds become whole minutes by integer division, then hours and remaining
            // minutes; 5,400,000 ms gives 90 min, so h=1 and m=30, giving "1ч 30м". Exactly one
            // hour gives "1ч 0м", and anything under 60,000 ms gives "<1м".
            val min = ms / 60000
            val h = min / 60
            val m = min % 60
            return if (h > 0) "${h}ч ${m}м" else if (m > 0) "${m}м" else "<1м"
        }
    }

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null outside the view's lifetime.
     */
    var binding: RestrictionsBinding? = null
    /**
     * This throws after onDestroyView. Code that can run late reads binding and returns on null
     * instead.
     */
    private val b get() = binding!!
    val viewModel: RestrictionsViewModel by viewModels()
    var accessChecked = false
    var isPaid = false
    var paymentPromptShown = false
    /**
     * True only while refreshAlwaysAllowedChips checks and hides chips in code; the finally block
     * resets it even if that work throws.
     */
    var updatingChips = false
    var receiver: RestrictionsReceiver? = null
    var firstResume = true
    var blockPickerPending = false; var allowPickerPending = false; var usagePending = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = RestrictionsBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onDestroyView() {
        // Any exception from unregistering is swallowed so teardown still reaches super, and the
        // reference is dropped so the next view registers a fresh receiver.
        receiver?.let { try { requireContext().unregisterReceiver(it) } catch (_: Exception) {} }
        receiver = null
        binding = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // The view lifecycle scope cancels this refresh when the view is destroyed. On first
        // display it follows the launch in onViewCreated, so the refresh is started twice.
        viewLifecycleOwner.lifecycleScope.launch(block = RefreshCoroutine(this, null))
    }

    /**
     * Pairs of chip label and package name. List order sets chip order, and each package becomes
     * the chip's tag.
     */
    val appList = listOf(
        "TikTok" to "com.zhiliaoapp.musically",
        "YouTube" to "com.google.android.youtube",
        "Instagram" to "com.instagram.android",
        "Roblox" to "com.roblox.client",
        "PUBG Mobile" to "com.tencent.ig",
        "Telegram" to "org.telegram.messenger",
        "VK" to "com.vkontakte.android",
        "Facebook" to "com.facebook.katana",
        "Snapchat" to "com.snapchat.android",
        "Twitter/X" to "com.twitter.android"
    )

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)

        // The package tag is what refreshAlwaysAllowedChips and addAppChip match against to find
        // these chips.
        for ((label, pkg) in appList) {
            b.chipGroupApps.addView(Chip(requireContext()).apply {
                text = label; isCheckable = true; tag = pkg
                setOnCheckedChangeListener(RestrictionsSwitchListener(this@RestrictionsFragment, pkg, 1))
            })
        }

        b.btnSync.setOnClickListener(RestrictionsClickListener(this, 5))
        // Each switch is tagged with its restriction index
        b.chipApp.tag = 0; b.chipScreen.tag = 1; b.chipYoutube.tag = 2
        b.chipVpn.tag = 3; b.chipSms.tag = 4; b.chipData.tag = 5; b.chipPhotos.tag = 6
        b.chipAllowPhonebook.setOnCheckedChangeListener(OnboardingCheckListener(this, 1))
        b.scheduleSwitch.setOnCheckedChangeListener { _, on -> b.scheduleContainer.visibility = if (on) View.VISIBLE else View.GONE }
        b.pinInput.hint = "PIN для разблокировки (4 цифры)"
        b.btnBlock.setOnClickListener(RestrictionsClickListener(this, 0))
        b.btnAppInfo.setOnClickListener(RestrictionsClickListener(this, 1))
        b.btnPayBilling.setOnClickListener(RestrictionsClickListener(this, 2))
        b.btnSchedule.setOnClickListener(RestrictionsClickListener(this, 3))
        b.btnGeozone.setOnClickListener(RestrictionsClickListener(this, 4))

        // Each stream gets its own RestrictionsListener index, 0 to 6. Observing with
        // viewLifecycleOwner stops delivery once the view is destroyed.
        viewModel.children.observe(viewLifecycleOwner, RestrictionsListener(0, this)::invoke)
        viewModel.restrictions.observe(viewLifecycleOwner, RestrictionsListener(1, this)::invoke)
        viewModel.apps.observe(viewLifecycleOwner, RestrictionsListener(2, this)::invoke)
        viewModel.usage.observe(viewLifecycleOwner, RestrictionsListener(3, this)::invoke)
        viewModel.message.observe(viewLifecycleOwner, RestrictionsListener(4, this)::invoke)
        viewModel.status.observe(viewLifecycleOwner, RestrictionsListener(5, this)::invoke)
        viewModel.loading.observe(viewLifecycleOwner, RestrictionsListener(6, this)::invoke)

        viewLifecycleOwner.lifecycleScope.launch(block = RefreshCoroutine(this, null))
        // Unlike the refresh, this load runs in the view model's scope, so it continues across
        // view recreation.
        viewModel.viewModelScope.launch(block = RestrictionsLoadCoroutine(viewModel, null))

        val newReceiver = RestrictionsReceiver(this, 2)
        receiver = newReceiver
        val filter = IntentFilter("md.familyapp.parent.RESTRICTIONS_CHANGED")
        // On Android 13 and later, RECEIVER_NOT_EXPORTED keeps other apps from sending to this
        // receiver. Older versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireContext().registerReceiver(newReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            requireContext().registerReceiver(newReceiver, filter)
        }
    }

    fun refreshAlwaysAllowedChips() {
        val b = binding ?: return
        b.chipGroupBlocked.removeAllViews()
        // toSet drops duplicate packages before sorting by display label, so each always-allowed
        // app gets exactly one removable chip.
        val alwaysAllowed = viewModel.alwaysAllowedApps.toSet().sortedBy { viewModel.getLabel(it) }
        for (pkg in alwaysAllowed) {
            b.chipGroupBlocked.addView(Chip(requireContext()).apply {
                text = viewModel.getLabel(pkg); tag = pkg; isCloseIconVisible = true
                setOnCloseIconClickListener(ChildrenActionListener(3, this@RestrictionsFragment, pkg))
            })
        }
        // The empty-state text shows only when no app is always allowed.
        b.tvBlockedEmpty.visibility = if (alwaysAllowed.isEmpty()) View.VISIBLE else View.GONE
        // Hide quick-pick chips for apps that are always allowed
        updatingChips = true
        try {
            val allowedSet = viewModel.alwaysAllowedApps.toSet()
            for (i in 0 until b.chipGroupApps.childCount) {
                val chip = b.chipGroupApps.getChildAt(i) as? Chip ?: continue
                val tag = chip.tag as? String
                // A chip with no String tag is never treated as always allowed, so it stays visible.
                val isAlwaysAllowed = allowedSet.contains(tag)
                // The chip is unchecked before it is hidden, so an always-allowed app never stays selected
                // out of sight.
                if (isAlwaysAllowed) chip.isChecked = false
                chip.visibility = if (isAlwaysAllowed) View.GONE else View.VISIBLE
            }
        } finally {
            updatingChips = false
        }
    }

    fun addAppChip(pkg: String, label: String) {
        // If a chip already carries this package tag, it is checked and the method returns without
        // adding a duplicate. This reads b, so it throws if called after onDestroyView.
        for (i in 0 until b.chipGroupApps.childCount) {
            (b.chipGroupApps.getChildAt(i) as? Chip)?.let { if (it.tag == pkg) { it.isChecked = true; return } }
        }
        // New chips start checked and get listener argument 0, while chips built from appList get
        // 1.
        b.chipGroupApps.addView(Chip(requireContext()).apply {
            text = label; isCheckable = true; isChecked = true; tag = pkg
            setOnCheckedChangeListener(RestrictionsSwitchListener(this@RestrictionsFragment, pkg, 0))
        })
    }

    fun showPaymentDialog() {
        // Returns early when the fragment is detached, where requireContext would throw, or when
        // the view is gone.
        if (!isAdded || binding == null) return
        AlertDialog.Builder(requireContext())
            .setTitle("Нужна оплата")
            .setMessage("Блокировка приложений и статистика входят в платный пакет функций.\n\nКарта, история маршрутов, геозоны и тревожная кнопка работают бесплатно.")
            .setPositiveButton("Открыть оплату", RestrictionsDialogClickListener(this, 1))
            .setNegativeButton("Позже", null).show()
    }

}
