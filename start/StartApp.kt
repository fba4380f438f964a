// The start command (README): runs the app under Robolectric against the stub backend as a user
// would, signing in by phone, and writes what each screen shows to target/start. It asserts nothing.
package start

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import java.io.File
import md.familyapp.parent.ui.main.MainActivity
import md.familyapp.parent.ui.onboarding.OnboardingActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stub.StubBackend

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    /**
     * Relative to the working directory; created when the test class is built, before the run
     * starts.
     */
    private val out = File("target/start").apply { mkdirs() }

    @Test fun run() {
        val stub = StubBackend()
        // Set before the first activity is built.
        System.setProperty("familyapp.api_base_url", stub.start())
        val phone = "+37360000001"  // the seeded parent, linked to the bot
        val a = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        write("1-launcher", a)
        // The link opens a dialog; the test presses its positive button, then enters the phone.
        a.binding.agreementLink.performClick(); idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        a.binding.phoneInput.setText(phone)
        a.binding.actionButton.performClick()
        // Waits until the server has a code and the code block shows. until gives up silently
        // after 10 seconds, so a stuck step still writes its files.
        until { stub.lastCode(phone) != null && a.binding.codeBlock.isShown }
        write("2-code", a)
        // The code is read from the server, as it was sent.
        a.binding.codeInput.setText(stub.lastCode(phone))
        a.binding.actionButton.performClick()
        until { shadowOf(a).peekNextStartedActivity() != null }
        // Built from the intent the onboarding screen started after sign-in.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        idle()
        write("3-main", main)
        stub.shutdown()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Unlike testing.waitUntil, it ends on timeout without failing.
     */
    private fun until(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!cond() && System.currentTimeMillis() < end) { idle(); Thread.sleep(20) }
    }

    /** The screen's visible texts (and any open dialog's) to NAME.txt, and its picture to NAME.png. */
    private fun write(name: String, a: Activity) {
        val root = a.window.decorView
        // Only the latest dialog adds its texts, and only while it still shows.
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
        File(out, "$name.txt").writeText((texts(root) + (dialog?.let(::texts) ?: emptyList())).joinToString("\n") + "\n")
        // An exact 1080 by 1920 measure and layout give the tree a size before drawing; native
        // graphics mode makes the draw produce real pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // PNG is lossless, so the quality value of 100 has no effect.
        File(out, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[start] $name: ${File(out, "$name.txt").absolutePath}")
    }

    /**
     * Hidden views and their subtrees are skipped, as are blank texts; views that are neither
     * TextView nor ViewGroup add nothing.
     */
    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOfNotNull(v.text?.toString()?.takeIf { it.isNotBlank() })
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
