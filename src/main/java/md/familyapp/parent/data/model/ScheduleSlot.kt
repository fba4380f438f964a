package md.familyapp.parent.data.model

import kotlinx.serialization.Serializable

/**
 * Один слот графика: дни недели и время начала/конца.
 */
@Serializable
data class ScheduleSlot(
    val days: List<Int>,
    val start: String,
    val end: String
)
