// Part of the stand-in for the app's backend server, which is not in this repository.
package stub

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.util.WeakHashMap
import javax.imageio.ImageIO
import kotlin.math.abs
import kotlin.random.Random
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.mockwebserver.MockResponse
import okio.Buffer

/** An invite code waiting for the child's app: the family, the slot the new child takes, and its end (ms). */
class Invite(val code: String, val familyId: String, val slot: Int, val until: Long)

private val invitesOf = WeakHashMap<StubBackend, MutableList<Invite>>()
/** The invite codes not yet replaced, one per family at most; expired ones go when the next is made. */
val StubBackend.invites get() = synchronized(invitesOf) { invitesOf.getOrPut(this) { ArrayList() } }
const val INVITE_MINUTES = 15

fun StubBackend.childrenRoutes() {
    // A new code replaces the family's waiting one and holds the family's next slot (children + 1) for INVITE_MINUTES.
    route("POST", "children/invite") {
        val t = now()
        invites.removeAll { it.familyId == me.familyId || it.until <= t }
        val code = generateSequence { "%06d".format(Random.nextInt(1_000_000)) }.first { c -> invites.none { it.code == c } }
        val slot = childrenOf(me.familyId).size + 1
        invites += Invite(code, me.familyId, slot, t + INVITE_MINUTES * 60_000L)
        buildJsonObject { put("invite_code", code); put("child_slot", slot); put("expires_in_minutes", INVITE_MINUTES) }
    }
    route("DELETE", "children/{id}") { children -= child() }
    // The link the parent sends the child: the child app's APK (the update's bytes stand in for it).
    route("GET", "/download/child", open = true) { MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive").setBody(Buffer().write(apk)) }
    route("GET", "public/qr", open = true) {
        MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(qrPng(query("data") ?: throw Fail(400, "Нет данных"))))
    }
}

/**
 * A QR-like picture of [data], not a scannable code: 21×21 modules of 8 px with a 4-module margin, finder squares
 * in three corners and the SHA-256 bits of the data in the other modules, so each text gets its own picture.
 */
fun qrPng(data: String): ByteArray {
    val bits = MessageDigest.getInstance("SHA-256").digest(data.toByteArray())
    val img = BufferedImage(29 * 8, 29 * 8, BufferedImage.TYPE_BYTE_BINARY)
    val g = img.createGraphics()
    g.color = Color.WHITE; g.fillRect(0, 0, img.width, img.height); g.color = Color.BLACK
    for (y in 0 until 21) for (x in 0 until 21) {
        val f = listOf(0 to 0, 14 to 0, 0 to 14).firstOrNull { (fx, fy) -> x - fx in 0..6 && y - fy in 0..6 }
        val i = y * 21 + x
        // A real version-1 QR symbol also has light separators around the finders, timing rows,
        // format bits and error-corrected data. Here every module outside the three 7×7 finders
        // just repeats the 256 digest bits: module i takes bit i mod 8 of byte i / 8 mod 32.
        val dark = if (f != null) maxOf(abs(x - f.first - 3), abs(y - f.second - 3)) != 2 else bits[i / 8 % 32].toInt() shr (i % 8) and 1 == 1
        if (dark) g.fillRect((x + 4) * 8, (y + 4) * 8, 8, 8)
    }
    return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
}
