package app.session.store

import org.robolectric.RuntimeEnvironment
import android.content.Context
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionStoreTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun writesReadsAndRemovesWithNull() {
        val store = SessionStore(context)
        store.writeValue(SessionStore.accessTokenKey, "tok")
        assertEquals("tok", store.readValue(SessionStore.accessTokenKey))
        store.writeValue(SessionStore.accessTokenKey, null)
        assertNull(store.readValue(SessionStore.accessTokenKey))
    }

    @Test
    fun clearSessionRemovesEveryKey() {
        val store = SessionStore(context)
        store.writeValue(SessionStore.accessTokenKey, "tok")
        store.writeValue(SessionStore.familyIdKey, "fam")
        runBlocking { ClearSessionTask(store)() }
        assertNull(store.readValue(SessionStore.accessTokenKey))
        assertNull(store.readValue(SessionStore.familyIdKey))
    }
}
