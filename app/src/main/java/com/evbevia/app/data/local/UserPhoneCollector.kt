package com.evbevia.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class UserPhoneCollector(private val collector: FlowCollector<String?>, private val manager: PreferencesManager) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // No default: an unset key emits null, so downstream must handle a missing phone.
        collector.emit(value[manager.userPhoneKey])
    }
}
