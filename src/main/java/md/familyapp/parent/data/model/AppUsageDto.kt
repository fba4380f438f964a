/*
 * Carries one app's usage record decoded from snake_case JSON by kotlinx.serialization; lastUsedTs
 * falls back to 0 when the key is absent.
 */
package md.familyapp.parent.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AppUsageDto(
    @SerialName("package_name") val packageName: String,
    @SerialName("app_name") val appName: String,
    @SerialName("total_time_ms") val totalTimeMs: Long,
    @SerialName("last_used_ts") val lastUsedTs: Long = 0L,
)
