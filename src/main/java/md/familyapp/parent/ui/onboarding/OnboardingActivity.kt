package md.familyapp.parent.ui.onboarding

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import app.help.wiring.HiltActivityBase
import androidx.core.view.isVisible
import onboarding.OnboardingClickListener
import onboarding.OnboardingStateObserver
import onboarding.OnboardingViewModel
import dagger.hilt.android.AndroidEntryPoint
import md.familyapp.parent.ui.main.MainActivity
import app.session.store.SessionStore
import views.OnboardingBinding

/**
 * Онбординг: ввод номера телефона и кода подтверждения.
 * Запросы выполняет [OnboardingViewModel].
 */
@AndroidEntryPoint
class OnboardingActivity : HiltActivityBase(1) {

    lateinit var binding: OnboardingBinding
    val viewModel: OnboardingViewModel by viewModels()

    var authMethod: AuthMethod = AuthMethod.PHONE

    enum class AuthMethod { PHONE, CODE }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // ── Автовход: если токен уже сохранён — сразу на главный экран
        val existingToken = viewModel.store.readValue(SessionStore.accessTokenKey)
        // With a saved token, the method returns before binding is inflated, so nothing below may
        // touch binding.
        if (existingToken != null) {
            openMainActivity()
            return
        }

        // ── Начальное состояние — ввод номера телефона ──
        authMethod = AuthMethod.PHONE

        binding = OnboardingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.phoneBlock.isVisible = true
        binding.codeBlock.isVisible = false
        binding.sendBlock.isVisible = true
        binding.actionButton.text = "Получить код"
        binding.secondaryButton.isVisible = false

        updateLoginButton()
        binding.resendView.setOnClickListener { viewModel.resendCode() }
        binding.agreementLink.setOnClickListener(OnboardingClickListener(this, 0))

        binding.agreeCheckBox.setOnCheckedChangeListener { _, _ -> updateLoginButton() }

        // One button serves both steps. authMethod chooses between sending the phone
        // number and verifying the code.
        binding.actionButton.setOnClickListener(OnboardingClickListener(this, 1))

        binding.secondaryButton.setOnClickListener {
            viewModel.resendCode()
        }

        // ── Подписки MVVM ──

        viewModel.phoneLiveData.observe(this) { id ->
            authMethod = AuthMethod.PHONE
            binding.phoneBlock.isVisible = true
            binding.codeBlock.isVisible = false
            binding.sendBlock.isVisible = true

            binding.actionButton.text = "Получить код"
            binding.secondaryButton.isVisible = false

            updateLoginButton()
            binding.phoneInput.requestFocus() // автофокус на поле номера
        }

        // A code result means login succeeded, so the screen goes straight to MainActivity.
        viewModel.codeLiveData.observe(this) { id ->
            openMainActivity()
        }

        viewModel.codeTarget.observe(this, OnboardingStateObserver(this, 0)::invoke)

        // Ошибки показываются тостом.
        viewModel.errorMessage.observe(this, OnboardingStateObserver(this, 3)::invoke)

        viewModel.loading.observe(this) { loading ->
            binding.actionButton.isEnabled = !loading
            binding.progressIndicator.isVisible = loading
            // Clearing the text at the start of loading removes any earlier error.
            if (loading) binding.statusText.text = ""
            else if (authMethod == AuthMethod.PHONE) updateLoginButton()
        }

        // Номер принят без кода (канал "none" или "sms") — диалог «Как получить код?».
        viewModel.showCodeInput.observe(this, OnboardingStateObserver(this, 4)::invoke)

    }


    /**
     * Переключает UI в режим "код отправлен":
     * скрывает ввод телефона, показывает ввод кода и вторую кнопку.
     * Текст статуса зависит от канала доставки кода.
     *
     * @param hint номер, на который отправлен код
     */
    fun showCodeSent(hint: String) {
        authMethod = AuthMethod.CODE

        binding.phoneBlock.isVisible = false
        binding.codeBlock.isVisible = true
        binding.sendBlock.isVisible = false

        // Unknown or missing delivery modes fall back to the generic message.
        val statusMsg = when (viewModel.channel) {
            "sms" -> "Код отправлен по SMS на $hint"
            "telegram" -> "Код отправлен в Telegram-бот (номер $hint)"
            "none" -> "Поделитесь номером в Telegram-боте — код придёт туда"
            else -> "Код отправлен на $hint"
        }

        binding.statusText.text = statusMsg

        binding.actionButton.text = "Войти"
        binding.secondaryButton.isVisible = true

        // In code mode the checkbox does not gate the button, because updateLoginButton returns
        // early outside PHONE.
        binding.actionButton.isEnabled = true
    }

    /**
     * В режиме ввода телефона кнопка "Получить код" активна
     * только если отмечен чекбокс согласия.
     */
    fun updateLoginButton() {
        if (authMethod != AuthMethod.PHONE) return
        if (viewModel.loading.value == true) return
        binding.actionButton.isEnabled = binding.agreeCheckBox.isChecked
    }

    /** Переход на [MainActivity] с передачей extras текущего intent'а. */
    fun openMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        // Extras such as "type" or "open_map" are forwarded so a notification launch still reaches
        // the right screen after auto-login.
        this.intent?.extras?.let { intent.putExtras(it) }
        // Код пришёл по SMS — на главном экране предложим подключить Telegram
        if (viewModel.channel == "sms") {
            // MainActivity reads this flag only in onCreate.
            intent.putExtra("suggest_telegram", true)
        }
        startActivity(intent)
        // finish keeps onboarding out of the back stack, so Back does not return to it.
        finish()
    }
}
