package com.evbevia.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class IsLoggedInCollector(private val collector: FlowCollector<Boolean>, private val manager: PreferencesManager) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent key reads as false, so a fresh install reports logged out.
        collector.emit(value[manager.isLoggedInKey] ?: false)
    }
}
