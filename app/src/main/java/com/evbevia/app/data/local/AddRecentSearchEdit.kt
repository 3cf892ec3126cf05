/*
 * Suspend transform of mutable preferences that replaces the stored recent searches with the given
 * list, joined into one string.
 */
package com.evbevia.app.data.local

import androidx.datastore.preferences.core.MutablePreferences

class AddRecentSearchEdit(
    private val manager: PreferencesManager,
    private val limited: List<String>
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        // For example, ["a", "b"] is stored as "a|b".
        prefs[manager.recentSearchesKey] = limited.joinToString("|")
    }
}
