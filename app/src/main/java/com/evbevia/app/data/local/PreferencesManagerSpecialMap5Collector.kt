package com.evbevia.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PreferencesManagerSpecialMap5Collector<T>(private val collector: FlowCollector<String?>, private val manager: com.evbevia.app.data.local.PreferencesManager) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val it = value as Preferences
        // No default: an unset key emits null, so downstream must handle a missing phone.
        collector.emit(it[manager.userPhoneKey])
    }
}
