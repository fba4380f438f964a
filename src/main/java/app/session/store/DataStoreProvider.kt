/*
 * Exposes the "session_prefs" DataStore on any Context, and the top-level delegate creates it only
 * once.
 */
package app.session.store

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "session_prefs")
