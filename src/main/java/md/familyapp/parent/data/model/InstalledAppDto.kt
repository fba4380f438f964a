package md.familyapp.parent.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Приложение, установленное на телефоне ребёнка. */
@Serializable
data class InstalledAppDto(
    @SerialName("package_name") val packageName: String,
    @SerialName("app_name") val appName: String,
)
