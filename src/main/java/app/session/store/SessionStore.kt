/*
 * Gives blocking read and write access to keys in the session DataStore, and the companion object
 * defines the keys it stores. Each call runs the DataStore coroutine inside runBlocking, so it
 * blocks the calling thread until the read or edit finishes.
 */
package app.session.store

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

class SessionStore(val context: Context) {
    fun <T> readValue(key: Preferences.Key<T>): T? =
        runBlocking {
            // first() takes the current snapshot, and the result is null when the key is absent.
            context.dataStore.data.map { prefs -> prefs[key] }.first()
        }

    fun <T> writeValue(
        key: Preferences.Key<T>,
        value: T?
    ) {
        runBlocking {
            context.dataStore.edit { prefs ->
                if (value != null) {
                    prefs[key] = value
                } else {
                    prefs.remove(key)
                }
            }
        }
    }

    companion object {
        val accessTokenKey = stringPreferencesKey("access_token")
        val refreshTokenKey = stringPreferencesKey("refresh_token")
        val userIdKey = stringPreferencesKey("user_id")
        val userPhoneKey = stringPreferencesKey("user_phone")
        val userNameKey = stringPreferencesKey("user_name")
        val subStatusKey = stringPreferencesKey("sub_status")
        val familyIdKey = stringPreferencesKey("family_id")
    }
}
