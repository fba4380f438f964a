package app.update

/**
 * A size of zero or less leaves the size out of the update dialog.
 */
data class UpdateInfo(
    /** Код сборки доступной версии — по нему решаем, новее ли. */
    val versionCode: Int,
    /** Читаемое имя версии для диалога. */
    val versionName: String,
    /** Если установленная сборка ниже этого кода — обновление становится обязательным. */
    val minVersionCode: Int,
    /** Заметки о выпуске. */
    val notes: String,
    val url: String,
    val sha256: String,
    /** Размер в байтах. */
    val size: Long,
)
