/*
 * Suspend transform of mutable preferences that writes an install id generated before the edit,
 * replacing any stored id.
 */
package com.evbevia.app.data.local

import androidx.datastore.preferences.core.MutablePreferences

class InstallIdEdit(
    private val manager: PreferencesManager,
    private val generated: String
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[manager.installIdKey] = generated
    }
}
