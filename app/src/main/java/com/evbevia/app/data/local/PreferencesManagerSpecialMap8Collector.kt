package com.evbevia.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PreferencesManagerSpecialMap8Collector<T>(private val collector: FlowCollector<Boolean>, private val manager: com.evbevia.app.data.local.PreferencesManager) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val it = value as Preferences
        // Unlike login and biometric flags, an unset grid key defaults to true, so the grid view
        // shows first.
        collector.emit(it[manager.catalogGridViewKey] ?: true)
    }
}
