package com.evbevia.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class NotificationsCollector(private val collector: FlowCollector<Boolean>, private val manager: PreferencesManager) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Unset means enabled: notifications read as true until the key is stored as false.
        collector.emit(value[manager.notificationsEnabledKey] ?: true)
    }
}
