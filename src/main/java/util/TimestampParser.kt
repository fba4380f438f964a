/*
 * Turns ISO-8601 text into epoch milliseconds: trimmed, spaces turned into T, parsed with an
 * offset first and, failing that, without one as UTC.
 */
package util

import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneOffset

object TimestampParser {
    /**
     * ISO-8601 time ("2024-05-01T10:00:00.5+03:00", "…Z"; a space may stand for the T; no offset means UTC)
     * to epoch millis, or null when it does not parse.
     */
    fun parseMillis(ts: String?): Long? {
        val s = ts?.trim()?.replace(' ', 'T') ?: return null
        // runCatching keeps parse exceptions inside; when both parses fail getOrNull gives null.
        return runCatching { OffsetDateTime.parse(s).toInstant().toEpochMilli() }
            .recoverCatching { LocalDateTime.parse(s).toInstant(ZoneOffset.UTC).toEpochMilli() }.getOrNull()
    }
}
