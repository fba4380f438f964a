/*
 * Removes every key from the session DataStore that SessionStore reads and writes.
 */
package app.session.store

import androidx.datastore.preferences.core.edit

class ClearSessionTask(private val store: SessionStore) {
    suspend operator fun invoke() {
        store.context.dataStore.edit { prefs -> prefs.clear() }
    }
}
