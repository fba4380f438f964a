package app.session.store

import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChildStyleStoreTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences("child_styles", Context.MODE_PRIVATE)

    @Test
    fun assignsFreeColorsAndKeepsHeldOnes() {
        prefs.edit().putString("color_b", ChildStyleStore.colorHexes[0]).commit()
        val store = ChildStyleStore(context)
        store.assignColors(arrayListOf("a", "b", "c"))
        assertEquals(ChildStyleStore.colorHexes[1], store.getColor("a"))
        assertEquals(ChildStyleStore.colorHexes[0], store.getColor("b"))
        assertEquals(ChildStyleStore.colorHexes[2], store.getColor("c"))
    }

    @Test
    fun wrapsByIndexWhenEveryColorIsTaken() {
        val ids = (0..8).map { "k$it" }
        val store = ChildStyleStore(context)
        store.assignColors(ArrayList(ids))
        assertEquals(ChildStyleStore.colorHexes[0], store.getColor("k8"))
    }

    @Test
    fun legacyIconAndUnsetValues() {
        prefs.edit().putInt("icon_x", 3).putInt("icon_y", 9).putFloat("icon_size_x", -1f).commit()
        val store = ChildStyleStore(context)
        assertEquals("emo:👧", store.getAvatar("x"))
        assertNull(store.getAvatar("y"))
        assertNull(store.getAvatar("z"))
        assertNull(store.getIconSize("x"))
    }
}
