/*
 * Checks that TimestampParser.parseMillis reads a Z time, an offset time and a zoneless time as
 * the same UTC instant, and gives null for unparseable text and for null.
 */
package util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class TimestampParserTest {
    @Test
    fun offsetZoneAndLocalFormsMeetOnOneInstant() {
        val utc = 1714557600000L // 2024-05-01T10:00:00Z
        assertEquals(utc, TimestampParser.parseMillis("2024-05-01T10:00:00Z"))
        assertEquals(utc, TimestampParser.parseMillis("2024-05-01T13:00:00+03:00"))
        assertEquals(utc, TimestampParser.parseMillis("2024-05-01 10:00:00"))
    }

    @Test
    fun garbageAndNullGiveNull() {
        assertNull(TimestampParser.parseMillis("вчера"))
        assertNull(TimestampParser.parseMillis(null))
    }
}
