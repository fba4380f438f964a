package md.familyapp.parent.data.model

import kotlinx.serialization.Serializable

/** Новое имя зоны. */
@Serializable
data class GeofenceRename(val name: String)
