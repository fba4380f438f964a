/*
 * Reads and assigns per-child styles in the "child_styles" preferences file. getAvatar prefers a
 * stored avatar string and otherwise maps an older integer icon id to an "emo:" emoji.
 * assignColors gives each uncolored child the first palette color not used by any listed child,
 * and saves all new colors in one commit.
 */
package app.session.store

import android.content.Context
import android.content.SharedPreferences

/**
 * Локальное хранилище стилей детей (цвет + иконка) в SharedPreferences.
 * Ключи: avatar_<childId>, icon_<childId>, icon_size_<childId>, color_<childId>
 */
class ChildStyleStore(context: Context) {

    companion object {
        val colorHexes = listOf("#3b82f6", "#ef4444", "#22c55e", "#f59e0b", "#8b5cf6", "#ec4899", "#14b8a6", "#f97316")
        val colorNames = listOf("Синий", "Красный", "Зелёный", "Жёлтый", "Фиолетовый", "Розовый", "Бирюзовый", "Оранжевый")
    }

    val prefs = context.getSharedPreferences("child_styles", Context.MODE_PRIVATE)

    fun getAvatar(childId: String): String? =
        prefs.getString("avatar_$childId", null) ?: prefs.getInt("icon_$childId", 0).let { id ->
            if (id == 0) null else legacyIconEmoji(id)
        }

    fun getIconSize(childId: String): Float? {
        // A stored negative size is treated the same as no size and reads as null.
        val size = prefs.getFloat("icon_size_$childId", -1f)
        return if (size < 0) null else size
    }

    fun getColor(childId: String): String? = prefs.getString("color_$childId", null)

    @Synchronized
    fun assignColors(childIds: List<String>) {
        val usedColors = childIds.mapNotNull { getColor(it) }.toMutableSet()
        val editor = prefs.edit()
        var changed = false
        childIds.forEachIndexed { index, id ->
            if (getColor(id) == null) {
                // Once all eight colors are used, the color is picked by list index instead, so
                // the ninth child (index 8) gets colorHexes[0].
                val free = colorHexes.firstOrNull { it !in usedColors }
                    ?: colorHexes[index % colorHexes.size]
                usedColors.add(free)
                editor.putString("color_$id", free)
                changed = true
            }
        }
        // commit writes synchronously, and nothing is written when every child already had a
        // color.
        if (changed) editor.commit()
    }

    private fun legacyIconEmoji(id: Int): String? = when (id) {
        1 -> "emo:🧒"
        2 -> "emo:👦"
        3 -> "emo:👧"
        4 -> "emo:⭐"
        else -> null
    }
}
