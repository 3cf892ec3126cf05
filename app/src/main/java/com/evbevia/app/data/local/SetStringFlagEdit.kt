/*
 * Suspend transform of mutable preferences that sets one string key to a fixed value, overwriting
 * any previous entry under that key.
 */
package com.evbevia.app.data.local

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

class SetStringFlagEdit(
    private val key: Preferences.Key<String>,
    private val value: String
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[key] = value
    }
}
