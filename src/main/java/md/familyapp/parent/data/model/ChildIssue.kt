package md.familyapp.parent.data.model

import kotlinx.serialization.Serializable

/** Пункт чеклиста проблем на устройстве ребёнка. */
@Serializable
data class ChildIssue(
    val key: String,
    val level: String = "warn", // по умолчанию — предупреждение
    val title: String,
    val fix: String = "",
)
