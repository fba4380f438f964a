package md.familyapp.parent.data.model

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class ModelDecodingTest {
    private val json = Json { ignoreUnknownKeys = true }

    @Test
    fun missingDefaultedFieldsTakeTheirDefaults() {
        val child = json.decodeFromString<ChildInfoResponse>(
            """{"id":"1","name":"Аня","avatar_emoji":"x","is_online":true,"last_seen_at":"t",
               "blocked_apps_count":0,"location_available":true}""")
        assertEquals(emptyList<ChildIssue>(), child.issues)
        assertFalse(child.updatePending)
        val code = json.decodeFromString<SendCodeResponse>("""{"message":"ok","expires_in_seconds":60}""")
        assertEquals("none", code.channel)
        assertFalse(code.smsAvailable)
        assertEquals(AudioLimitResponse(), json.decodeFromString<AudioLimitResponse>("{}"))
    }

    @Test(expected = SerializationException::class)
    fun missingRequiredFieldFails() {
        json.decodeFromString<ChildInfoResponse>("""{"id":"1","name":"Аня"}""")
    }

    @Test
    fun copyWithSecondsKeepsMinutes() {
        val a = AudioLimitResponse(minutesLeft = 2.5).copyWithSeconds(10, 20)
        assertEquals(2.5, a.minutesLeft, 0.0)
        assertEquals(20, a.secondsLeft)
    }
}
