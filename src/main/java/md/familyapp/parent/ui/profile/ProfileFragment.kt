/*
 * Builds the parent's profile screen in code, with no layout XML: a scroll view holding an account
 * card, a list of child cards, a billing card, and Telegram, help and logout buttons. The view
 * model supplies LiveData for the user, the children and the billing status. The fragment observes
 * each of them with the view lifecycle and starts loads in the view model's scope: on view
 * creation, and for billing again on every resume. Billing status drives both the status text and
 * each child card, because without active access every geolocation interval except 30 seconds is
 * locked. Child cards are therefore rebuilt whenever the status changes. Interval taps go to
 * trackingIntervalSaver, and performLogout clears the session, stops the location service and
 * relaunches the app.
 */
package md.familyapp.parent.ui.profile

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.map.HiltFragmentBase
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.profile.IntervalSaveResultHandler
import app.profile.PlanButtonClickListener
import app.profile.ProfileActionClickListener
import app.profile.ProfileViewModel
import app.profile.UserInfo
import app.profile.trackingIntervalSaver
import app.session.store.ClearSessionTask
import app.session.store.SessionStore
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.snackbar.Snackbar
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import md.familyapp.parent.data.api.ApiService
import md.familyapp.parent.service.LocationWsService
import md.familyapp.parent.data.model.BillingStatusResponse
import md.familyapp.parent.data.model.ChildInfoResponse
import md.familyapp.parent.ui.help.HelpActivity
import md.familyapp.parent.ui.subscription.SubscriptionActivity

/**
 * Экран профиля: аккаунт → дети → раздел «💳 Оплата» → Telegram, помощь, выход.
 */
@AndroidEntryPoint
class ProfileFragment : HiltFragmentBase(3) {

    /**
     * Scoped to this fragment through viewModels(), so the instance lives as long as the fragment,
     * and its LiveData keeps the last user, children and billing values across view rebuilds.
     */
    val viewModel: ProfileViewModel by viewModels()

    @Inject
    lateinit var apiService: ApiService

    /**
     * Builds the whole view tree by hand and returns the ScrollView. Every observer is bound to
     * viewLifecycleOwner, so none outlives this view. Padding and margin numbers below are raw
     * pixels, since setPadding and LayoutParams margins take pixels, not dp.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val scroll = ScrollView(requireContext())
        val content = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
        }

        val title = TextView(requireContext()).apply {
            text = "Профиль"
            textSize = 24f
            setTypeface(null, Typeface.BOLD)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { bottomMargin = 24 }
        }
        content.addView(title)

        // Аккаунт
        val accountCard = MaterialCardView(requireContext(), null).apply {
            radius = 24f
            cardElevation = 4f
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { bottomMargin = 16 }
        }
        val accountLayout = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
        }
        // The observer is registered before the value is set below; LiveData delivers the value
        // once the view lifecycle is started. Each delivery clears accountLayout first, so
        // repeated updates replace the name and phone rather than stacking them.
        viewModel.userInfo.observe(viewLifecycleOwner) { user ->
            accountLayout.removeAllViews()
            val name = TextView(requireContext()).apply {
                text = user.name
                textSize = 18f
                setTypeface(null, Typeface.BOLD)
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { bottomMargin = 8 }
            }
            accountLayout.addView(name)

            val phone = TextView(requireContext()).apply {
                text = "📱 ${user.phone}"
                textSize = 14f
                setTextColor(Color.parseColor("#757575"))
            }
            accountLayout.addView(phone)
        }
        val prefs = viewModel.authPrefs
        // The phone falls back to an empty string when none is stored, while the name is passed on
        // as read. Setting mutableUserInfo here feeds the observer above with the stored session
        // values each time the view is built.
        val currentName = prefs.readValue(SessionStore.userNameKey)
        val currentPhone = prefs.readValue(SessionStore.userPhoneKey) ?: ""
        viewModel.mutableUserInfo.value = UserInfo(currentName, currentPhone)
        accountCard.addView(accountLayout)
        content.addView(accountCard)

        // Дети
        val childrenTitle = TextView(requireContext()).apply {
            text = "Дети"
            textSize = 18f
            setTypeface(null, Typeface.BOLD)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = 32; bottomMargin = 16 }
        }
        content.addView(childrenTitle)

        // Kept as a local because two observers below fill it: the children observer and the
        // billing observer that rebuilds the cards.
        val childrenContainer = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            id = View.generateViewId()
        }
        content.addView(childrenContainer)

        // ═══ Раздел «💳 Оплата» ═══
        val billingCard = MaterialCardView(requireContext(), null).apply {
            radius = 24f
            cardElevation = 4f
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = 16 }
        }
        val billingLayout = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
        }

        // Заголовок
        billingLayout.addView(TextView(requireContext()).apply {
            text = "💳 Оплата"
            textSize = 18f
            setTypeface(null, Typeface.BOLD)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { bottomMargin = 8 }
        })

        // Статус (загрузка / активен / остановлен)
        val billingStatusText = TextView(requireContext()).apply {
            text = "Загрузка..."
            textSize = 15f
        }
        billingLayout.addView(billingStatusText)

        // There are three outcomes: null shows a load error in red, featuresActive shows green,
        // and otherwise a reason is taken from billingStatus in red. Example: featuresActive
        // false, billingStatus "depleted" and minutesRemaining 12 give "❌ Время оплаты исчерпано"
        // with a second line "Осталось минут: 12". With 0 minutes only the first line shows. Any
        // status not listed falls to "❌ Доступ закрыт".
        viewModel.billingStatusData.observe(viewLifecycleOwner) { status: BillingStatusResponse? ->
            if (status == null) {
                billingStatusText.text = "Не удалось загрузить статус оплаты"
                billingStatusText.setTextColor(Color.parseColor("#ef4444"))
            } else if (status.featuresActive) {
                billingStatusText.text = "✅ Доступ активен"
                billingStatusText.setTextColor(Color.parseColor("#10b981"))
            } else {
                val reason = when (status.billingStatus) {
                    "trial" -> "⏳ Пробный период"
                    "waiting_payment" -> "⏳ Ожидание оплаты"
                    "depleted" -> "❌ Время оплаты исчерпано"
                    "stopped" -> "⏹️ Остановлен"
                    else -> "❌ Доступ закрыт"
                }
                billingStatusText.text = reason
                billingStatusText.setTextColor(Color.parseColor("#ef4444"))
                if (status.minutesRemaining > 0) {
                    billingStatusText.append("\nОсталось минут: ${status.minutesRemaining}")
                }
            }
        }

        // Кнопки оплаты
        val payButton = MaterialButton(requireContext(), null).apply {
            text = "💰 Оплатить / купить минуты"
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = 24 }
        }
        payButton.setOnClickListener {
            startActivity(Intent(requireContext(), SubscriptionActivity::class.java))
        }
        billingLayout.addView(payButton)

        // The whole card and the pay button open the same SubscriptionActivity. A tap on the
        // button is handled by the button, and a tap elsewhere on the card by the card.
        billingCard.setOnClickListener {
            startActivity(Intent(requireContext(), SubscriptionActivity::class.java))
        }
        // Загрузка статуса оплаты
        viewModel.viewModelScope.launch { viewModel.loadBillingStatus() }
        billingCard.addView(billingLayout)
        content.addView(billingCard)

        // Telegram
        val telegramBtn = MaterialButton(requireContext(), null, com.google.android.material.R.attr.materialButtonOutlinedStyle).apply {
            text = "📲 Telegram-бот"
            isAllCaps = false
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = 32 }
        }
        // The click listener below captures this variable, and the link request overwrites it. A
        // tap before that request finishes, or after it fails, uses this default.
        var botUsername = "ExampleHelper"
        telegramBtn.setOnClickListener {
            try {
                // The tg: deep link is used only when some installed app resolves it; otherwise
                // the https link is opened. Any exception from either start is shown as a Snackbar
                // instead of crashing.
                val tgIntent = Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=$botUsername"))
                if (tgIntent.resolveActivity(requireContext().packageManager) != null) {
                    startActivity(tgIntent)
                } else {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/$botUsername")))
                }
            } catch (_: Exception) {
                Snackbar.make(requireView(), "Не удалось открыть Telegram", Snackbar.LENGTH_SHORT).show()
            }
        }
        // Runs in the view's lifecycle scope, so it is cancelled if the view is destroyed before
        // the network call returns. The call itself runs on Dispatchers.IO, and the text updates
        // happen back on the main thread.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val tgData = withContext(Dispatchers.IO) { apiService.getTelegramLink() }
                // An empty username keeps both the default name and the default button text. When
                // linked is true, the linked label replaces whatever text was set just before, so
                // the username is no longer shown, although the click still uses it.
                if (tgData.botUsername.isNotEmpty()) {
                    botUsername = tgData.botUsername
                    telegramBtn.text = "📲 Telegram-бот @${tgData.botUsername}"
                }
                // The same answer tells whether the bot is already linked to this account.
                if (tgData.linked) telegramBtn.text = "📲 Telegram-бот: подключён ✓"
            } catch (_: Exception) {
                // остаётся имя бота по умолчанию
            }
        }
        content.addView(telegramBtn)

        // Помощь
        val helpBtn = MaterialButton(requireContext(), null, com.google.android.material.R.attr.materialButtonOutlinedStyle).apply {
            text = "❓ Помощь и поддержка"
            isAllCaps = false
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = 12 }
        }
        helpBtn.setOnClickListener {
            startActivity(Intent(requireContext(), HelpActivity::class.java))
        }
        content.addView(helpBtn)

        // Выход
        val logoutBtn = MaterialButton(requireContext(), null, com.google.android.material.R.attr.materialButtonOutlinedStyle).apply {
            text = "🚪 Выйти из аккаунта"
            setTextColor(Color.parseColor("#ef4444"))
            strokeColor = android.content.res.ColorStateList.valueOf(Color.parseColor("#ef4444"))
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = 32 }
        }
        // The listener is built with this fragment and 0, and what a tap does is decided inside
        // that listener.
        logoutBtn.setOnClickListener(ProfileActionClickListener(this, 0))
        content.addView(logoutBtn)

        // Загрузка детей
        viewModel.children.observe(viewLifecycleOwner) { children ->
            childrenContainer.removeAllViews()
            // An empty list shows a grey placeholder instead of cards, and return@observe leaves
            // only that placeholder in the container.
            if (children.isEmpty()) {
                childrenContainer.addView(TextView(requireContext()).apply {
                    text = "Детей пока нет"
                    textSize = 14f
                    setTextColor(Color.parseColor("#757575"))
                })
                return@observe
            }
            children.forEach { child ->
                childrenContainer.addView(buildChildCard(child))
            }
        }

        // Блокировка интервалов зависит от статуса оплаты — карточки детей перерисовываются
        viewModel.billingStatusData.observe(viewLifecycleOwner) {
            // Child cards read billingStatusData.value once when built, to decide locking and
            // highlighting. Without this observer they would keep the state from the moment they
            // were built. A null children value means the children have not loaded yet, and the
            // children observer builds the cards when they arrive.
            val children = viewModel.children.value ?: return@observe
            if (children.isEmpty()) return@observe // the children observer's placeholder stays
            childrenContainer.removeAllViews()
            children.forEach { child ->
                childrenContainer.addView(buildChildCard(child))
            }
        }

        // Loads are launched in the view model's scope, not the view's, so they continue if the
        // view is destroyed first. Their results come back through the LiveData observed above.
        viewModel.viewModelScope.launch { viewModel.loadChildren() }
        scroll.addView(content)
        return scroll
    }

    /**
     * onCreateView runs before onResume, so the first display starts two billing loads, one from
     * each method.
     */
    override fun onResume() {
        super.onResume()
        // The status is reloaded on every resume, so it is refreshed after returning from
        // SubscriptionActivity.
        viewModel.viewModelScope.launch { viewModel.loadBillingStatus() }
    }

    /**
     * Builds one card for a child. The lock and highlight of the interval row are computed once,
     * from the billing status at build time. That is why the fragment rebuilds all cards when the
     * billing status changes.
     */
    fun buildChildCard(child: ChildInfoResponse): MaterialCardView {
        val card = MaterialCardView(requireContext(), null).apply {
            radius = 24f; cardElevation = 4f
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { bottomMargin = 16 }
        }
        val layout = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL; setPadding(48, 48, 48, 48)
        }

        val nameView = TextView(requireContext()).apply {
            text = "${child.avatarEmoji} ${child.name}"
            textSize = 18f; setTypeface(null, Typeface.BOLD)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { bottomMargin = 16 }
        }
        layout.addView(nameView)

        layout.addView(TextView(requireContext()).apply {
            text = "🎨 Цвет, аватар, значок и толщина линии маршрута — на карте: долгое нажатие на имя ребёнка"
            textSize = 13f
            setTextColor(Color.parseColor("#757575"))
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { bottomMargin = 16 }
        })

        // Блок интервала геолокации, задаётся отдельно для каждого ребёнка.
        // По умолчанию — 30 секунд.
        layout.addView(TextView(requireContext()).apply {
            text = "Интервал геолокации:"
            textSize = 14f
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { bottomMargin = 8 }
        })

        // Стикеры: 5, 10, 15, 30 сек и 1 мин.
        val intervalsSec = listOf(5, 10, 15, 30, 60)
        // labels and intervalsSec are matched by index, so both lists must keep the same length
        // and order. The redraw loop below also relies on the buttons being added in this order.
        val labels = listOf("5 сек", "10 сек", "15 сек", "30 сек", "1 мин")

        // Сохранённый интервал берётся, только если доступ оплачен
        // (пока статус оплаты неизвестен, доступ считается оплаченным);
        // иначе и при отсутствии сохранённого значения — 30 сек.
        val isPaid = viewModel.billingStatusData.value?.featuresActive ?: true
        val currentIntervalSec = if (isPaid) {
            // The key is per child, "interval_" plus the child's id, and -1 marks that nothing is
            // stored. Example: paid with 15 stored highlights "15 сек". Paid with nothing stored
            // reads -1 and falls back to 30. Unpaid always highlights 30, even when 15 is stored.
            val stored = viewModel.childStylePrefs.prefs.getInt("interval_${child.id}", -1)
            (if (stored < 0) null else stored) ?: 30
        } else 30

        val stickersLayout = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { bottomMargin = 8 }
        }

        // Each button has width 0 and weight 1, which splits the row into five equal buttons.
        intervalsSec.forEachIndexed { idx, sec ->
            val sticker = MaterialButton(requireContext(), null, com.google.android.material.R.attr.materialButtonOutlinedStyle).apply {
                text = labels[idx]
                textSize = 11f
                layoutParams = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1f
                ).apply { marginEnd = 4 }
                insetBottom = 0
                insetTop = 0
                setPadding(8, 0, 8, 0)
            }
            // Подсветка активного интервала.
            if (sec == currentIntervalSec) {
                sticker.setBackgroundColor(0xFF3B82F6.toInt())
                sticker.setTextColor(0xFFFFFFFF.toInt())
            }

            // Example: when unpaid, 5, 10, 15 and 60 are locked, dimmed to 0.4 alpha and given a
            // padlock prefix, while 30 stays usable.
            val locked = !isPaid && sec != 30
            if (locked) {
                sticker.alpha = 0.4f
                sticker.text = "🔒 ${labels[idx]}"
            }

            sticker.setOnClickListener {
                if (locked) {
                    // Без оплаты доступен только интервал 30 сек.
                    // PlanButtonClickListener offers the payments screen and changes nothing.
                    PlanButtonClickListener(true, this, child, sec, stickersLayout, sticker, labels.zip(intervalsSec), 30).onClick(it)
                    return@setOnClickListener
                }
                // This is the same per-child key that is read when the card is built. The lock was
                // worked out when the card was built, and the card is rebuilt when billing status
                // changes.
                // The interval is saved on the server first, then under that key; a failed save
                // redraws the cards from the stored interval.
                viewModel.viewModelScope.launch { trackingIntervalSaver(viewModel, child.id, sec, IntervalSaveResultHandler(labels.zip(intervalsSec), 30, this@ProfileFragment)) }
                // The Snackbar appears right after the save is launched, before its result is
                // known.
                Snackbar.make(requireView(), "Интервал для ${child.name} — ${labels[idx]}", Snackbar.LENGTH_SHORT).show()

                // Перерисовываем активный «стикер».
                intervalsSec.forEachIndexed { i, s ->
                    val b = stickersLayout.getChildAt(i) as? MaterialButton ?: return@forEachIndexed
                    // Each button is first reset to full alpha and its plain label, then relocked
                    // by the same isPaid rule used at build time. getChildAt(i) matches
                    // intervalsSec because the buttons were added in that order, and the safe cast
                    // skips any child that is not a button.
                    b.alpha = 1f
                    b.text = labels[i]
                    if (!isPaid && s != 30) { b.alpha = 0.4f; b.text = "🔒 ${labels[i]}" }
                    // The tapped interval is shown as selected at once, without waiting for the
                    // save to finish.
                    if (s == sec) {
                        b.setBackgroundColor(0xFF3B82F6.toInt())
                        b.setTextColor(0xFFFFFFFF.toInt())
                    } else {
                        b.setBackgroundColor(android.graphics.Color.TRANSPARENT)
                        b.setTextColor(0xFF3B82F6.toInt())
                    }
                }
            }
            stickersLayout.addView(sticker)
        }
        layout.addView(stickersLayout)

        layout.addView(TextView(requireContext()).apply {
            text = "ℹ️ Чем чаще обновляется геолокация, тем быстрее садится батарея у ребёнка. " +
                "Сбалансированный интервал — 30 сек."
            textSize = 11f
            setTextColor(Color.parseColor("#757575"))
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = 4 }
        })

        card.addView(layout)
        return card
    }

    /**
     * Opens the same SubscriptionActivity as the pay button and the billing card.
     */
    fun openBillingRequest() = startActivity(Intent(requireContext(), SubscriptionActivity::class.java))

    /** Clears the stored session, stops the location socket, then starts the app again at sign-in. */
    fun performLogout() {
        // If the fragment has no context, or the package has no launch intent, the method does
        // nothing: the session stays and no restart happens.
        val pm = context?.packageManager
        if (pm != null) {
            val intent = pm.getLaunchIntentForPackage(requireContext().packageName)
            if (intent != null) {
                // Uses the fragment's lifecycleScope, not the view's. The steps run in order, so
                // the service stop and the restart come only after the session clear call returns.
                lifecycleScope.launch {
                    ClearSessionTask(viewModel.authPrefs)()
                    // The process goes on, so the family's location socket is stopped here.
                    requireContext().stopService(Intent(requireContext(), LocationWsService::class.java))
                    // CLEAR_TOP together with finishing the current activity leaves the relaunched
                    // entry activity as the visible one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    requireActivity().finish()
                }
            }
        }
    }

    companion object {
        /**
         * A plain factory with no arguments; the fragment reads no bundle.
         */
        fun newInstance() = ProfileFragment()
    }
}
