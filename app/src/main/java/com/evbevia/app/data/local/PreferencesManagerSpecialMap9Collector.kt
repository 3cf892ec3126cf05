package com.evbevia.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PreferencesManagerSpecialMap9Collector<T>(private val collector: FlowCollector<Boolean>, private val manager: com.evbevia.app.data.local.PreferencesManager) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val it = value as Preferences
        // Unset means enabled: notifications read as true until the key is stored as false.
        collector.emit(it[manager.notificationsEnabledKey] ?: true)
    }
}
