package com.evbevia.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ThemeModeCollector(private val collector: FlowCollector<String>, private val manager: PreferencesManager) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Missing key falls back to "system", so the downstream type can stay non-nullable String.
        collector.emit(value[manager.themeModeKey] ?: "system")
    }
}
