package com.evbevia.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PreferencesManagerSpecialMap7Collector<T>(private val collector: FlowCollector<String>, private val manager: com.evbevia.app.data.local.PreferencesManager) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val it = value as Preferences
        // Missing key falls back to "system", so the downstream type can stay non-nullable String.
        collector.emit(it[manager.themeModeKey] ?: "system")
    }
}
