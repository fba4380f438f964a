/*
 * MainActivity is the parent app's main screen, with bottom navigation driven by the
 * NavHostFragment's controller. When it is created, it starts LocationWsService if a family id is
 * stored, handles navigation extras from the launching intent, asks for notification permission
 * and adds a help button. After an SMS login it may also offer to link Telegram. On each resume,
 * it retries an update whose APK is held in AppUpdater.pendingApk and refreshes the help badge.
 * badgeView is shared state: injectHelpFab sets it during onCreate, and loadHelpUnread reads it
 * later from onResume.
 */
package md.familyapp.parent.ui.main

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import app.help.wiring.HiltActivityBase
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.messaging.FirebaseMessaging
import dagger.hilt.android.AndroidEntryPoint
import databinding.MainBinding
import javax.inject.Inject
import kotlinx.coroutines.launch
import md.familyapp.parent.R
import md.familyapp.parent.data.api.ApiService
import md.familyapp.parent.service.LocationWsService
import md.familyapp.parent.ui.help.HelpActivity
import app.handlers.DialogActionListener
import app.session.store.SessionStore
import app.update.AppUpdater

@AndroidEntryPoint
class MainActivity : HiltActivityBase(2) {

    private lateinit var binding: MainBinding
    /**
     * Only injectHelpFab assigns this. Because it is lateinit, reading it before onCreate has
     * reached injectHelpFab would throw.
     */
    private lateinit var badgeView: View

    /**
     * Gives the stored family id. Without it, no location service is started from this screen.
     */
    @Inject lateinit var authPrefs: SessionStore
    @Inject lateinit var apiService: ApiService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val navHostFragment = supportFragmentManager
            .findFragmentById(R.id.navHostFragment) as NavHostFragment
        val navController = navHostFragment.navController

        // Binds the bottom bar to the nav controller, so picking a menu item navigates to the
        // destination with the same id.
        NavigationUI.setupWithNavController(binding.navView, navController)

        // Запускаем WebSocket-сервис сразу (не дожидаясь FCM)
        val familyId = authPrefs.readValue(SessionStore.familyIdKey)
        // With no stored family id, the WebSocket service is not started here.
        if (familyId != null) {
            val wsIntent = Intent(this, LocationWsService::class.java).apply {
                action = "ws_start"
                putExtra("family_id", familyId)
            }
            // Extras carry the family id and the "ws_start" action that the service receives.
            startForegroundService(wsIntent)
        }

        // Runs after setupWithNavController, so a selectedItemId change made in handleIntent
        // already goes through the navigation listener.
        handleIntent(intent)

        // Регистрируем FCM — но WS запускаем сразу, не ждём токена
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener { }

        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU). Earlier
        // versions skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 200
            )
        }

        injectHelpFab()

        // Если вход был по SMS — предлагаем подключить Telegram
        if (intent?.getBooleanExtra("suggest_telegram", false) == true) {
            // Launched in lifecycleScope, so the status call is cancelled if the activity is
            // destroyed first. The extra is read only here in onCreate, not on onNewIntent.
            lifecycleScope.launch { checkTelegramLinkedSilently() }
        }

        // Проверяем обновления при каждом открытии MainActivity
        AppUpdater.checkForUpdate(this)
    }

    /**
     * getIntent() is not replaced here. handleIntent sees the new intent, but checks done in
     * onCreate still read the original one.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * onResume also runs on return from the install-permission settings screen, so a pending
     * install is retried here.
     * While the permission is missing, a dialog leads to its settings instead.
     */
    override fun onResume() {
        super.onResume()
        // После возврата из настроек «Разрешить установку» — запускаем установку
        val pending = AppUpdater.pendingApk
        if (pending != null) {
            if (!pending.exists()) {
                // Файл пропал — сбрасываем
                AppUpdater.pendingApk = null
            } else {
                // Choosing "Позже" keeps pendingApk set, so this dialog returns on every resume
                // until the permission is granted.
                if (!packageManager.canRequestPackageInstalls()) {
                    MaterialAlertDialogBuilder(this)
                        .setTitle("Разрешите установку обновления")
                        .setMessage(
                            "Обновление загружено. Android попросит разрешить приложению «Семья и Я»" +
                                " устанавливать обновления.\n\n" +
                                "Включите «Разрешить установку из этого источника» и вернитесь в приложение — " +
                                "установка продолжится сама."
                        )
                        .setPositiveButton("Открыть настройки") { _, _ ->
                            openInstallSettings()
                        }
                        .setNegativeButton("Позже", null)
                        .show()
                } else {
                    // Сначала сбрасываем ожидающий APK, затем запускаем установку
                    AppUpdater.pendingApk = null
                    // Clearing pendingApk first means a later resume, such as coming back from the
                    // installer, does not start the same install again.
                    lifecycleScope.launch { AppUpdater.startInstall(this@MainActivity, pending) }
                }
            }
        }
        AppUpdater.checkForUpdate(this)
        // Refreshes the unread badge on every return to this screen, including the first resume
        // right after onCreate.
        lifecycleScope.launch { loadHelpUnread() }
    }

    /** The settings screen where the user lets this app install packages; onResume installs the pending APK on return. */
    fun openInstallSettings() {
        // The package: URI opens the install-sources toggle for this app directly rather than a
        // general list.
        val intent = Intent(
            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
            "package:$packageName".toUri()
        )
        startActivity(intent)
    }

    // ════════════════════════════════════════════════════════
    // КНОПКА ПОМОЩИ
    // ════════════════════════════════════════════════════════

    /** Мини-FAB помощи над нижней навигацией с красным бейджем (по умолчанию скрыт). */
    private fun injectHelpFab() {
        val density = resources.displayMetrics.density
        val container = FrameLayout(this)
        container.id = View.generateViewId()

        val fab = FloatingActionButton(this)
        fab.size = FloatingActionButton.SIZE_MINI
        fab.setImageResource(R.drawable.ic_help)
        fab.contentDescription = "Помощь"
        fab.imageTintList = ColorStateList.valueOf(Color.WHITE)
        fab.alpha = 0.92f
        // Each tap starts HelpActivity with no extras. Opening the ticket list is only done from
        // handleIntent.
        fab.setOnClickListener { startActivity(Intent(this, HelpActivity::class.java)) }
        container.addView(fab)

        val badge = View(this)
        val badgeBackground = GradientDrawable()
        badgeBackground.shape = GradientDrawable.OVAL
        badgeBackground.setColor(Color.parseColor("#EF4444"))
        badgeBackground.setStroke((2 * density).toInt(), Color.WHITE)
        badge.background = badgeBackground
        // Stays hidden until loadHelpUnread finds an unread ticket.
        badge.visibility = View.GONE
        // Sizes are dp times density. At density 2.0, the margin is 24px, the badge 28px and the
        // stroke 4px.
        val margin = (12 * density).toInt()
        // Elevation decides drawing order among siblings, so raising the badge keeps it drawn over
        // the FAB, which has its own elevation.
        badge.elevation = margin.toFloat()
        val badgeSize = (14 * density).toInt()
        val badgeParams = FrameLayout.LayoutParams(badgeSize, badgeSize)
        // Places the badge in the container's top-end corner, over the FAB's edge.
        badgeParams.gravity = Gravity.TOP or Gravity.END
        container.addView(badge, badgeParams)
        badgeView = badge

        val params = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        // Над нижней навигацией
        params.bottomToTop = R.id.navView
        params.marginStart = margin
        params.bottomMargin = margin
        (binding.root as ConstraintLayout).addView(container, params)
    }

    // ════════════════════════════════════════════════════════
    // НАВИГАЦИЯ ПО INTENT
    // ════════════════════════════════════════════════════════

    private fun handleIntent(intent: Intent?) {
        // The two checks are independent, so one intent can both open help and switch to the map
        // tab.
        if (intent?.getStringExtra("type") == "support_reply") {
            startActivity(Intent(this, HelpActivity::class.java).apply {
                putExtra("open_tickets", true)
            })
            // Removing the extra stops a repeat handleIntent call on this same Intent object from
            // opening help again.
            intent.removeExtra("type")
        }
        // Setting selectedItemId fires the bottom bar's listener, so navigation happens as if the
        // user had tapped the map item.
        if (intent?.getBooleanExtra("open_map", false) == true) {
            // Переключаем на вкладку карты через bottom nav
            binding.navView.selectedItemId = R.id.liveMapFragment
        }
    }

    // ════════════════════════════════════════════════════════
    // TELEGRAM
    // ════════════════════════════════════════════════════════

    private suspend fun checkTelegramLinkedSilently() {
        try {
            val status = apiService.telegramStatus()
            // Returns silently if Telegram is already linked. It also returns if the activity is
            // finishing, since a dialog there would have no window to attach to.
            if (status.linked || isFinishing) return
            MaterialAlertDialogBuilder(this)
                .setTitle("Подключите Telegram")
                .setMessage("Вы вошли по SMS. Подключите бота @${status.botUsername} — коды входа и уведомления будут приходить в Telegram.")
                .setPositiveButton("Открыть Telegram", DialogActionListener(2, this, status))
                .setNegativeButton("Позже", null)
                .show()
        } catch (e: Exception) {
            // Silent: a failed status call shows nothing.
        }
    }

    /**
     * loadHelpUnread is declared in the companion but takes a MainActivity receiver, so it uses
     * that instance's apiService and badgeView.
     */
    companion object {
        /** The help button's red badge shows while a ticket has an unread reply from support. */
        suspend fun MainActivity.loadHelpUnread() {
            try {
                val tickets = apiService.getTickets().tickets
                // Any single unread ticket shows the badge. For example, [read, unread] gives
                // VISIBLE, while an empty list gives GONE.
                badgeView.visibility = if (tickets.any { it.unread }) View.VISIBLE else View.GONE
            } catch (e: Exception) {
                // A failed call leaves the badge as it is.
            }
        }
    }
}
