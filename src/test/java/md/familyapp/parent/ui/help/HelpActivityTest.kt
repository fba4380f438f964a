package md.familyapp.parent.ui.help

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlinx.serialization.json.jsonPrimitive
import md.familyapp.parent.R
import md.familyapp.parent.ui.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.StubBackend
import stub.adminReply
import stub.help
import testing.startSignedIn
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class HelpActivityTest {
    private val stub = StubBackend()

    @Before fun start() {
        stub.startSignedIn()
    }

    @After fun stop() = stub.shutdown()

    private fun launch(intent: Intent = Intent()) = Robolectric.buildActivity(HelpActivity::class.java, intent).setup().get()
    private val HelpActivity.views get() = findViewById<LinearLayout>(R.id.helpChat).children.map { it as TextView }
    private fun HelpActivity.see(text: String) = waitUntil { views.any { text in it.text } }
    private fun HelpActivity.tap(label: String) { see(label); views.last { it is Button && it.text == label }.performClick() }
    private fun HelpActivity.type(text: String) { input.setText(text); findViewById<View>(R.id.helpSend).performClick() }

    @Test fun articleDiagnosisFeedbackTicketRepliesAndBadge() {
        val a = launch()
        a.see("Здравствуйте!")
        a.tap("📍 Местоположение")
        a.tap("Телефон ребёнка пропадает из сети")
        a.see("📱 Миша: в сети, батарея 76%\n❌ Оптимизация батареи включена — Отключите оптимизацию для «Спутника»")
        a.tap("👎 Не помогло")
        waitUntil { stub.help.feedback == listOf("offline" to false) }
        a.tap("✍️ Написать обращение")
        a.type("Миша не виден на карте с утра")
        a.tap("📍 Местоположение")
        a.tap("Миша")
        waitUntil { stub.help.tickets.isNotEmpty() }
        val t = stub.help.tickets.single()
        assertEquals(listOf("Миша не виден на карте с утра", "c1", "offline", "location"),
            listOf("text", "device_id", "article_key", "category").map { t.request[it]!!.jsonPrimitive.content })
        a.see("✅ Обращение №${t.id} отправлено.")

        a.type("Телефон включён")
        a.see("👤 Вы: Миша не виден на карте с утра\n👤 Вы: Телефон включён")
        assertEquals(2, t.messages.size)

        stub.adminReply(t.id, "Отключите экономию батареи")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fab = generateSequence(listOf(main.window.decorView)) { vs -> vs.flatMap { (it as? ViewGroup)?.children ?: emptySequence() }.ifEmpty { null } }
            .flatten().filterIsInstance<FloatingActionButton>().single()
        waitUntil { (fab.parent as ViewGroup).getChildAt(1).visibility == View.VISIBLE }

        val tickets = launch(Intent().putExtra("open_tickets", true))
        tickets.see("Обращение №${t.id} · есть ответ · 🔴 новый ответ")
        tickets.see("🛟 Поддержка: Отключите экономию батареи")
        assertTrue(tickets.views.none { "Здравствуйте!" in it.text })
        tickets.tap("↩️ Ответить в №${t.id}")
        tickets.type("Помогло, спасибо")
        waitUntil { t.messages.size == 4 && !t.unread }
    }

    @Test fun searchHitAndMissTicketErrorAndTelegram() {
        val a = launch()
        a.see("Здравствуйте!")
        a.type("Как заблокировать игры в приложениях?")
        a.see("Вот что может помочь:")
        a.tap("Как заблокировать приложение")
        a.tap("👍 Да")
        waitUntil { stub.help.feedback == listOf("app_block" to true) }

        a.type("котики")
        a.see("Не нашёл готового ответа. Отправить этот вопрос в поддержку?")
        a.tap("✍️ Да, отправить в поддержку")
        a.tap("💳 Оплата")
        a.tap("Без телефона ребёнка")
        a.see("Не удалось отправить: Опишите проблему подробнее — хотя бы 10 символов")
        assertTrue(stub.help.tickets.isEmpty())

        a.tap("✍️ Написать в поддержку")
        a.tap("💬 Telegram-бот")
        assertEquals("https://t.me/familyapp_stub_bot?start=link", shadowOf(a).nextStartedActivity.data.toString())
    }
}
